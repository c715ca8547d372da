/*
 * Holds one video row's six views, found once by VideoAdapter and kept as the row's tag so
 * recycled rows skip the lookups.
 */
package br.com.wellafen.app.anitta.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class VideoViewHolder {
	protected TextView titleView;
	protected TextView viewsCountView;
	protected TextView dateView;
	protected ImageView thumbnailView;
	protected ImageView shareView;
	protected View touchArea;
	
	protected VideoViewHolder() {}
}
