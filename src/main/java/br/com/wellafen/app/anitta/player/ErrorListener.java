/*
 * Forwards MediaPlayer errors to the PlayerService's PlaybackListener when one is set.
 */
package br.com.wellafen.app.anitta.player;

import android.media.MediaPlayer;

class ErrorListener implements MediaPlayer.OnErrorListener {

    final TrackPreparer preparer;

    ErrorListener(TrackPreparer preparer) {
        this.preparer = preparer;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (preparer.service.listener != null) {
            preparer.service.listener.onTrackError();
        }
        // Returning true marks the error as handled, so MediaPlayer does not also fire the
        // completion listener.
        return true;
    }
}
