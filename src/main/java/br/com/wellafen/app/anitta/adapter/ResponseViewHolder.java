/*
 * Holds a reply row's message, date and author views.
 */
package br.com.wellafen.app.anitta.adapter;

import android.widget.TextView;

public class ResponseViewHolder {
	protected TextView message;
	protected TextView date;
	protected TextView from;	

	protected ResponseViewHolder() {}
}
