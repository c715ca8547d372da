/*
 * Lists ShowEvent entries as rows of city/state, venue and day/month. Rows are reused through
 * ShowViewHolder. addItem and clearItems edit the list in place, and the caller notifies the view.
 */
package br.com.wellafen.app.anitta.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.wellafen.app.anitta.R;
import br.com.wellafen.app.anitta.fragment.ShowEvent;

import java.util.ArrayList;
import java.util.List;

public class ShowAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	private List items;
	
	public ShowAdapter(Context context, List items) {
		super();
		this.items = items;
		this.inflater = (LayoutInflater) context.getSystemService(
			Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return (items != null ? items.size() : 0);
	}
	
	@Override
	public Object getItem(int position) {
		return getShow(position);
	}
	
	public ShowEvent getShow(int position) {
		return (items != null ? (ShowEvent) items.get(position) : null);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ShowViewHolder holder = null;
		if (view == null) {
			view = inflater.inflate(R.layout.row_shows, null);
			holder = new ShowViewHolder();
			holder.city = (TextView) view.findViewById(R.id.tvCidade);
			holder.venue = (TextView) view.findViewById(R.id.tvLocal);
			holder.date = (TextView) view.findViewById(R.id.tvDate);
			view.setTag(holder);
		} else {
			holder = (ShowViewHolder) view.getTag();
		}

		ShowEvent show = (ShowEvent) items.get(position);
		// City and state are joined with a slash; a null part prints as the word null.
		holder.city.setText(show.city+"/"+show.state);
		holder.venue.setText(show.venue);
		// No zero padding is added: day 5 and month 3 show as 5/3.
		holder.date.setText(""+show.day+"/"+show.month);

		return view;
	}
	
	public void clearItems(){
		if(this.items!=null){
			this.items.clear();
		}
	}
	
	/**
	 * Creates the list when the adapter was built with null, then appends.
	 */
	public void addItem(ShowEvent item){
		if(this.items==null){
			this.items = new ArrayList();
		}
		this.items.add(item);
	}
	
}
