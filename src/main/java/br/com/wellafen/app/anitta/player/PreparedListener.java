/*
 * Starts a song as soon as MediaPlayer finishes asynchronous preparation and reports it, with its
 * duration in ms, to the service's PlaybackListener. TrackPreparer fixes the song when it creates
 * a new MediaPlayer.
 */
package br.com.wellafen.app.anitta.player;

import android.media.MediaPlayer;

import br.com.wellafen.app.anitta.model.Song;

class PreparedListener implements MediaPlayer.OnPreparedListener {

    final TrackPreparer preparer;

    private final Song track;

    PreparedListener(TrackPreparer preparer, Song track) {
        this.preparer = preparer;
        this.track = track;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Immediately start playing the song
        mp.start();
        if (preparer.service.listener != null) {
            preparer.service.listener.onTrackStarted(track, mp.getDuration());
        }
    }
}
