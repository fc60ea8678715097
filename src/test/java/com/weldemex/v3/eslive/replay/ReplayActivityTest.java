/*
 * Plays live lesson replays in ReplayActivity from a ticket passed as the "live_ticket" extra, a
 * map holding a token, the replay API url and an optional room type. The activity loads the replay
 * from the school fixture, then plays camera and share videos in an ExoPlayer, placing the video
 * and wall views in different containers depending on which is playing. Tests move time forward
 * with the main looper's clock and jump through the replay by dragging the seek bar, then check
 * the shown time, the current video and its position through assertVideo, and which view holds the
 * main frame. Private fields are read with ReflectionHelpers.
 */
package com.weldemex.v3.eslive.replay;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.weldemex.eslive.R;
import com.weldemex.kuozhi.AppTest;
import com.weldemex.v3.eslive.entity.ReplayVideo;
import com.weldemex.v3.eslive.replay.widget.ReplayMediaController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReplayActivityTest extends AppTest {

    @Test
    public void ticketLoadsTheReplayAndPlaysTheCameraVideoOverTime() {
        Intent intent = ticket("rt-lesson-3", null);
        // The action resolves to ReplayActivity through the package manager, so another app can
        // open a replay with just this intent.
        assertEquals(ReplayActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        ReplayActivity activity = start(intent);
        assertEquals("Welding basics, lesson 3", text(activity, R.id.replay_title_tv));
        // The whole replay is two minutes, 120 seconds, the base of the seek percentages used
        // below.
        assertEquals("00:00/02:00", text(activity, R.id.replay_controller_play_time_tv));
        assertEquals(View.GONE, activity.findViewById(R.id.replay_loading_pb).getVisibility());

        // Five seconds on the looper clock move both the shown time and the camera video 5000 ms
        // ahead.
        idle(5);
        assertEquals("00:05/02:00", text(activity, R.id.replay_controller_play_time_tv));
        assertVideo(activity, "camera-1", 5000);
        assertTrue(player(activity).getPlayWhenReady());
        // While a camera video plays in the default room, the video view sits in the root layout
        // and not in the main frame.
        assertEquals(R.id.replay_root_rl, parentId(activity, R.id.replay_video_lc));
        assertEquals(school.url() + "/files/replay/page-1.png", activity.getPresenter().getCourseWareUrl());
        waitUntil(() -> ((ImageView) activity.findViewById(R.id.replay_course_ware_iv)).getDrawable() != null);
    }

    @Test
    public void noTicketClosesTheScreenAndAWrongTokenIsRefused() {
        // Only create is run: with no ticket the screen finishes at once and shows the empty-token
        // toast, and it is destroyed before the next case.
        ActivityController<ReplayActivity> controller = Robolectric.buildActivity(ReplayActivity.class, new Intent()).create();
        assertTrue(controller.get().isFinishing());
        assertEquals("回放Token为空", ShadowToast.getTextOfLatestToast());
        controller.destroy();

        Robolectric.buildActivity(ReplayActivity.class, ticket("rt-unknown", null)).setup();
        // An unknown token reaches the server, and the refusal comes back as a toast.
        waitUntil(() -> "The replay ticket is not valid".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void qingRoomStartsInVideoModeWithTheWallHidden() {
        ReplayActivity activity = start(ticket("rt-qing-1", "Qing"));
        idle(2);
        assertVideo(activity, "camera-q", 2000);
        assertEquals(R.id.replay_main_fl, parentId(activity, R.id.replay_video_lc));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.replay_video_lc).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.replay_wall_lc).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.replay_controller_video_curtain_cb).getVisibility());
        // The share video keeps the main view when it ends.
        seek(activity, 75);
        shadowOf(Looper.getMainLooper()).idle();
        assertVideo(activity, "share-q", 15000);
        // The player's end-of-stream callback is called directly to simulate the share video
        // ending.
        activity.onPlayerStateChanged(true, Player.STATE_ENDED);
        assertEquals(R.id.replay_main_fl, parentId(activity, R.id.replay_video_lc));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.replay_wall_lc).getVisibility());
    }

    @Test
    public void theControllerMovesToANewAnchor() {
        ReplayActivity activity = start(ticket("rt-qing-1", "Qing"));
        ReplayMediaController controller = ReflectionHelpers.getField(activity, "mediaController");
        FrameLayout anchor = new FrameLayout(activity);
        // Setting a new anchor moves the controller under it and leaves its old container empty.
        controller.setAnchorView(anchor);
        assertEquals(anchor, controller.getParent());
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.replay_media_controller_container_fl)).getChildCount());
    }

    @Test
    public void seekLandsInTheVideoAtItsOffsetAndShareVideosTakeTheMainView() {
        ReplayActivity activity = start(ticket("rt-lesson-3", null));
        View shareLoading = activity.findViewById(R.id.replay_share_loading_rl);
        View wall = activity.findViewById(R.id.replay_wall_lc);

        // 46% of 120 s is 55.2 s, still in camera-1, which starts at 0, so it plays at 55200 ms.
        seek(activity, 46);
        assertVideo(activity, "camera-1", 55200);
        assertEquals(View.VISIBLE, shareLoading.getVisibility());

        // 60% is 72 s, shown as 01:12, and 12000 ms into share-1, so share-1 begins at 60 s and
        // takes the main frame while the wall is hidden.
        seek(activity, 60);
        assertEquals("01:12/02:00", text(activity, R.id.replay_controller_play_time_tv));
        assertVideo(activity, "share-1", 12000);
        assertEquals(R.id.replay_main_fl, parentId(activity, R.id.replay_video_lc));
        assertEquals(View.INVISIBLE, wall.getVisibility());

        // 85% is 102 s, 12000 ms into camera-2, so camera-2 begins at 90 s; the screen type
        // returns to camera and the wall shows again.
        seek(activity, 85);
        assertVideo(activity, "camera-2", 12000);
        assertEquals("camera", activity.getPresenter().getScreenType());
        assertEquals(R.id.replay_main_fl, parentId(activity, R.id.replay_video_lc));
        assertEquals(View.VISIBLE, wall.getVisibility());
        assertEquals(View.GONE, shareLoading.getVisibility());

        // 25% is 30 s, back in camera-1, and the video returns to the root layout while the wall
        // takes the main frame with course page 2 and board 1.
        seek(activity, 25);
        assertVideo(activity, "camera-1", 30000);
        assertEquals(R.id.replay_root_rl, parentId(activity, R.id.replay_video_lc));
        assertEquals(R.id.replay_main_fl, parentId(activity, R.id.replay_wall_lc));
        assertEquals(school.url() + "/files/replay/page-2.png", activity.getPresenter().getCourseWareUrl());
        assertEquals(school.url() + "/files/replay/board-1.png", activity.getPresenter().getBlackboardUrl());
    }

    @Test
    public void pauseAndPlayButtonsAndTheEndResetsToTheStart() {
        ReplayActivity activity = start(ticket("rt-lesson-3", null));
        idle(2);
        // While paused, three seconds of looper time leave both the clock and the player at 2 s.
        activity.findViewById(R.id.replay_controller_pause_ib).performClick();
        idle(3);
        assertEquals("00:02/02:00", text(activity, R.id.replay_controller_play_time_tv));
        assertVideo(activity, "camera-1", 2000);
        assertFalse(player(activity).getPlayWhenReady());
        View play = activity.findViewById(R.id.replay_controller_play_ib);
        assertEquals(View.VISIBLE, play.getVisibility());

        play.performClick();
        idle(2);
        assertEquals("00:04/02:00", text(activity, R.id.replay_controller_play_time_tv));
        assertVideo(activity, "camera-1", 4000);

        // 99% is 118.8 s; three more seconds run past the 120 s end, which resets the time, seek
        // bar and camera-1 to zero and leaves playback stopped with the play button shown.
        seek(activity, 99);
        idle(3);
        assertEquals("00:00/02:00", text(activity, R.id.replay_controller_play_time_tv));
        assertEquals(0, ((SeekBar) activity.findViewById(R.id.replay_controller_seek_bar)).getProgress());
        assertEquals(View.VISIBLE, play.getVisibility());
        assertVideo(activity, "camera-1", 0);
        assertFalse(player(activity).getPlayWhenReady());
        idle(2);
        assertEquals("00:00/02:00", text(activity, R.id.replay_controller_play_time_tv));
    }

    /**
     * The map goes in as the "live_ticket" extra; "type" is put only when given, so rooms without
     * a type use the default layout.
     */
    private Intent ticket(String token, String type) {
        HashMap<String, String> ticket = new HashMap<>();
        ticket.put("token", token);
        ticket.put("httpUrl", school.url() + "/api/live/replay");
        if (type != null) {
            ticket.put("type", type);
        }
        return new Intent(ReplayActivity.ACTION).putExtra("live_ticket", ticket);
    }

    private static ReplayActivity start(Intent intent) {
        ReplayActivity activity = Robolectric.buildActivity(ReplayActivity.class, intent).setup().get();
        // The title is filled only once the replay has loaded, so tests start from loaded data.
        waitUntil(() -> !text(activity, R.id.replay_title_tv).isEmpty());
        return activity;
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Drags the controller's seek bar to a percentage of the replay, once what came before has run. */
    private static void seek(ReplayActivity activity, int percent) {
        shadowOf(Looper.getMainLooper()).idle();
        SeekBar bar = activity.findViewById(R.id.replay_controller_seek_bar);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(percent);
        listener.onStopTrackingTouch(bar);
    }

    /** The video plays at the position, or less than a second on (the frames of the screen take time). */
    private void assertVideo(ReplayActivity activity, String name, long position) {
        ReplayVideo video = ReflectionHelpers.getField(activity, "curReplayVideo");
        // The expected url is built from the school fixture's replay files, so only the video name
        // changes between checks.
        assertEquals(school.url() + "/files/replay/" + name + ".m3u8", video.getUrl());
        long ahead = player(activity).getCurrentPosition() - position;
        assertTrue("ahead " + ahead, ahead >= 0 && ahead < 1000);
    }

    /**
     * The PlayerView's player is cast to SimpleExoPlayer to read its position and whether it plays
     * when ready.
     */
    private static SimpleExoPlayer player(ReplayActivity activity) {
        return (SimpleExoPlayer) ((PlayerView) activity.findViewById(R.id.video_view)).getPlayer();
    }

    /**
     * Returns the id of the view's direct parent, showing which container holds it at that moment.
     */
    private static int parentId(ReplayActivity activity, int id) {
        return ((View) activity.findViewById(id).getParent()).getId();
    }

    private static String text(ReplayActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
