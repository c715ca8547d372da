/*
 * Shows Post objects as message rows with the text, view and like counts, and a relative time.
 * Dates arrive as compact yyyyMMddHHmmss strings, which getView parses and hands to
 * AppUtils.timeAgo. Callers fill or empty the list through addItem and clearItems, then notify the
 * adapter themselves.
 */
package br.com.wellafen.app.anitta.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.wellafen.app.anitta.R;
import br.com.wellafen.app.anitta.model.Post;
import br.com.wellafen.app.lib.util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MessageAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	private List items;
	/**
	 * Parses fourteen-digit strings running from year down to second, using the device's default
	 * locale.
	 */
	private SimpleDateFormat dateFormat;
	
	public MessageAdapter(Context context, List items) {
		super();
		this.items = items;
		this.inflater = (LayoutInflater) context.getSystemService(
			Context.LAYOUT_INFLATER_SERVICE);
		dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale
				.getDefault());
	}

	@Override
	public int getCount() {
		return (items != null ? items.size() : 0);
	}
	
	@Override
	public Object getItem(int position) {
		return getMessage(position);
	}
	
	public Post getMessage(int position) {
		return (items != null ? (Post) items.get(position) : null);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		MessageViewHolder holder = null;
		if (view == null) {
			view = inflater.inflate(R.layout.row_mural_message, null);
			holder = new MessageViewHolder();
			holder.title = (TextView) view.findViewById(R.id.tvMessage);
			holder.date = (TextView) view.findViewById(R.id.tvDate);
			holder.views = (TextView) view.findViewById(R.id.tvViews);
			holder.likes = (TextView) view.findViewById(R.id.tvLikes);
			view.setTag(holder);
		} else {
			holder = (MessageViewHolder) view.getTag();
		}

		Post post = (Post) items.get(position);
		holder.title.setText(post.message);
		// Appending an empty string passes text; a bare int would be taken as a string resource
		// id.
		holder.views.setText(post.views+"");
		holder.likes.setText(post.likeCount+"");

		// A null date clears the text, so a recycled row keeps no old date.
		if (post.date != null) {
			try {
				Date date = dateFormat.parse(post.date);
				holder.date.setText(AppUtils.timeAgo(date));
			} catch (Exception ex) {
				holder.date.setText("");
			}
		} else {
			holder.date.setText("");
		}

		return view;
	}
	
	/**
	 * Empties the caller's list in place; a null list stays null.
	 */
	public void clearItems(){
		if(this.items!=null){
			this.items.clear();
		}
	}
	
	/**
	 * Creates a list on the first add when none was given, otherwise appends to the caller's list;
	 * notifyDataSetChanged is not called here.
	 */
	public void addItem(Post item){
		if(this.items==null){
			this.items = new ArrayList();
		}
		this.items.add(item);
	}
	
}
