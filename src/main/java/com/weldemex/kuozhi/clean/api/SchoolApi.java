package com.weldemex.kuozhi.clean.api;

import com.google.gson.JsonObject;

import retrofit2.http.GET;
import retrofit2.http.Url;
import rx.Observable;

public interface SchoolApi {

    /** What the school's server is (name, version): url is the host's /systeminfo. */
    @GET
    Observable<JsonObject> getSystemInfo(@Url String url);
}
