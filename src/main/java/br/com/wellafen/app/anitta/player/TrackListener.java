/*
 * Optional callback on PlayerController, given each song whose title is shown.
 */
package br.com.wellafen.app.anitta.player;

import br.com.wellafen.app.anitta.model.Song;

public interface TrackListener {

    void onTrackChanged(Song track);

}
