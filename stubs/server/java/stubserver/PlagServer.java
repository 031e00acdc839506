/*
 * Stand-in for the app's backend (the service behind the UrlsUtil URLs, see shared/API.md) and for
 * the server side of the Firebase stand-ins: GET /remote-config and POST /functions/<name>.
 * It does the real work in memory: accounts with md5 passwords, mailed codes (printed to
 * System.out), old-platform accounts and their shift, word accounting, plans from
 * stubs/server/data/plans.json, sentence splitting and checking against stubs/server/corpus/*.txt,
 * history and process state, PDF text extraction (PDFBox). Paths are relative to the working
 * directory (the repository root).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;

public class PlagServer {
    /**
     * Endpoint names served besides remote-config, functions/ and pdf/extract. remoteConfig
     * publishes each one as "<name>Key" pointing at url()/<name>, and route answers nf_404 for any
     * other name before it looks at credentials.
     */
    static final String[] URL_KEYS = {"signIn", "signUp", "activateUser", "resendActivationCode",
            "regenerateActivationCode", "allPlans", "updatePlan", "getProfile", "uploadContent",
            "checkProcessState", "checkHistory", "getProcessDetails", "breakSentence", "checkPlagiarism",
            "shiftUser", "forgotPass", "updateProfile", "deleteAccount"};
    /**
     * Lifetime of activation and reset codes: 15 * 60 * 1000 = 900000 ms after the code is made.
     */
    static final long CODE_LIFETIME_MS = 15 * 60 * 1000L;
    /**
     * Most rows that one checkHistory reply carries.
     */
    static final int PAGE = 10;

    /** What an account of either platform holds: its sign-in and its session. */
    static class Account {
        /**
         * id comes from the shared nextId counter. token and reqHash are random hex made once at
         * creation, and auth needs both to match. md5 is kept and compared exactly as the client
         * sent it and is never hashed here.
         */
        String id, email, md5, name, platform, token, reqHash, joinDate;
    }

    /**
     * Holds two word pools: total/remaining for plans and the free trial, and
     * oldTotal/oldRemaining summed from shifted old accounts. usesOld decides which pool is
     * charged and reported. expire stays empty until updatePlan records a purchase.
     */
    static class User extends Account {
        String expire = "";
        boolean active, isOld, subscribed, renewable;
        long total, remaining, oldTotal, oldRemaining;
        final List<Content> contents = new ArrayList<>();
    }

    /**
     * queries is only echoed on sign-in. words is moved into a User's old pool by shift, which
     * then sets shifted so that oldsOf no longer returns the account.
     */
    static class Old extends Account {
        int queries;
        long words;
        boolean shifted;
    }

    /**
     * One submitted text. Its id and the ids of its sentences come from the same nextId counter,
     * so a content id never equals a sentence id.
     */
    static class Content {
        int id;
        String text, date;
        final List<Sentence> sentences = new ArrayList<>();
    }

    /**
     * webs holds the corpus rows (title, url, text) whose normalised text contained this sentence
     * at its last check.
     */
    static class Sentence {
        int id;
        String text;
        Boolean plag; // null until checked
        final List<String[]> webs = new ArrayList<>();
    }

    /**
     * reqHash is set only for reset codes, which are looked up by it. expires is an absolute time
     * in epoch milliseconds.
     */
    static class Code {
        String email, code, reqHash;
        long expires;
    }

    /**
     * Port asked for at start; 0 lets the system pick a free one, which url() then reports.
     */
    private final int port0;
    private HttpServer server;
    private volatile boolean down;
    private final SecureRandom random = new SecureRandom();
    /**
     * Keyed by the lower-cased e-mail, so there is one User per address. Insertion order makes
     * auth scan accounts in creation order.
     */
    private final Map<String, User> users = new LinkedHashMap<>();
    private final List<Old> olds = new ArrayList<>();
    /**
     * At most one activation code per e-mail, replaced whenever mailActivation makes a new one.
     */
    private final Map<String, Code> activation = new HashMap<>();
    /**
     * Several reset requests for one e-mail can be open at once, and each is validated and removed
     * on its own.
     */
    private final Map<String, Code> resets = new HashMap<>(); // by reset req_hash
    /**
     * Last code mailed per e-mail, kept after the code is used or expired so that tests can still
     * read it.
     */
    private final Map<String, String> lastCodes = new HashMap<>();
    /**
     * Request counts per path; handle counts a request even while the server is down.
     */
    private final Map<String, Integer> hits = new HashMap<>();
    /**
     * Purchase tokens already credited, so a receipt that is sent again adds no words.
     */
    private final Set<String> purchaseTokens = new HashSet<>();
    /**
     * Filled once by the constructor in sorted file-name order, which is also the order in which
     * webs lists matches.
     */
    private final List<String[]> corpus = new ArrayList<>(); // title, url, normalised text
    private final JsonArray plans;
    private final JsonObject config;
    /**
     * Shared by accounts, contents and sentences. Every use increments it, so ids never repeat
     * within one server.
     */
    private int nextId = 1000;

    /**
     * Reads the plans, the remote config and every .txt file of the corpus, all relative to the
     * working directory. In each corpus file the first line is the title and the second is the
     * URL. The rest, normalised by norm, is the searchable text.
     */
    public PlagServer(int port) {
        port0 = port;
        try {
            plans = JsonParser.parseString(read("stubs/server/data/plans.json")).getAsJsonArray();
            config = JsonParser.parseString(read("stubs/server/data/remote-config.json")).getAsJsonObject();
            try (Stream<Path> files = Files.list(Paths.get("stubs/server/corpus"))) {
                for (Path f : files.filter(p -> p.toString().endsWith(".txt")).sorted().collect(Collectors.toList())) {
                    String[] lines = new String(Files.readAllBytes(f), StandardCharsets.UTF_8).split("\n", 3);
                    corpus.add(new String[]{lines[0].trim(), lines[1].trim(), norm(lines.length > 2 ? lines[2] : "")});
                }
            }
        } catch (IOException e) {
            // Names the absolute working directory, so a wrong launch directory is easy to spot.
            throw new IllegalStateException("stubs/server data not found from " + Paths.get("").toAbsolutePath(), e);
        }
    }

    // ---------------------------------------------------------------- public API for tests

    public void start() throws IOException {
        // Listens on loopback only; a backlog of 0 leaves the queue length to the system.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        // Stops at once without waiting for exchanges in progress, and does nothing when start was
        // never called.
        if (server != null) server.stop(0);
    }

    public String url() {
        // Reads the bound address, so it can be used only after start. It reports the real port
        // when 0 was asked for.
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** While down, every request is answered with HTTP 503 and changes nothing. */
    public void setDown(boolean down) {
        this.down = down;
    }

    /** Sets a remote-config value (a JSON value given as text, e.g. "true" or "{...}") for the next fetches. */
    public synchronized void setConfig(String key, String value) {
        // The value is parsed as JSON. setConfig("flag", "true") stores a boolean that
        // remoteConfig later sends as the text "true", while an object is sent as its JSON text.
        config.add(key, JsonParser.parseString(value));
    }

    /** Requests received on a path, named without the leading "/": "signIn", "pdf/extract", "functions/callingNewFunction". */
    public synchronized int hits(String endpoint) {
        return hits.getOrDefault(endpoint, 0);
    }

    /** The last activation or reset code mailed to this e-mail, or null. */
    public synchronized String lastCode(String email) {
        return lastCodes.get(email.toLowerCase(Locale.ROOT));
    }

    /** Makes the activation and reset codes now held for this e-mail expired. */
    public synchronized void expireCodes(String email) {
        String e = email.toLowerCase(Locale.ROOT);
        // Setting expires to 0 makes every later comparison with the current time fail, so
        // activate and forgotPass answer with their expired errors. It also makes the next plain
        // resend create a new code.
        if (activation.containsKey(e)) activation.get(e).expires = 0;
        for (Code c : resets.values()) if (c.email.equals(e)) c.expires = 0;
    }

    /** Adds an account of the old platform (several per e-mail = several accounts); returns its user_id. */
    public synchronized String addOldAccount(String email, String md5Password, String name, String platform,
                                             int remainingQueries, long words) {
        // Old accounts are never merged by e-mail here; each gets its own id, token and req_hash
        // from account.
        Old o = account(new Old(), email, md5Password, name, platform);
        o.queries = remainingQueries;
        o.words = words;
        olds.add(o);
        return o.id;
    }

    /** Adds an active account (as if signed up and verified) with the given words. */
    public synchronized void addUser(String email, String md5Password, String name, long words) {
        User u = newUser(email, md5Password, name, "email");
        u.active = true;
        u.total = u.remaining = words;
    }

    /** The user JSON S the app gets (getProfile's data.userData), or null when there is no such user. */
    public synchronized JsonObject userData(String email) {
        User u = users.get(email.toLowerCase(Locale.ROOT));
        return u == null ? null : s(u);
    }

    /** Remaining words of the pool in force (the old pool while isOld and not subscribed, as User.java reads it). */
    public synchronized long remainingWords(String email) {
        // user throws IllegalArgumentException for an unknown e-mail, and so do the other getters
        // below.
        User u = user(email);
        return usesOld(u) ? u.oldRemaining : u.remaining;
    }

    public synchronized long totalWords(String email) {
        User u = user(email);
        return usesOld(u) ? u.oldTotal : u.total;
    }

    public synchronized boolean subscribed(String email) {
        return user(email).subscribed;
    }

    public synchronized boolean active(String email) {
        return user(email).active;
    }

    public synchronized String passwordMd5(String email) {
        return user(email).md5;
    }

    /** Stored contents (history rows) of the user. */
    public synchronized int historyCount(String email) {
        return user(email).contents.size();
    }

    public static void main(String[] args) throws IOException {
        // An optional first argument is the port; without it the system picks one.
        PlagServer s = new PlagServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        s.start();
        System.out.println("PlagServer listening on " + s.url() + "  (run the app with -Dplag.server=" + s.url() + ")");
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        // Strips leading and trailing slashes, so "/functions/x/" becomes the endpoint name
        // "functions/x".
        String name = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        // The body is read before the lock is taken, so a slow upload does not hold up other
        // requests.
        byte[] body = ex.getRequestBody().readAllBytes();
        String reply;
        // All state, including what the public test methods read, is touched only under this
        // object's monitor. The reply is sent after the lock is released.
        synchronized (this) {
            hits.merge(name, 1, Integer::sum);
            // The hit is counted first, so tests can see requests that the down server refused.
            if (down) {
                send(ex, 503, "text/plain; charset=utf-8", "server down");
                return;
            }
            try {
                reply = route(name, ex, body).toString();
            } catch (Exception e) {
                e.printStackTrace();
                reply = err("er_500", "Server error: " + e).toString();
            }
        }
        // Apart from the down state, failures travel in the JSON code field and never in the HTTP
        // status.
        send(ex, 200, "application/json; charset=utf-8", reply);
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(b);
        }
    }

    /**
     * The first three paths read the raw body and skip form parsing. The seven names in the first
     * switch need no session. Any other name must be in URL_KEYS and carry a req_hash and token
     * that auth matches, or the reply is lo_105.
     */
    private JsonObject route(String name, HttpExchange ex, byte[] body) throws IOException {
        if (name.equals("remote-config")) return remoteConfig();
        if (name.startsWith("functions/")) return function(name.substring(10), body);
        if (name.equals("pdf/extract")) return pdfExtract(ex.getRequestHeaders().getFirst("Content-Type"), body);
        JsonObject p = params(new String(body, StandardCharsets.UTF_8));
        switch (name) {
            case "signIn": return signIn(p);
            case "activateUser": return activate(p);
            case "resendActivationCode": return resend(p, false);
            case "regenerateActivationCode": return resend(p, true);
            case "forgotPass": return forgotPass(p);
            case "shiftUser": return shift(p);
            case "allPlans": return allPlans(p);
            default:
        }
        if (!Arrays.asList(URL_KEYS).contains(name)) return err("nf_404", "Unknown endpoint " + name);
        User u = auth(p);
        if (u == null) return err("lo_105", "Login expired");
        switch (name) {
            case "getProfile": return ok("gp_200", userDataObj(u));
            case "updateProfile": return updateProfile(u, p);
            case "deleteAccount": return delete(u, p);
            case "breakSentence": return breakSentence(u, p);
            case "checkPlagiarism": return checkPlagiarism(u, p);
            case "checkProcessState": return processState(u, p);
            case "getProcessDetails": return processDetails(u, p);
            case "checkHistory": return history(u, p);
            case "updatePlan": return updatePlan(u, p);
            default: return err("nf_404", "Unknown endpoint " + name);
        }
    }

    /** Form fields, with the fields of a raw_data JSON object merged in. */
    static JsonObject params(String body) {
        // Splits on & and URL-decodes keys and values; a pair without = gets an empty value. When
        // raw_data holds a JSON object, its fields are added at top level with their JSON types,
        // so "a=1&raw_data=%7B%22b%22%3A2%7D" gives {"a":"1","b":2}. A repeated key keeps its last
        // value.
        JsonObject p = new JsonObject();
        for (String kv : body.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
            String v = i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8);
            JsonElement raw = k.equals("raw_data") ? JsonParser.parseString(v) : null;
            if (raw != null && raw.isJsonObject()) raw.getAsJsonObject().entrySet().forEach(e -> p.add(e.getKey(), e.getValue()));
            else p.addProperty(k, v);
        }
        return p;
    }

    /** A field as a string; an array gives its first element; absent or null gives "". */
    static String s(JsonObject p, String k) {
        JsonElement e = p.get(k);
        // ["x","y"] reads as "x" and an empty array reads as "". An object would make getAsString
        // throw.
        if (e != null && e.isJsonArray()) e = e.getAsJsonArray().size() > 0 ? e.getAsJsonArray().get(0) : null;
        return e == null || e.isJsonNull() ? "" : e.getAsString().trim();
    }

    /**
     * Every reply shares this envelope: code, msg and data.
     */
    static JsonObject ok(String code, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", "success");
        o.add("data", data);
        return o;
    }

    static JsonObject ok(String code, String message) {
        return ok(code, new JsonPrimitive(message));
    }

    /**
     * Same envelope, with msg replaced by the message, which data also carries.
     */
    static JsonObject err(String code, String message) {
        JsonObject o = ok(code, message);
        o.addProperty("msg", message);
        return o;
    }

    // ---------------------------------------------------------------- config and sign-up callable

    private JsonObject remoteConfig() {
        // Every config value becomes a string: primitives by their value, objects and arrays by
        // their JSON text.
        JsonObject r = new JsonObject();
        config.entrySet().forEach(e -> r.addProperty(e.getKey(),
                e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString()));
        // appKeys is itself JSON text in which each URL_KEYS name maps, as "<name>Key", to
        // url()/<name>. The URLs therefore always carry the port this server actually bound.
        JsonObject keys = new JsonObject();
        for (String k : URL_KEYS) keys.addProperty(k + "Key", url() + "/" + k);
        keys.addProperty("pdfExtract", url() + "/pdf/");
        keys.addProperty("getPlansToken", s(config, "getPlansToken"));
        keys.addProperty("appToken", s(config, "appToken"));
        keys.addProperty("forceUpdateJson", "");
        r.addProperty("appKeys", keys.toString());
        return r;
    }

    /**
     * Expects a JSON body with a data object, and wraps the function's envelope as a JSON string
     * under result. A body that does not parse to a JSON object ends in an exception, which handle
     * turns into er_500.
     */
    private JsonObject function(String name, byte[] body) {
        JsonObject reply;
        if (!name.equals("callingNewFunction")) reply = err("fn_404", "No function " + name);
        else {
            // A data field that is missing or not an object is treated as an empty one, which
            // signUp rejects as su_400.
            JsonElement d = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().get("data");
            reply = signUp(d != null && d.isJsonObject() ? d.getAsJsonObject() : new JsonObject());
        }
        JsonObject r = new JsonObject();
        r.addProperty("result", reply.toString());
        return r;
    }

    /** E11: creates an account that is not active yet and mails its activation code. */
    private JsonObject signUp(JsonObject p) {
        String email = s(p, "emailId").toLowerCase(Locale.ROOT), md5 = s(p, "password"), name = s(p, "userName");
        if (email.isEmpty() || md5.isEmpty() || name.isEmpty()) return err("su_400", "E-mail, password and name are required");
        User u = users.get(email);
        // An account that was never activated can be signed up again. Its password and name are
        // replaced, while its id, words and session stay.
        if (u != null && u.active) return err("su_409", "An account with this e-mail already exists");
        if (u == null) {
            u = newUser(email, md5, name, "email");
            // Only a new account gets the trial words. Any value that starts with "1", such as "1"
            // or "1.0", counts.
            if (s(p, "free_trial").startsWith("1")) u.total = u.remaining = trialWords();
        } else {
            u.md5 = md5;
            u.name = name;
        }
        // fresh is true, so any earlier activation code is replaced.
        mailActivation(email, true);
        return ok("su_200", "Account created, the activation code was sent to " + email);
    }

    // ---------------------------------------------------------------- accounts

    private JsonObject signIn(JsonObject p) {
        String email = s(p, "email").toLowerCase(Locale.ROOT);
        // A non-empty social_medium marks a social sign-in, which needs no password.
        boolean social = !s(p, "social_medium").isEmpty();
        User u = users.get(email);
        List<Old> mine = oldsOf(email);
        JsonArray data = new JsonArray();
        // data is an empty array here, so the reply keeps its array shape even on this error.
        if (email.isEmpty()) return errArray("li_400", "E-mail is required", data);
        if (!social) {
            String md5 = s(p, "password");
            if (u == null && mine.isEmpty()) return err("li_404", "No account with this e-mail");
            // One password opens everything: the new account's, or that of any unshifted old
            // account of the e-mail.
            boolean pwOk = (u != null && md5.equals(u.md5)) || mine.stream().anyMatch(o -> md5.equals(o.md5));
            if (!pwOk) return err("li_401", "Wrong e-mail or password");
            // u is non-null here, since the no-account case returned above. An e-mail that still
            // has old accounts skips the verification check.
            if (mine.isEmpty() && !u.active) return err("li_313", "The e-mail address is not verified");
        } else if (mine.isEmpty()) {
            if (u == null) {
                u = newUser(email, "", email.replaceAll("@.*", ""), s(p, "social_medium"));
                if (s(p, "is_free_trial").equals("1")) u.total = u.remaining = trialWords();
            }
            u.active = true;
        }
        // Each unshifted old account becomes one row marked old_user 1. When there is at least
        // one, no row for a new-platform user is added.
        for (Old o : mine) {
            JsonObject m = new JsonObject(), q = new JsonObject(), e = new JsonObject();
            m.addProperty("user_id", o.id);
            m.addProperty("req_hash", o.reqHash);
            m.addProperty("user_name", o.name);
            m.addProperty("user_email", o.email);
            m.addProperty("join_date", o.joinDate);
            m.addProperty("platform", o.platform);
            m.addProperty("token", o.token);
            q.addProperty("remaining_queries", o.queries);
            e.addProperty("old_user", 1);
            e.add("userData", m);
            e.add("QueriesDetail", q);
            data.add(e);
        }
        // Without old accounts exactly one row is sent, holding the user JSON and
        // remaining_queries 0.
        if (mine.isEmpty()) {
            JsonObject e = new JsonObject(), q = new JsonObject();
            q.addProperty("remaining_queries", 0);
            e.addProperty("old_user", 0);
            e.add("userData", s(u));
            e.add("QueriesDetail", q);
            data.add(e);
        }
        return ok("li_200", data);
    }

    /** E2 reads data as an array whatever the code. */
    private static JsonObject errArray(String code, String message, JsonArray data) {
        JsonObject o = err(code, message);
        o.add("data", data);
        return o;
    }

    /**
     * Checks run in a fixed order: unknown e-mail, already active, wrong code, then expiry.
     * Already active is answered as success, so activating twice is harmless, and a wrong code on
     * an expired request reports au_401.
     */
    private JsonObject activate(JsonObject p) {
        String email = s(p, "li_email").toLowerCase(Locale.ROOT);
        User u = users.get(email);
        if (u == null) return err("au_404", "No account with this e-mail");
        if (u.active) return ok("au_200", "The account is already active");
        Code c = activation.get(email);
        if (c == null || !c.code.equals(s(p, "activation_code"))) return err("au_401", "Wrong activation code");
        if (c.expires < System.currentTimeMillis()) return err("au_122", "The activation code has expired");
        u.active = true;
        activation.remove(email);
        return ok("au_200", "The account is active, please log in");
    }

    /** E3/E5 resend the code in force (a new one once it expired); E6 always makes a new one. */
    private JsonObject resend(JsonObject p, boolean regenerate) {
        // Accepts the e-mail under either li_email or email.
        String email = (p.has("li_email") ? s(p, "li_email") : s(p, "email")).toLowerCase(Locale.ROOT);
        User u = users.get(email);
        if (u == null) return err("ra_404", "No account with this e-mail");
        if (u.active) return err("ra_409", "The account is already active");
        mailActivation(email, regenerate);
        return ok("ra_200", "The activation code was sent to " + email);
    }

    /**
     * Keeps the current code unless fresh is set or the code is missing or expired, so a plain
     * resend mails the same digits again. lastCodes is updated either way.
     */
    private void mailActivation(String email, boolean fresh) {
        Code c = activation.get(email);
        if (fresh || c == null || c.expires < System.currentTimeMillis()) {
            c = new Code();
            c.email = email;
            c.code = digits();
            c.expires = System.currentTimeMillis() + CODE_LIFETIME_MS;
            activation.put(email, c);
        }
        mail(email, "activation code " + c.code);
        lastCodes.put(email, c.code);
    }

    private JsonObject forgotPass(JsonObject p) {
        // gen_req opens a reset request for any stored account, active or not, and returns only
        // its req_hash; the code itself goes by mail.
        if (s(p, "act").equals("gen_req")) {
            String email = s(p, "rp_email").toLowerCase(Locale.ROOT);
            if (!users.containsKey(email)) return err("fp_404", "No account with this e-mail");
            Code c = new Code();
            c.email = email;
            c.code = digits();
            c.reqHash = hex(8);
            c.expires = System.currentTimeMillis() + CODE_LIFETIME_MS;
            resets.put(c.reqHash, c);
            mail(email, "password reset code " + c.code);
            lastCodes.put(email, c.code);
            JsonObject d = new JsonObject();
            d.addProperty("req_hash", c.reqHash);
            return ok("fp_200", d);
        }
        if (!s(p, "act").equals("validate_code")) return err("fp_400", "Unknown act");
        // validate_code checks the request, then the code, then expiry, then the new password.
        // Success stores the new password, activates the account and closes only this request.
        Code c = resets.get(s(p, "req_hash"));
        if (c == null) return err("fp_404", "No such reset request");
        if (!c.code.equals(s(p, "code"))) return err("fp_401", "Wrong code");
        if (c.expires < System.currentTimeMillis()) return err("fp_122", "The code has expired");
        if (s(p, "new_password").isEmpty()) return err("fp_400", "The new password is required");
        User u = users.get(c.email);
        u.md5 = s(p, "new_password");
        u.active = true;
        resets.remove(c.reqHash);
        return ok("fp_200", "The password was changed");
    }

    /** E9 (form) and E10 (raw): moves all old accounts of the e-mail into one user, their words into its old pool. */
    private JsonObject shift(JsonObject p) {
        // The token may come as user_token or token, and the account is picked by new_user_id or
        // req_hash. When several accounts match, the last one in olds wins.
        String token = p.has("user_token") ? s(p, "user_token") : s(p, "token");
        Old chosen = null;
        for (Old o : olds)
            if (o.token.equals(token) && (o.id.equals(s(p, "new_user_id")) || o.reqHash.equals(s(p, "req_hash")))) chosen = o;
        if (chosen == null) return err("sh_105", "Unknown account");
        String password = p.has("new_user_password") ? s(p, "new_user_password") : s(p, "li_password");
        String socialName = p.has("social_fullname") ? s(p, "social_fullname") : s(p, "social_username");
        User u = users.get(chosen.email);
        // A user that does not exist yet takes the old account's password. It also takes that
        // account's name and platform unless social ones are sent.
        if (u == null) {
            u = newUser(chosen.email, chosen.md5, socialName.isEmpty() ? chosen.name : socialName,
                    s(p, "social_medium").isEmpty() ? chosen.platform : s(p, "social_medium"));
        }
        u.active = true;
        if (!password.isEmpty()) u.md5 = password;
        // Every unshifted old account of the e-mail is moved, not only the chosen one, so accounts
        // of 300 and 200 words give an old pool of 500. A repeat call finds the chosen account
        // again but has nothing left to move, so the pools stay as they are.
        for (Old o : oldsOf(chosen.email)) {
            o.shifted = true;
            u.isOld = true;
            u.oldTotal += o.words;
            u.oldRemaining += o.words;
        }
        return ok("sh_200", userDataObj(u));
    }

    private JsonObject updateProfile(User u, JsonObject p) {
        // A password request with an empty new_password falls through to the act check and is
        // refused as an unknown act.
        if (s(p, "act").equals("password") && !s(p, "new_password").isEmpty()) {
            u.md5 = s(p, "new_password");
            return ok("pu_200", "The password was changed");
        }
        if (!s(p, "act").equals("name")) return err("pu_400", "Unknown act");
        if (s(p, "new_name").isEmpty()) return err("pu_400", "The name is required");
        u.name = s(p, "new_name");
        return ok("pu_200", "The name was changed");
    }

    private JsonObject delete(User u, JsonObject p) {
        // "data" empties the history. "user" drops the account from the map, so its token stops
        // authenticating, while any old accounts of the e-mail remain.
        if (s(p, "type").equals("data")) u.contents.clear();
        else if (s(p, "type").equals("user")) users.remove(u.email);
        else return err("lo_400", "Unknown type");
        return ok("lo_200", "Deleted");
    }

    // ---------------------------------------------------------------- checking

    private JsonObject breakSentence(User u, JsonObject p) {
        String text;
        try {
            // The MIME decoder accepts Base64 that is broken into lines.
            text = new String(Base64.getMimeDecoder().decode(s(p, "content")), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return err("bs_400", "The content is not Base64");
        }
        Content c = new Content();
        // Splits after . ! or ? when whitespace follows, and drops pieces with no letter or digit.
        // "Hi there. Bye!" gives "Hi there." and "Bye!".
        for (String t : text.split("(?<=[.!?])\\s+")) {
            if (norm(t).isEmpty()) continue;
            Sentence sen = new Sentence();
            sen.id = nextId++;
            sen.text = t.trim();
            c.sentences.add(sen);
        }
        String trimmed = text.trim();
        // Words are counted by whitespace over the whole text, not per sentence, so that example
        // costs 3 words.
        long words = trimmed.isEmpty() ? 0 : trimmed.split("\\s+").length;
        // The check comes before anything is stored, so a refused text leaves no history row. The
        // sentence ids already taken from nextId are not reused.
        if (words > (usesOld(u) ? u.oldRemaining : u.remaining)) return err("bs_402", "Not enough words left");
        if (usesOld(u)) u.oldRemaining -= words;
        else u.remaining -= words;
        // The content id is taken after its sentences' ids, so it is the largest of them. An empty
        // text is stored with no sentences, and status reports such a content as complete.
        c.id = nextId++;
        c.text = trimmed;
        c.date = now();
        u.contents.add(c);
        JsonObject res = new JsonObject(), d = new JsonObject();
        res.addProperty("content_id", c.id);
        res.addProperty("remaining_words", usesOld(u) ? u.oldRemaining : u.remaining);
        res.addProperty("valid_sentences", c.sentences.size());
        JsonArray ids = new JsonArray(), texts = new JsonArray();
        c.sentences.forEach(x -> {
            ids.add(x.id);
            texts.add(x.text);
        });
        res.add("sentence_ids", ids);
        res.add("sentences", texts);
        d.add("RES", res);
        return ok("bs_200", d);
    }

    /**
     * Matching is a substring test on norm output, so case, punctuation and spaces are ignored,
     * even across word boundaries. Each check clears earlier matches first.
     */
    private void check(Sentence sen) {
        String n = norm(sen.text);
        sen.webs.clear();
        for (String[] src : corpus) if (src[2].contains(n)) sen.webs.add(src);
        sen.plag = !sen.webs.isEmpty();
    }

    private JsonObject checkPlagiarism(User u, JsonObject p) {
        Content c = content(u, s(p, "content_id"));
        if (c == null) return err("cp_404", "No such content");
        JsonElement q = p.get("query");
        // query may be a single value or an array; a single value is wrapped in a one-element
        // array.
        JsonArray ids = q == null ? new JsonArray() : q.isJsonArray() ? q.getAsJsonArray() : new JsonArray();
        if (q != null && !q.isJsonArray()) ids.add(q);
        JsonArray data = new JsonArray();
        for (JsonElement id : ids) {
            // Ids are matched as trimmed strings, and only against this content's sentences.
            Sentence sen = c.sentences.stream().filter(x -> String.valueOf(x.id).equals(id.getAsString().trim())).findFirst().orElse(null);
            // An unknown id ends the request, but sentences checked earlier in the same loop keep
            // their new results.
            if (sen == null) return err("cp_404", "No such sentence " + id.getAsString());
            check(sen);
            data.add(item(sen));
        }
        // An absent or empty query gives cp_400.
        if (data.size() == 0) return err("cp_400", "No query");
        return ok("cp_200", data);
    }

    /**
     * Callers pass only checked sentences, since plag is unboxed here. webs appears only when
     * there is a match.
     */
    private static JsonObject item(Sentence sen) {
        JsonObject i = new JsonObject(), det = new JsonObject();
        i.addProperty("query_id", String.valueOf(sen.id));
        i.addProperty("is_plag", sen.plag ? "1" : "0");
        det.addProperty("query", sen.text);
        det.addProperty("unique", sen.plag ? "false" : "true");
        if (sen.plag) {
            JsonArray webs = new JsonArray();
            for (String[] w : sen.webs) {
                JsonObject o = new JsonObject();
                o.addProperty("title", w[0]);
                o.addProperty("url", w[1]);
                webs.add(o);
            }
            det.add("webs", webs);
        }
        i.add("details", det);
        return i;
    }

    private static JsonArray results(Content c) {
        JsonArray a = new JsonArray();
        // Unchecked sentences are left out, and the rows follow the split order.
        c.sentences.stream().filter(x -> x.plag != null).forEach(x -> a.add(item(x)));
        return a;
    }

    private static String status(Content c) {
        // The content is complete once every sentence has been checked; one with no sentences is
        // complete at once.
        return c.sentences.stream().allMatch(x -> x.plag != null) ? "complete" : "running";
    }

    private static double perc(Content c, Boolean plag) {
        // With plag null it counts checked sentences, which gives progress. The share is rounded
        // to two decimals: 1 of 3 gives round(3333.33)/100 = 33.33. With no sentences the division
        // yields NaN, which Math.round turns into 0, so the result is 0.0.
        long n = c.sentences.stream().filter(x -> plag == null ? x.plag != null : plag.equals(x.plag)).count();
        return Math.round(10000.0 * n / c.sentences.size()) / 100.0;
    }

    private JsonObject processState(User u, JsonObject p) {
        Content c = content(u, s(p, "process_id"));
        if (c == null) return err("ps_404", "No such process");
        JsonObject st = new JsonObject(), d = new JsonObject();
        st.addProperty("process_status", status(c));
        // res=1 asks for the verdict percentages and the checked results. Otherwise only the share
        // checked so far is sent.
        if (s(p, "res").equals("1")) {
            st.addProperty("plag_perc", perc(c, true));
            st.addProperty("unique_perc", perc(c, false));
            d.add("result", results(c));
        } else st.addProperty("total_perc", perc(c, null));
        d.add("status", st);
        return ok("ps_200", d);
    }

    private JsonObject processDetails(User u, JsonObject p) {
        Content c = content(u, s(p, "cid"));
        return c == null ? err("pd_404", "No such content") : ok("pd_200", results(c));
    }

    private JsonObject history(User u, JsonObject p) {
        // from is a 1-based position counted from the newest row and may arrive as "11.0". Values
        // below 1 are raised to 1.
        int from = Math.max(1, (int) Double.parseDouble(s(p, "from").isEmpty() ? "1" : s(p, "from")));
        JsonArray data = new JsonArray();
        // Walks from newest to oldest, at most PAGE rows, so 25 contents with from=11 send indexes
        // 14 down to 5. Starting past the oldest row gives ch_116.
        for (int i = u.contents.size() - from; i >= 0 && data.size() < PAGE; i--) {
            Content c = u.contents.get(i);
            JsonObject r = new JsonObject();
            r.addProperty("status", status(c));
            r.addProperty("content", c.text);
            r.addProperty("date", c.date);
            r.addProperty("plagiarizedPercentage", perc(c, true));
            r.addProperty("uniquePercentage", perc(c, false));
            r.addProperty("contentId", String.valueOf(c.id));
            data.add(r);
        }
        return data.size() == 0 ? err("ch_116", "No more history") : ok("ch_200", data);
    }

    // ---------------------------------------------------------------- plans and PDF

    private JsonObject allPlans(JsonObject p) {
        // The token must equal getPlansToken from config. When both are absent, the two empty
        // strings match.
        if (!s(p, "token").equals(s(config, "getPlansToken"))) return err("ap_401", "Invalid token");
        return ok("ap_200", plans.deepCopy());
    }

    private JsonObject updatePlan(User u, JsonObject p) {
        JsonObject r;
        try {
            // The receipt is Base64 of a JSON object; any failure to decode or parse it answers
            // up_400.
            r = JsonParser.parseString(new String(Base64.getMimeDecoder().decode(s(p, "receipt_data")), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            return err("up_400", "Unreadable receipt");
        }
        // productIds may be an array, in which case its first element is used.
        String pid = r.has("productId") ? s(r, "productId") : s(r, "productIds");
        JsonObject plan = plan(pid);
        if (plan == null) return err("up_404", "No plan " + pid);
        String ptoken = s(r, "purchaseToken");
        // A token seen before leaves the account unchanged but still answers up_200. A receipt
        // without a token gets a random one, so it always credits.
        if (purchaseTokens.add(ptoken.isEmpty() ? hex(8) : ptoken)) {
            long w = plan.get("plan_words").getAsLong();
            // Plan words always go to the new pool. Setting subscribed makes usesOld false, so
            // from then on the new pool is charged and reported.
            u.total += w;
            u.remaining += w;
            u.subscribed = true;
            u.renewable = r.has("autoRenewing") && r.get("autoRenewing").getAsBoolean();
            long t = r.has("purchaseTime") ? r.get("purchaseTime").getAsLong() : System.currentTimeMillis();
            // Expiry is 30 days after the purchase time, 30 * 24 * 3600 * 1000 = 2592000000 ms,
            // formatted in UTC.
            u.expire = fmt(new Date(t + 30L * 24 * 3600 * 1000));
        }
        return ok("up_200", "Plan updated");
    }

    private JsonObject plan(String pid) {
        // Returns the first plan whose console_pid matches, or null.
        for (JsonElement e : plans) if (s(e.getAsJsonObject(), "console_pid").equals(pid)) return e.getAsJsonObject();
        return null;
    }

    private long trialWords() {
        JsonObject t = plan("free_trial_plan");
        // Trial words come from the plan whose console_pid is free_trial_plan, or are 0 when there
        // is no such plan.
        return t == null ? 0 : t.get("plan_words").getAsLong();
    }

    private static JsonObject pdfExtract(String type, byte[] body) {
        // Takes the multipart boundary from the Content-Type, with or without quotes.
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        byte[] file = null;
        if (m.find()) {
            // ISO-8859-1 maps each byte to one char and back, so binary file data survives the
            // split unchanged.
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : all.split(Pattern.quote("--" + m.group(1)))) {
                int h = part.indexOf("\r\n\r\n");
                // Only a part whose headers contain name="file" is kept, without its headers and
                // without the CRLF before the next boundary. If several parts match, the last one
                // wins.
                if (h < 0 || !part.substring(0, h).contains("name=\"file\"")) continue;
                String data = part.substring(h + 4);
                file = (data.endsWith("\r\n") ? data.substring(0, data.length() - 2) : data).getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        if (file == null) return err("pe_400", "No file part");
        String text;
        // Files that start with %PDF- go to PDFBox. Anything else must be strict UTF-8 with no
        // control characters other than newline, carriage return, tab and form feed.
        if (new String(file, 0, Math.min(5, file.length), StandardCharsets.ISO_8859_1).equals("%PDF-")) {
            try (PDDocument doc = PDDocument.load(file)) {
                text = new PDFTextStripper().getText(doc);
            } catch (IOException e) {
                return err("pe_400", "Unreadable PDF");
            }
        } else {
            try {
                text = StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                        .decode(ByteBuffer.wrap(file)).toString();
            } catch (IOException e) {
                return err("pe_400", "Only PDF and plain text files can be read");
            }
            if (text.chars().anyMatch(ch -> ch < 32 && ch != '\n' && ch != '\r' && ch != '\t' && ch != '\f'))
                return err("pe_400", "Only PDF and plain text files can be read");
        }
        JsonObject d = new JsonObject();
        d.addProperty("text", text.trim());
        return ok("pe_200", d);
    }

    // ---------------------------------------------------------------- helpers

    private User newUser(String email, String md5, String name, String platform) {
        User u = account(new User(), email, md5, name, platform);
        // put replaces any User already stored under the same e-mail.
        users.put(u.email, u);
        return u;
    }

    /** Gives a new account its id, sign-in and a fresh session. */
    private <A extends Account> A account(A a, String email, String md5, String name, String platform) {
        // 16 random bytes give a 32-character token, and 8 give a 16-character req_hash.
        a.id = String.valueOf(nextId++);
        a.email = email.toLowerCase(Locale.ROOT);
        a.md5 = md5;
        a.name = name;
        a.platform = platform;
        a.token = hex(16);
        a.reqHash = hex(8);
        a.joinDate = now();
        return a;
    }

    private User user(String email) {
        User u = users.get(email.toLowerCase(Locale.ROOT));
        if (u == null) throw new IllegalArgumentException("no user " + email);
        return u;
    }

    private User auth(JsonObject p) {
        // Linear scan; req_hash and token must both match the same account.
        for (User u : users.values())
            if (u.reqHash.equals(s(p, "req_hash")) && u.token.equals(s(p, "token"))) return u;
        return null;
    }

    private List<Old> oldsOf(String email) {
        // Expects an e-mail that is already lower-cased, and leaves shifted accounts out.
        return olds.stream().filter(o -> o.email.equals(email) && !o.shifted).collect(Collectors.toList());
    }

    private static Content content(User u, String id) {
        // Ids compare as strings, so "1005" finds content 1005 but "1005.0" does not.
        return u.contents.stream().filter(c -> String.valueOf(c.id).equals(id)).findFirst().orElse(null);
    }

    private static boolean usesOld(User u) {
        // subscribed is set only by updatePlan and never cleared, so once a user subscribes, the
        // new pool stays in force.
        return u.isOld && !u.subscribed;
    }

    private JsonObject userDataObj(User u) {
        JsonObject d = new JsonObject();
        d.add("userData", s(u));
        return d;
    }

    /** User JSON S (User.initializeBySingleUserDataObject). */
    private static JsonObject s(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("req_hash", u.reqHash);
        o.addProperty("user_name", u.name);
        o.addProperty("user_email", u.email);
        o.addProperty("join_date", u.joinDate);
        o.addProperty("token", u.token);
        Content running = null;
        // processId is the last running content in insertion order, or empty when none is running.
        for (Content c : u.contents) if (status(c).equals("running")) running = c;
        o.addProperty("processId", running == null ? "" : String.valueOf(running.id));
        o.addProperty("total_words", u.total);
        // Used words are derived and never stored: a total of 1000 with 250 remaining reports 750.
        o.addProperty("usedwords", u.total - u.remaining);
        o.addProperty("remaining_words", u.remaining);
        o.addProperty("isOld", u.isOld ? "1" : "0");
        o.addProperty("old_total_words", u.oldTotal);
        o.addProperty("old_usedwords", u.oldTotal - u.oldRemaining);
        o.addProperty("old_remaining_words", u.oldRemaining);
        o.addProperty("is_subscribed", u.subscribed ? "1" : "0");
        o.addProperty("is_renewable", u.renewable ? "1" : "0");
        // The expiry date is sent only while the user is subscribed.
        o.addProperty("expire_date", u.subscribed ? u.expire : "");
        return o;
    }

    /** Lower case, letters and digits only. */
    static String norm(String t) {
        StringBuilder b = new StringBuilder();
        // "Don't stop!" gives "dontstop".
        t.toLowerCase(Locale.ROOT).codePoints().filter(Character::isLetterOrDigit).forEach(b::appendCodePoint);
        return b.toString();
    }

    private static void mail(String email, String what) {
        System.out.println("[PlagServer] mail to " + email + ": " + what);
    }

    private String digits() {
        // Six digits with leading zeros, so 42 gives "000042".
        return String.format("%06d", random.nextInt(1_000_000));
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        // Two lower-case hex digits per byte, so hex(8) is 16 characters long.
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private static String now() {
        return fmt(new Date());
    }

    private static String fmt(Date d) {
        // A new formatter is made on each call, since SimpleDateFormat keeps mutable state. Times
        // are in UTC.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(d);
    }

    private static String read(String path) throws IOException {
        // Relative paths resolve against the working directory.
        return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
    }
}
