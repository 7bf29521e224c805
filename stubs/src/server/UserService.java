// The web service stub's user requests: the encrypted "UR" packages (comments, avatar, prediction, favourite teams, market), contact messages and the unpaid payment pages.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.WebServiceStub.BadRequest;
import server.WebServiceStub.Reply;
import server.WebServiceStub.Request;

import static server.AccountService.intOf;
import static server.AccountService.now;
import static server.AccountService.result;
import static server.AccountService.str;

final class UserService {

    private static final int HIDE_AFTER_REPORTS = 3;

    private final WebServiceStub server;
    private final Store store;

    UserService(WebServiceStub server) {
        this.server = server;
        this.store = server.store;
    }

    private static JsonObject requestData(JsonObject pkg) {
        JsonElement d = pkg.get("requestData");
        return d != null && d.isJsonObject() ? d.getAsJsonObject() : new JsonObject();
    }

    // ---- comments and avatar (SERVER/ws/user) ----

    Reply userRequest(Request r) throws BadRequest, IOException {
        JsonObject pkg = WebServiceStub.decryptPackage(r, "UR");
        switch (intOf(pkg, "requestId")) {
            case 1: return Reply.json(addComment(pkg, r));
            case 3: return Reply.json(updateComment(pkg));
            case 4: return Reply.json(comments(pkg, r));
            case 17: return Reply.json(uploadAvatar(pkg, r));
            default: return Reply.json(result(false, "درخواست ناشناخته"));
        }
    }

    private JsonObject comments(JsonObject pkg, Request r) {
        JsonObject d = requestData(pkg);
        int page = Math.max(0, intOf(d, "pageNumber"));
        int size = intOf(d, "pageSize") > 0 ? intOf(d, "pageSize") : 10;
        List<Store.Comment> shown = new ArrayList<>();
        List<Store.Comment> all = store.comments.get(str(d, "sectionId") + "/" + str(d, "subSectionId"));
        if (all != null) {
            for (int i = all.size() - 1; i >= 0; i--) if (all.get(i).report < HIDE_AFTER_REPORTS) shown.add(all.get(i));
        }
        JsonArray list = new JsonArray();
        for (int i = page * size; i < Math.min(shown.size(), (page + 1) * size); i++) list.add(commentJson(shown.get(i), r, "2".equals(str(d, "sectionId"))));
        JsonObject data = new JsonObject();
        data.add("comments", list);
        data.addProperty("nextpage", (page + 1) * size < shown.size());
        JsonObject o = result(true, "");
        o.add("data", data);
        return o;
    }

    /** The writer nested in "userInfo"; market comments (section 2) also carry the older flat userId/nickname/username. */
    private JsonObject commentJson(Store.Comment c, Request r, boolean flatWriter) {
        Store.Account a = store.accounts.get(c.userId);
        JsonObject user = new JsonObject();
        user.addProperty("id", c.userId);
        user.addProperty("displayName", a == null ? "" : a.nickname);
        user.addProperty("username", a == null ? "" : a.username);
        user.addProperty("avatarUrl", a == null ? "" : AccountService.avatarUrl(a, r));
        user.addProperty("isPremium", a != null && AccountService.isPremium(a));
        JsonObject o = new JsonObject();
        o.add("userInfo", user);
        o.addProperty("id", c.id);
        o.addProperty("content", c.content);
        o.addProperty("rate", c.rate);
        o.addProperty("report", c.report);
        o.addProperty("time", c.time);
        if (flatWriter) {
            o.addProperty("userId", c.userId);
            o.addProperty("nickname", a == null ? "" : a.nickname);
            o.addProperty("username", a == null ? "" : a.username);
        }
        return o;
    }

    private JsonObject addComment(JsonObject pkg, Request r) throws IOException {
        JsonObject d = requestData(pkg);
        Store.Account a = store.accounts.get(intOf(pkg, "userId"));
        if (a == null) return result(false, "برای نوشتن نظر وارد حساب خود شوید");
        String content = AccountService.unescape(str(d, "content")).trim();
        if (content.isEmpty()) return result(false, "متن نظر خالی است");
        for (JsonElement w : server.data("badwords.json", r).getAsJsonArray("words")) {
            if (content.contains(w.getAsString())) return result(false, "متن نظر شامل کلمات نامناسب است");
        }
        Store.Comment c = new Store.Comment();
        c.id = ++store.lastCommentId;
        c.userId = a.id;
        c.content = content;
        c.time = now();
        store.comments.computeIfAbsent(str(d, "sectionId") + "/" + str(d, "subSectionId"), k -> new ArrayList<>()).add(c);
        store.save();
        JsonObject data = new JsonObject();
        data.addProperty("Cmid", c.id);
        JsonObject o = result(true, "نظر شما ثبت شد");
        o.addProperty("time", c.time);
        o.add("data", data);
        return o;
    }

