// Stand-in for the app's web service: a loopback HTTP server (JDK httpserver + Gson) that stores what the app sends and answers content from data files.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Routes: SERVER/account ("R" packages), SERVER/purchase, and SERVER/ws/... (content, "UR" packages,
 * images). Start with {@link #start(int, File)} or {@code java server.WebServiceStub [port] [dataDir] [stateFile]}.
 */
public class WebServiceStub {

    // The same key and IV as the native library's getKeySpec() and getIV(): the app's Decoder scheme.
    static final String KEY = "Pr1s4v4nSp0rtK3y";
    static final String IV = "Pr1s4v4nSp0rtIV0";
    static final int DEFAULT_PORT = 8088;

    final File dataDir;
    final Store store;
    final ContentService content;
    final AccountService accounts;
    final UserService users;
    private final HttpServer http;
    private final ExecutorService workers = Executors.newFixedThreadPool(4);

    private WebServiceStub(int port, File dataDir, File stateFile) throws IOException {
        this.dataDir = dataDir;
        this.store = Store.load(stateFile);
        this.content = new ContentService(this);
        this.accounts = new AccountService(this);
        this.users = new UserService(this);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(workers);
        http.start();
    }

    public static WebServiceStub start(int port, File dataDir) throws IOException {
        return new WebServiceStub(port, dataDir, null);
    }

    /** As {@link #start(int, File)}, keeping what the app sends in stateFile between runs. */
    public static WebServiceStub start(int port, File dataDir, File stateFile) throws IOException {
        return new WebServiceStub(port, dataDir, stateFile);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        workers.shutdown();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File data = new File(args.length > 1 ? args[1] : "stubs/data");
        File state = args.length > 2 ? new File(args[2]) : null;
        WebServiceStub s = start(port, data, state);
        System.out.println("web service stub on http://127.0.0.1:" + s.getPort() + " data " + data.getAbsolutePath());
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Request req = Request.read(ex);
            synchronized (store) {
                reply = route(req);
            }
        } catch (BadRequest e) {
            reply = Reply.status(400, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.status(500, String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply route(Request r) throws Exception {
        String p = r.path;
        if (p.equals("/account")) return accounts.handle(r);
        if (p.startsWith("/purchase")) return users.purchasePage(r, p.substring("/purchase".length()));
        if (!p.startsWith("/ws/")) return Reply.notFound();
        p = p.substring(4);
        switch (p) {
            case "livescores": return content.liveScores(r);
            case "news/in": case "news/out": case "news/other": return content.newsList(r, p.substring(5));
            case "news/detail": return content.newsDetail(r);
            case "broadcast": return content.broadcast(r);
            case "newspaper": return content.newspaper(r);
            case "league/table": return content.leagueTable(r);
            case "league/program": return content.leagueProgram(r);
            case "config": return content.config(r);
            case "contact": return users.contact(r);
            case "activation": return Reply.text("refused"); // licence check: never activates
            case "game": return content.gameDetail(r);
            case "topstats": return content.topStats(r);
            case "user": return users.userRequest(r);
            case "badwords": return content.badWords(r);
            case "prediction": return users.prediction(r);
            case "market": return users.market(r);
            case "market/payment": return users.marketPayment(r);
            case "teams": return content.allTeams(r);
            case "teams/favorite": return users.teams(r);
            case "media": return content.media(r);
            case "media/version": return content.mediaVersion(r);
            case "extracontent": return content.extraContent(r);
            case "tv": return content.tv(r);
            default:
        }
        if (p.startsWith("images/")) return content.image(p.substring(7));
        if (p.startsWith("avatars/")) return users.avatar(p.substring(8));
        if (p.startsWith("share/news/")) return content.shareNews(r, p.substring(11));
        if (p.startsWith("share/game/")) return content.shareGame(r, p.substring(11));
        return Reply.notFound();
    }

    /** Decrypts the form field (URL-safe Base64 of AES/CBC/PKCS5Padding) and parses it as a JSON object. */
    static JsonObject decryptPackage(Request r, String field) throws BadRequest {
        String code = r.param(field);
        if (code == null || code.isEmpty()) throw new BadRequest("missing " + field);
        try {
            return JsonParser.parseString(decrypt(code)).getAsJsonObject();
        } catch (GeneralSecurityException | IllegalArgumentException | IllegalStateException e) {
            throw new BadRequest("undecryptable " + field + ": " + e);
        } catch (RuntimeException e) {
            throw new BadRequest("bad " + field + " package: " + e);
        }
    }

    static String decrypt(String code) throws GeneralSecurityException {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
        return new String(c.doFinal(Base64.getUrlDecoder().decode(code.trim())), StandardCharsets.UTF_8);
    }

    /** A data file as JSON: "${BASE}" becomes this server's address, and the "_about" note is dropped. */
    JsonObject data(String name, Request r) throws IOException {
        File f = new File(dataDir, name);
        String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).replace("${BASE}", r.base);
        JsonObject o = JsonParser.parseString(text).getAsJsonObject();
        o.remove("_about");
        return o;
    }

    static final class BadRequest extends Exception {
        BadRequest(String m) {
            super(m);
        }
    }

    /** One HTTP request: query and form fields together (a later field of the same name wins), and uploaded files. */
    static final class Request {
        String method;
        String path;
        String base;
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();

        String param(String name) {
            return params.get(name);
        }

        static Request read(HttpExchange ex) throws IOException {
            Request r = new Request();
            r.method = ex.getRequestMethod();
            r.path = URLDecoder.decode(ex.getRequestURI().getRawPath(), "UTF-8");
            String host = ex.getRequestHeaders().getFirst("Host");
            r.base = "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
            parseForm(ex.getRequestURI().getRawQuery(), r.params);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                Multipart.parse(body, type, r.params, r.files);
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8), r.params);
            }
            return r;
        }

        private static void parseForm(String form, Map<String, String> into) throws IOException {
            if (form == null || form.isEmpty()) return;
            for (String pair : form.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(JsonElement e) {
            return new Reply(200, "application/json; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Reply text(String s) {
            return new Reply(200, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }

        static Reply html(String s) {
            return new Reply(200, "text/html; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }

        static Reply status(int code, String s) {
            return new Reply(code, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }

        static Reply notFound() {
            return status(404, "not found");
        }
    }
    /** multipart/form-data: text parts go to the fields, parts with a filename to the files. */
    static final class Multipart {
        static void parse(byte[] body, String type, Map<String, String> fields, Map<String, byte[]> files) {
            int b = type.indexOf("boundary=");
            if (b < 0) return;
            String boundary = type.substring(b + 9).replace("\"", "").trim();
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                int next = indexOf(body, delim, start);
                if (headEnd < 0 || next < 0) break;
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                int dataEnd = next - 2; // the CRLF before the next delimiter
                byte[] value = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, dataEnd));
                String name = attribute(head, "name");
                String filename = attribute(head, "filename");
                if (name != null) {
                    if (filename != null) files.put(name, value);
                    else fields.put(name, new String(value, StandardCharsets.UTF_8));
                }
                pos = next;
            }
        }

        private static String attribute(String head, String attr) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + attr + "=\"([^\"]*)\"").matcher(head);
            return m.find() ? m.group(1) : null;
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = from; i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) continue outer;
                }
                return i;
            }
            return -1;
        }
    }
}
