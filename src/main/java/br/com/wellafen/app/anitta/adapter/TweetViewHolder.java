/*
 * Holds one tweet row's three text views, kept as the row's tag.
 */
package br.com.wellafen.app.anitta.adapter;

import android.widget.TextView;

public class TweetViewHolder {
	protected TextView messageView;
	protected TextView dateView;
	protected TextView linksView;

	protected TweetViewHolder() {}
}
