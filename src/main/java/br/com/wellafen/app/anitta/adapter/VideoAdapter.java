/*
 * Backs a list view of videos: each row shows the title, the view count in the device locale, the
 * time since a UTC published stamp, and a thumbnail. Thumbnails are first looked up in the
 * adapter's own LRU cache, keyed by URL and sized as one eighth of the maximum heap in kilobytes.
 * On a miss, an ImageLoadTask is given both this cache and MainActivity's shared cache, and a
 * placeholder AsyncDrawable tied to the task is shown while it runs. A null list gives zero rows,
 * and add creates a list on first use.
 */
package br.com.wellafen.app.anitta.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.wellafen.app.anitta.MainActivity;
import br.com.wellafen.app.anitta.R;
import br.com.wellafen.app.anitta.video.Video;
import br.com.wellafen.app.lib.image.AsyncDrawable;
import br.com.wellafen.app.lib.image.ImageLoadTask;
import br.com.wellafen.app.lib.image.ImageSource;
import br.com.wellafen.app.lib.image.Media;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class VideoAdapter extends BaseAdapter {
	private List videos = null;
	private LayoutInflater inflater;
	/**
	 * Keys are thumbnail URLs and values are Bitmaps; VideoImageCache measures entries in
	 * kilobytes.
	 */
	protected LruCache imageCache;
	private Context context;
	
	public VideoAdapter(Context context, List videos) {
		this.context = context;
		this.videos = videos;
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initCache();
	}
	
	protected void initCache() {
		// Maximum memory available to this process, in kilobytes.
	    final int memClass = (int) (Runtime.getRuntime().maxMemory() / 1024);

	    // Use 1/8th of the available memory for this memory cache.
	    final int cacheSize = memClass / 8;
	    
	    // A 64 MB maximum heap gives 65536 KB, so the cache holds 8192 KB.
	    imageCache = new VideoImageCache(this, cacheSize);
	}

	public void add(Video video) {
		if(videos == null) {
			videos = new ArrayList();
		}
		videos.add(video);
	}
	
	public void clear() {
		if(videos != null) {
			videos.clear();
		}
	}
	
	@Override
	public int getCount() {
		return (videos != null) ? videos.size() : 0;
	}

	@Override
	public long getItemId( int position ) {
		return position;
	}

	public Video getVideo(int position) {
		return (videos != null) ? (Video)videos.get( position ) : null;
	}
	
	@Override
	public Object getItem( int position ) {
		return getVideo( position );
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Expects UTC stamps such as "2013-05-01T12:30:00.000Z"; the Z is matched literally, so
		// the format is told the zone.
		SimpleDateFormat sdf =  new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		// The default-locale format inserts grouping separators, such as "1,234,567" or
		// "1.234.567".
		NumberFormat nf = NumberFormat.getInstance(Locale.getDefault());
		VideoViewHolder viewHolder;
		// Only new rows are inflated and looked up; recycled rows reuse the holder from their tag.
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.row_video, null);

			viewHolder = new VideoViewHolder();
			viewHolder.titleView = (TextView)convertView.findViewById(R.id.tvTitle);
			viewHolder.dateView = (TextView)convertView.findViewById(R.id.tvDate);
			viewHolder.viewsCountView = (TextView)convertView.findViewById(R.id.tvViewsCount);
			viewHolder.thumbnailView = (ImageView)convertView.findViewById(R.id.ivThumbnail);
			viewHolder.shareView = (ImageView)convertView.findViewById(R.id.ivShare);
			viewHolder.touchArea = convertView.findViewById(R.id.rlOnTouch);
			
			convertView.setTag(viewHolder);
			
		}else{
			viewHolder = (VideoViewHolder)convertView.getTag();
		}
		
		Video v = (Video)videos.get(position);
		viewHolder.titleView.setText(v.title);
		viewHolder.viewsCountView.setText(nf.format(v.viewCount));
		
		try {
		    viewHolder.dateView.setText(formatElapsed(sdf.parse(v.published)));
		} catch (ParseException e) {
			viewHolder.dateView.setText("");
		}
		
		// Each row builds a fresh Media describing the thumbnail URL for loadThumbnail.
		Media media = new Media();
		media.setSource(ImageSource.HTTP_IMAGE);
		media.setUrl(v.thumbnailUrl);
		loadThumbnail(media, viewHolder.thumbnailView);
		
		return convertView;
	}
	
	/**
	 * Unlike the tweet version there are no hours: equal year and month always give days, so a
	 * same-day video shows "0 dia(s) atrás". Published in month 11 of last year, now month 1: 0
	 * years and 2 months, "2 meses atrás".
	 */
	private String formatElapsed(Date date) {
		Calendar now = Calendar.getInstance(Locale.getDefault());
		Calendar published = Calendar.getInstance(Locale.getDefault());
	
		
		published.setTime(date);

		int years = now.get(Calendar.YEAR) - published.get(Calendar.YEAR); 
		int month = now.get(Calendar.MONTH) - published.get(Calendar.MONTH);
		int day = now.get(Calendar.DAY_OF_MONTH) - published.get(Calendar.DAY_OF_MONTH);
		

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
		
		if(years == 0 && month == 0) {
			s = day + " dia(s)";
		}
		
		
		s+= " atrás";
		
		return s;
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void loadThumbnail(Media media, ImageView imageView) {
		// The load is skipped when needsLoad says no for this media and view.
		if(ImageLoadTask.needsLoad(media, imageView)) {
			Bitmap bitmap = (Bitmap)imageCache.get(media.getUrl());
			// A hit is shown at once and starts no task.
			if(bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}else{
				// The placeholder bitmap is decoded again on every miss.
				Bitmap bitmapLoad = BitmapFactory.decodeResource( context.getResources(), R.drawable.loading_video);
				ImageLoadTask loadTask = new ImageLoadTask(imageView);
				loadTask.setCache(imageCache);
				loadTask.setImageCache(MainActivity.imageCache);
				AsyncDrawable asyncDrawable = new AsyncDrawable(context.getResources(), bitmapLoad, loadTask);
				// The view shows the placeholder while the task runs.
				imageView.setImageDrawable(asyncDrawable);
				// From Honeycomb on, execute runs tasks one after another; the thread pool lets
				// several thumbnails download at once.
				if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
					loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, media);
				}else{
					loadTask.execute(media);
				}
			}
		}
		
	}


	public List getVideos() {
		// Returns the adapter's own list, not a copy.
		return videos;
	}
}
