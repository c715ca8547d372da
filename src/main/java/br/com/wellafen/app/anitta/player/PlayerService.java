/*
 * A background service that owns the MediaPlayer, the album list and a circular play queue.
 * onCreate loads the music list from the cache; without a hit under the cutoff, it uses any older
 * copy and refreshes through MusicListFetcher. updateTracks rebuilds both lists and notifies the
 * listener. playNext and playPrevious rotate the queue, release the old player and hand the chosen
 * song to TrackPreparer. The busy flag, set here and cleared by TrackPreparer, makes skip requests
 * during preparation return false.
 */
package br.com.wellafen.app.anitta.player;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

import br.com.wellafen.app.anitta.database.CacheStore;
import br.com.wellafen.app.anitta.model.Album;
import br.com.wellafen.app.anitta.model.Song;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayerService extends Service {

    /**
     * Opened in onCreate and closed in onDestroy; MusicListFetcher also writes to it.
     */
    CacheStore cache;

    /** Current MediaPlayer instance */
    MediaPlayer mediaPlayer;

    /** Current track */
    private Song currentTrack;

    /**
     * A queue of Song objects: the head is played next, and after playNext the tail is the current
     * song.
     */
    private LinkedList playlist;

    /**
     * Holds Album objects, not songs.
     */
    private List tracks;

    public final IBinder binder = new PlayerBinder(this);

    /**
     * Package-visible so that TrackPreparer can clear it.
     */
    boolean busy = false;

    /**
     * Set by the first successful updateTracks; PlayerConnection checks it before starting
     * playback.
     */
    private boolean loaded;

    PlaybackListener listener;

    @Override
    public void onCreate() {
        super.onCreate();
        cache = new CacheStore(this);
        playlist = new LinkedList();
        tracks = new ArrayList();

        loaded = false;

        loadMusicList();
    }

    private void loadMusicList() {
        // There are two lookups, one limited by the cutoff from timestampAgo and one without. A
        // hit on the first is used alone. Otherwise any older copy is shown immediately and a
        // network fetch is started to replace it.
        long expiryDate = CacheStore.timestampAgo(0, 1, 0);

        String fresh = cache.find("MUSICAS", "getMusicList", expiryDate);
        String cached = cache.find("MUSICAS", "getMusicList");

        if(fresh != null) {
            parseMusicList(fresh);
        } else {
            if(cached != null) {
                parseMusicList(cached);
            }
            fetchMusicList();
        }
    }

    private void parseMusicList(String response) {
        try {
            JSONObject result = new JSONObject(response);
            updateTracks(result);
        } catch (JSONException e) {
            Log.w("PlayerService", "Falha ao atualizar lista de músicas.", e);
        }
    }

    void updateTracks(JSONObject response) {
        try {
            JSONArray albuns = response.getJSONArray("message");
            // All albums are parsed before tracks is cleared, so a bad album entry leaves tracks
            // and the playlist unchanged.
            List parsed = new ArrayList();
            for(int i = 0; i < albuns.length(); i++) {
                Album album = new Album(albuns.getJSONObject(i));
                parsed.add(album);
            }
            tracks.clear();
            tracks.addAll(parsed);
            playlist.clear();
            // Albums are flattened in order, skipping songs equal to one already queued. Example:
            // A[s1,s2] and B[s2,s3] give the queue s1,s2,s3.
            for(Album album : (List<Album>) tracks) {
                for(Song song : (List<Song>) album.songs) {
                    if(!playlist.contains(song)) {
                        playlist.add(song);
                    }
                }
            }

            loaded = true;

            // The listener hears only about successful parses; PlayerController reacts by playing
            // the queue head.
            if(listener != null) {
                listener.onTracksUpdated();
            }
        } catch (Exception e) {
            Log.w("PlayerService", "Falha ao consultar lista de músicas", e);
        }
    }

    private void fetchMusicList() {
        // Asynchronous; the result returns to updateTracks on the main thread.
        new MusicListFetcher(this).execute();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * @return whether operation succeeded.
     */
    public synchronized boolean playNext(boolean done) {
        // Example: the queue [a,b,c] becomes [b,c,a], and a is played. Being synchronized and
        // checking busy stops two skips from preparing two players.
        boolean result = false;
        if(!busy) {
            busy = true;
            // Stop playback so that we can play the next one
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }

            // Retrieve Track object by removing it from the playing queue and adding it at the end
            // Then retrieve the track
            currentTrack = (Song) playlist.poll();
            playlist.add(currentTrack);
            // An empty queue yields null, so busy is reset and false is returned.
            if (currentTrack == null) {
                Log.e("PlayerService", "Track is null!  Size of queue: " + playlist.size());
                busy = false;
            } else {
                startTrack(done, currentTrack);
                result = true;
            }
        }
        return result;
    }

    /**
     * @return whether operation succeeded.
     */
    public synchronized boolean playPrevious() {
        boolean result = false;
        if(!busy) {
            busy = true;
            // Stop playback so that we can play the next one
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            // Example: after a is played, the queue [b,c,a] becomes [a,b,c] and c, the song before
            // a, is played. The next playNext takes a again.
            currentTrack = (Song) playlist.pollLast();
            playlist.add(0, currentTrack);
            currentTrack = (Song) playlist.peekLast();
            if (currentTrack == null) {
                Log.e("PlayerService", "Track is null!  Size of queue: " + playlist.size());
                busy = false;
            } else {
                startTrack(true, currentTrack);
                result = true;
            }
        }
        return result;
    }

    private void startTrack(boolean done, Song track) {
        // Preparation runs on an AsyncTask; busy stays set until it finishes.
        new TrackPreparer(this).execute(new Song[]{track});
    }

    public void stopPlayback() {
        if(mediaPlayer != null) {
            // Released like playNext does, so play afterwards starts a track on a new player.
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * With no player, this starts the next track. It always returns true.
     */
    public boolean togglePlayPause() {
        if(mediaPlayer != null) {
            if(mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            } else {
                mediaPlayer.start();
                // The resume is reported as a start, which restarts the controller's progress
                // loop.
                listener.onTrackStarted(currentTrack, mediaPlayer.getDuration());
            }
        } else {
            playNext(true);
        }
        return true;
    }

    public boolean isPlaying() {
        // False while a track is still being prepared.
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public int getPosition() {
        int position = 0;
        if(mediaPlayer != null) {
            position = mediaPlayer.getCurrentPosition();
        }
        return position;
    }

    /**
     * The live queue, so changes made by the controller alter the rotation directly.
     */
    public LinkedList getPlaylist() {
        return playlist;
    }

    public List getTracks() {
        return tracks;
    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // The cache is closed only after the player is released.
        cache.close();
        super.onDestroy();
    }
}
