/*
 * Holds a message row's text, date, view count and like count views.
 */
package br.com.wellafen.app.anitta.adapter;

import android.widget.TextView;

public class MessageViewHolder {
	protected TextView title;
	protected TextView date;
	protected TextView views;
	protected TextView likes;	

	protected MessageViewHolder() {}
}
