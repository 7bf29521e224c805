// The web service stub's accounting service (SERVER/account): the encrypted "R" packages for register, login, password, profile, push token and receipts.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

final class AccountService {

    private static final Pattern USERNAME = Pattern.compile("[a-z0-9_.]{3,30}");
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    private final Store store;

    AccountService(WebServiceStub server) {
        this.store = server.store;
    }

    WebServiceStub.Reply handle(WebServiceStub.Request r) throws WebServiceStub.BadRequest {
        JsonObject pkg = WebServiceStub.decryptPackage(r, "R");
        JsonObject data = pkg.has("RequestData") && pkg.get("RequestData").isJsonObject()
                ? pkg.getAsJsonObject("RequestData") : new JsonObject();
        int requestId = pkg.has("RequestID") ? pkg.get("RequestID").getAsInt() : -1;
        JsonObject reply;
        switch (requestId) {
            case 1: reply = register(data); break;
            case 2: reply = login(data, r); break;
            case 3: reply = forgotPassword(data); break;
            case 4: reply = updateProfile(data, r); break;
            case 7: reply = userInfo(data, r); break;
            case 16: reply = pushToken(data, pkg); break;
            case 120: reply = receipt(data, pkg); break;
            default: reply = result(false, "درخواست ناشناخته");
        }
        return WebServiceStub.Reply.json(reply);
    }

    private JsonObject register(JsonObject d) {
        String username = str(d, "username").toLowerCase().trim();
        String email = str(d, "email").trim();
        String nickname = unescape(str(d, "nickname")).trim();
        if (!USERNAME.matcher(username).matches())
            return result(false, "نام کاربری باید ۳ تا ۳۰ حرف انگلیسی، رقم، نقطه یا _ باشد");
        if (!EMAIL.matcher(email).matches()) return result(false, "ایمیل معتبر نیست");
        if (store.findByUsername(username) != null) return result(false, "این نام کاربری قبلاً ثبت شده است");
        if (store.findByEmail(email) != null) return result(false, "با این ایمیل قبلاً ثبت نام شده است");
        Store.Account a = new Store.Account();
        a.id = ++store.lastUserId;
        a.username = username;
        a.email = email;
        a.nickname = nickname.isEmpty() ? username : nickname;
        a.created = now();
        String password = Store.newPassword();
        Store.setPassword(a, password);
        store.accounts.put(a.id, a);
        mail(email, "رمز عبور حساب " + username + ": " + password);
        store.save();
        return result(true, "ثبت نام انجام شد. رمز عبور شما: " + password);
    }

    private JsonObject login(JsonObject d, WebServiceStub.Request r) {
        Store.Account a = store.findByUsername(str(d, "username").trim());
        if (a == null || !Store.checkPassword(a, str(d, "password").trim()))
            return result(false, "نام کاربری یا رمز عبور نادرست است");
        String gcm = str(d, "gcmId");
        if (!gcm.isEmpty() && !gcm.equals("-1")) store.pushTokens.put("user:" + a.id, gcm);
        store.save();
        return profile(a, "خوش آمدید " + a.nickname, r);
    }

    private JsonObject forgotPassword(JsonObject d) {
        String username = str(d, "username").trim();
        String email = str(d, "email").trim();
        Store.Account a = !username.isEmpty() ? store.findByUsername(username) : store.findByEmail(email);
        if (a == null || (!username.isEmpty() && !email.isEmpty() && !a.email.equalsIgnoreCase(email)))
            return result(false, "حسابی با این مشخصات پیدا نشد");
        String password = Store.newPassword();
        Store.setPassword(a, password);
        mail(a.email, "رمز عبور جدید حساب " + a.username + ": " + password);
        store.save();
        return result(true, "رمز عبور جدید به ایمیل شما فرستاده شد");
    }

