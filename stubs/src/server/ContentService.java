// The web service stub's content answers: news, scores, games, leagues, teams, stats, media, TV, newspapers, config and images, selected from the data files.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.WebServiceStub.Reply;
import server.WebServiceStub.Request;

final class ContentService {

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy/MM/dd");
    private static final String[] TABLE_HEAD = {"تیم", "بازی", "برد", "مساوی", "باخت", "تفاضل", "امتیاز"};

    private final WebServiceStub server;

    ContentService(WebServiceStub server) {
        this.server = server;
    }

    // ---- news ----

    Reply newsList(Request r, String category) throws IOException {
        JsonArray list = new JsonArray();
        for (JsonElement e : server.data("news.json", r).getAsJsonArray(category)) {
            JsonObject n = e.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.add("Nid", n.get("Nid"));
            item.add("Con", n.get("Con"));
            list.add(item);
        }
        JsonObject o = new JsonObject();
        o.add("News", list);
        return Reply.json(o);
    }

    Reply newsDetail(Request r) throws IOException {
        JsonObject n = findNews(r, r.param("id"));
        if (n == null) return Reply.notFound();
        JsonObject o = new JsonObject();
        o.add("News", n);
        return Reply.json(o);
    }

    Reply shareNews(Request r, String id) throws IOException {
        JsonObject n = findNews(r, id);
        if (n == null) return Reply.notFound();
        return Reply.html(page(AccountService.str(n, "Con"), AccountService.str(n, "Body")));
    }

    private JsonObject findNews(Request r, String id) throws IOException {
        if (id == null) return null;
        JsonObject news = server.data("news.json", r);
        for (String category : news.keySet()) {
            for (JsonElement e : news.getAsJsonArray(category)) {
                if (AccountService.str(e.getAsJsonObject(), "Nid").equals(id.trim())) return e.getAsJsonObject();
            }
        }
        return null;
    }

    // ---- games and live scores ----

    /** Today's games, or those of the day holding the epoch seconds in "day", grouped by league name. */
    Reply liveScores(Request r) throws IOException {
        long offset = 0;
        String day = r.param("day");
        if (day != null && !day.trim().isEmpty()) {
            LocalDate asked = Instant.ofEpochSecond(Long.parseLong(day.trim())).atZone(ZoneId.systemDefault()).toLocalDate();
            offset = ChronoUnit.DAYS.between(LocalDate.now(), asked);
        }
        JsonObject teams = server.data("teams.json", r);
        JsonObject out = new JsonObject();
        for (JsonObject g : games(r)) {
            if (g.get("day").getAsLong() != offset) continue;
            String league = leagueName(teams, AccountService.str(g, "league"));
            if (!out.has(league)) out.add(league, new JsonArray());
            JsonObject row = new JsonObject();
            for (String k : new String[]{"Id", "T1", "T2", "R", "S"}) row.add(k, g.get(k));
            row.addProperty("D", dateOf(g));
            row.add("ST", g.get("ST"));
            row.addProperty("T1ID", g.has("T1ID") ? AccountService.str(g, "T1ID") : "none");
            row.addProperty("T2ID", g.has("T2ID") ? AccountService.str(g, "T2ID") : "none");
            out.getAsJsonArray(league).add(row);
        }
        return Reply.json(out);
    }

    Reply gameDetail(Request r) throws IOException {
        JsonObject g = findGame(r, r.param("id"));
        if (g == null) return Reply.notFound();
        JsonObject teams = server.data("teams.json", r);
        JsonObject info = new JsonObject();
        for (String k : new String[]{"Id", "T1", "T2"}) info.add(k, g.get(k));
        info.addProperty("T1L", teamLogo(teams, AccountService.str(g, "T1ID")));
        info.addProperty("T2L", teamLogo(teams, AccountService.str(g, "T2ID")));
        JsonObject o = new JsonObject();
        o.add("GameInfo", info);
        String id = AccountService.str(g, "Id");
        o.add("forecast", forecast(id));
        int[] mine = userPrediction(id, parseInt(r.param("userId")));
        JsonObject user = new JsonObject();
        user.addProperty("t1", mine == null ? -1 : mine[0]);
        user.addProperty("t2", mine == null ? -1 : mine[1]);
        o.add("user_forcast", user);
        o.add("EventsDetail", g.has("events") ? g.get("events") : new JsonArray());
        return Reply.json(o);
    }