    /** Action 0 reports the comment; 1 and -1 rate it up or down. */
    private JsonObject updateComment(JsonObject pkg) {
        JsonObject d = requestData(pkg);
        long id = (long) intOf(d, "cmId");
        int action = intOf(d, "action");
        for (List<Store.Comment> list : store.comments.values()) {
            for (Store.Comment c : list) {
                if (c.id != id) continue;
                if (action == 0) c.report++;
                else c.rate += Integer.signum(action);
                store.save();
                return result(true, action == 0 ? "گزارش شما ثبت شد" : "امتیاز شما ثبت شد");
            }
        }
        return result(false, "نظر پیدا نشد");
    }

    private JsonObject uploadAvatar(JsonObject pkg, Request r) {
        Store.Account a = store.accounts.get(intOf(pkg, "userId"));
        byte[] file = r.files.get("file");
        if (a == null) return result(false, "کاربر پیدا نشد");
        if (file == null || file.length == 0) return result(false, "فایلی فرستاده نشد");
        if (!a.avatarFile.isEmpty()) store.avatars.remove(a.avatarFile);
        // A new name per upload, so image caches keyed by URL show the new picture.
        a.avatarFile = "u" + a.id + "-" + System.currentTimeMillis() + ".jpg";
        store.avatars.put(a.avatarFile, file);
        store.save();
        return result(true, "تصویر پروفایل ذخیره شد");
    }

    Reply avatar(String name) {
        byte[] b = store.avatars.get(name);
        return b == null ? Reply.notFound() : new Reply(200, "image/jpeg", b);
    }

    // ---- prediction (SERVER/ws/prediction) ----

    Reply prediction(Request r) throws BadRequest, IOException {
        JsonObject pkg = WebServiceStub.decryptPackage(r, "UR");
        if (intOf(pkg, "requestId") != 5) return Reply.json(result(false, "درخواست ناشناخته"));
        JsonObject d = requestData(pkg);
        Store.Account a = store.accounts.get(intOf(pkg, "userId"));
        if (a == null) return Reply.json(result(false, "برای پیش‌بینی وارد حساب خود شوید"));
        String gameId = str(d, "gameId").trim();
        JsonObject game = server.content.findGame(r, gameId);
        if (game == null) return Reply.json(result(false, "بازی پیدا نشد"));
        if (!"n".equals(str(game, "S"))) return Reply.json(result(false, "پیش‌بینی این بازی بسته شده است"));
        int t1 = intOf(d, "t1"), t2 = intOf(d, "t2");
        if (t1 < 0 || t2 < 0) return Reply.json(result(false, "تعداد گل نادرست است"));
        store.predictions.computeIfAbsent(gameId, k -> new LinkedHashMap<>()).put(a.id, new int[]{t1, t2});
        store.save();
        JsonObject o = result(true, "پیش‌بینی شما ثبت شد");
        o.addProperty("time", now());
        o.add("data", server.content.forecast(gameId));
        return Reply.json(o);
    }

    // ---- favourite teams and team details (SERVER/ws/teams/favorite) ----

    Reply teams(Request r) throws BadRequest, IOException {
        JsonObject pkg = WebServiceStub.decryptPackage(r, "UR");
        int userId = intOf(pkg, "userId");
        Store.Account a = store.accounts.get(userId);
        JsonObject d = requestData(pkg);
        JsonObject o;
        switch (intOf(pkg, "requestId")) {
            case 13: {
                String teamId = str(d, "teamId").trim();
                JsonObject teams = server.data("teams.json", r);
                if (a == null) o = result(false, "برای انتخاب تیم محبوب وارد حساب خود شوید");
                else if (ContentService.teamField(teams, teamId, "Name").isEmpty()) o = result(false, "تیم پیدا نشد");
                else {
                    List<Long> favs = store.favorites.computeIfAbsent(a.id, k -> new ArrayList<>());
                    Long id = Long.valueOf(teamId);
                    boolean add = !favs.remove(id);
                    if (add) favs.add(id);
                    store.save();
                    o = result(true, add ? "به تیم‌های محبوب اضافه شد" : "از تیم‌های محبوب حذف شد");
                    JsonObject data = new JsonObject();
                    data.addProperty("action", add ? "add" : "remove");
                    o.add("data", data);
                    return Reply.json(o);
                }
                o.add("data", new JsonObject());
                return Reply.json(o);
            }
            case 14: {
                JsonObject teams = server.data("teams.json", r);
                JsonArray list = new JsonArray();
                List<Long> favs = a == null ? null : store.favorites.get(a.id);
                if (favs != null) {
                    for (Long id : favs) {
                        JsonObject t = new JsonObject();
                        t.addProperty("id", id);
                        t.addProperty("name", ContentService.teamField(teams, String.valueOf(id), "Name"));
                        t.addProperty("logo", r.base + "/ws/images/logo/" + ContentService.teamLogo(teams, String.valueOf(id)));
                        list.add(t);
                    }
                }
                o = result(a != null, a != null ? "" : "کاربر پیدا نشد");
                JsonObject data = new JsonObject();
                data.add("teams", list);
                o.add("data", data);
                return Reply.json(o);
            }
            case 15: {
                JsonObject data = server.content.teamDetails(r, str(d, "teamId").trim());
                o = result(data != null, data != null ? "" : "تیم پیدا نشد");
                o.addProperty("time", now());
                o.add("data", data != null ? data : new JsonObject());
                return Reply.json(o);
            }
            default:
                return Reply.json(result(false, "درخواست ناشناخته"));
        }
    }

