/*
 * Holds a show row's city, venue and date views.
 */
package br.com.wellafen.app.anitta.adapter;

import android.widget.TextView;

public class ShowViewHolder {
	protected TextView city;
	protected TextView venue;
	protected TextView date;	

	protected ShowViewHolder() {}
}
