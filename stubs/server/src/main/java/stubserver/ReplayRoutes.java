/*
 * Part of the stand-in for the school's web API: a live class's replay by the token of its ticket, and the
 * replay's pictures.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStream;

/**
 * Looks up a replay by token in the seeded data, copies it and prefixes each file path with this
 * server's address; files come from classpath resources, sent as PNG.
 */
class ReplayRoutes {

    void register(SchoolServer school) {
        school.route("/api/live/replay", exchange -> {
            String token = exchange.params().get("token");
            JsonObject replays = school.data.getAsJsonObject("replays");
            if (token == null || !replays.has(token)) {
                throw new Exchange.ApiError(403, 4031, "The replay ticket is not valid");
            }
            // the files' paths become full addresses on this server
            JsonObject replay = replays.getAsJsonObject(token).deepCopy();
            address(school, replay.getAsJsonArray("videos"), "url");
            address(school, replay.getAsJsonArray("courseWares"), "value");
            address(school, replay.getAsJsonArray("blackboards"), "value");
            exchange.json(replay);
        });
        school.route("/files/replay/", exchange -> {
            try (InputStream in = ReplayRoutes.class.getResourceAsStream("/files/replay/" + exchange.rest("/files/replay/"))) {
                if (in == null) {
                    throw new Exchange.ApiError(404, 404, "No such file");
                }
                exchange.send(200, "image/png", in.readAllBytes());
            }
        });
    }

    private static void address(SchoolServer school, JsonArray items, String key) {
        for (JsonElement item : items) {
            JsonObject object = item.getAsJsonObject();
            object.addProperty(key, school.url() + object.get(key).getAsString());
        }
    }
}
