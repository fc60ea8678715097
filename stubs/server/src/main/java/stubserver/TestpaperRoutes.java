/*
 * Part of the stand-in for the school's web API: test papers and their results. A result's score and its
 * accuracy per question type come from its answers (and the teacher's marks) against the paper's questions.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class TestpaperRoutes {

    void register(SchoolServer school) {
        school.route("/api/testpaper_results", exchange -> {
            synchronized (school.data) {
                String id = exchange.rest("/api/testpaper_results");
                exchange.json(answer(school.data, find(school.data.getAsJsonArray("testpaperResults"), id)));
            }
        });
        // POST /api/testpapers/{id}/actions, action "do" or "redo": a new attempt at the paper
        school.route("/api/testpapers", exchange -> {
            String[] path = exchange.rest("/api/testpapers").split("/");
            String action = exchange.params().get("action");
            if (!"POST".equals(exchange.method()) || path.length != 2 || !"actions".equals(path[1])) {
                throw new Exchange.ApiError(404, 404, "Not found");
            }
            if (!"do".equals(action) && !"redo".equals(action)) {
                throw new Exchange.ApiError(400, 400, "Unknown action");
            }
            synchronized (school.data) {
                JsonObject paper = find(school.data.getAsJsonArray("testpapers"), path[0]);
                JsonArray results = school.data.getAsJsonArray("testpaperResults");
                JsonObject result = new JsonObject();
                result.addProperty("id", results.get(results.size() - 1).getAsJsonObject().get("id").getAsInt() + 1);
                result.add("testpaperId", paper.get("id"));
                result.addProperty("status", "doing");
                result.add("answers", new JsonObject());
                result.add("marks", new JsonObject());
                results.add(result);
                exchange.json(answer(school.data, result));
            }
        });
    }

    static JsonObject find(JsonArray list, String id) {
        for (JsonElement item : list) {
            if (item.getAsJsonObject().get("id").getAsString().equals(id)) {
                return item.getAsJsonObject();
            }
        }
        throw new Exchange.ApiError(404, 404, "Not found: " + id);
    }

    /** The result with its paper, the accuracy per question type and the questions by type, in the paper's order. */
    private static JsonObject answer(JsonObject data, JsonObject result) {
        JsonObject paper = find(data.getAsJsonArray("testpapers"), result.get("testpaperId").getAsString());
        boolean doing = "doing".equals(result.get("status").getAsString());
        JsonObject accuracy = new JsonObject();
        JsonObject items = new JsonObject();
        double score = 0;
        for (JsonElement type : paper.getAsJsonArray("questionTypes")) {
            JsonObject typeAccuracy = new JsonObject();
            for (String key : new String[]{"right", "all", "score", "totalScore"}) {
                typeAccuracy.addProperty(key, 0);
            }
            JsonArray typeItems = new JsonArray();
            for (JsonElement element : paper.getAsJsonArray("questions")) {
                JsonObject question = element.getAsJsonObject();
                if (!type.equals(question.get("type"))) {
                    continue;
                }
                JsonObject item = item(question, result, doing);
                if (question.has("subs")) {
                    // a material question counts by its sub-questions
                    JsonArray subs = new JsonArray();
                    for (JsonElement sub : question.getAsJsonArray("subs")) {
                        subs.add(item(sub.getAsJsonObject(), result, doing));
                        score += count(typeAccuracy, sub.getAsJsonObject(), result);
                    }
                    item.add("subs", subs);
                } else {
                    score += count(typeAccuracy, question, result);
                }
                typeItems.add(item);
            }
            accuracy.add(type.getAsString(), typeAccuracy);
            items.add(type.getAsString(), typeItems);
        }
        JsonObject paperResult = result.deepCopy();
        paperResult.remove("answers");
        paperResult.remove("marks");
        paperResult.addProperty("score", score);
        JsonObject testpaper = paper.deepCopy();
        testpaper.remove("questions");
        JsonObject answer = new JsonObject();
        answer.add("testpaper", testpaper);
        answer.add("testpaperResult", paperResult);
        answer.add("resultShow", paper.get("resultShow"));
        answer.add("accuracy", accuracy);
        answer.add("items", items);
        return answer;
    }

    /** The question as the app shows it: the right answer and the one given, except while the paper is being done. */
    private static JsonObject item(JsonObject question, JsonObject result, boolean doing) {
        JsonObject item = question.deepCopy();
        item.remove("subs");
        if (doing) {
            item.remove("answer");
        } else {
            item.add("given", result.getAsJsonObject("answers").get(question.get("id").getAsString()));
        }
        return item;
    }

    /** Adds a question to its type's accuracy: the teacher's mark where there is one, else full score for the right answer. */
    private static double count(JsonObject accuracy, JsonObject question, JsonObject result) {
        String id = question.get("id").getAsString();
        double full = question.get("score").getAsDouble();
        JsonObject marks = result.getAsJsonObject("marks");
        double got = marks.has(id) ? marks.get(id).getAsDouble()
                : question.get("answer").equals(result.getAsJsonObject("answers").get(id)) ? full : 0;
        add(accuracy, "right", got >= full ? 1 : 0);
        add(accuracy, "all", 1);
        add(accuracy, "score", got);
        add(accuracy, "totalScore", full);
        return got;
    }

    private static void add(JsonObject accuracy, String key, double value) {
        accuracy.addProperty(key, accuracy.get(key).getAsDouble() + value);
    }
}
