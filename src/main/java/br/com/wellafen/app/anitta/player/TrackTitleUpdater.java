/*
 * A Runnable posted by PlayerController.onTrackStarted. It shows the started song's title and
 * passes the song to the optional TrackListener. It runs on the handler's thread, which is the
 * thread that touches the views.
 */
package br.com.wellafen.app.anitta.player;

import br.com.wellafen.app.anitta.model.Song;

class TrackTitleUpdater implements Runnable {

    private final Song track;
    final PlayerController controller;

    TrackTitleUpdater(PlayerController controller, Song track) {
        this.controller = controller;
        this.track = track;
    }

    @Override
    public void run() {
        controller.titleText.setText(track.getTitle());

        if(controller.listener != null) {
            controller.listener.onTrackChanged(track);
        }
    }

}
