/*
 * Lists an album's Song tracks with title, formatted duration, release date and album art. The
 * release date comes from the Album set through setSelected, not from the song, so setSelected
 * must run before any row is drawn. Only the first row shows the header view. Album art URLs are
 * encoded, then looked up in an LruCache. On a miss, a placeholder is shown and an ImageLoadTask
 * starts that shares the cache and MainActivity.imageCache.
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
import br.com.wellafen.app.anitta.model.Album;
import br.com.wellafen.app.anitta.model.Song;
import br.com.wellafen.app.lib.util.AppUtils;
import br.com.wellafen.app.lib.image.AsyncDrawable;
import br.com.wellafen.app.lib.image.ImageLoadTask;
import br.com.wellafen.app.lib.image.ImageSource;
import br.com.wellafen.app.lib.image.Media;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class TrackAdapter extends BaseAdapter {
	
	protected LruCache cache;
	private LayoutInflater inflater;
	private Context context;
	private List items;
	/**
	 * Album whose date every row shows; it is null until setSelected, and getView dereferences it.
	 */
	private Album selected;
	
	public TrackAdapter(Context context, List items) {
		super();
		this.context = context;
		this.items = items;
		this.inflater = (LayoutInflater) context.getSystemService(
			Context.LAYOUT_INFLATER_SERVICE);
		initCache();
	}

	protected void initCache() {
		/* Get memory class of this device, exceeding this amount will throw an
	     * OutOfMemory exception. */
		int memClass = (int) (Runtime.getRuntime().maxMemory() / 1024);
	    /* Use 1/8th of the available memory for this memory cache. */
	    int cacheSize = memClass / 8;
	    // One eighth of maxMemory in kilobytes, the unit TrackImageCache uses per bitmap; a 64 MB
	    // limit gives 8192 KB.
	    this.cache = new TrackImageCache(this, cacheSize);
	}
	
	public List getItems() {
		return items;
	}
	
	@Override
	public int getCount() {
		return (items != null ? items.size() : 0);
	}
	
	@Override
	public Object getItem(int position) {
		return getTrack(position);
	}
	
	public Song getTrack(int position) {
		return (items != null ? (Song) items.get(position) : null);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		TrackViewHolder holder = null;
		if (view == null) {
			view = inflater.inflate(R.layout.row_track, null);
			holder = new TrackViewHolder();
			holder.duration = (TextView) view.findViewById(R.id.tvDuration);
			holder.description = (TextView) view.findViewById(R.id.description);
			holder.date = (TextView) view.findViewById(R.id.tvLancadoEm);
			holder.image = (ImageView) view.findViewById(R.id.ivAlbumArt);
			holder.header = view.findViewById(R.id.rlHeader);
			view.setTag(holder);
		} else {
			holder = (TrackViewHolder) view.getTag();
		}

		// Visibility is set both ways because a row recycled from position 0 would otherwise keep
		// its header.
		if(position == 0){
			holder.header.setVisibility(View.VISIBLE);
		}else{
			holder.header.setVisibility(View.GONE);
		}
		
		Song song = (Song) items.get(position);
		holder.description.setText(song.getTitle());
		holder.duration.setText(AppUtils.formatDuration(song.duration));
		holder.date.setText("Lançado: "+selected.date);
		
		Media media = new Media();
		try {
			// Only the last path segment is URL-encoded, and spaces become %20; "a b/c d.jpg"
			// gives "a%20b/c%20d.jpg".
			String url = song.albumArt;
			// If albumArt has no slash, lastIndexOf returns -1, so path is empty and the whole
			// string is encoded.
			String path = url.substring(0,url.lastIndexOf('/')+1).replaceAll(" ",  "%20");
			String file = url.substring(url.lastIndexOf('/')+1);
			url = path + URLEncoder.encode(file, "UTF-8").replace("+", "%20");				
			media.setUrl(url);
		} catch (UnsupportedEncodingException e) {
			media.setUrl(song.albumArt);
		}
		media.setSource(ImageSource.HTTP_IMAGE);
		loadImage(media, holder.image);

		return view;
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void loadImage(Media media, ImageView imageView) {
		
		if (ImageLoadTask.needsLoad(media, imageView)) {
			// Rows with equal albumArt produce the same key and share one cache entry.
			Bitmap image = (Bitmap) cache.get(media.getUrl());
			
			if (image != null) {
				imageView.setImageBitmap(image);
			} else {
				Bitmap placeHolder = BitmapFactory.decodeResource(
						context.getResources(), R.drawable.loading_video);
				ImageLoadTask task = new ImageLoadTask(imageView);
				task.setCache(cache);
				task.setImageCache(MainActivity.imageCache);
				imageView.setImageDrawable(new AsyncDrawable(
						context.getResources(), placeHolder, task));

				// The thread pool lets art for several rows load in parallel, whereas execute on
				// Honeycomb and later runs tasks one by one.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
							media);
				} else {
					task.execute(media);
				}
			}
		}
		
	}
	
	/**
	 * Must be called before rows are drawn; changing it later needs notifyDataSetChanged to
	 * refresh the dates.
	 */
	public void setSelected(Album selected){
		this.selected = selected;
	}
	
}
