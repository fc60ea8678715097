/*
 * Part of the stand-in for the school's web API: one request and its answer.
 */
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

class Exchange {

    interface Handler {
        void handle(Exchange exchange) throws IOException;
    }

    /** An answer that ends the request with an API error: {"error": {"code", "message"}}. */
    static class ApiError extends RuntimeException {
        final int status;
        final int code;

        ApiError(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    final HttpExchange http;
    private byte[] body;

    private Exchange(HttpExchange http) {
        this.http = http;
    }

    static void handle(HttpExchange http, Handler handler) throws IOException {
        Exchange exchange = new Exchange(http);
        try {
            handler.handle(exchange);
        } catch (ApiError e) {
            JsonObject error = new JsonObject();
            error.addProperty("code", e.code);
            error.addProperty("message", e.getMessage());
            JsonObject result = new JsonObject();
            result.add("error", error);
            exchange.send(e.status, "application/json", SchoolServer.GSON.toJson(result).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            exchange.sendQuietly(500);
        } finally {
            http.close();
        }
    }

    String method() {
        return http.getRequestMethod();
    }

    /** The path below the route, without leading slash, such as "12" for /api/results/12. */
    String rest(String route) {
        String path = http.getRequestURI().getPath();
        return path.length() > route.length() ? path.substring(route.length()).replaceFirst("^/", "") : "";
    }

    String header(String name) {
        return http.getRequestHeaders().getFirst(name);
    }

    byte[] body() throws IOException {
        if (body == null) {
            body = http.getRequestBody().readAllBytes();
        }
        return body;
    }

    /** The query and, for a form body, its fields. */
    Map<String, String> params() throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        parse(http.getRequestURI().getRawQuery(), params);
        String type = header("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(body(), StandardCharsets.UTF_8), params);
        }
        return params;
    }

    private static void parse(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    void json(Object body) throws IOException {
        send(200, "application/json", SchoolServer.GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    void send(int status, String contentType, byte[] bytes) throws IOException {
        http.getResponseHeaders().set("Content-Type", contentType);
        http.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = http.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void sendQuietly(int status) {
        try {
            http.sendResponseHeaders(status, -1);
        } catch (IOException ignored) {
            // the answer had begun already
        }
    }
}