    Reply shareGame(Request r, String hash) throws IOException {
        String digits = "kq7xm2wzp9";
        StringBuilder id = new StringBuilder();
        for (char c : hash.toCharArray()) {
            int d = digits.indexOf(c);
            if (d < 0) return Reply.notFound();
            id.append(d);
        }
        JsonObject g = findGame(r, id.toString());
        if (g == null) return Reply.notFound();
        String title = AccountService.str(g, "T1") + " " + AccountService.str(g, "R") + " " + AccountService.str(g, "T2");
        return Reply.html(page(title, dateOf(g) + " " + AccountService.str(g, "ST")));
    }

    /** Votes for a team-1 win, a team-2 win and a draw among the stored predictions of a game. */
    JsonObject forecast(String gameId) {
        int t1 = 0, t2 = 0, eql = 0;
        Map<Integer, int[]> all = server.store.predictions.get(gameId);
        if (all != null) {
            for (int[] p : all.values()) {
                if (p[0] > p[1]) t1++;
                else if (p[0] < p[1]) t2++;
                else eql++;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("t1", t1);
        o.addProperty("t2", t2);
        o.addProperty("eql", eql);
        return o;
    }

    private int[] userPrediction(String gameId, int userId) {
        Map<Integer, int[]> all = server.store.predictions.get(gameId);
        return all == null || userId == 0 ? null : all.get(userId);
    }

    List<JsonObject> games(Request r) throws IOException {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : server.data("games.json", r).getAsJsonArray("games")) list.add(e.getAsJsonObject());
        return list;
    }

    JsonObject findGame(Request r, String id) throws IOException {
        if (id == null) return null;
        for (JsonObject g : games(r)) if (AccountService.str(g, "Id").equals(id.trim())) return g;
        return null;
    }

    private static String dateOf(JsonObject game) {
        return LocalDate.now().plusDays(game.get("day").getAsLong()).format(DATE);
    }

    // ---- leagues ----

    Reply leagueTable(Request r) throws IOException {
        String league = r.param("league");
        JsonObject teams = server.data("teams.json", r);
        JsonObject l = findLeague(teams, league);
        if (l == null) return Reply.notFound();
        List<long[]> rows = standings(r, l, league);
        JsonArray head = new JsonArray();
        for (String h : TABLE_HEAD) head.add(h);
        JsonArray table = new JsonArray();
        JsonArray ids = new JsonArray();
        for (long[] row : rows) {
            JsonArray line = new JsonArray();
            line.add(teamField(teams, String.valueOf(row[0]), "Name"));
            for (int i = 1; i <= 4; i++) line.add(row[i]);
            line.add((row[5] > 0 ? "+" : "") + row[5]);
            line.add(row[6]);
            line.add(teamLogo(teams, String.valueOf(row[0])));
            table.add(line);
            ids.add(row[0]);
        }
        JsonObject o = new JsonObject();
        o.add("teams", table);
        o.add("head", head);
        o.add("teams_id", ids);
        return Reply.json(o);
    }

    /** Rows {team id, played, won, drawn, lost, goal difference, points, goals for}, best first, from the finished games. */
    List<long[]> standings(Request r, JsonObject leagueEntry, String league) throws IOException {
        Map<String, long[]> byTeam = new LinkedHashMap<>();
        for (JsonElement t : leagueEntry.getAsJsonArray("Teams")) {
            String id = AccountService.str(t.getAsJsonObject(), "Id");
            byTeam.put(id, new long[]{Long.parseLong(id), 0, 0, 0, 0, 0, 0, 0});
        }
        for (JsonObject g : games(r)) {
            if (!league.equals(AccountService.str(g, "league")) || !isFinished(g)) continue;
            long[] a = byTeam.get(AccountService.str(g, "T1ID"));
            long[] b = byTeam.get(AccountService.str(g, "T2ID"));
            int[] score = score(g);
            if (a != null) count(a, score[0], score[1]);
            if (b != null) count(b, score[1], score[0]);
        }
        List<long[]> rows = new ArrayList<>(byTeam.values());
        rows.sort(Comparator.<long[]>comparingLong(x -> -x[6]).thenComparingLong(x -> -x[5]).thenComparingLong(x -> -x[7]));
        return rows;
    }

    private static void count(long[] row, int own, int other) {
        row[1]++;
        row[own > other ? 2 : own == other ? 3 : 4]++;
        row[5] += own - other;
        row[6] += own > other ? 3 : own == other ? 1 : 0;
        row[7] += own;
    }

    Reply leagueProgram(Request r) throws IOException {
        String league = r.param("league");
        JsonObject teams = server.data("teams.json", r);
        if (findLeague(teams, league) == null) return Reply.notFound();
        List<JsonObject> games = new ArrayList<>();
        for (JsonObject g : games(r)) if (league.equals(AccountService.str(g, "league"))) games.add(g);
        games.sort(Comparator.<JsonObject>comparingLong(g -> g.get("day").getAsLong()).thenComparing(g -> AccountService.str(g, "ST")));
        // The week shown is that of the first game still to play, else that of the last game.
        String week = "";
        for (JsonObject g : games) {
            week = AccountService.str(g, "week");
            if (!isFinished(g)) break;
        }
        JsonArray days = new JsonArray();
        JsonObject day = null;
        for (JsonObject g : games) {
            String title = dateOf(g);
            if (day == null || !AccountService.str(day, "dayTitle").equals(title)) {
                day = new JsonObject();
                day.addProperty("dayTitle", title);
                day.add("games", new JsonArray());
                days.add(day);
            }
            JsonObject row = new JsonObject();
            row.add("T", g.get("ST"));
            row.add("T1", g.get("T1"));
            row.add("T2", g.get("T2"));
            row.addProperty("R", isFinished(g) ? AccountService.str(g, "R") : "-");
            row.addProperty("T1L", teamLogo(teams, AccountService.str(g, "T1ID")));
            row.addProperty("T2L", teamLogo(teams, AccountService.str(g, "T2ID")));
            day.getAsJsonArray("games").add(row);
        }
        JsonObject o = new JsonObject();
        o.addProperty("week", week);
        o.add("days", days);
        return Reply.json(o);
    }

    static boolean isFinished(JsonObject g) {
        return g.has("finished") && g.get("finished").getAsBoolean();
    }

    private static int[] score(JsonObject g) {
        String[] parts = AccountService.str(g, "R").split("-");
        return new int[]{Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim())};
    }

