/*
 * Forwards MediaPlayer end-of-track events to the PlaybackListener currently set on the preparer's
 * PlayerService; with no listener, the event is dropped.
 */
package br.com.wellafen.app.anitta.player;

import android.media.MediaPlayer;

class CompletionListener implements MediaPlayer.OnCompletionListener {
    final TrackPreparer preparer;

    CompletionListener(TrackPreparer preparer) {
        this.preparer = preparer;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if(preparer.service.listener != null) {
            preparer.service.listener.onTrackCompleted();
        }
    }
}
