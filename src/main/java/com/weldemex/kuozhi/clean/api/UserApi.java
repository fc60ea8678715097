package com.weldemex.kuozhi.clean.api;

import com.weldemex.kuozhi.v3.model.bal.User;
import com.weldemex.kuozhi.v3.model.result.UserResult;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import rx.Observable;

public interface UserApi {

    /** type: nickname, email or mobile; an unknown account answers a user with id 0. */
    @GET("users/{key}")
    Observable<User> getUser(@Path("key") String key, @Query("type") String type);

    /** Logs in with the Basic Authorization header that the caller sets. */
    @POST("tokens")
    Observable<UserResult> login();
}
