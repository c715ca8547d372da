/*
 * Shows Comment replies as rows with the message, the author prefixed by "por " and a relative
 * time parsed from a yyyyMMddHHmmss string. getView reuses rows through ResponseViewHolder.
 * clearItems and addItem change the list in place and leave notifying the view to the caller.
 */
package br.com.wellafen.app.anitta.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.wellafen.app.anitta.R;
import br.com.wellafen.app.anitta.model.Comment;
import br.com.wellafen.app.lib.util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ResponseAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	private List items;
	private SimpleDateFormat dateFormat;
	
	public ResponseAdapter(Context context, List items) {
		super();
		this.items = items;
		this.inflater = (LayoutInflater) context.getSystemService(
			Context.LAYOUT_INFLATER_SERVICE);
		// Same fourteen-digit format as the message list; parse errors are caught in getView and
		// blank the date.
		dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale
				.getDefault());
	}

	@Override
	public int getCount() {
		return (items != null ? items.size() : 0);
	}
	
	@Override
	public Object getItem(int position) {
		return getResponse(position);
	}
	
	public Comment getResponse(int position) {
		return (items != null ? (Comment) items.get(position) : null);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ResponseViewHolder holder = null;
		if (view == null) {
			view = inflater.inflate(R.layout.row_mural_message_response, null);
			holder = new ResponseViewHolder();
			holder.message = (TextView) view.findViewById(R.id.tvMessage);
			holder.date = (TextView) view.findViewById(R.id.tvDate);
			holder.from = (TextView) view.findViewById(R.id.tvFrom);
			view.setTag(holder);
		} else {
			holder = (ResponseViewHolder) view.getTag();
		}

		Comment comment = (Comment) items.get(position);
		holder.message.setText(comment.message);
		// A null fromName shows as "por null", since string concatenation prints null.
		holder.from.setText("por "+comment.fromName);

		// A null date clears the text, so a recycled row shows no earlier row's date.
		if (comment.date != null) {
			try {
				Date date = dateFormat.parse(comment.date);
				holder.date.setText(AppUtils.timeAgo(date));
			} catch (Exception ex) {
				holder.date.setText("");
			}
		} else {
			holder.date.setText("");
		}

		return view;
	}
	
	public void clearItems(){
		if(this.items!=null){
			this.items.clear();
		}
	}
	
	/**
	 * The list is created lazily, so adding works even when the adapter was built with null.
	 */
	public void addItem(Comment item){
		if(this.items==null){
			this.items = new ArrayList();
		}
		this.items.add(item);
	}
	
}
