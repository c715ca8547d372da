/*
 * Runs PlayerService under Robolectric against the local server and CacheStore, checking how its
 * queue moves and where its music list comes from. startService records each track the service
 * reports as started; play calls next or previous and waits until a track has started and the busy
 * flag is down before checking the first title. The second test seeds the cache with CACHED and
 * then ages it, to tell a fresh cached list from a stale one.
 */
package br.com.wellafen.app.anitta.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import br.com.wellafen.app.anitta.AppHost;
import br.com.wellafen.app.anitta.database.CacheStore;
import br.com.wellafen.app.anitta.model.Album;
import br.com.wellafen.app.anitta.model.Song;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the player rests on: the rotating queue, the cached list's freshness, songs. */
@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest {

    /**
     * One album of three songs: the second has no name, and the first and third share the title Um
     * with different files.
     */
    private static final String CACHED = "{\"message\":[{\"nome\":\"Em cache\",\"musicas\":["
            + "{\"nome\":\"Um\",\"url\":\"http://h/1.mp3\"},{\"url\":\"http://h/dir/sem-nome.mp3\"},"
            + "{\"nome\":\"Um\",\"url\":\"http://h/1b.mp3\"}]}]}";

    /**
     * Titles of started tracks in order, filled by the listener set in startService.
     */
    private final List<String> started = new ArrayList<String>();

    private PlayerService startService() throws Exception {
        AppHost.startServer();
        AppHost.setUpDevice();
        // Only create is run; the cache test shows a fresh cached list is already loaded when this
        // method returns.
        PlayerService service = Robolectric.buildService(PlayerService.class).create().get();
        service.setListener(new PlaybackListener() {
            public void onTrackStarted(Song track, int duration) {
                started.add(track.getTitle());
            }
            public void onTrackCompleted() {
            }
            public void onTrackError() {
            }
            public void onTracksUpdated() {
            }
        });
        return service;
    }

    private void play(boolean next, PlayerService service, String expected) throws Exception {
        started.clear();
        // The call must report that it started playback before the wait begins.
        assertTrue(next ? service.playNext(true) : service.playPrevious());
        // Waits for the busy flag as well, so the next call does not overlap one still starting.
        AppHost.waitFor(() -> !started.isEmpty() && !service.busy);
        // Only the first track started after the call is checked.
        assertEquals(expected, started.get(0));
    }

    @Test
    public void nextAndPreviousRotateThroughTheQueue() throws Exception {
        PlayerService service = startService();
        AppHost.waitFor(service::isLoaded);
        // The server's list has ten songs, one of them in two albums: it is queued once.
        assertEquals(9, service.getPlaylist().size());
        // Replaces the server's queue with three songs so the order can be traced.
        service.getPlaylist().clear();
        for (String title : new String[] { "A", "B", "C" }) {
            service.getPlaylist().add(new Song(new JSONObject().put("nome", title).put("url", "http://h/" + title),
                    "", "", ""));
        }
        // From a queue not yet played, next starts at A. Previous from A wraps to C and next from
        // C wraps to A, so the queue is a ring: A, B, A, C, A, B, C, A.
        play(true, service, "A");
        play(true, service, "B");
        play(false, service, "A");
        play(false, service, "C");
        play(true, service, "A");
        play(true, service, "B");
        play(true, service, "C");
        play(true, service, "A");
    }

    @Test
    public void aFreshCachedListIsUsedAsItIsAndAStaleOneUntilTheServerAnswers() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CacheStore cache = new CacheStore(context);
        cache.store("MUSICAS", "getMusicList", CACHED);
        // The third argument is a cutoff: an entry is found only if stored after it. Just stored,
        // this one is newer than timestampAgo(0, 1, 0) but older than a second from now.
        assertNotNull(cache.find("MUSICAS", "getMusicList", CacheStore.timestampAgo(0, 1, 0)));
        assertNull(cache.find("MUSICAS", "getMusicList", System.currentTimeMillis() + 1000));

        PlayerService fresh = startService();
        // Loaded at once from the fresh cache, before any server answer.
        assertTrue(fresh.isLoaded());
        Album album = (Album) fresh.getTracks().get(0);
        assertEquals("Em cache", album.name);
        // A song without a name is titled by its file; songs of the same title are one.
        assertEquals("sem-nome", ((Song) album.songs.get(1)).getTitle());
        assertEquals(album.songs.get(0), album.songs.get(2));
        // Three songs queue as two, since the two titled Um count as one.
        assertEquals(2, fresh.getPlaylist().size());
        Thread.sleep(300);
        AppHost.waitFor(() -> true);
        // After a pause the list still holds the single cached album: a fresh cache is not
        // replaced by the server's list.
        assertEquals(1, fresh.getTracks().size());

        // Moves every cache entry back to timestampAgo(0, 2, 0), before the cutoff, so the list is
        // now stale.
        cache.getWritableDatabase().execSQL("UPDATE cache SET timestamp = ?",
                new Object[] { CacheStore.timestampAgo(0, 2, 0) });
        assertNull(cache.find("MUSICAS", "getMusicList", CacheStore.timestampAgo(0, 1, 0)));
        PlayerService stale = startService();
        // The stale list still shows first, before the server answers.
        assertEquals("Em cache", ((Album) stale.getTracks().get(0)).name);
        // Then the server's list of three albums replaces it.
        AppHost.waitFor(() -> stale.getTracks().size() == 3);
        assertEquals("Primeiro Álbum", ((Album) stale.getTracks().get(0)).name);
        // The server's list is cached again with a new timestamp, so it counts as fresh once more.
        assertNotNull(cache.find("MUSICAS", "getMusicList", CacheStore.timestampAgo(0, 1, 0)));
    }
}
