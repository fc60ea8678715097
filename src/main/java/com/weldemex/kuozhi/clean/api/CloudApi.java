package com.weldemex.kuozhi.clean.api;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;
import rx.Observable;

/** File storage: uploads go to the address of the form that the school hands out. */
public interface CloudApi {

    @POST
    Observable<ResponseBody> upload(@Url String url, @Body RequestBody body);
}
