/*
 * Callbacks from PlayerService and its MediaPlayer listeners: a track started with its duration in
 * milliseconds, a track completed, an error, and a newly loaded track list.
 */
package br.com.wellafen.app.anitta.player;

import br.com.wellafen.app.anitta.model.Song;

public interface PlaybackListener {

    void onTrackStarted(Song track, int duration);

    void onTrackCompleted();

    void onTrackError();

    void onTracksUpdated();

}
