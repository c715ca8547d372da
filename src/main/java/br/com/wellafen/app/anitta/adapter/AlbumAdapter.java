/*
 * Binds a list of Album objects to list rows, each showing the album name, its song count and a
 * cover image fetched over HTTP. getView reuses recycled rows through AlbumViewHolder, builds an
 * encoded cover URL and passes it to loadImage. loadImage looks in an in-memory LruCache keyed by
 * that URL first. On a miss it shows a placeholder and starts an ImageLoadTask that is handed the
 * same cache and the shared MainActivity.imageCache.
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
import br.com.wellafen.app.lib.image.AsyncDrawable;
import br.com.wellafen.app.lib.image.ImageLoadTask;
import br.com.wellafen.app.lib.image.ImageSource;
import br.com.wellafen.app.lib.image.Media;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class AlbumAdapter extends BaseAdapter {
	
	/**
	 * Raw-typed cache from URL string to Bitmap, created in initCache and measured in kilobytes by
	 * AlbumImageCache; it lives as long as this adapter.
	 */
	protected LruCache cache;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Kept by reference, not copied; each element is cast to Album when read.
	 */
	private List items;
	
	public AlbumAdapter(Context context, List items) {
		super();
		this.context = context;
		this.items = items;
		this.inflater = (LayoutInflater) context.getSystemService(
			Context.LAYOUT_INFLATER_SERVICE);
		initCache();
	}

	/**
	 * Budgets one eighth of the heap limit in kilobytes, the same unit AlbumImageCache uses per
	 * bitmap; a 64 MB maxMemory gives 65536 / 8 = 8192 KB.
	 */
	protected void initCache() {
		/* Get memory class of this device, exceeding this amount will throw an
	     * OutOfMemory exception. */
		int memClass = (int) (Runtime.getRuntime().maxMemory() / 1024);
	    /* Use 1/8th of the available memory for this memory cache. */
	    int cacheSize = memClass / 8;
	    this.cache = new AlbumImageCache(this, cacheSize);
	}
	
	public List getItems() {
		return items;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so getView, which reads items without a null check, is not
		// called.
		return (items != null ? items.size() : 0);
	}
	
	@Override
	public Object getItem(int position) {
		return getAlbum(position);
	}
	
	public Album getAlbum(int position) {
		return (items != null ? (Album) items.get(position) : null);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		AlbumViewHolder holder = null;
		// A fresh row is inflated and its child views looked up once; recycled rows get them back
		// from the tag.
		if (view == null) {
			view = inflater.inflate(R.layout.row_album, null);
			holder = new AlbumViewHolder();
			holder.image = (ImageView) view.findViewById(R.id.image);
			holder.description = (TextView) view.findViewById(R.id.description);
			holder.count = (TextView) view.findViewById(R.id.tvQtdMusicas);
			view.setTag(holder);
		} else {
			holder = (AlbumViewHolder) view.getTag();
		}

		Album album = (Album) items.get(position);
		
		holder.description.setText(album.name);
		holder.count.setText(album.songs.size()+" músicas");
		Media media = new Media();
		
		try {
			// Only the last path segment is URL-encoded, so the slashes in the path stay as they
			// are; spaces become %20 in both parts. For "a b/c d.jpg" this gives "a%20b/c%20d.jpg".
			String url = album.cover;
			String path = url.substring(0,url.lastIndexOf('/')+1).replaceAll(" ",  "%20");
			// If the cover has no slash, lastIndexOf gives -1, so path is empty and the whole
			// string is encoded as one segment.
			String file = url.substring(url.lastIndexOf('/')+1);
			url = path + URLEncoder.encode(file, "UTF-8").replace("+", "%20");				
			media.setUrl(url);
		} catch (UnsupportedEncodingException e) {
			media.setUrl(album.cover);
		}
		media.setSource(ImageSource.HTTP_IMAGE);
		loadImage(media, holder.image);

		return view;
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void loadImage(Media media, ImageView imageView) {
		
		if (ImageLoadTask.needsLoad(media, imageView)) {
			// The key is the encoded URL, so rows with the same cover share one cache entry.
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

				// From Honeycomb on, plain execute runs tasks one at a time, so the thread pool
				// lets several covers load at once.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
							media);
				} else {
					task.execute(media);
				}
			}
		}
		
	}
	
	
	
}
