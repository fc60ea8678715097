/*
 * Opens LoginActivity under Robolectric and checks that WeldemexApp's static application and
 * domain are set up, that the screen is tracked among the app's activities and titled "Log in",
 * and that its back icon finishes it.
 */
package com.weldemex.kuozhi.v3.ui;

import android.widget.TextView;

import com.weldemex.kuozhi.AppTest;
import com.weldemex.kuozhi.R;
import com.weldemex.kuozhi.v3.WeldemexApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class LoginActivityTest extends AppTest {

    @Test
    public void launcherStartsInTheAppWithItsTitleAndBackCloses() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        assertSame(RuntimeEnvironment.getApplication(), WeldemexApp.app);
        assertEquals(school.url(), WeldemexApp.domain);
        assertTrue(WeldemexApp.app.getActivities().contains(activity));
        assertEquals("Log in", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
