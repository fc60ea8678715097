/*
 * Retrofit service for the school's face sessions: a session is made from form fields, read back
 * by its id, and an upload to its form is confirmed with uploadFinishResults.
 */
package com.weldemex.kuozhi.clean.api;

import com.weldemex.kuozhi.clean.bean.Session;

import java.util.LinkedHashMap;
import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import rx.Observable;

/** The school's face plugin. */
public interface PluginsApi {

    /**
     * The fields are sent form-encoded as given; none are fixed here.
     */
    @FormUrlEncoded
    @POST("plugins/face/sessions")
    Observable<Session> createSession(@FieldMap Map<String, String> fields);

    /**
     * Reads the session's current state; loginToken is sent as a query parameter.
     */
    @GET("plugins/face/sessions/{id}")
    Observable<Session> getSession(@Path("id") String id, @Query("loginToken") String loginToken);

    /** Confirms an upload with the upload's answer and HTTP status. */
    @FormUrlEncoded
    @POST("plugins/face/sessions/{id}/upload_finish")
    Observable<LinkedHashMap<String, String>> uploadFinishResults(@Path("id") String id,
            @Field("response_body") String responseBody, @Field("response_code") int responseCode);
}
