package com.weldemex.kuozhi;

import android.os.Looper;

import com.weldemex.kuozhi.v3.WeldemexApp;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import stubserver.SchoolServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in Robolectric against a stand-in school server of its own, on a free port of this
 * machine, which the school host setting points at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected SchoolServer school;

    @Before
    public void startSchool() throws Exception {
        school = SchoolServer.start(0);
        WeldemexApp.app.setSchoolHost(school.url());
        WeldemexApp.token = null;
    }

    @After
    public void stopSchool() {
        school.stop();
    }

    /** Runs the main looper until the condition holds: the answers of the server come in on it. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in 10 s");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
