/*
 * Holds a grid cell's thumbnail, gallery name and photo count views.
 */
package br.com.wellafen.app.anitta.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public class ImageGridViewHolder {
	protected ImageView image;
	protected TextView name;
	protected TextView count;	

	protected ImageGridViewHolder() {}
}
