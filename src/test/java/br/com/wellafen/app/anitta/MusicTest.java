/*
 * Robolectric tests of music browsing from MainActivity. The first test goes from the album list
 * to an album's tracks, starts a track, steps next and previous, watches the seek bar and play
 * toggle, then walks back through each screen and refreshes the albums. The second test checks
 * that cover art whose URL holds spaces finishes loading in the album row, the track header and
 * the playing screen. The same AbsListView serves albums and tracks, and its adapter type tells
 * which is shown.
 */
package br.com.wellafen.app.anitta;

import static br.com.wellafen.app.anitta.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import br.com.wellafen.app.anitta.adapter.TrackAdapter;
import br.com.wellafen.app.anitta.fragment.MainFragment;
import br.com.wellafen.app.anitta.fragment.MusicListFragment;
import br.com.wellafen.app.anitta.fragment.PlayingFragment;
import br.com.wellafen.app.lib.image.AsyncDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The music list, now playing and the player bar, from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class MusicTest {

    @Test
    public void albumsTracksNowPlayingAndThePlayerBar() throws Exception {
        MainActivity activity = AppHost.launch();
        TextView title = (TextView) activity.findViewById(R.id.tvMusicTitle);
        // The player bar title is filled in before any menu is used, so a track is already loaded
        // at launch.
        AppHost.waitFor(() -> title.getText().length() > 0);

        AppHost.menu(activity, R.id.menuMusicas);
        AbsListView list = AppHost.list(activity);
        AppHost.waitFor(() -> list.getCount() == 3);
        // Position 1 is the second album, whose row reports four tracks.
        View album = list.getAdapter().getView(1, null, list);
        assertEquals("Segundo Álbum", text(album, R.id.description));
        assertEquals("4 músicas", text(album, R.id.tvQtdMusicas));

        AppHost.tap(list, 0);
        // Tapping an album keeps the same list but swaps its adapter for a TrackAdapter over that
        // album's three tracks.
        AppHost.waitFor(() -> list.getAdapter() instanceof TrackAdapter && list.getCount() == 3);
        View first = list.getAdapter().getView(0, null, list);
        // Only the first track row shows the album header with its release date; the check on row
        // 1 confirms the others hide it.
        assertEquals(View.VISIBLE, first.findViewById(R.id.rlHeader).getVisibility());
        assertEquals("Lançado: 10/03/2022", text(first, R.id.tvLancadoEm));
        assertEquals("Canção da Estrada", text(first, R.id.description));
        assertEquals("03:34", text(first, R.id.tvDuration));
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.rlHeader).getVisibility());

        // The tapped track plays first, then the rest of its album.
        AppHost.tap(list, 1);
        // Both must hold: the content is the playing screen and the player bar shows the tapped
        // track, which is track 2 of the first album.
        AppHost.waitFor(() -> AppHost.content(activity) instanceof PlayingFragment
                && "Noite de Verão".equals(title.getText().toString()));
        View playing = AppHost.content(activity).getView();
        assertEquals("Primeiro Álbum", text(playing, R.id.tvTitle));
        assertEquals("Noite de Verão", text(playing, R.id.tvTrack));
        assertEquals("Lançado: 10/03/2022", text(playing, R.id.tvAlbumDate));
        // Next moves to the first track, and both the playing screen and the bar title must
        // follow; prev then returns to the tapped track.
        activity.findViewById(R.id.next).performClick();
        AppHost.waitFor(() -> "Canção da Estrada".equals(text(playing, R.id.tvTrack))
                && "Canção da Estrada".equals(title.getText().toString()));
        activity.findViewById(R.id.prev).performClick();
        AppHost.waitFor(() -> "Noite de Verão".equals(title.getText().toString()));

        // The seek bar and the elapsed time follow the position; play toggles pause.
        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seekBar);
        // Progress of at least 2000 is paired with an elapsed text of 00:02 to 00:09, so the bar
        // counts milliseconds. The upper bound of 00:09 assumes less than ten seconds have passed.
        AppHost.waitFor(() -> seekBar.getProgress() >= 2000);
        assertTrue(text(activity.getWindow().getDecorView(), R.id.duration).matches("00:0[2-9]"));
        ImageView play = (ImageView) activity.findViewById(R.id.play);
        // getCreatedFromResId identifies the drawable's resource: the pause icon while playing.
        // Each click swaps it, play then pause again.
        assertEquals(R.drawable.icon_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();
        assertEquals(R.drawable.icon_play, shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();
        assertEquals(R.drawable.icon_pause, shadowOf(play.getDrawable()).getCreatedFromResId());

        // Back: playing, then the tracks, then the albums, then home.
        activity.onBackPressed();
        AppHost.waitFor(() -> AppHost.content(activity) instanceof MusicListFragment
                && AppHost.list(activity).getAdapter() instanceof TrackAdapter);
        activity.onBackPressed();
        AppHost.waitFor(() -> !(AppHost.list(activity).getAdapter() instanceof TrackAdapter));
        assertEquals(3, AppHost.list(activity).getCount());
        // clickMenuItem returns true only if the refresh item was handled; the list must then hold
        // three albums again.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.update_list));
        AppHost.waitFor(() -> AppHost.list(activity).getCount() == 3);
        activity.onBackPressed();
        AppHost.waitFor(() -> AppHost.content(activity) instanceof MainFragment);
    }

    /**
     * Waits until the ImageView with the given id has a drawable that is no longer an
     * AsyncDrawable, i.e. loading finished.
     */
    private static void waitForArt(View view, int id) throws InterruptedException {
        ImageView art = (ImageView) view.findViewById(id);
        AppHost.waitFor(() -> art.getDrawable() != null && !(art.getDrawable() instanceof AsyncDrawable));
    }

    @Test
    public void coversWithSpacesInTheirNamesLoad() throws Exception {
        MainActivity activity = AppHost.launch();
        AppHost.menu(activity, R.id.menuMusicas);
        AbsListView list = AppHost.list(activity);
        AppHost.waitFor(() -> list.getCount() == 3);
        // "Ao Vivo" has the cover ".../images/capa ao vivo.png".
        waitForArt(list.getAdapter().getView(2, null, list), R.id.image);
        // Opening "Ao Vivo" checks the same cover in the track header and then in the playing
        // screen.
        AppHost.tap(list, 2);
        AppHost.waitFor(() -> list.getAdapter() instanceof TrackAdapter);
        waitForArt(list.getAdapter().getView(0, null, list), R.id.ivAlbumArt);
        AppHost.tap(list, 0);
        AppHost.waitFor(() -> AppHost.content(activity) instanceof PlayingFragment);
        waitForArt(AppHost.content(activity).getView(), R.id.ivAlbumArt);
    }
}