    // ---- teams ----

    Reply allTeams(Request r) throws IOException {
        JsonArray out = new JsonArray();
        for (JsonElement e : server.data("teams.json", r).getAsJsonArray("leagues")) {
            JsonObject l = e.getAsJsonObject().deepCopy();
            l.remove("key");
            out.add(l);
        }
        return Reply.json(out);
    }

    /** The "data" of the team-details reply: name, logo, and matches, players, stats, general info and table place. */
    JsonObject teamDetails(Request r, String teamId) throws IOException {
        JsonObject teams = server.data("teams.json", r);
        JsonObject league = null;
        for (JsonElement e : teams.getAsJsonArray("leagues")) {
            for (JsonElement t : e.getAsJsonObject().getAsJsonArray("Teams")) {
                if (AccountService.str(t.getAsJsonObject(), "Id").equals(teamId)) league = e.getAsJsonObject();
            }
        }
        if (league == null) return null;
        JsonObject given = teams.getAsJsonObject("details").getAsJsonObject(teamId);
        JsonObject details = new JsonObject();
        JsonArray matches = new JsonArray();
        for (JsonObject g : games(r)) {
            boolean home = teamId.equals(AccountService.str(g, "T1ID"));
            if (!home && !teamId.equals(AccountService.str(g, "T2ID"))) continue;
            String other = home ? "T2" : "T1";
            int[] score = isFinished(g) ? score(g) : new int[]{0, 0};
            JsonObject m = new JsonObject();
            m.addProperty("id", Integer.parseInt(AccountService.str(g, "Id")));
            m.addProperty("date", dateOf(g));
            m.addProperty("finished", isFinished(g));
            m.addProperty("home_game", home);
            m.add("opponent_team", g.get(other));
            m.addProperty("opponent_team_logo", teamLogo(teams, AccountService.str(g, other + "ID")));
            m.addProperty("team_point", String.valueOf(score[home ? 0 : 1]));
            m.addProperty("opponent_point", String.valueOf(score[home ? 1 : 0]));
            m.addProperty("stadium", AccountService.str(g, "stadium"));
            m.add("start_time", g.get("ST"));
            m.addProperty("week", AccountService.str(g, "week"));
            matches.add(m);
        }
        details.add("matches", matches);
        for (String k : new String[]{"players", "stats", "gen_info"}) {
            details.add(k, given != null && given.has(k) ? given.get(k) : new JsonArray());
        }
        List<long[]> rows = standings(r, league, AccountService.str(league, "key"));
        JsonObject place = new JsonObject();
        for (int i = 0; i < rows.size(); i++) {
            if (String.valueOf(rows.get(i)[0]).equals(teamId)) {
                place.addProperty("positionInTable", String.valueOf(i + 1));
                place.addProperty("goalDiff", String.valueOf(rows.get(i)[5]));
            }
        }
        details.add("leagueInfo", place);
        JsonObject data = new JsonObject();
        data.addProperty("name", teamField(teams, teamId, "Name"));
        data.addProperty("logo", teamLogo(teams, teamId));
        data.add("details", details);
        return data;
    }

