/*
 * Part of the stand-in for the school's web API: users, password logins and the face plugin (sessions that
 * register or compare a face, the picture upload and its confirmation, the login after a compare).
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class FaceLoginRoutes {

    /** Failed tries after which a session gives up: lastFailed "1". */
    static final int ALLOWED_FAILURES = 3;
    private static final String UPLOAD = "/cloud/face-upload";
    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");

    private JsonObject data;
    /** API token -> user. */
    private final Map<String, JsonObject> tokens = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    /** Upload key -> the picture uploaded with it, until its confirmation. */
    private final Map<String, byte[]> uploads = new HashMap<>();

    private static class Session {
        final String id = UUID.randomUUID().toString();
        final String uploadKey = UUID.randomUUID().toString();
        String type;
        JsonObject user;
        String loginToken;
        String action;
        String status = "processing";
        int failures;
        JsonObject login;
    }

    void register(SchoolServer school) {
        data = school.data;
        school.route("/api/users/", this::user);
        school.route("/api/tokens", this::login);
        school.route("/api/plugins/face/sessions", this::sessions);
        school.route(UPLOAD, this::upload);
    }

    /** GET /api/users/{key}?type=nickname|email|mobile */
    private synchronized void user(Exchange exchange) throws IOException {
        JsonObject user = find(exchange.params().get("type"), exchange.rest("/api/users"));
        JsonObject unknown = new JsonObject();
        unknown.addProperty("id", 0);
        exchange.json(user == null ? unknown : publicUser(user));
    }

    /** POST /api/tokens with Basic auth: the user and a new token. */
    private synchronized void login(Exchange exchange) throws IOException {
        String auth = exchange.header("Authorization");
        String[] account = auth == null || !auth.startsWith("Basic ") ? new String[0]
                : new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8).split(":", 2);
        JsonObject user = account.length == 2 ? find(null, account[0]) : null;
        if (user == null || !user.get("password").getAsString().equals(account[1])) {
            throw new Exchange.ApiError(401, 4, "Wrong username or password");
        }
        exchange.json(loginOf(user));
    }

    private synchronized void sessions(Exchange exchange) throws IOException {
        String[] path = exchange.rest("/api/plugins/face/sessions").split("/");
        Map<String, String> params = exchange.params();
        if (path[0].isEmpty()) {
            exchange.json(create(exchange, params));
            return;
        }
        Session session = sessions.get(path[0]);
        if (session == null) {
            throw new Exchange.ApiError(404, 404, "No face session " + path[0]);
        }
        if (path.length > 1 && "upload_finish".equals(path[1])) {
            check(session, params.get("response_body"));
            JsonObject result = new JsonObject();
            result.addProperty("success", true);
            exchange.json(result);
        } else {
            checkLoginToken(params.get("loginToken"), session.id);
            exchange.json(json(session));
        }
    }

    /** POST fields type (register: for the user of X-Auth-Token; compare: loginField), loginToken. */
    private JsonObject create(Exchange exchange, Map<String, String> params) {
        checkLoginToken(params.get("loginToken"), null);
        Session session = new Session();
        session.type = params.get("type");
        session.loginToken = params.get("loginToken");
        if ("register".equals(session.type)) {
            session.user = tokens.get(exchange.header("X-Auth-Token"));
            if (session.user == null) {
                throw new Exchange.ApiError(401, 4, "Log in first");
            }
        } else if ("compare".equals(session.type)) {
            session.user = find(null, params.get("loginField"));
            if (session.user == null || session.user.get("faceRegistered").getAsInt() != 1) {
                throw new Exchange.ApiError(400, 6, "No face registered for " + params.get("loginField"));
            }
        } else {
            throw new Exchange.ApiError(400, 1, "Unknown session type " + session.type);
        }
        session.action = "http://" + exchange.header("Host") + UPLOAD;
        sessions.put(session.id, session);
        return json(session);
    }

    /**
     * The confirmation of an upload (its answer, {"key": ...}) checks the picture: a compare succeeds when
     * it equals the user's registered picture byte for byte; a register stores a non-empty one.
     */
    private void check(Session session, String uploadAnswer) {
        if ("successed".equals(session.status) || session.failures >= ALLOWED_FAILURES) {
            throw new Exchange.ApiError(400, 7, "The face session is over");
        }
        JsonObject answer = SchoolServer.GSON.fromJson(uploadAnswer, JsonObject.class);
        byte[] picture = answer != null && answer.has("key") && session.uploadKey.equals(answer.get("key").getAsString())
                ? uploads.remove(session.uploadKey) : null;
        if (picture == null) {
            throw new Exchange.ApiError(400, 8, "No picture uploaded for this session");
        }
        boolean passed;
        if ("compare".equals(session.type)) {
            passed = Arrays.equals(picture, Base64.getDecoder().decode(session.user.get("face").getAsString()));
            if (passed) {
                session.login = loginOf(session.user);
                if (session.loginToken != null && !session.loginToken.isEmpty()) {
                    data.getAsJsonObject("faceLoginTokens").addProperty(session.loginToken, session.id);
                }
            }
        } else {
            passed = picture.length > 0;
            if (passed) {
                session.user.addProperty("face", Base64.getEncoder().encodeToString(picture));
                session.user.addProperty("faceRegistered", 1);
            }
        }
        session.status = passed ? "successed" : "failed";
        session.failures += passed ? 0 : 1;
    }

    /** POST multipart: the field key (the session's upload key) and the picture in file. */
    private synchronized void upload(Exchange exchange) throws IOException {
        String type = exchange.header("Content-Type");
        String body = new String(exchange.body(), StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new HashMap<>();
        for (String part : body.split(Pattern.quote("--" + type.substring(type.indexOf("boundary=") + 9)))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = PART_NAME.matcher(part);
            if (head > 0 && name.find() && name.start() < head) {
                parts.put(name.group(1), part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        String key = parts.containsKey("key") ? new String(parts.get("key"), StandardCharsets.UTF_8) : "";
        if (!parts.containsKey("file") || sessions.values().stream().noneMatch(s -> s.uploadKey.equals(key))) {
            throw new Exchange.ApiError(403, 9, "Upload refused");
        }
        uploads.put(key, parts.get("file"));
        JsonObject answer = new JsonObject();
        answer.addProperty("key", key);
        exchange.json(answer);
    }

    /** An unknown login token, or one that another session has used, has expired. */
    private void checkLoginToken(String token, String sessionId) {
        if (token == null || token.isEmpty()) {
            return;
        }
        JsonElement usedBy = data.getAsJsonObject("faceLoginTokens").get(token);
        if (usedBy == null || !usedBy.getAsString().isEmpty() && !usedBy.getAsString().equals(sessionId)) {
            throw new Exchange.ApiError(403, 5, "Login token " + token + " has expired");
        }
    }

    /** The user whose field of that type (any of nickname, email, mobile where null) is the key. */
    private JsonObject find(String type, String key) {
        for (JsonElement element : data.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            for (String field : type == null ? new String[]{"nickname", "email", "mobile"} : new String[]{type}) {
                if (user.has(field) && user.get(field).getAsString().equals(key)) {
                    return user;
                }
            }
        }
        return null;
    }

    private static JsonObject publicUser(JsonObject user) {
        JsonObject result = new JsonObject();
        result.add("id", user.get("id"));
        result.add("nickname", user.get("nickname"));
        result.add("faceRegistered", user.get("faceRegistered"));
        return result;
    }

    private JsonObject loginOf(JsonObject user) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, user);
        JsonObject login = new JsonObject();
        login.add("user", publicUser(user));
        login.addProperty("token", token);
        return login;
    }

    private static JsonObject json(Session session) {
        JsonObject params = new JsonObject();
        params.addProperty("key", session.uploadKey);
        JsonObject form = new JsonObject();
        form.addProperty("action", session.action);
        form.add("params", params);
        JsonObject upload = new JsonObject();
        upload.add("form", form);
        JsonObject user = new JsonObject();
        user.add("username", session.user.get("nickname"));
        JsonObject json = new JsonObject();
        json.addProperty("id", session.id);
        json.addProperty("type", session.type);
        json.addProperty("status", session.status);
        json.addProperty("lastFailed", session.failures >= ALLOWED_FAILURES ? "1" : "0");
        json.add("user", user);
        json.add("upload", upload);
        json.add("login", session.login);
        return json;
    }
}
