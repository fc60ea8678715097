package com.weldemex.kuozhi.clean.http;

import com.weldemex.kuozhi.v3.WeldemexApp;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The one HTTP client of the app. A base URL and headers set on it serve the next createApi only, which
 * builds a Retrofit service over them and forgets them: a call that sets nothing gets the school's API.
 */
public class HttpUtils {

    public static final String TOKEN_HEADER = "X-Auth-Token";

    private static HttpUtils sInstance;

    private String mBaseUrl;
    private final Map<String, String> mHeaderMaps = new LinkedHashMap<>();

    private HttpUtils() {
    }

    public static synchronized HttpUtils getInstance() {
        if (sInstance == null) {
            sInstance = new HttpUtils();
        }
        return sInstance;
    }

    public HttpUtils setUrl(String url) {
        mBaseUrl = url;
        return this;
    }

    public HttpUtils addTokenHeader(String token) {
        return addTokenHeader(TOKEN_HEADER, token);
    }

    public HttpUtils addTokenHeader(String key, String value) {
        if (value == null) {
            mHeaderMaps.remove(key);
        } else {
            mHeaderMaps.put(key, value);
        }
        return this;
    }

    public <T> T createApi(Class<T> clazz) {
        // Redirects reach RequestInterceptor, which answers them with the host's /systeminfo.
        OkHttpClient client = new OkHttpClient.Builder()
                .followRedirects(false)
                .addInterceptor(new RequestInterceptor(new LinkedHashMap<>(mHeaderMaps)))
                .build();
        String baseUrl = mBaseUrl != null ? mBaseUrl : WeldemexApp.domain + "/api/";
        mBaseUrl = null;
        mHeaderMaps.clear();
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(clazz);
    }
}