    // ---- market (SERVER/ws/market, SERVER/ws/market/payment) ----

    Reply market(Request r) throws BadRequest, IOException {
        JsonObject pkg = WebServiceStub.decryptPackage(r, "UR");
        JsonObject market = server.data("market.json", r);
        JsonObject data = new JsonObject();
        switch (intOf(pkg, "requestId")) {
            case 8:
                data.add("categories", market.get("categories"));
                break;
            case 7: {
                long category = intOf(requestData(pkg), "categoryId");
                JsonArray products = new JsonArray();
                for (JsonElement p : market.getAsJsonArray("products")) {
                    if (category == 0 || p.getAsJsonObject().get("categoryId").getAsLong() == category) products.add(p);
                }
                data.add("products", products);
                break;
            }
            default:
                return Reply.json(result(false, "درخواست ناشناخته"));
        }
        JsonObject o = result(true, "");
        o.add("data", data);
        return Reply.json(o);
    }

    /** The payment page of a market order: no payment gateway here, so it always ends unpaid. */
    Reply marketPayment(Request r) throws BadRequest, IOException {
        JsonObject pkg = WebServiceStub.decryptPackage(r, "UR");
        JsonObject d = requestData(pkg);
        String productId = str(d, "productId").trim();
        JsonObject product = null;
        for (JsonElement p : server.data("market.json", r).getAsJsonArray("products")) {
            if (str(p.getAsJsonObject(), "id").equals(productId)) product = p.getAsJsonObject();
        }
        if (product == null) return Reply.html(ContentService.page("محصول پیدا نشد", ""));
        int count = Math.max(1, intOf(d, "count"));
        long total = product.get("price").getAsLong() * count;
        return Reply.html(ContentService.page(str(product, "name") + " × " + count,
                "مبلغ " + total + " — پرداخت انجام نشد (پرداخت نشده)"));
    }

    /** The online premium purchase page (SERVER/purchase + encrypted user package): no gateway, always unpaid. */
    Reply purchasePage(Request r, String rest) {
        String code = rest.startsWith("/") || rest.startsWith("?") ? rest.substring(1) : rest;
        String who = "";
        if (!code.isEmpty()) {
            try {
                JsonObject pkg = com.google.gson.JsonParser.parseString(WebServiceStub.decrypt(code)).getAsJsonObject();
                Store.Account a = store.accounts.get(intOf(pkg, "userId"));
                if (a != null) who = a.username + ": ";
            } catch (Exception e) {
                return Reply.status(400, "bad purchase request");
            }
        }
        return Reply.html(ContentService.page("خرید اشتراک ویژه", who + "پرداخت انجام نشد؛ حساب ویژه نشد (پرداخت نشده)"));
    }

    // ---- contact (SERVER/ws/contact) ----

    /** Keeps the message and answers "ok", the reply the contact screen waits for. */
    Reply contact(Request r) {
        String message = r.param("Message");
        if (message == null || message.trim().isEmpty()) return Reply.text("error: empty message");
        Map<String, String> m = new LinkedHashMap<>();
        for (String k : new String[]{"Email", "Subject", "Name", "Mobile", "UserEmail", "Message"}) {
            m.put(k, r.param(k) == null ? "" : r.param(k));
        }
        m.put("time", String.valueOf(now()));
        store.contactMessages.add(m);
        store.save();
        return Reply.text("ok");
    }
}
