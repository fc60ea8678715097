package com.weldemex.kuozhi.clean.api;

import com.weldemex.kuozhi.clean.bean.TaskEvent;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;
import rx.Observable;

public interface CourseApi {

    /** Finishes the task where its rule is met; fields such as "score". */
    @FormUrlEncoded
    @POST("courses/{courseId}/tasks/{taskId}/events/finish")
    Observable<TaskEvent> setCourseTaskFinish(@Path("courseId") int courseId, @Path("taskId") int taskId,
                                              @FieldMap Map<String, String> fields);

    /** Reports learning: fields such as "watchTime" (seconds); the answer has the task's result. */
    @FormUrlEncoded
    @POST("courses/{courseId}/tasks/{taskId}/events/doing")
    Observable<TaskEvent> setCourseTaskDoing(@Path("courseId") int courseId, @Path("taskId") int taskId,
                                             @FieldMap Map<String, String> fields);
}
