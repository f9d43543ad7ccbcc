// Stand-in for the app's own sync server, which is not in this repository: a small HTTP server
// that keeps every account in memory and does the real work from what the app sends. It serves
// the endpoints that SyncDataProcess and SyncActivityProcess call, and a plain sign page with its
// signup / signin / signverify posts in place of the account service.
package com.jx.fitness.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public class SyncServer {
    public static class User {
        public String password;
        public long timestamp;
        public String gender = "";
        public int birth;
        public int height;
        public long checktime;
        public long lastcheck;
        /** Weight in grams by record time. */
        public final TreeMap<Long, Long> weights = new TreeMap<Long, Long>();
        /** Activities by id, each in the form download/alldata answers. */
        public final Map<String, JSONObject> activities = new LinkedHashMap<String, JSONObject>();
    }

    public final Map<String, User> users = new HashMap<String, User>();
    private final HttpServer server;
    private int nextId = 1;

    /** Starts on the host and port of the system property fitness.server. */
    public SyncServer() throws IOException {
        URI base = URI.create(System.getProperty("fitness.server", "http://127.0.0.1:3000/"));
        server = HttpServer.create(new InetSocketAddress(base.getHost(), base.getPort()), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized User user(String email) {
        return users.get(email);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, String> form = parseForm(query != null ? query
                : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        try {
            if (path.equals("view/sign.html")) {
                reply(exchange, 200, "text/html", SIGN_PAGE);
                return;
            }
            JSONObject answer = answer(path, exchange.getRequestMethod(), form);
            if (answer == null) {
                reply(exchange, 404, "text/plain", "unknown user or path");
            } else {
                reply(exchange, 200, "application/json", answer.toString());
            }
        } catch (JSONException | RuntimeException e) {
            reply(exchange, 400, "text/plain", "bad request: " + e.getMessage());
        }
    }

    /** The JSON answer for one call, or null for an unknown user or path. */
    private JSONObject answer(String path, String method, Map<String, String> form) throws JSONException {
        String email = form.get("email");
        JSONObject answer = new JSONObject().put("code", 0);
        switch (path) {
            case "signup":
                if (users.containsKey(email)) {
                    return answer.put("code", 1);
                }
                User created = new User();
                created.password = form.get("password");
                users.put(email, created);
                return answer.put("email", email).put("timestamp", touch(created));
            case "signin":
            case "signverify":
                User known = users.get(email);
                boolean right = known != null && known.password.equals(form.get("password"));
                return answer.put("code", right ? 0 : 1).put("email", email);
            case "userinfo":
                User person = users.get(email);
                if (person == null) {
                    return null;
                }
                if (method.equals("GET")) {
                    JSONObject info = new JSONObject().put("gender", person.gender)
                            .put("birth", person.birth).put("height", person.height);
                    return answer.put("userinfo", info).put("timestamp", person.timestamp);
                }
                String gender = form.get("gender");
                person.gender = gender == null ? "" : gender;
                person.birth = Integer.parseInt(form.get("birth"));
                person.height = Integer.parseInt(form.get("height"));
                return answer.put("timestamp", touch(person));
        }
        User user = users.get(form.get("user"));
        if (user == null) {
            return null;
        }
        String data = form.get("data");
        switch (path) {
            case "upload/alldata":
                user.weights.clear();
                JSONArray rows = data.isEmpty() ? new JSONArray() : new JSONArray(data);
                for (int i = 0; i < rows.length(); i++) {
                    user.weights.put(rows.getJSONArray(i).getLong(0), grams(rows.getJSONArray(i).getDouble(1)));
                }
                return answer.put("timestamp", touch(user));
            case "upload/deltadata":
                JSONArray cmds = new JSONArray(data);
                for (int i = 0; i < cmds.length(); i++) {
                    JSONObject cmd = new JSONObject(cmds.getString(i));
                    if (cmd.getInt("cmd") == 0) {
                        user.weights.put(cmd.getLong("time"), grams(cmd.getDouble("weight")));
                    } else {
                        user.weights.remove(cmd.getLong("time"));
                    }
                }
                return answer.put("timestamp", touch(user));
            case "download/alldata":
                boolean changed = Long.parseLong(form.get("timestamp")) != user.timestamp;
                answer.put("version", 1).put("type", changed ? 1 : 0).put("timestamp", user.timestamp);
                if (changed) {
                    JSONArray weights = new JSONArray();
                    for (Map.Entry<Long, Long> weight : user.weights.entrySet()) {
                        weights.put(new JSONObject().put("time", weight.getKey()).put("weight", weight.getValue()));
                    }
                    answer.put("data", weights);
                }
                JSONObject activityData = new JSONObject().put("checktime", user.checktime)
                        .put("lastcheck", user.lastcheck).put("activity", new JSONArray(user.activities.values()));
                return answer.put("activitydata", activityData);
            case "upload/addactivity":
                JSONObject added = new JSONObject(data);
                String id = String.valueOf(nextId++);
                user.activities.put(id, activity(new JSONObject().put("_id", id)
                        .put("source", added.getLong("src")).put("checks", new JSONArray()), added));
                touch(user);
                return answer.put("id", id);
            case "upload/updateactivity":
            case "upload/delactivity":
                JSONObject change = new JSONObject(data);
                JSONObject activity = user.activities.get(change.getString("id"));
                if (activity == null) {
                    return answer.put("code", 1);
                }
                if (path.equals("upload/delactivity")) {
                    user.activities.remove(change.getString("id"));
                } else {
                    activity(activity, change);
                }
                return answer.put("timestamp", touch(user));
            case "upload/checkactivity":
                JSONArray ids = new JSONArray(data);
                for (int i = 0; i < ids.length(); i++) {
                    if (!user.activities.containsKey(ids.getString(i))) {
                        return answer.put("code", 1);
                    }
                }
                long time = touch(user);
                for (int i = 0; i < ids.length(); i++) {
                    user.activities.get(ids.getString(i)).getJSONArray("checks").put(time);
                }
                user.checktime = Long.parseLong(form.get("checktime"));
                user.lastcheck = time;
                return answer.put("time", time);
        }
        return null;
    }

    /** Copies the fields the app sends (name, des, start, end, fre) into an activity. */
    private static JSONObject activity(JSONObject activity, JSONObject sent) throws JSONException {
        return activity.put("activityname", sent.getString("name")).put("activitydes", sent.getString("des"))
                .put("start", sent.getLong("start")).put("end", sent.getLong("end"))
                .put("timesinweek", sent.getInt("fre"));
    }

    private static long grams(double kg) {
        return Math.round(kg * 1000);
    }

    /** Moves the user's timestamp to the server's time, later than the one before. */
    private static long touch(User user) {
        user.timestamp = Math.max(System.currentTimeMillis(), user.timestamp + 1);
        return user.timestamp;
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Email and password; sign up and sign in, or for #/signverify/<email> the password alone. */
    private static final String SIGN_PAGE = """
            <!DOCTYPE html>
            <html><head><meta name="viewport" content="width=device-width, initial-scale=1"></head>
            <body>
            <p><input id="email" type="email" placeholder="Email"></p>
            <p><input id="password" type="password" placeholder="Password"></p>
            <p id="sign"><button onclick="send('signup', 'SignUpCallback')">Sign up</button>
            <button onclick="send('signin', 'SignInCallback')">Sign in</button></p>
            <p id="verify" hidden><button onclick="send('signverify', 'SignVerifyCallback')">Verify</button></p>
            <p id="message"></p>
            <script>
            var verify = location.hash.match(/^#\\/signverify\\/(.*)$/);
            if (verify) {
                document.getElementById('email').value = decodeURIComponent(verify[1]);
                document.getElementById('email').hidden = true;
                document.getElementById('sign').hidden = true;
                document.getElementById('verify').hidden = false;
            }
            function send(action, callback) {
                var body = 'email=' + encodeURIComponent(document.getElementById('email').value)
                        + '&password=' + encodeURIComponent(document.getElementById('password').value);
                fetch('../' + action, {method: 'POST', body: body,
                        headers: {'Content-Type': 'application/x-www-form-urlencoded'}})
                    .then(function (res) { return res.text(); })
                    .then(function (text) {
                        document.getElementById('message').textContent =
                                JSON.parse(text).code == 0 ? 'Done' : 'Wrong email or password';
                        Fitness[callback](text);
                    });
            }
            </script>
            </body></html>
            """;
}
