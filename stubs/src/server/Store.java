// What the web service stub has been sent (accounts, favourites, predictions, comments, messages, tokens, receipts), in memory and optionally in a JSON file.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Store {

    static final class Account {
        int id;
        String username;
        String nickname;
        String email;
        String mobile = "";
        String salt;
        String passwordHash;
        String avatarFile = "";
        long premiumExpire;
        long created;
    }

    static final class Comment {
        long id;
        int userId;
        String content;
        int rate;
        int report;
        long time;
    }

    int lastUserId;
    long lastCommentId;
    final Map<Integer, Account> accounts = new LinkedHashMap<>();
    /** user id → favourite team ids, in the order they were added. */
    final Map<Integer, List<Long>> favorites = new HashMap<>();
    /** game id → user id → predicted goals {team 1, team 2}. */
    final Map<String, Map<Integer, int[]>> predictions = new HashMap<>();
    /** "section/subSection" → comments, oldest first. */
    final Map<String, List<Comment>> comments = new HashMap<>();
    final List<Map<String, String>> contactMessages = new ArrayList<>();
    /** "user:<id>" or "device:<id>" → push token. */
    final Map<String, String> pushTokens = new HashMap<>();
    final List<JsonObject> receipts = new ArrayList<>();
    /** Mail the service would send (new passwords); nothing delivers it. */
    final List<Map<String, String>> outbox = new ArrayList<>();
    /** avatar file name → uploaded bytes. */
    final Map<String, byte[]> avatars = new HashMap<>();

    private transient File file;
    private static final Gson GSON = new GsonBuilder().create();
    private static final SecureRandom RANDOM = new SecureRandom();

    static Store load(File file) throws IOException {
        Store s = file != null && file.isFile()
                ? GSON.fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), Store.class)
                : new Store();
        s.file = file;
        return s;
    }

    void save() {
        if (file == null) return;
        try {
            Files.write(file.toPath(), GSON.toJson(this).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            System.err.println("state not saved: " + e);
        }
    }

    Account findByUsername(String username) {
        for (Account a : accounts.values()) if (a.username.equalsIgnoreCase(username)) return a;
        return null;
    }

    Account findByEmail(String email) {
        for (Account a : accounts.values()) if (a.email.equalsIgnoreCase(email)) return a;
        return null;
    }

    static void setPassword(Account a, String password) {
        byte[] salt = new byte[8];
        RANDOM.nextBytes(salt);
        a.salt = hex(salt);
        a.passwordHash = hash(a.salt, password);
    }

    static boolean checkPassword(Account a, String password) {
        return password != null && a.passwordHash.equals(hash(a.salt, password));
    }

    static String newPassword() {
        String chars = "abcdefghjkmnpqrstuvwxyz23456789";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 8; i++) b.append(chars.charAt(RANDOM.nextInt(chars.length())));
        return b.toString();
    }

    private static String hash(String salt, String password) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            return hex(md.digest((salt + password).getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder b = new StringBuilder();
        for (byte x : bytes) b.append(String.format("%02x", x));
        return b.toString();
    }
}
