/*
 * Stand-in for the quiz server (http://quiz-server.example/m/) and the banner server
 * (http://portal.example/m/), which cannot be had here. One small HTTP server on 127.0.0.1 that
 * the emulator's JVM reaches as its HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=N), so
 * the client's URLs stay as they are. Run: java milavel.stub.QuizServer PORT (default 8080; 0 picks
 * a free port); tests call QuizServer.start(0), which returns the bound port, and stop().
 *
 * Protocol, as the client reads it: a POST whose form parameters (body, raw UTF-8, and query
 * string; the body wins) carry code=N plus lang, s (WxH), uc and ua, or a "cookie" header instead of
 * uc. The reply body is ASCII JSON (non-ASCII as unicode escapes) followed by images and UTF-8 texts
 * that the JSON addresses as {"start":S,"length":L}, S counted from the end of the JSON; the
 * "json-length" header is the JSON's byte length. Headers: set-cookie (a session "sid=..." when a
 * user is known by uc or registers), start-counter (a timed question), milavel-user-expired: 1 (a
 * cookie whose session this server does not know). Replies are in English for lang=en, else
 * Arabic, and are computed from the request and this server's memory (users, games, scores).
 *
 * Codes: quiz host 1 register, 8 update profile, 9 feedback, 3 play (the game in progress goes
 * on), 5 answer, 12 end the game, 6 history, 11 top score, 13 the "more" form; banner host -2. The
 * unicode escapes in this file's strings are Arabic: the English twin stands next to each, in BANK
 * and ARABIC.
 */
