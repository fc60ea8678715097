/*
 * Adds the entries of a header map to every outgoing request and rewrites redirect responses
 * instead of following them. On a redirect it requests /systeminfo on the target host, or on the
 * current host when no location header is present. It returns that response with the body replaced
 * by the redirect URL or by the fixed marker qrcode_exipred, so callers read the outcome from the
 * body text.
 */
package com.weldemex.kuozhi.clean.http;

import android.text.TextUtils;

import java.io.IOException;
import java.net.URL;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class RequestInterceptor implements Interceptor {

    /**
     * Must be non-null because intercept calls size() on it for every request; an empty map adds
     * no headers.
     */
    private Map<String, String> mHeaderMaps;

    public RequestInterceptor(Map<String, String> headerMaps) {
        mHeaderMaps = headerMaps;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        if (mHeaderMaps.size() > 0) {
            for (Map.Entry<String, String> entry : mHeaderMaps.entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        Response response = chain.proceed(builder.build());
        if (response.isRedirect()) {
            String redirectUrl = response.header("location");
            // 重定向时改为请求同一主机的 systeminfo，响应体换成跳转地址或过期标记
            if (!TextUtils.isEmpty(redirectUrl)) {
                URL url = new URL(redirectUrl);
                // The map's headers are removed only when the redirect points to a different host,
                // so they go to the same host but not to another one.
                if (!url.getHost().equalsIgnoreCase(chain.request().url().host())) {
                    for (String name : mHeaderMaps.keySet()) {
                        builder.removeHeader(name);
                    }
                }
                // Only the protocol and authority (host and any explicit port) of the location are
                // kept; its path and query are replaced by /systeminfo.
                Response tokenResponse = chain.proceed(
                        builder.url(url.getProtocol()
                                + "://"
                                + url.getAuthority() + "/systeminfo").build());
                ResponseBody responseBody = ResponseBody.create(
                        tokenResponse.body().contentType(),
                        redirectUrl);
                response = tokenResponse.newBuilder().body(responseBody).build();
            } else {
                // With no location header, /systeminfo is requested on the host that produced the
                // redirect, and the body becomes the marker instead of a URL.
                URL url = new URL(response.request().url().toString());
                Response tokenResponse = chain.proceed(
                        builder.url(url.getProtocol()
                                + "://"
                                + url.getAuthority() + "/systeminfo").build());
                ResponseBody responseBody = ResponseBody.create(
                        tokenResponse.body().contentType(),
                        "qrcode_exipred");
                response = tokenResponse.newBuilder().body(responseBody).build();
            }
        }
        return response;
    }
}
