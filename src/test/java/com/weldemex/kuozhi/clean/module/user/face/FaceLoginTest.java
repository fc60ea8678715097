/*
 * Drives the face login screens under Robolectric, from LoginActivity through InputAccountActivity
 * and ESFaceDetectActivity to DetectResultActivity. Each screen that the app starts is taken off
 * the application's started-activity queue by next() and built with the intent it was started
 * with, so a test must pick up screens in the order the app started them. Some tests begin from a
 * scanned code, launching the account screen with the school fixture's url and the token "qr-new";
 * the others use the phone's own login. Between tests the shared state that matters is
 * WeldemexApp's static token, domain and stored users, which later steps of the same test read
 * back. Two tests stand up a local HttpServer to watch or answer the app's requests.
 */
package com.weldemex.kuozhi.clean.module.user.face;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.weldemex.kuozhi.AppTest;
import com.weldemex.kuozhi.R;
import com.weldemex.kuozhi.clean.bean.Session;
import com.weldemex.kuozhi.clean.data.UserData;
import com.weldemex.kuozhi.clean.module.user.face.DetectResultActivity.FaceDetectError;
import com.weldemex.kuozhi.clean.utils.biz.ErrorHelper;
import com.weldemex.kuozhi.v3.WeldemexApp;
import com.weldemex.kuozhi.v3.ui.LoginActivity;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FaceLoginTest extends AppTest {

    /** Waits for the next screen that the app started and starts it. */
    private static <T extends Activity> T next(Class<T> type) {
        // peekNextStartedActivity leaves the intent queued, so waiting does not consume it;
        // getNextStartedActivity on the following line removes it, and the next call to next()
        // then sees the start after it.
        waitUntil(() -> shadowOf(WeldemexApp.app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(WeldemexApp.app).getNextStartedActivity();
        // A screen started out of the expected order fails here on its class name instead of being
        // built as the wrong type.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() carries the new screen through create, start and resume, so its views and click
        // handlers are ready when this returns.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Types into the field and taps the account screen's button. */
    private static void enter(InputAccountActivity activity, EditText field, String text) {
        waitUntil(() -> true); // lets ButterKnife take the next click
        field.setText(text);
        activity.btnLogin.performClick();
    }

    /**
     * The detection callback receives a map whose only entry, "bestImage0", holds the picture
     * text's bytes in Base64; NO_WRAP keeps the encoding on one line with no line breaks.
     * Different texts stand for different faces, so "someone else" is expected to fail the
     * compare.
     */
    private static void detect(ESFaceDetectActivity activity, String picture) {
        HashMap<String, String> images = new HashMap<>();
        images.put("bestImage0", Base64.encodeToString(picture.getBytes(), Base64.NO_WRAP));
        activity.onFaceDetectSuccess(images);
    }

    /**
     * Returns null for a view that is INVISIBLE or GONE, so assertEquals(null, text(view)) checks
     * that a view is hidden, not that it is empty.
     */
    private static String text(TextView view) {
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    /**
     * The session is parsed from JSON with Gson, so tests can write short, single-quoted literals;
     * type, host and token go to the screen's own launch method, and the started screen is then
     * collected through next().
     */
    private DetectResultActivity result(Activity from, String session, int type, String host, String token) {
        DetectResultActivity.launch(from, new Gson().fromJson(session, Session.class), type, host, token);
        return next(DetectResultActivity.class);
    }

    @Test
    public void registeredAccountComparesItsFaceAndComesBackLoggedIn() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.btn_face_login).performClick();
        InputAccountActivity account = next(InputAccountActivity.class);
        enter(account, account.etUsername, "alice@example.com");
        ESFaceDetectActivity detect = next(ESFaceDetectActivity.class);
        detect(detect, "alice face picture");

        DetectResultActivity result = next(DetectResultActivity.class);
        assertEquals("Face recognised: you are logged in", text(result.tvFaceDetectResult));
        // Both the detection and account screens close on success while the login screen stays
        // open to show the result.
        assertTrue(detect.isFinishing() && account.isFinishing() && !login.isFinishing());
        assertEquals("Logged in as alice", ((TextView) login.findViewById(R.id.tv_login_user)).getText().toString());
        assertNotNull(WeldemexApp.token);
        // The device keeps alice: the next face login offers her.
        login.findViewById(R.id.btn_face_login).performClick();
        assertEquals("alice", next(InputAccountActivity.class).etUsername.getText().toString());
    }

    @Test
    public void scannedCodeRegistersAnUnregisteredAccountWithItsPassword() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // A code scan is modelled by launching the account screen with a host and a token; the
        // screen then serves that scan rather than the phone's own login.
        InputAccountActivity.launch(login, school.url(), "qr-new");
        InputAccountActivity account = next(InputAccountActivity.class);
        enter(account, account.etUsername, "bob");
        waitUntil(() -> account.rlPassword.getVisibility() == View.VISIBLE);
        // For an account with no face registered the password row appears, and the button stays
        // disabled until a password is entered.
        assertFalse(account.btnLogin.isEnabled());
        enter(account, account.etPassword, "bob-pass");
        ESFaceDetectActivity detect = next(ESFaceDetectActivity.class);
        detect(detect, "bob face picture");

        DetectResultActivity result = next(DetectResultActivity.class);
        assertEquals("Your face is registered", text(result.tvFaceDetectResult));
        assertTrue(detect.isFinishing());
        // A successful registration stores the user on the device, read back here through UserData
        // for the current domain.
        assertEquals("bob", new UserData(WeldemexApp.app, WeldemexApp.domain).getFirstUser().nickname);
        // Registered now: the account goes straight to a compare.
        InputAccountActivity.launch(login, school.url(), "qr-new");
        InputAccountActivity again = next(InputAccountActivity.class);
        enter(again, again.etUsername, "bob");
        // No password row is waited for this time: the account now goes straight to detection, and
        // next() fails unless a detection screen is started.
        next(ESFaceDetectActivity.class);
    }

    @Test
    public void scanHostAndPasswordServeOnlyTheScanFlowsRequests() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        InputAccountActivity.launch(login, school.url(), "qr-new");
        InputAccountActivity scan = next(InputAccountActivity.class);
        enter(scan, scan.etUsername, "bob");
        waitUntil(() -> scan.rlPassword.getVisibility() == View.VISIBLE);
        enter(scan, scan.etPassword, "bob-pass");
        next(ESFaceDetectActivity.class);
        // the phone's own school, asked next, gets the app's request without the scan's headers
        List<Headers> asked = new CopyOnWriteArrayList<>();
        // Port 0 lets the system choose a free port; the handler records the headers of every
        // request and answers 404 with no body, since a length of -1 means an empty response.
        HttpServer own = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        own.createContext("/", exchange -> {
            asked.add(exchange.getRequestHeaders());
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        own.start();
        try {
            // Pointing the phone's own school at this server makes its next account lookup arrive
            // here.
            WeldemexApp.app.setSchoolHost("http://127.0.0.1:" + own.getAddress().getPort());
            InputAccountActivity account = Robolectric.setupActivity(InputAccountActivity.class);
            enter(account, account.etUsername, "alice");
            waitUntil(() -> !asked.isEmpty());
            // The first request carries neither an Authorization nor an Accept header, showing
            // that the scan flow's token and headers did not stay on the app's requests.
            assertNull(asked.get(0).getFirst("Authorization"));
            assertNull(asked.get(0).getFirst("Accept"));
        } finally {
            // Stopped in finally so the port is released even when an assertion fails.
            own.stop(0);
        }
    }

    @Test
    public void backOnTheLoadingCancelsItsRequest() {
        InputAccountActivity account = Robolectric.setupActivity(InputAccountActivity.class);
        enter(account, account.etUsername, "alice");
        ShadowDialog.getLatestDialog().cancel();
        enter(account, account.etUsername, "bob");
        waitUntil(() -> account.rlPassword.getVisibility() == View.VISIBLE);
        enter(account, account.etPassword, "bob-pass");
        ShadowDialog.getLatestDialog().cancel();
        // A fixed second of wall-clock time passes because the absence of a started screen gives
        // no condition to wait on.
        long end = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > end);
        assertNull(shadowOf(WeldemexApp.app).peekNextStartedActivity());
    }

    @Test
    public void unknownAccountAndWrongPasswordAreToasted() {
        InputAccountActivity account = Robolectric.setupActivity(InputAccountActivity.class);
        enter(account, account.etUsername, "13800009999");
        waitUntil(() -> "This account does not exist".equals(ShadowToast.getTextOfLatestToast()));
        enter(account, account.etUsername, "bob");
        waitUntil(() -> account.rlPassword.getVisibility() == View.VISIBLE);
        enter(account, account.etPassword, "wrong");
        waitUntil(() -> "Wrong username or password".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void scannedCompareUsesUpTheLoginTokenWhichThenShowsExpired() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // Both passes use the same token: the first compare succeeds and spends it, and the second
        // pass expects no detection screen at all.
        for (int scan = 1; scan <= 2; scan++) {
            InputAccountActivity.launch(login, school.url(), "qr-new");
            InputAccountActivity account = next(InputAccountActivity.class);
            enter(account, account.etUsername, "alice");
            if (scan == 1) {
                ESFaceDetectActivity detect = next(ESFaceDetectActivity.class);
                detect(detect, "alice face picture");
                assertEquals(FaceDetectError.COMPARE_SUCCESSED, next(DetectResultActivity.class).getActivityType());
                // The login is the scanning page's, not this device's.
                assertTrue(detect.isFinishing() && !account.isFinishing());
                // Only the scanning page is logged in, so this device's WeldemexApp.token stays
                // null.
                assertEquals(null, WeldemexApp.token);
            }
        }
        // After the second account entry the result screen comes straight up; next() would fail on
        // its class check if a detection screen had been started instead.
        DetectResultActivity result = next(DetectResultActivity.class);
        assertEquals("The QR code has expired: scan a new one", text(result.tvFaceDetectResult));
        waitUntil(result::isFinishing);
    }

    @Test
    public void timeoutOffersRetryAndWrongFacesFailUntilTheLastTry() {
        InputAccountActivity account = Robolectric.setupActivity(InputAccountActivity.class);
        enter(account, account.etUsername, "alice");
        ESFaceDetectActivity detect = next(ESFaceDetectActivity.class);
        // Calling the timeout callback directly stands in for a detection that found no face.
        detect.onFaceDetectTimeout();
        assertTrue(detect.isFinishing());
        DetectResultActivity result = next(DetectResultActivity.class);
        assertEquals(FaceDetectError.COMPARED_TIMEOUT, result.getActivityType());
        assertEquals("No face was detected in time", text(result.tvFaceDetectResult));
        // Each round taps Try again, which closes the result screen and starts a new detection
        // that fails with another face; rounds 1 and 2 end in COMPARE_FAILED, and round 3 breaks
        // before that check to find LAST_FAILED.
        for (int tries = 1; ; tries++) {
            assertEquals("Try again", text(result.btnDetectAgain));
            result.btnDetectAgain.performClick();
            assertTrue(result.isFinishing());
            detect = next(ESFaceDetectActivity.class);
            detect(detect, "someone else");
            result = next(DetectResultActivity.class);
            assertTrue(detect.isFinishing());
            assertEquals("Face not recognised", text(result.tvFaceDetectResult));
            if (tries == 3) {
                break;
            }
            assertEquals(FaceDetectError.COMPARE_FAILED, result.getActivityType());
        }
        assertEquals(FaceDetectError.LAST_FAILED, result.getActivityType());
        assertEquals("Too many failed tries: log in with your password", text(result.tvFaceDetectResultDetail));
        // After the last failure the account screen closes too, leaving the password login.
        assertTrue(account.isFinishing());
    }

    @Test
    public void resultScreenPicksItsOutcomeInOrderAndItsButtonsAct() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // Type 1 with a register session still processing reads as a registration timeout.
        DetectResultActivity result = result(login, "{type:'register',status:'processing'}", 1, null, null);
        assertEquals(FaceDetectError.REGISTER_TIMEOUT, result.getActivityType());
        assertEquals("Register again", text(result.btnDetectAgain));
        // A last failure wins over the session's type, and the later button is then missing.
        result = result(login, "{type:'register',status:'failed',lastFailed:'1'}", 0, null, null);
        assertEquals(FaceDetectError.LAST_FAILED, result.getActivityType());
        assertEquals(null, text(result.btnDetectLater));

        InputAccountActivity account = Robolectric.setupActivity(InputAccountActivity.class);
        result = result(account, "{type:'register',status:'failed',lastFailed:'0'}", 0, null, null);
        assertEquals("Your face could not be registered", text(result.tvFaceDetectResult));
        assertEquals("Register again", text(result.btnDetectAgain));
        result.btnDetectLater.performClick();
        // Later closes the result screen and the account screen behind it, but not the login
        // screen.
        assertTrue(result.isFinishing() && account.isFinishing() && !login.isFinishing());
        // In the scan flow a failure offers no buttons and the screen closes by itself.
        result = result(login, "{type:'compare',status:'failed',lastFailed:'0'}", 0, school.url(), "qr-new");
        assertEquals(FaceDetectError.COMPARE_FAILED, result.getActivityType());
        assertEquals(null, text(result.btnDetectAgain));
        waitUntil(result::isFinishing);
        // Without a session even a timeout shows the expired code.
        ActivityController<DetectResultActivity> expired = Robolectric.buildActivity(DetectResultActivity.class,
                new Intent().putExtra(DetectResultActivity.TYPE, 1)).setup();
        assertEquals(FaceDetectError.QRCODE_EXPIRED, expired.get().getActivityType());
        expired.destroy();
    }

    @Test
    public void anUploadThatIsNotConfirmedClosesTheDetection() throws Exception {
        HttpServer cloud = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        cloud.createContext("/", exchange -> {
            // Every request gets a 200 whose body reports success as the string "false", so the
            // upload is answered but not confirmed.
            byte[] answer = "{\"success\":\"false\"}".getBytes();
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        cloud.start();
        try {
            String host = "http://127.0.0.1:" + cloud.getAddress().getPort();
            // The session's upload form action points at the local server, so the detected picture
            // is posted there.
            Session session = new Gson().fromJson("{id:'s1',type:'compare',user:{username:'alice'},"
                    + "upload:{form:{action:'" + host + "/upload',params:{}}}}", Session.class);
            ESFaceDetectActivity.launch(Robolectric.setupActivity(LoginActivity.class), session, host, "qr-new");
            ESFaceDetectActivity detect = next(ESFaceDetectActivity.class);
            detect(detect, "alice face picture");
            waitUntil(detect::isFinishing);
            // The detection screen shows ErrorHelper's general message and closes, and its loading
            // dialog is not left open.
            assertEquals(ErrorHelper.getMessage(), ShadowToast.getTextOfLatestToast());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            cloud.stop(0);
        }
    }
}
