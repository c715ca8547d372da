/*
 * Holds a row's cover image, album name and song count views for reuse.
 */
package br.com.wellafen.app.anitta.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public class AlbumViewHolder {
	protected ImageView image;
	protected TextView description;
	protected TextView count;

	protected AlbumViewHolder() {}
}
