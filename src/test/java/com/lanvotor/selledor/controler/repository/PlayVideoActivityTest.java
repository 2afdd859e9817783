/*
 * Exercises the video page of the help tab, reached by selecting tab index 1 in setUp. A touch on
 * a video entry checks the network first. On mobile data a confirmation dialog must be accepted
 * before PlayVideoActivity starts, on Wi-Fi it starts at once, and with no active network only a
 * toast appears. The player test also checks that the position reached is restored when the same
 * video is opened again.
 */
package com.lanvotor.selledor.controler.repository;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.widget.VideoView;

import com.lanvotor.selledor.R;
import com.lanvotor.selledor.controler.BaseApplication;
import com.lanvotor.selledor.controler.main.TestHomeActivity;
import com.lanvotor.selledor.db.entity.VideoInfo;
import com.lanvotor.selledor.host.AppStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** A guide video from the help tab's video page: network check, playing, the position kept. */
@RunWith(RobolectricTestRunner.class)
public class PlayVideoActivityTest {

    private TestHomeActivity home;

    @Before
    public void setUp() throws Exception {
        AppStart.backend();
        BaseApplication.setUser(null);
        // Every test starts from a fresh guest home screen already on the video page, kept in the
        // home field for the helpers below.
        home = Robolectric.buildActivity(TestHomeActivity.class).setup().get();
        home.findViewById(R.id.help).performClick();
        ((TabLayout) home.findViewById(R.id.help_tabLayout)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void onMobileDataTheVideoPlaysAfterConfirmingAndResumesWhereItWasLeft() {
        network(ConnectivityManager.TYPE_MOBILE);
        Intent play = touchFirstVideo();
        VideoInfo video = (VideoInfo) play.getSerializableExtra("videoInfo");
        assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("http://api.videohost.example:8888/video/recommend.mp4", video.getPath());

        ActivityController<PlayVideoActivity> player = Robolectric.buildActivity(PlayVideoActivity.class, play).setup();
        VideoView view = (VideoView) player.get().findViewById(R.id.play_video_view);
        assertEquals(video.getPath(), shadowOf(view).getVideoPath());
        assertEquals(0, view.getCurrentPosition());
        // The seek is followed by the player's full teardown through pause, stop and destroy,
        // which is the point where the position has to be kept for the next opening.
        view.seekTo(42000);
        player.pause().stop().destroy();

        // touched again, the video starts where it was left
        Intent again = touchFirstVideo();
        VideoView view2 = (VideoView) Robolectric.buildActivity(PlayVideoActivity.class, again).setup().get()
                .findViewById(R.id.play_video_view);
        // The second player starts at the 42000 set before the first was torn down, not at 0.
        assertEquals(42000, view2.getCurrentPosition());
    }

    @Test
    public void wifiPlaysAtOnceAndNoNetworkOnlyWarns() {
        network(ConnectivityManager.TYPE_WIFI);
        home.findViewById(R.id.video_start_two).dispatchTouchEvent(down());
        Intent play = shadowOf(home).getNextStartedActivity();
        assertEquals("http://api.videohost.example:8888/video/guides.mp4",
                ((VideoInfo) play.getSerializableExtra("videoInfo")).getPath());

        // A null active network is how ConnectivityManager reports that there is no connection.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        home.findViewById(R.id.video_start_two).dispatchTouchEvent(down());
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Touches the first entry while on mobile data, expects the data-usage dialog, accepts it and
     * returns the intent that was started. Idling the looper lets the click's posted work run
     * before the intent is read.
     */
    private Intent touchFirstVideo() {
        home.findViewById(R.id.video_start_one).dispatchTouchEvent(down());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("流量提醒", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(home).getNextStartedActivity();
    }

    /**
     * Sets a connected and available active network of the given ConnectivityManager type, with
     * subtype 0.
     */
    private void network(int type) {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
                        true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Builds a single ACTION_DOWN at (10, 10) with zero times and meta state. No up event follows,
     * so the video entries must act on the down event alone.
     */
    private static MotionEvent down() {
        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
    }
}
