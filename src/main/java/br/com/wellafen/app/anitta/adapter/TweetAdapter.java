/*
 * Backs a list view of tweets. Each row shows the tweet text with its URLs cut out, those URLs in
 * a separate tappable view, and the time since creation as Portuguese text. Rows are recycled
 * through a TweetViewHolder kept as the view's tag. A null list gives zero rows, and add creates a
 * list on first use.
 */
package br.com.wellafen.app.anitta.adapter;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.wellafen.app.anitta.R;
import br.com.wellafen.app.anitta.tweet.Tweet;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TweetAdapter extends BaseAdapter {
	
	private List tweets;
	private LayoutInflater inflater;

	public TweetAdapter(Context context, List tweets) {
		this.tweets = tweets;
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		// With a null list the view asks for no rows, so getView is not reached.
		return tweets != null ? tweets.size() : 0;
	}
	
	public Tweet getTweet(int position) {
		if(tweets != null) {
			return (Tweet)tweets.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public Object getItem(int position) {
		return getTweet( position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TweetViewHolder viewHolder;

		// Only new rows are inflated and looked up; recycled rows take the holder from their tag.
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.row_tweets, null);
			
			viewHolder = new TweetViewHolder();
			viewHolder.messageView = (TextView)convertView.findViewById(R.id.tvMessage);
			viewHolder.linksView = (TextView)convertView.findViewById(R.id.tvLinks);
			viewHolder.dateView = (TextView)convertView.findViewById(R.id.tvDate);
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (TweetViewHolder)convertView.getTag();
		}
		
		Tweet tweet = (Tweet)tweets.get(position);
		String message = tweet.getText();
		String links = "";
		
		for(String url : (List<String>)tweet.getUrls()) {
			message = message.replace(url, "");
			links += url + "  ";
		}
		
		viewHolder.messageView.setText(message);
		viewHolder.linksView.setText(links);
		// Without this movement method the link spans in the text view would not react to taps.
		viewHolder.linksView.setMovementMethod(LinkMovementMethod.getInstance()); 
		
		// The English locale lets day and month names parse whatever the device language; ZZZZZ
		// reads the numeric zone offset.
		SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss ZZZZZ yyyy", Locale.ENGLISH);
		
		// Visibility is set both ways because a recycled row may have been hidden before.
		if(links.length() == 0) {
			viewHolder.linksView.setVisibility(View.GONE);
		}else{
			viewHolder.linksView.setVisibility(View.VISIBLE);
		}
		
		 try {
		    viewHolder.dateView.setText(formatElapsed(sdf.parse(tweet.getCreatedAt())));
		} catch (Exception e) {
			viewHolder.dateView.setText("");
		}
		
		return convertView;
	}

	/**
	 * Compares calendar fields, not durations. Published in month 10 of last year, now month 2:
	 * years 1, month -8, which becomes 0 years and 4 months, "4 meses atrás". Same year and month
	 * with a day gap of 3 gives "3 dia(s) atrás"; same day and hour gives "instantes atrás".
	 */
	private String formatElapsed(Date date) {
		Calendar now = Calendar.getInstance(Locale.getDefault());
		Calendar published = Calendar.getInstance(Locale.getDefault());
	
		
		published.setTime(date);

		int years = now.get(Calendar.YEAR) - published.get(Calendar.YEAR); 
		int month = now.get(Calendar.MONTH) - published.get(Calendar.MONTH);
		int day = now.get(Calendar.DAY_OF_MONTH) - published.get(Calendar.DAY_OF_MONTH);
		int hours = now.get(Calendar.HOUR_OF_DAY) - published.get(Calendar.HOUR_OF_DAY);

		// Borrows a year when the month has not yet come round.
		if(years > 0 && month < 0) {
			years -= 1;
			month += 12;
		}
		
		String s = "";
		
		if(years == 1) {
			s += years + " ano";
		}else if(years > 1){
			s += years + " anos";
		}
		
		if(years > 0 && month > 0) {
			s += " e ";
		}
		
		if(month == 1) {
			s += month + " mês";
		}else if(month > 1 ){
			s += month + " meses";
		}
		
		if(years == 0 && month == 0 && day > 0) {
			s = day + " dia(s)";
		}else if(years == 0 && month == 0 && day == 0) {
			if(hours > 0) {
				s = hours + " hora(s)";
			}else{
				s = "instantes";
			}
		}
		
		
		s+= " atrás";
		
		return s;
	}
	
	public void clear() {
		if(tweets != null) {
			tweets.clear();
		}
	}

	/**
	 * Creates the list on first add, so an adapter built with null can still be filled.
	 */
	public void add(Tweet tweet) {
		if(tweets == null) {
			tweets = new ArrayList();
		}
		tweets.add(tweet);
	}
	
}
