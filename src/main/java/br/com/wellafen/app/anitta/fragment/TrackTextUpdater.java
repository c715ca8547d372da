/*
 * Runnable posted by PlayingFragment that sets the fragment's track text to the song's title,
 * using getTitle's file-name fallback when the song has no title.
 */
package br.com.wellafen.app.anitta.fragment;

import br.com.wellafen.app.anitta.model.Song;

class TrackTextUpdater implements Runnable{

	private final Song song;
	final PlayingFragment owner;

	TrackTextUpdater(PlayingFragment playingFragment, Song song) {
		this.owner = playingFragment;
		this.song = song;
	}
	
	@Override
	public void run() {
		owner.trackView.setText(song.getTitle());
	}

}
