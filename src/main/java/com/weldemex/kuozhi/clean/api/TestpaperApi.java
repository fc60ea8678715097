package com.weldemex.kuozhi.clean.api;

import com.weldemex.kuozhi.clean.bean.test.TestpaperResult;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import rx.Observable;

public interface TestpaperApi {

    @GET("testpaper_results/{resultId}")
    Observable<TestpaperResult> getTestpaperResult(@Path("resultId") int resultId);

    /** Starts an attempt ("do" or "redo"): the new result with the paper's questions. */
    @FormUrlEncoded
    @POST("testpapers/{testId}/actions")
    Observable<TestpaperResult> startTestpaper(@Path("testId") int testId, @Field("action") String action);
}
