/*
 * Holds a track row's art, title, duration, release date and the header view shown only on the
 * first row.
 */
package br.com.wellafen.app.anitta.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class TrackViewHolder {
	protected ImageView image;
	protected TextView description;
	protected TextView duration;
	protected TextView date;
	protected View header;

	protected TrackViewHolder() {}
}