    private JsonObject updateProfile(JsonObject d, WebServiceStub.Request r) {
        Store.Account a = store.accounts.get(intOf(d, "userId"));
        if (a == null) return result(false, "کاربر پیدا نشد");
        String current = str(d, "currentpass").trim();
        String password = str(d, "password").trim();
        if (!current.isEmpty()) {
            if (!Store.checkPassword(a, current)) return result(false, "رمز عبور فعلی نادرست است");
            if (password.isEmpty()) return result(false, "رمز عبور جدید خالی است");
            Store.setPassword(a, password);
        }
        String nickname = unescape(str(d, "nickname")).trim();
        if (!nickname.isEmpty()) a.nickname = nickname;
        if (d.has("mobile")) a.mobile = str(d, "mobile").trim();
        // The app sends avatar false when the user removed the picture (an upload follows a save with true).
        if (d.has("avatar") && !d.get("avatar").getAsBoolean()) a.avatarFile = "";
        store.save();
        return profile(a, "اطلاعات حساب ذخیره شد", r);
    }

    private JsonObject userInfo(JsonObject d, WebServiceStub.Request r) {
        Store.Account a = store.accounts.get(intOf(d, "userId"));
        return a == null ? result(false, "کاربر پیدا نشد") : profile(a, "", r);
    }

    private JsonObject pushToken(JsonObject d, JsonObject pkg) {
        String token = str(d, "gcmId");
        int userId = intOf(d, "userId");
        String key = userId != 0 ? "user:" + userId : "device:" + str(pkg, "DeviceID");
        store.pushTokens.put(key, token);
        store.save();
        return result(true, "");
    }

    /** Receipts are kept; no store confirms them here, so none turns premium on. */
    private JsonObject receipt(JsonObject d, JsonObject pkg) {
        JsonObject kept = d.deepCopy();
        kept.add("DeviceID", pkg.get("DeviceID"));
        kept.addProperty("received", now());
        store.receipts.add(kept);
        store.save();
        JsonObject o = result(false, "پرداخت از طرف فروشگاه تأیید نشد");
        o.addProperty("resultCode", 402);
        return o;
    }

    /** The profile reply that the app stores as its logged-in user. */
    JsonObject profile(Store.Account a, String message, WebServiceStub.Request r) {
        JsonObject info = new JsonObject();
        info.addProperty("id", a.id);
        info.addProperty("username", a.username);
        info.addProperty("nickname", a.nickname);
        info.addProperty("email", a.email);
        info.addProperty("mobile", a.mobile);
        info.addProperty("avatarURL", avatarUrl(a, r));
        JsonObject premium = new JsonObject();
        premium.addProperty("expireTime", a.premiumExpire);
        premium.addProperty("enable", isPremium(a));
        JsonObject data = new JsonObject();
        data.add("userInformation", info);
        data.add("premium", premium);
        JsonObject o = result(true, message);
        o.addProperty("time", now());
        o.add("data", data);
        return o;
    }

    static boolean isPremium(Store.Account a) {
        return a.premiumExpire > now();
    }

    static String avatarUrl(Store.Account a, WebServiceStub.Request r) {
        return a.avatarFile.isEmpty() ? "" : r.base + "/ws/avatars/" + a.avatarFile;
    }

    private void mail(String to, String text) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("to", to);
        m.put("text", text);
        m.put("time", String.valueOf(now()));
        store.outbox.add(m);
        System.out.println("mail to " + to + ": " + text);
    }

    static JsonObject result(boolean success, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        o.addProperty("messages", message);
        return o;
    }

    static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int intOf(JsonObject o, String key) {
        try {
            return Integer.parseInt(str(o, key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The app Java-escapes free text (escapeJava) before it goes into the package; this undoes it. */
    static String unescape(String s) {
        if (s.indexOf('\\') < 0) return s;
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '\\' || i + 1 >= s.length()) {
                b.append(c);
                continue;
            }
            char n = s.charAt(++i);
            switch (n) {
                case 'u':
                    try {
                        b.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
                        i += 4;
                    } catch (RuntimeException e) {
                        b.append("\\u");
                    }
                    break;
                case 'n': b.append('\n'); break;
                case 't': b.append('\t'); break;
                case 'r': b.append('\r'); break;
                case 'b': b.append('\b'); break;
                case 'f': b.append('\f'); break;
                default: b.append(n);
            }
        }
        return b.toString();
    }
}