    private static JsonObject findLeague(JsonObject teams, String key) {
        if (key == null) return null;
        for (JsonElement e : teams.getAsJsonArray("leagues")) {
            if (key.trim().equals(AccountService.str(e.getAsJsonObject(), "key"))) return e.getAsJsonObject();
        }
        return null;
    }

    private static String leagueName(JsonObject teams, String key) {
        JsonObject l = findLeague(teams, key);
        return l == null ? key : AccountService.str(l, "Name");
    }

    static String teamLogo(JsonObject teams, String id) {
        return teamField(teams, id, "Logo");
    }

    static String teamField(JsonObject teams, String id, String field) {
        for (JsonElement e : teams.getAsJsonArray("leagues")) {
            for (JsonElement t : e.getAsJsonObject().getAsJsonArray("Teams")) {
                if (AccountService.str(t.getAsJsonObject(), "Id").equals(id)) return AccountService.str(t.getAsJsonObject(), field);
            }
        }
        return "";
    }

    // ---- other content ----

    Reply topStats(Request r) throws IOException {
        return Reply.json(server.data("topstats.json", r).get("pages"));
    }

    Reply badWords(Request r) throws IOException {
        return Reply.json(server.data("badwords.json", r).get("words"));
    }

    Reply config(Request r) throws IOException {
        return Reply.json(server.data("config.json", r));
    }

    Reply extraContent(Request r) throws IOException {
        return Reply.json(success(server.data("extracontent.json", r)));
    }

    Reply mediaVersion(Request r) throws IOException {
        JsonObject v = new JsonObject();
        v.add("version", server.data("media.json", r).get("version"));
        return Reply.json(success(v));
    }

    Reply media(Request r) throws IOException {
        return Reply.json(success(server.data("media.json", r).get("content")));
    }

    Reply tv(Request r) throws IOException {
        JsonObject o = new JsonObject();
        o.add("content", server.data("tv.json", r));
        return Reply.json(o);
    }

    Reply broadcast(Request r) throws IOException {
        JsonObject live = new JsonObject();
        live.add("tvLive", server.data("tv.json", r).get("tvLive"));
        JsonObject o = new JsonObject();
        o.add("content", live);
        return Reply.json(o);
    }

    /** The newspaper fronts, dated by the data file's last change so the app refreshes its copy when it changes. */
    Reply newspaper(Request r) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("D", new File(server.dataDir, "newspaper.json").lastModified() / 1000L);
        o.add("Data", server.data("newspaper.json", r).get("Data"));
        return Reply.json(o);
    }

    Reply image(String path) throws IOException {
        File root = new File(server.dataDir, "images").getCanonicalFile();
        File f = new File(root, path).getCanonicalFile();
        if (!f.toPath().startsWith(root.toPath()) || !f.isFile()) return Reply.notFound();
        String name = f.getName().toLowerCase();
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
        return new Reply(200, type, Files.readAllBytes(f.toPath()));
    }

    private static JsonObject success(JsonElement content) {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.add("content", content);
        return o;
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html dir=\"rtl\"><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head><body><h1>"
                + escape(title) + "</h1><p>" + escape(body) + "</p></body></html>";
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static int parseInt(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
