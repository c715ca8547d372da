/*
 * Opens the video list from MainActivity, checks one row's text, then taps it and runs the started
 * VideoYoutubeActivity itself with the same intent. Its player view is YouTubePlayerView, whose
 * initialize answers in a posted runnable and whose player writes the loaded id as text, so the
 * test waits for that text and then sees it cleared when release runs on destroy.
 */
package br.com.wellafen.app.anitta;

import static br.com.wellafen.app.anitta.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import br.com.wellafen.app.anitta.activities.VideoYoutubeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The video list and the YouTube player. */
@RunWith(RobolectricTestRunner.class)
public class VideosTest {

    @Test
    public void theFeedsVideosAndATapPlaysTheChosenOne() throws Exception {
        MainActivity activity = AppHost.launch();
        AppHost.menu(activity, R.id.menuVideos);
        AbsListView list = AppHost.list(activity);
        AppHost.waitFor(() -> list.getCount() == 3);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Noite de Verão (ao vivo)", text(row, R.id.tvTitle));
        // View counts are shown grouped by thousands with a comma.
        assertEquals("8,760", text(row, R.id.tvViewsCount));
        // The date is relative to now, so only its " atrás" ending is fixed.
        assertTrue(text(row, R.id.tvDate).endsWith(" atrás"));

        AppHost.tap(list, 1);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoYoutubeActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("vid0000002", play.getStringExtra("youtubeID"));
        // The recorded intent is not run by Robolectric, so the player activity is built from it
        // here and taken through setup.
        ActivityController<VideoYoutubeActivity> player = Robolectric.buildActivity(VideoYoutubeActivity.class, play).setup();
        TextView playerView = (TextView) player.get().findViewById(R.id.youtubeplayer);
        // Reaching this text means initialize got a non-empty developer key; with a null or empty
        // one YouTubePlayerView reports a failure and loads nothing.
        AppHost.waitFor(() -> playerView.getText().toString().endsWith("vid0000002"));
        assertEquals("Carregando vídeo", ShadowToast.getTextOfLatestToast());
        player.pause().stop().destroy();
        // Destroying the activity released the player, which clears the view's text.
        assertEquals("", playerView.getText().toString());
    }
}
