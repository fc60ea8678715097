package com.weldemex.kuozhi.clean.api;

import com.google.gson.JsonObject;
import com.weldemex.kuozhi.clean.bean.DragCaptcha;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import rx.Observable;

public interface ValidateApi {

    @GET("drag_captcha")
    Observable<DragCaptcha> getDragCaptcha(@Query("type") String type);

    /** Answers {"status": true} when the piece was slid into its place. */
    @GET("drag_captcha/{key}")
    Observable<JsonObject> validateDragCaptcha(@Path("key") String key);
}