package milavel.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.IntBinaryOperator;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class QuizServer implements HttpHandler {
    static final String QUIZ_HOST = "quiz-server.example", BANNER_HOST = "portal.example";
    static final int ROUND = 3, TIME_LIMIT = 30;
    /** Question bank: English "question|answer1|answer2|answer3", Arabic twin, correct answer (1-3). */
    static final String[][] BANK = {
        {"What is the capital of Saudi Arabia?|Riyadh|Jeddah|Mecca", "\u0645\u0627 \u0647\u064a \u0639\u0627\u0635\u0645\u0629 \u0627\u0644\u0645\u0645\u0644\u0643\u0629 \u0627\u0644\u0639\u0631\u0628\u064a\u0629 \u0627\u0644\u0633\u0639\u0648\u062f\u064a\u0629\u061f|\u0627\u0644\u0631\u064a\u0627\u0636|\u062c\u062f\u0629|\u0645\u0643\u0629", "1"},
        {"How many days has a leap year?|365|366|364", "\u0643\u0645 \u0639\u062f\u062f \u0623\u064a\u0627\u0645 \u0627\u0644\u0633\u0646\u0629 \u0627\u0644\u0643\u0628\u064a\u0633\u0629\u061f|365|366|364", "2"},
        {"Which is the largest planet?|Mars|Jupiter|Venus", "\u0645\u0627 \u0647\u0648 \u0623\u0643\u0628\u0631 \u0643\u0648\u0643\u0628 \u0641\u064a \u0627\u0644\u0645\u062c\u0645\u0648\u0639\u0629 \u0627\u0644\u0634\u0645\u0633\u064a\u0629\u061f|\u0627\u0644\u0645\u0631\u064a\u062e|\u0627\u0644\u0645\u0634\u062a\u0631\u064a|\u0627\u0644\u0632\u0647\u0631\u0629", "2"},
        {"Which river flows through Cairo?|The Nile|The Euphrates|The Tigris", "\u0623\u064a \u0646\u0647\u0631 \u064a\u0645\u0631 \u0628\u0627\u0644\u0642\u0627\u0647\u0631\u0629\u061f|\u0627\u0644\u0646\u064a\u0644|\u0627\u0644\u0641\u0631\u0627\u062a|\u062f\u062c\u0644\u0629", "1"},
        {"How many sides has a hexagon?|5|6|8", "\u0643\u0645 \u0639\u062f\u062f \u0623\u0636\u0644\u0627\u0639 \u0627\u0644\u0634\u0643\u0644 \u0627\u0644\u0633\u062f\u0627\u0633\u064a\u061f|5|6|8", "2"},
        {"Which is the largest ocean?|The Atlantic|The Indian|The Pacific", "\u0645\u0627 \u0647\u0648 \u0623\u0643\u0628\u0631 \u0645\u062d\u064a\u0637 \u0641\u064a \u0627\u0644\u0639\u0627\u0644\u0645\u061f|\u0627\u0644\u0623\u0637\u0644\u0633\u064a|\u0627\u0644\u0647\u0646\u062f\u064a|\u0627\u0644\u0647\u0627\u062f\u0626", "3"},
    };

    /** Arabic for each English text of the replies; Reply.t picks one by the request's lang. */
    static final String[][] ARABIC = {
        {"Guest", "\u0632\u0627\u0626\u0631"}, {"The name is missing", "\u0627\u0644\u0627\u0633\u0645 \u0645\u0637\u0644\u0648\u0628"}, {"The age is malformed", "\u0627\u0644\u0639\u0645\u0631 \u063a\u064a\u0631 \u0635\u062d\u064a\u062d"},
        {"The gender is malformed", "\u0627\u0644\u062c\u0646\u0633 \u063a\u064a\u0631 \u0635\u062d\u064a\u062d"}, {"The e-mail is malformed", "\u0627\u0644\u0628\u0631\u064a\u062f \u0627\u0644\u0625\u0644\u0643\u062a\u0631\u0648\u0646\u064a \u063a\u064a\u0631 \u0635\u062d\u064a\u062d"},
        {"The phone number is missing or malformed", "\u0631\u0642\u0645 \u0627\u0644\u0647\u0627\u062a\u0641 \u0645\u0641\u0642\u0648\u062f \u0623\u0648 \u063a\u064a\u0631 \u0635\u062d\u064a\u062d"},
        {"The country is malformed", "\u0627\u0644\u062f\u0648\u0644\u0629 \u063a\u064a\u0631 \u0635\u062d\u064a\u062d\u0629"}, {"Welcome ", "\u0623\u0647\u0644\u0627 "}, {", your code is ", "\u060c \u0631\u0645\u0632\u0643 "},
        {"Unknown user", "\u0645\u0633\u062a\u062e\u062f\u0645 \u063a\u064a\u0631 \u0645\u0639\u0631\u0648\u0641"}, {"Your profile is updated", "\u062a\u0645 \u062a\u062d\u062f\u064a\u062b \u0645\u0644\u0641\u0643"},
        {"Thank you for your feedback, number ", "\u0634\u0643\u0631\u0627 \u0639\u0644\u0649 \u0645\u0644\u0627\u062d\u0638\u062a\u0643 \u0631\u0642\u0645 "},
        {"The feedback is empty or too long", "\u0627\u0644\u0645\u0644\u0627\u062d\u0638\u0629 \u0641\u0627\u0631\u063a\u0629 \u0623\u0648 \u0637\u0648\u064a\u0644\u0629 \u062c\u062f\u0627"}, {"Question ", "\u0627\u0644\u0633\u0624\u0627\u0644 "},
        {"End", "\u0625\u0646\u0647\u0627\u0621"}, {"Back", "\u0631\u062c\u0648\u0639"}, {"Answer", "\u0623\u062c\u0628"}, {"Answer within ", "\u0623\u062c\u0628 \u062e\u0644\u0627\u0644 "},
        {" s for a bonus", " \u062b\u0627\u0646\u064a\u0629 \u0644\u062a\u062d\u0635\u0644 \u0639\u0644\u0649 \u0645\u0643\u0627\u0641\u0623\u0629"}, {"Skip", "\u062a\u062e\u0637\u064a"}, {"Perfect!", "\u0645\u0645\u062a\u0627\u0632!"},
        {"Well played", "\u0623\u062d\u0633\u0646\u062a"}, {"Play again", "\u0627\u0644\u0639\u0628 \u0645\u062c\u062f\u062f\u0627"}, {"Score", "\u0627\u0644\u0646\u0642\u0627\u0637"},
        {"Correct answers", "\u0627\u0644\u0625\u062c\u0627\u0628\u0627\u062a \u0627\u0644\u0635\u062d\u064a\u062d\u0629"}, {"not answered", "\u0644\u0645 \u062a\u062a\u0645 \u0627\u0644\u0625\u062c\u0627\u0628\u0629"}, {"right", "\u0635\u062d\u064a\u062d"},
        {"wrong", "\u062e\u0637\u0623"}, {", rank ", "\u060c \u0627\u0644\u062a\u0631\u062a\u064a\u0628 "}, {"Result", "\u0627\u0644\u0646\u062a\u064a\u062c\u0629"}, {"Your total: ", "\u0645\u062c\u0645\u0648\u0639\u0643: "},
        {"More", "\u0627\u0644\u0645\u0632\u064a\u062f"}, {"History", "\u0627\u0644\u0633\u062c\u0644"}, {"No game", "\u0644\u0627 \u062a\u0648\u062c\u062f \u0644\u0639\u0628\u0629"},
        {"No game is in progress.", "\u0644\u0627 \u062a\u0648\u062c\u062f \u0644\u0639\u0628\u0629 \u062c\u0627\u0631\u064a\u0629."}, {"Play", "\u0627\u0644\u0639\u0628"}, {"No games yet.", "\u0644\u0627 \u062a\u0648\u062c\u062f \u0623\u0644\u0639\u0627\u0628 \u0628\u0639\u062f."},
        {"Game ", "\u0627\u0644\u0644\u0639\u0628\u0629 "}, {" points", " \u0646\u0642\u0637\u0629"}, {"History of ", "\u0633\u062c\u0644 "}, {"Total: ", "\u0627\u0644\u0645\u062c\u0645\u0648\u0639: "},
        {"How to score", "\u0643\u064a\u0641 \u062a\u0643\u0633\u0628 \u0627\u0644\u0646\u0642\u0627\u0637"}, {"Your city", "\u0645\u062f\u064a\u0646\u062a\u0643"}, {"Favourite number", "\u0631\u0642\u0645\u0643 \u0627\u0644\u0645\u0641\u0636\u0644"},
        {"Rating", "\u0627\u0644\u062a\u0642\u064a\u064a\u0645"}, {"Good", "\u062c\u064a\u062f"}, {"Fair", "\u0645\u0642\u0628\u0648\u0644"}, {"Poor", "\u0636\u0639\u064a\u0641"}, {"Topics", "\u0627\u0644\u0645\u0648\u0627\u0636\u064a\u0639"},
        {"Geography", "\u0627\u0644\u062c\u063a\u0631\u0627\u0641\u064a\u0627"}, {"Science", "\u0627\u0644\u0639\u0644\u0648\u0645"}, {"Historic events", "\u0627\u0644\u062a\u0627\u0631\u064a\u062e"}, {"Level", "\u0627\u0644\u0645\u0633\u062a\u0648\u0649"},
        {"Easy", "\u0633\u0647\u0644"}, {"Normal", "\u0639\u0627\u062f\u064a"}, {"Hard", "\u0635\u0639\u0628"}, {"Players: ", "\u0627\u0644\u0644\u0627\u0639\u0628\u0648\u0646: "},
        {"best game: ", "\u0623\u0641\u0636\u0644 \u0644\u0639\u0628\u0629: "}, {"Advertisement ", "\u0625\u0639\u0644\u0627\u0646 "},
        {"A right answer gives 10 points, and a timed question up to 10 more: one for each second under 10.",
                "\u0627\u0644\u0625\u062c\u0627\u0628\u0629 \u0627\u0644\u0635\u062d\u064a\u062d\u0629 \u062a\u0639\u0637\u064a 10 \u0646\u0642\u0627\u0637\u060c \u0648\u0627\u0644\u0633\u0624\u0627\u0644 \u0627\u0644\u0645\u0648\u0642\u062a \u062d\u062a\u0649 10 \u0646\u0642\u0627\u0637 \u0625\u0636\u0627\u0641\u064a\u0629: \u0646\u0642\u0637\u0629 \u0639\u0646 \u0643\u0644 \u062b\u0627\u0646\u064a\u0629 \u062f\u0648\u0646 \u0627\u0644\u0639\u0634\u0631."},
    };

    static final Map<String, String> AR = new HashMap<>();

    static {
        for (String[] pair : ARABIC) AR.put(pair[0], pair[1]);
    }

    private static QuizServer current;
    private final HttpServer http;
    private final ExecutorService pool;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>(); // sid -> user code
    private final List<String> feedback = new ArrayList<>();
    private final User guest = new User("000000", ""); // not in users, so not in the top scores
    private int banners, questionSerial, nextCode = 100001;

    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.err.println("QuizServer: HTTP proxy for " + QUIZ_HOST + " and " + BANNER_HOST + " on 127.0.0.1:" + port);
    }

    /** Starts a server with empty memory (stopping one started before) and returns its port. */
    public static synchronized int start(int port) throws IOException {
        stop();
        current = new QuizServer(port);
        return current.http.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (current != null) {
            current.http.stop(0);
            current.pool.shutdownNow();
            current = null;
        }
    }

    /** The feedback texts the running server has taken, "USERCODE: text", oldest first. */
    public static synchronized List<String> feedback() {
        return new ArrayList<>(current.feedback);
    }

    private QuizServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r, "quiz-server"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        http.createContext("/", this);
        http.start();
    }

    public void handle(HttpExchange ex) throws IOException {
        int status = 200;
        byte[] out;
        try {
            byte[] body = readAll(ex.getRequestBody());
            URI uri = ex.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() : String.valueOf(ex.getRequestHeaders().getFirst("Host"));
            host = host.replaceAll(":\\d+$", "").toLowerCase(); // a proxy request names the host in its URI
            Map<String, String> p = new HashMap<>();
            parse(uri.getRawQuery(), p, true);
            parse(new String(body, StandardCharsets.UTF_8), p, false);
            Reply r = new Reply(p);
            J json = null;
            if (uri.getPath() != null && uri.getPath().startsWith("/m") && p.getOrDefault("code", "").matches("-?\\d+")) {
                synchronized (this) {
                    identify(r, ex.getRequestHeaders().getFirst("Cookie"));
                    json = dispatch(host, Integer.parseInt(p.get("code")), r);
                }
            }
            if (json == null) {
                status = 404;
                out = ("no such request: " + host + " " + uri.getPath() + " code=" + p.get("code") + "\n").getBytes(StandardCharsets.UTF_8);
            } else {
                byte[] j = json.s.getBytes(StandardCharsets.US_ASCII);
                ex.getResponseHeaders().set("json-length", String.valueOf(j.length));
                r.headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
                ByteArrayOutputStream all = new ByteArrayOutputStream();
                all.write(j);
                r.tail.writeTo(all);
                out = all.toByteArray();
            }
            System.err.println("QuizServer: " + host + " code=" + p.get("code") + " user=" + (r.user == null ? "-" : r.user.code)
                    + " -> " + status + " json=" + (json == null ? 0 : json.s.length()) + " tail=" + r.tail.size() + " " + r.headers);
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", status == 200 ? "application/octet-stream" : "text/plain; charset=utf-8");
        ex.sendResponseHeaders(status, out.length); // a fixed length: the client reads getLength() bytes
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** The user: by the session cookie, else by uc (a known user gets a new session cookie). */
    private void identify(Reply r, String cookie) {
        String sid = null;
        for (String part : (cookie == null ? "" : cookie).split(";")) {
            if (part.trim().startsWith("sid=")) sid = part.trim().substring(4);
        }
        if (sid != null) {
            r.user = users.get(sessions.get(sid));
            if (r.user == null) r.headers.put("milavel-user-expired", "1");
        } else if (r.get("uc").matches("\\d+") && !r.get("uc").equals("000000")) {
            r.user = users.computeIfAbsent(r.get("uc"), c -> new User(c, "#" + c)); // known from an earlier run
            newSession(r, r.user);
        }
    }

    private void newSession(Reply r, User u) {
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, u.code);
        r.headers.put("set-cookie", "sid=" + sid);
    }

    private J dispatch(String host, int code, Reply r) {
        if (host.equals(BANNER_HOST)) return code == -2 ? banner(r) : null;
        if (!host.equals(QUIZ_HOST)) return null;
        if (code == 1) return register(r);
        if (code == 8 || code == 9) return code == 8 ? update(r) : feedback(r);
        User u = r.user != null ? r.user : guest; // no user code, or an expired session: one shared guest
        if (u == guest) guest.name = r.t("Guest");
        switch (code) {
            case 3: return play(r, u);
            case 5: return answer(r, u);
            case 12: // ends the game and shows its result (or the last game's)
                Game g = u.current != null ? finish(u) : u.games.isEmpty() ? null : u.games.get(u.games.size() - 1);
                return g == null ? noGame(r) : results(r, u, g);
            case 6: return history(r, u);
            case 11: return topScore(r);
            case 13: return more(r, u);
            default: return null;
        }
    }

    // ---- registration, profile, feedback ----

    /** The refusal message for a malformed profile field, or null when all are well formed. */
    private static String badProfile(Reply r) {
        if (r.get("user_name").isEmpty()) return r.t("The name is missing");
        if (!r.get("age").matches("|\\d{1,2}|1[01]\\d")) return r.t("The age is malformed");
        if (!r.get("gender").matches("|M|F")) return r.t("The gender is malformed");
        if (!r.get("email").matches("|[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return r.t("The e-mail is malformed");
        return null;
    }

    private J register(Reply r) {
        String phone = r.get("phone"), error = badProfile(r), code = "";
        if (error == null && !phone.matches("\\+?\\d{6,15}")) {
            error = r.t("The phone number is missing or malformed");
        } else if (error == null && !r.get("country_id").matches("|\\d+")) {
            error = r.t("The country is malformed");
        }
        if (error == null) {
            User u = users.values().stream().filter(x -> phone.equals(x.phone)).findFirst().orElse(null);
            if (u == null) {
                while (users.containsKey(String.valueOf(nextCode))) nextCode++;
                u = new User(String.valueOf(nextCode), "");
                users.put(u.code, u);
            }
            u.name = r.get("user_name");
            u.phone = phone;
            code = u.code;
            newSession(r, u);
        }
        String message = error != null ? error
                : r.t("Welcome ") + r.get("user_name") + r.t(", your code is ") + code;
        return obj("registrations-object", obj("registration", obj("status", error == null ? "1" : "0", "message", message, "user_code", code)));
    }

    private J update(Reply r) {
        String error = r.user == null ? r.t("Unknown user") : badProfile(r);
        if (error == null) r.user.name = r.get("user_name");
        return obj("update-object", obj("update", obj("status", error == null ? "1" : "0",
                "message", error != null ? error : r.t("Your profile is updated"))));
    }

    private J feedback(Reply r) {
        String text = r.get("text");
        boolean ok = !text.trim().isEmpty() && text.length() <= 500;
        if (ok) feedback.add((r.user == null ? "guest" : r.user.code) + ": " + text);
        String message = ok ? r.t("Thank you for your feedback, number ") + feedback.size()
                : r.t("The feedback is empty or too long");
        return obj("feedback-object", obj("feedback", obj("status", ok ? "1" : "0", "message", message)));
    }

    // ---- the game ----

    private J play(Reply r, User u) {
        if (u.current != null) { // a game in progress goes on at its first open question
            int k = 0;
            while (u.current.answer[k] >= 0) k++;
            return question(r, u.current, k);
        }
        Game g = new Game();
        for (int i = 0; i < ROUND; i++) {
            g.bank[i] = (u.started * ROUND + i) % BANK.length;
            g.qid[i] = ++questionSerial;
        }
        u.started++;
        u.current = g;
        return question(r, g, 0);
    }

    /** Question i: even ones are timed forms whose answers are buttons, odd ones are lists. */
    private J question(Reply r, Game g, int i) {
        String[] q = (r.en ? BANK[g.bank[i]][0] : BANK[g.bank[i]][1]).split("\\|");
        String title = r.t("Question ") + (i + 1) + "/" + ROUND;
        J end = cmd(r.t("End"), 6, 3, action(3, "code=12")), back = cmd(r.t("Back"), 2, 1, null);
        List<J> items = new ArrayList<>(), options = new ArrayList<>(), icons = new ArrayList<>();
        if (i % 2 == 0) {
            r.headers.put("start-counter", String.valueOf(TIME_LIMIT));
            items.add(item("string-item", "label", "", "text", r.text(q[0]), "font-size", 16, "appearance-mode", 0));
            for (int k = 1; k < q.length; k++) { // a "label button": its default command answers
                items.add(item("string-item", "label", "", "text", q[k], "appearance-mode", 2, "id", "answer" + k,
                        "default-command", cmd(r.t("Answer"), 8, 1, action(4, "code=5&answer=" + k))));
            }
            // The one labelled item: action type 4 sends the labels, and the client reads the question id at the end.
            items.add(item("string-item", "label", "question_id=" + g.qid[i], "text", "", "font-size", 8));
            String ticker = r.t("Answer within ") + TIME_LIMIT + r.t(" s for a bonus");
            return form(title, ticker, items, cmd(r.t("Skip"), 1, 2, action(4, "code=5&answer=0")), end, back);
        }
        for (int k = 1; k < q.length; k++) { // the selected value reads "answer=K&question_id=N" (the list's id is "answer")
            options.add(obj(k + "&question_id=" + g.qid[i], q[k]));
            icons.add(r.blob(icon(k)));
        }
        J answer = cmd(r.t("Answer"), 4, 1, action(4, "code=5"));
        return obj("type", "list", "list", obj("title", r.text(q[0]), "ticker", title, "num-of-pages", 1, "list-type", 3,
                "option-elements", options, "image-elements", icons, "commands", Arrays.asList(answer, end, back),
                "selected-command", answer, "id", "answer"));
    }

    private J answer(Reply r, User u) {
        Game g = u.current;
        if (g == null) return noGame(r);
        int i = -1;
        for (int k = 0; k < ROUND; k++) {
            if (r.get("question_id").equals(String.valueOf(g.qid[k]))) i = k;
            if (r.get("question_id").isEmpty() && i < 0 && g.answer[k] < 0) i = k; // no id: the first open question
        }
        if (i >= 0 && g.answer[i] < 0) { // an unknown or already answered question is not scored again
            int a = r.get("answer").matches("[0-3]") ? Integer.parseInt(r.get("answer")) : 0;
            long ms = r.get("counter").matches("\\d{1,9}") ? Long.parseLong(r.get("counter")) : -1;
            g.answer[i] = a;
            g.right[i] = a == Integer.parseInt(BANK[g.bank[i]][2]);
            g.points[i] = !g.right[i] ? 0 : 10 + (i % 2 == 0 && ms >= 0 ? (int) Math.max(0, 10 - ms / 1000) : 0);
        }
        for (int k = 0; k < ROUND; k++) {
            if (g.answer[k] < 0) return question(r, g, k);
        }
        return results(r, u, finish(u));
    }

    private static Game finish(User u) {
        Game g = u.current;
        u.current = null;
        g.day = LocalDate.now().toString();
        if (Arrays.stream(g.answer).anyMatch(a -> a >= 0)) u.games.add(g); // an untouched game is not history
        return g;
    }

    private J results(Reply r, User u, Game g) {
        int correct = 0;
        List<J> items = new ArrayList<>();
        for (boolean b : g.right) correct += b ? 1 : 0;
        final int c = correct;
        items.add(item("image-item", "label", correct == ROUND ? r.t("Perfect!") : r.t("Well played"), "src", "",
                "img", r.blob(png(48, 48, (x, y) -> y >= 48 - 48 * c / ROUND ? 0x2e9e44 : 0xdddddd)), "layout", 3, "alt-text", "",
                "appearance-mode", 0, "id", "result", "commands", Arrays.asList(cmd(r.t("Play again"), 8, 1, action(3, "code=3")))));
        items.add(item("string-item", "label", r.t("Score"), "text", String.valueOf(g.total()), "appearance-mode", 0));
        items.add(item("string-item", "label", r.t("Correct answers"), "text", correct + "/" + ROUND, "appearance-mode", 0));
        for (int i = 0; i < ROUND; i++) {
            String q = (r.en ? BANK[g.bank[i]][0] : BANK[g.bank[i]][1]).split("\\|")[0];
            String how = g.answer[i] < 0 ? r.t("not answered")
                    : g.right[i] ? r.t("right") + " +" + g.points[i] : r.t("wrong");
            items.add(item("string-item", "label", "", "text", r.text((i + 1) + ". " + q + " " + how), "font-size", 8, "appearance-mode", 0));
        }
        items.add(toolbar());
        List<User> ranked = ranked();
        String rank = ranked.contains(u) ? r.t(", rank ") + (ranked.indexOf(u) + 1) + "/" + ranked.size() : "";
        return form(r.t("Result"), r.t("Your total: ") + u.total() + rank, items,
                cmd(r.t("Play again"), 1, 1, action(3, "code=3")), cmd(r.t("More"), 1, 2, action(3, "code=13")),
                cmd(r.t("History"), 1, 3, action(3, "code=6")), cmd(r.t("Back"), 2, 1, null));
    }

    private J noGame(Reply r) {
        return form(r.t("No game"), null,
                Arrays.asList(item("string-item", "label", "", "text", r.t("No game is in progress."))), cmd(r.t("Play"), 1, 1, action(3, "code=3")), cmd(r.t("Back"), 2, 1, null));
    }

    private J history(Reply r, User u) {
        J play = cmd(r.t("Play"), 1, 1, action(3, "code=3")), back = cmd(r.t("Back"), 2, 1, null);
        if (u.games.isEmpty()) {
            return form(r.t("History"), null,
                    Arrays.asList(item("string-item", "label", "", "text", r.t("No games yet."))), play, back);
        }
        List<J> options = new ArrayList<>(), icons = new ArrayList<>();
        for (int k = u.games.size(); k >= 1; k--) {
            Game g = u.games.get(k - 1);
            options.add(obj("game" + k, r.t("Game ") + k + ": " + g.total() + r.t(" points") + " (" + g.day + ")"));
            icons.add(r.blob(icon(g.total() > 0 ? 1 : 3)));
        }
        return obj("type", "list", "list", obj("title", r.text(r.t("History of ") + u.name),
                "ticker", r.t("Total: ") + u.total(), "num-of-pages", 1, "list-type", 1, "option-elements", options,
                "image-elements", icons, "commands", Arrays.asList(play, back), "id", "history"));
    }

    /** Winners: the best player of each of the last three days; topscore: the ten best totals. */
    private J topScore(Reply r) {
        TreeMap<String, Map<User, Integer>> days = new TreeMap<>();
        for (User u : users.values()) {
            for (Game g : u.games) days.computeIfAbsent(g.day, d -> new LinkedHashMap<>()).merge(u, g.total(), Integer::sum);
        }
        List<J> winners = new ArrayList<>(), top = new ArrayList<>();
        for (String day : days.descendingKeySet()) {
            if (winners.size() < 3) {
                User best = days.get(day).entrySet().stream().max(Map.Entry.comparingByValue()).get().getKey();
                winners.add(obj("name", best.name + " (" + day + ")"));
            }
        }
        for (User u : ranked()) {
            if (top.size() < 10) top.add(obj("name", u.name, "score", String.valueOf(u.total())));
        }
        return obj("topscore-screen", obj("campaign-winner", winners, "topscore", top));
    }

    private List<User> ranked() {
        List<User> list = new ArrayList<>();
        users.values().stream().filter(u -> !u.games.isEmpty()).sorted((a, b) -> b.total() - a.total()).forEach(list::add);
        return list;
    }

    /** The "more" form: text fields, the three choice group kinds, a hyperlink, an image, a toolbar. */
    private J more(Reply r, User u) {
        List<J> items = new ArrayList<>();
        items.add(item("string-item", "label", r.t("How to score"), "text", r.text(r.t("A right answer gives 10 points, and a timed question up to 10 more: one for each second under 10.")),
                "appearance-mode", 0, "font-size", 8));
        items.add(item("image-item", "label", "", "src", "", "img", r.blob(png(32, 32, (x, y) -> (x / 8 + y / 8) % 2 == 0 ? 0x1f5fa8 : 0xffffff)),
                "layout", 3, "alt-text", "", "appearance-mode", 0, "id", "logo"));
        items.add(item("textfield-item", "label", r.t("Your city"), "text", "", "max-size", 30, "constraints", 0, "id", "city"));
        items.add(item("textfield-item", "label", r.t("Favourite number"), "text", String.valueOf(u.total()),
                "max-size", 5, "constraints", 2, "id", "number"));
        items.add(choice(r.t("Rating"), 1, Arrays.asList(obj("good", r.t("Good")), obj("fair", r.t("Fair")),
                obj("poor", r.t("Poor"))), "selected-index", 0, "id", "rating"));
        items.add(choice(r.t("Topics"), 2, Arrays.asList(obj("geo", r.t("Geography")), obj("sci", r.t("Science")),
                obj("hist", r.t("Historic events"))), "selected-flags", Arrays.asList(true, false, true), "id", "topics"));
        items.add(choice(r.t("Level"), 4, Arrays.asList(obj("easy", r.t("Easy")), obj("normal", r.t("Normal")),
                obj("hard", r.t("Hard"))), "selected-index", 1, "id", "level"));
        items.add(item("string-item", "label", "", "text", "http://" + QUIZ_HOST + "/m/", "appearance-mode", 1, "id", "site"));
        items.add(toolbar());
        return obj("type", "form", "form", obj("title", r.t("More"), "bg-color", 0x203a5c, "ticker", r.t("Welcome ") + u.name,
                "items", items, "commands", Arrays.asList(cmd(r.t("Play"), 1, 1, action(3, "code=3")),
                        cmd(r.t("History"), 1, 2, action(3, "code=6")), cmd(r.t("Back"), 2, 1, null))));
    }

    private J banner(Reply r) {
        int n = ++banners, w = Math.max(64, Math.min(480, r.width())); // as wide as the screen the request names
        int color = new int[] {0xc0392b, 0x1f5fa8, 0x2e9e44, 0xd68910}[n % 4];
        int best = users.values().stream().flatMap(u -> u.games.stream()).mapToInt(Game::total).max().orElse(0);
        String text = r.t("Players: ") + users.size() + " - " + r.t("best game: ") + best;
        return obj("type", "form", "form", obj("title", r.t("Advertisement ") + n, "items", Arrays.asList(
                item("image-item", "label", "", "src", "", "img", r.blob(png(w, 40, (x, y) -> ((x + y) / 10) % 2 == 0 ? color : 0xffffff)),
                        "layout", 3, "alt-text", "", "appearance-mode", 0, "id", "banner" + n),
                item("string-item", "label", "", "text", r.text(text), "appearance-mode", 0, "font-size", 8))));
    }

    // ---- reply building ----

    private static J toolbar() {
        return obj("type", "toolbar-item", "toolbar-item", obj("buttons", Arrays.asList(
                obj("button-action", obj("action-type", 0, "number", "+966112345678")),
                obj("button-action", obj("action-type", 2, "url", "http://" + QUIZ_HOST + "/m/")))));
    }

    private static J form(String title, String ticker, List<J> items, J... commands) {
        return obj("type", "form", "form", obj("title", title, "ticker", ticker, "items", items, "commands", Arrays.asList(commands)));
    }

    private static J item(String type, Object... fields) {
        return obj("type", type, type, obj(fields));
    }

    /** ItemListScreen reads "choice-group-item" with getString and parses it again: a JSON text in a string. */
    private static J choice(String label, int type, List<J> options, Object... more) {
        Object[] fields = Arrays.copyOf(new Object[] {"label", label, "choice-type", type, "option-elements", options}, 6 + more.length);
        System.arraycopy(more, 0, fields, 6, more.length);
        return obj("type", "choice-group-item", "choice-group-item", obj(fields).s);
    }

    /** A command record as MenuCommand.fromRecord reads it: {"command": {...}}. */
    private static J cmd(String label, int type, int priority, J action) {
        return obj("command", obj("short-label", label, "long-label", label, "command-type", type, "priority", priority, "action", action));
    }

    /** A command action: MenuCommand.fromRecord takes getObject("action") of the command's "action". */
    private static J action(int type, String params) {
        return obj("action", obj("action-type", type, "action_params", params));
    }

    /** A JSON text. */
    static final class J {
        final String s;
        J(String s) { this.s = s; }
        public String toString() { return s; }
    }

    /** {"k1":v1,...}; a null value leaves its key out. Values: J, Number, Boolean, List, else a string. */
    static J obj(Object... kv) {
        StringBuilder b = new StringBuilder("{");
        for (int i = 0; i + 1 < kv.length; i += 2) {
            if (kv[i + 1] != null) b.append(b.length() > 1 ? "," : "").append(quote((String) kv[i])).append(':').append(value(kv[i + 1]));
        }
        return new J(b.append('}').toString());
    }

    static String value(Object v) {
        if (v instanceof J || v instanceof Number || v instanceof Boolean) return v.toString();
        if (v instanceof List) {
            StringBuilder b = new StringBuilder("[");
            for (Object o : (List<?>) v) b.append(b.length() > 1 ? "," : "").append(value(o));
            return b.append(']').toString();
        }
        return quote(String.valueOf(v));
    }

    /** A JSON string in ASCII: quotes, backslashes, controls and all non-ASCII as unicode escapes. */
    static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20 || c > 0x7e) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.append('"').toString();
    }

    /** A request's parameters, user and language, and the reply's headers and tail bytes. */
    static final class Reply {
        final Map<String, String> p;
        final boolean en;
        final Map<String, String> headers = new LinkedHashMap<>();
        final ByteArrayOutputStream tail = new ByteArrayOutputStream();
        User user;

        Reply(Map<String, String> p) {
            this.p = p;
            this.en = p.getOrDefault("lang", "").startsWith("en");
        }

        String t(String english) { return en ? english : AR.getOrDefault(english, english); }

        String get(String key) { return p.getOrDefault(key, "").trim(); }

        int width() {
            return get("s").matches("\\d{1,4}x\\d{1,4}") ? Integer.parseInt(get("s").split("x")[0]) : 176;
        }

        /** Appends bytes after the JSON and returns where they are: {"start":S,"length":L}. */
        J blob(byte[] bytes) {
            J at = obj("start", tail.size(), "length", bytes.length);
            tail.write(bytes, 0, bytes.length);
            return at;
        }

        J text(String s) { return blob(s.getBytes(StandardCharsets.UTF_8)); }
    }

    static final class User {
        final String code;
        String name, phone = "";
        final List<Game> games = new ArrayList<>();
        Game current;
        int started;

        User(String code, String name) { this.code = code; this.name = name; }

        int total() { return games.stream().mapToInt(Game::total).sum(); }
    }

    static final class Game {
        final int[] bank = new int[ROUND], qid = new int[ROUND], answer = new int[ROUND], points = new int[ROUND];
        final boolean[] right = new boolean[ROUND];
        String day;

        Game() { Arrays.fill(answer, -1); }

        int total() { return Arrays.stream(points).sum(); }
    }

    // ---- form parameters, PNG ----

    /** Splits "a=1&b=2" into map; %XX escapes are decoded (a bare '%' stays), '+' only in a query. */
    static void parse(String s, Map<String, String> map, boolean plusIsSpace) {
        for (String pair : s == null ? new String[0] : s.split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) {
                map.put(decode(eq < 0 ? pair : pair.substring(0, eq), plusIsSpace), eq < 0 ? "" : decode(pair.substring(eq + 1), plusIsSpace));
            }
        }
    }

    static String decode(String s, boolean plusIsSpace) {
        byte[] in = (plusIsSpace ? s.replace('+', ' ') : s).getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < in.length; i++) {
            int hi = i + 2 < in.length && in[i] == '%' ? Character.digit(in[i + 1], 16) : -1;
            int lo = hi < 0 ? -1 : Character.digit(in[i + 2], 16);
            out.write(lo >= 0 ? hi * 16 + lo : in[i]);
            i += lo >= 0 ? 2 : 0;
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** A 16x16 icon: a disc in one of three colours. */
    static byte[] icon(int k) {
        int color = new int[] {0x1f5fa8, 0x2e9e44, 0xc0392b}[(k - 1) % 3];
        return png(16, 16, (x, y) -> (x - 7.5) * (x - 7.5) + (y - 7.5) * (y - 7.5) < 49 ? color : 0xffffff);
    }

    /** An 8-bit RGB PNG of w x h whose pixel (x, y) is rgb(x, y) as 0xRRGGBB. */
    static byte[] png(int w, int h, IntBinaryOperator rgb) {
        try {
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
                for (int y = 0; y < h; y++) {
                    z.write(0); // filter: none
                    for (int x = 0; x < w; x++) {
                        int c = rgb.applyAsInt(x, y);
                        z.write(new byte[] {(byte) (c >> 16), (byte) (c >> 8), (byte) c});
                    }
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(png);
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            // width, height, 8 bits, RGB, deflate, no filter, no interlace
            chunk(out, "IHDR", new byte[] {(byte) (w >> 24), (byte) (w >> 16), (byte) (w >> 8), (byte) w,
                    (byte) (h >> 24), (byte) (h >> 16), (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0});
            chunk(out, "IDAT", pixels.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        out.writeInt(data.length);
        out.writeBytes(type);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
