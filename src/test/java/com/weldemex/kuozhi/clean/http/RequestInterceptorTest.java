/*
 * Sends requests built by HttpUtils to a local HttpServer on the loopback address and checks what
 * comes back. Each test sends one GET through the Probe interface, with an X-Client header
 * configured through addTokenHeader. The /page handler echoes that header, and /same, /other and
 * /none answer 302. The /systeminfo handler records the header it got and answers 203 with no
 * body. The asserts show that a redirect is not followed: the client asks /systeminfo instead. The
 * answer keeps that status and carries the Location as its body, or the expired marker when no
 * Location was given.
 */
package com.weldemex.kuozhi.clean.http;

import com.sun.net.httpserver.HttpServer;
import com.weldemex.kuozhi.AppTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Path;
import rx.Observable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class RequestInterceptorTest extends AppTest {

    interface Probe {
        @GET("{page}")
        Observable<Response<ResponseBody>> get(@Path("page") String page);
    }

    private HttpServer mServer;
    private String mBase;
    /** The X-Client header of each request to /systeminfo, in order. */
    private final List<String> mSystemInfoHeaders = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back to build mBase.
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        int port = mServer.getAddress().getPort();
        mBase = "http://127.0.0.1:" + port;
        mServer.createContext("/systeminfo", exchange -> {
            mSystemInfoHeaders.add(exchange.getRequestHeaders().getFirst("X-Client"));
            // 203 with length -1, no body, so the systeminfo answer is recognisable; any body the
            // tests then read was put there on the client side.
            exchange.sendResponseHeaders(203, -1);
            exchange.close();
        });
        mServer.createContext("/same", redirect(mBase + "/login?next=1"));
        mServer.createContext("/other", redirect("http://localhost:" + port + "/login"));
        mServer.createContext("/none", redirect(null));
        mServer.createContext("/page", exchange -> {
            // Echoes the X-Client header, so the test sees what the client sent.
            byte[] body = exchange.getRequestHeaders().getFirst("X-Client").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        mServer.start();
    }

    private static com.sun.net.httpserver.HttpHandler redirect(String location) {
        return exchange -> {
            if (location != null) {
                exchange.getResponseHeaders().set("Location", location);
            }
            // Length -1 sends the 302 without a body.
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        };
    }

    @After
    public void stopServer() {
        mServer.stop(0);
    }

    private Response<ResponseBody> get(String page) {
        // The trailing slash makes the {page} path resolve under mBase; toBlocking().first() waits
        // for the single response.
        return HttpUtils.getInstance().setUrl(mBase + "/").addTokenHeader("X-Client", "app")
                .createApi(Probe.class).get(page).toBlocking().first();
    }

    @Test
    public void configuredHeadersGoOut() throws Exception {
        Response<ResponseBody> response = get("page");
        assertEquals(200, response.code());
        assertEquals("app", response.body().string());
    }

    @Test
    public void redirectOnTheSameHostBecomesItsSystemInfoWithTheLocationAsBody() throws Exception {
        Response<ResponseBody> response = get("same");
        assertEquals(203, response.code());
        assertEquals(mBase + "/login?next=1", response.body().string());
        // On the same host the configured header still goes out to /systeminfo.
        assertEquals("app", mSystemInfoHeaders.get(0));
    }

    @Test
    public void redirectToAnotherHostDropsTheConfiguredHeaders() throws Exception {
        Response<ResponseBody> response = get("other");
        assertEquals(203, response.code());
        // /systeminfo is still asked exactly once on the other host name, but without the X-Client
        // header.
        assertEquals(1, mSystemInfoHeaders.size());
        assertNull(mSystemInfoHeaders.get(0));
    }

    @Test
    public void redirectWithoutLocationAnswersTheExpiredMarker() throws Exception {
        Response<ResponseBody> response = get("none");
        assertEquals(203, response.code());
        assertEquals("qrcode_exipred", response.body().string());
    }
}
