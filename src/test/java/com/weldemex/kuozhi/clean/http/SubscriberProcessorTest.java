/*
 * Checks how SubscriberProcessor.onError(Throwable) sorts a failure into its two callbacks, the
 * ErrorResult.Error overload and the String overload. Each call is recorded in mCalls as text.
 * Cases cover a JSON parse failure, network failures, HTTP errors built with a JSON error body,
 * and other IO failures. A 401 whose URL is outside the whitelist calls neither overload: it
 * clears the token and starts LoginActivity. A whitelisted URL such as /api/tokens gets an
 * ordinary error.
 */
package com.weldemex.kuozhi.clean.http;

import android.content.Intent;

import com.google.gson.JsonSyntaxException;
import com.weldemex.kuozhi.AppTest;
import com.weldemex.kuozhi.clean.bean.ErrorResult;
import com.weldemex.kuozhi.clean.utils.biz.ErrorHelper;
import com.weldemex.kuozhi.v3.WeldemexApp;
import com.weldemex.kuozhi.v3.ui.LoginActivity;

import org.junit.Test;

import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.ResponseBody;
import retrofit2.HttpException;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class SubscriberProcessorTest extends AppTest {

    /** Every callback, as "error:code:message" or "string:message". */
    private final List<String> mCalls = new ArrayList<>();

    private void deliver(Throwable e) {
        // Only the two callbacks are overridden, so the real onError(Throwable) dispatch is what
        // runs.
        new SubscriberProcessor<Object>() {
            @Override
            public void onError(ErrorResult.Error error) {
                mCalls.add("error:" + error.code + ":" + error.message);
            }

            @Override
            public void onError(String message) {
                mCalls.add("string:" + message);
            }
        }.onError(e);
    }

    private static HttpException httpError(int code, String url, String body) {
        // The raw response carries the request URL, which decides the whitelist case.
        // Response.error needs a code outside 2xx.
        okhttp3.Response raw = new okhttp3.Response.Builder().code(code).message("error")
                .protocol(Protocol.HTTP_1_1).request(new Request.Builder().url(url).build()).build();
        // The body is parsed by the processor for its error object, so each test passes the JSON
        // or non-JSON text it needs.
        return new HttpException(Response.error(
                ResponseBody.create(MediaType.parse("application/json"), body), raw));
    }

    @Test
    public void unreadableDataGivesTheDataMessage() {
        deliver(new JsonSyntaxException("bad"));
        // A parse failure reaches only the string overload.
        assertEquals(Collections.singletonList("string:" + ErrorHelper.getMessage(100)), mCalls);
    }

    @Test
    public void networkErrorsCallBothOverloads() {
        deliver(new UnknownHostException());
        deliver(new ConnectException());
        String network = ErrorHelper.getMessage(8);
        // Each network failure gives two calls, first the error overload with code 0, then the
        // string overload, both with the same message.
        assertEquals(Arrays.asList("error:0:" + network, "string:" + network,
                "error:0:" + network, "string:" + network), mCalls);
    }

    @Test
    public void unauthorizedOutsideTheWhitelistSendsTheUserToLogin() {
        // A token is set, so its clearing shows the logout happened; waitUntil runs the main
        // looper until it is null.
        WeldemexApp.token = "old";
        deliver(httpError(401, school.url() + "/api/me", "{\"error\":{\"code\":4,\"message\":\"no\"}}"));
        waitUntil(() -> WeldemexApp.token == null);
        // No callback at all, only the start of LoginActivity.
        assertEquals(Collections.emptyList(), mCalls);
        Intent next = shadowOf(WeldemexApp.app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void unauthorizedInTheWhitelistIsAnError() {
        deliver(httpError(401, school.url() + "/api/tokens", "{\"error\":{\"code\":4,\"message\":\"wrong password\"}}"));
        // Inside the whitelist the server's code and message reach the error overload, and no
        // screen starts.
        assertEquals(Collections.singletonList("error:4:wrong password"), mCalls);
        assertNull(shadowOf(WeldemexApp.app).getNextStartedActivity());
    }

    @Test
    public void errorWithoutMessageIsLookedUpByCode() {
        deliver(httpError(400, school.url() + "/api/x", "{\"error\":{\"code\":5}}"));
        // With a code but no message, only the string overload is called, with the local text for
        // that code.
        assertEquals(Collections.singletonList("string:" + ErrorHelper.getMessage(5)), mCalls);
    }

    @Test
    public void unparsableErrorBodyAndOtherFailuresGiveTheGenericMessage() {
        deliver(httpError(500, school.url() + "/api/x", "<html>oops</html>"));
        deliver(httpError(500, school.url() + "/api/x", "{\"other\":1}"));
        deliver(new IOException("unexpected end of stream"));
        String generic = "error:0:" + ErrorHelper.getMessage();
        // An HTML body, a JSON body without an error object and a plain IOException all give code
        // 0 and the generic message. Unlike UnknownHostException and ConnectException, the
        // IOException gets no second string call.
        assertEquals(Arrays.asList(generic, generic, generic), mCalls);
    }
}
