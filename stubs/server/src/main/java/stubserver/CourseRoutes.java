/*
 * Part of the stand-in for the school's web API: events of a course's tasks. "doing" adds the seconds
 * learned (watchTime) to the task's learnedTime. A task is finished once its rule is met: "score" (a score of at least finishData), "time" (finishData minutes learned), else at once.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.util.Map;

class CourseRoutes {

    void register(SchoolServer school) {
        // POST /api/courses/{courseId}/tasks/{taskId}/events/{event}
        school.route("/api/courses", exchange -> {
            String[] path = exchange.rest("/api/courses").split("/");
            if (!"POST".equals(exchange.method()) || path.length != 5 || !"tasks".equals(path[1])
                    || !"events".equals(path[3]) || !path[4].matches("finish|doing")) {
                throw new Exchange.ApiError(404, 404, "Not found");
            }
            Map<String, String> params = exchange.params();
            synchronized (school.data) {
                JsonObject course = TestpaperRoutes.find(school.data.getAsJsonArray("courses"), path[0]);
                JsonObject task = TestpaperRoutes.find(course.getAsJsonArray("tasks"), path[2]);
                if ("doing".equals(path[4])) {
                    task.addProperty("learnedTime", task.get("learnedTime").getAsLong()
                            + Long.parseLong(params.getOrDefault("watchTime", "0")));
                }
                if (isRuleMet(task, params)) {
                    task.addProperty("status", "finish");
                }
                JsonObject result = new JsonObject();
                result.add("status", task.get("status"));
                JsonObject event = new JsonObject();
                event.add("result", result);
                exchange.json(event);
            }
        });
    }

    private static boolean isRuleMet(JsonObject task, Map<String, String> params) {
        double finishData = task.get("finishData").getAsDouble();
        switch (task.get("finishType").getAsString()) {
            case "score":
                return params.containsKey("score") && Double.parseDouble(params.get("score")) >= finishData;
            case "time":
                return task.get("learnedTime").getAsDouble() >= finishData * 60;
            default:
                return true;
        }
    }
}
