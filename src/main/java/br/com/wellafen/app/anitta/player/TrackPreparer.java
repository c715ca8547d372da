/*
 * Prepares a song for PlayerService on a background thread. If the service has no MediaPlayer, it
 * creates one with completion, error and prepared listeners. It then sets the song's URL and
 * starts asynchronous preparation. Playback begins later in PreparedListener.onPrepared;
 * onPostExecute only clears busy, so skips are accepted again once preparation has started,
 * possibly before the song is audible.
 */
package br.com.wellafen.app.anitta.player;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.util.Log;

import br.com.wellafen.app.anitta.model.Song;

class TrackPreparer extends AsyncTask {

    final PlayerService service;

    TrackPreparer(PlayerService service) {
        this.service = service;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return prepareTrack((Song[]) params);
    }

    @Override
    protected void onPostExecute(Object track) {
        onPrepareFinished((Song) track);
    }

    /**
     * Called in the background.
     */
    protected Song prepareTrack(Song... params) {
        // Callers pass a one-element array.
        Song track = params[0];
        try {
            // playNext and playPrevious release the old player first, so each song they start gets
            // a new player whose prepared listener is bound to that song.
            if (service.mediaPlayer == null) {
                service.mediaPlayer = new MediaPlayer();

                // Manage general playback events
                service.mediaPlayer.setOnCompletionListener(new CompletionListener(this));
                service.mediaPlayer.setOnErrorListener(new ErrorListener(this));

                // Manage playback when buffering has finalized for a specific Track
                service.mediaPlayer.setOnPreparedListener(new PreparedListener(this, track));

                service.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            } else if(service.mediaPlayer.isPlaying()) {
                service.mediaPlayer.stop();
            }

            service.mediaPlayer.setDataSource(track.url);
            // Returns at once; onPrepared fires when the player is ready.
            service.mediaPlayer.prepareAsync();

        } catch(Exception e) {
            // Even after a failure, the song is returned and busy is cleared, so later skips are
            // not blocked.
            Log.w("PlayerService", e);
        }
        return track;
    }

    /**
     * Called on the UI Thread
     */
    protected void onPrepareFinished(Song track) {
        service.busy = false;
    }
}
