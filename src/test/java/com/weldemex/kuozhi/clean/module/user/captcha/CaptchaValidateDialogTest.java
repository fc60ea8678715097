/*
 * Checks CaptchaValidateDialog, a slide-the-piece captcha, against the captcha data of the test
 * school server. show() opens the dialog for type login over a LoginActivity and waits until the
 * slider is enabled. Each key the dismiss listener hands over is recorded in mKeys. slide() turns
 * an x position on the picture into a touch on the SeekBar, and issued() reads the one captcha the
 * server holds. The tests cover a right slide, a wrong slide and closing the dialog while its
 * check is under way.
 */
package com.weldemex.kuozhi.clean.module.user.captcha;

import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.weldemex.kuozhi.AppTest;
import com.weldemex.kuozhi.R;
import com.weldemex.kuozhi.clean.widget.ValidateImageView;
import com.weldemex.kuozhi.v3.ui.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CaptchaValidateDialogTest extends AppTest {

    /**
     * Keys passed to the dismiss listener, in order; empty means no key was handed on.
     */
    private final List<String> mKeys = new ArrayList<>();

    private CaptchaValidateDialog show() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        CaptchaValidateDialog dialog = CaptchaValidateDialog.newInstance("login");
        dialog.setDismissListener(mKeys::add);
        dialog.show(activity.getSupportFragmentManager(), "captcha");
        // Waits for the view and for the slider to become enabled, which the tests take as the
        // captcha being ready to slide.
        waitUntil(() -> dialog.getView() != null && seekBar(dialog).isEnabled());
        return dialog;
    }

    private static SeekBar seekBar(CaptchaValidateDialog dialog) {
        // The SeekBar is the first child of the sv_validate view.
        return (SeekBar) ((ViewGroup) dialog.getView().findViewById(R.id.sv_validate)).getChildAt(0);
    }

    /** The server's captcha settings and the captchas it has issued, by token. */
    private JsonObject captchas() {
        return school.data.getAsJsonObject("captcha");
    }

    /** The one captcha the server has issued, with its token. */
    private JsonObject issued() {
        // Takes the first token; the tests expect exactly one issued captcha at a time.
        String token = captchas().getAsJsonObject("issued").keySet().iterator().next();
        // deepCopy so that adding the token leaves the server's stored captcha unchanged.
        JsonObject captcha = captchas().getAsJsonObject("issued").getAsJsonObject(token).deepCopy();
        captcha.addProperty("token", token);
        return captcha;
    }

    /** Slides the piece to x pixels of the picture with a finger: down and up at that place of the slider. */
    private void slide(CaptchaValidateDialog dialog, int x) {
        SeekBar bar = seekBar(dialog);
        float track = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        // The track spans the picture width minus the piece. With width 300, piece 50 and a 500 px
        // track, x 100 lands at paddingLeft + 500 × 100 / 250, that is paddingLeft + 200.
        float at = bar.getPaddingLeft() + track * x
                / (captchas().get("width").getAsInt() - captchas().get("piece").getAsInt());
        // A down then an up at the same point moves the thumb there without a drag in between.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            long now = SystemClock.uptimeMillis();
            // Touches the vertical middle of the bar, with no meta keys.
            bar.dispatchTouchEvent(MotionEvent.obtain(now, now, action, at, bar.getHeight() / 2f, 0));
        }
    }

    @Test
    public void slidingThePieceIntoPlaceHandsTheKeyOnAndCloses() {
        CaptchaValidateDialog dialog = show();
        JsonObject captcha = issued();
        assertEquals("login", captcha.get("type").getAsString());
        assertFalse(dialog.getView().findViewById(R.id.es_loading).isShown());

        // One pixel off the target; the check on the sent value below allows a delta of 1.
        slide(dialog, captcha.get("x").getAsInt() + 1);
        waitUntil(() -> !mKeys.isEmpty());
        assertTrue(dialog.getDialog() == null || !dialog.getDialog().isShowing());
        // The key is reversed Base64 of a JSON object; undoing both gives the token and the slid
        // x.
        String key = new String(Base64.decode(new StringBuilder(mKeys.get(0)).reverse().toString(), Base64.DEFAULT));
        JsonObject sent = new Gson().fromJson(key, JsonObject.class);
        assertEquals(captcha.get("token"), sent.get("token"));
        assertEquals(captcha.get("x").getAsInt() + 1, sent.get("captcha").getAsInt(), 1);
        // A captcha that passed is removed from the server's issued set.
        assertEquals(0, captchas().getAsJsonObject("issued").size());
    }

    @Test
    public void aWrongSlideToastsAndLoadsANewCaptchaAtTheStart() {
        CaptchaValidateDialog dialog = show();
        JsonObject captcha = issued();
        int x = captcha.get("x").getAsInt();
        // Lands 30 px off the target, left of it when x is over 150 and right of it otherwise.
        slide(dialog, x > 150 ? x - 30 : x + 30);
        // Waits until the old token is gone, exactly one new captcha is issued and the slider is
        // enabled again.
        waitUntil(() -> captchas().getAsJsonObject("issued").size() == 1 && !captchas().getAsJsonObject("issued").has(captcha.get("token").getAsString())
                && seekBar(dialog).isEnabled());

        assertEquals("The piece is not in its place, please try again", ShadowToast.getTextOfLatestToast());
        // The slider and the piece are both back at 0 for the new captcha.
        assertEquals(0, seekBar(dialog).getProgress());
        assertEquals(0, ((ValidateImageView) dialog.getView().findViewById(R.id.viv_captcha)).getBitmapDeltaX(), 0);
        assertTrue(dialog.getDialog().isShowing());
        assertTrue(mKeys.isEmpty());
    }

    @Test
    public void closingTheDialogCancelsItsValidation() {
        CaptchaValidateDialog dialog = show();
        slide(dialog, issued().get("x").getAsInt());
        // closed before the main thread takes the answer
        FragmentManager fragments = dialog.getFragmentManager();
        dialog.dismiss();
        fragments.executePendingTransactions();
        // Runs the main looper for a full second, so an answer arriving late would have reached
        // the listener by now.
        long end = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > end);
        // A dialog already closed hands on no key.
        assertTrue(mKeys.isEmpty());
    }
}
