/*
 * Binds PhotoAlbum galleries to grid cells that show a name, a photo count and a cropped
 * thumbnail. getView picks the image URL from one of three sources: the gallery cover, its first
 * photo's thumbnail, or, for placeholder entries, the single photo's thumbnail. It then passes
 * that URL to loadImage. loadImage checks an LruCache keyed by URL. On a miss it shows a loading
 * drawable and starts an ImageLoadTask that shares that cache and MainActivity.imageCache.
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
import br.com.wellafen.app.anitta.model.Photo;
import br.com.wellafen.app.anitta.model.PhotoAlbum;
import br.com.wellafen.app.lib.image.AsyncDrawable;
import br.com.wellafen.app.lib.image.ImageLoadTask;
import br.com.wellafen.app.lib.image.ImageSource;
import br.com.wellafen.app.lib.image.Media;

import java.util.List;

public class ImageGridAdapter extends BaseAdapter {
	
	protected LruCache cache;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * The caller's list, replaced by setItems and emptied in place by clearItems; each element is
	 * cast to PhotoAlbum.
	 */
	private List items;
	
	public ImageGridAdapter(Context context, List items) {
		super();
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(
			Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;
		initCache();
		
	}

	/**
	 * One eighth of maxMemory in kilobytes, the unit ImageGridCache uses per bitmap; 128 MB gives
	 * 131072 / 8 = 16384 KB.
	 */
	protected void initCache() {
		/* Get memory class of this device, exceeding this amount will throw an
	     * OutOfMemory exception. */
		int memClass = (int) (Runtime.getRuntime().maxMemory() / 1024);
	    /* Use 1/8th of the available memory for this memory cache. */
	    int cacheSize = memClass / 8;
	    this.cache = new ImageGridCache(this, cacheSize);
	}
	
	public List getItems() {
		return items;
	}
	
	/**
	 * Swaps the backing list only; the caller must call notifyDataSetChanged for the grid to
	 * redraw.
	 */
	public void setItems(List items) {
		this.items = items;
	}
	
	@Override
	public int getCount() {
		return (items != null ? items.size() : 0);
	}
	
	@Override
	public Object getItem(int position) {
		return getGallery(position);
	}
	
	public PhotoAlbum getGallery(int position) {
		return (items != null ? (PhotoAlbum) items.get(position) : null);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ImageGridViewHolder holder = null;
		if (view == null) {
			view = inflater.inflate(R.layout.row_simple_image_grid, null);
			holder = new ImageGridViewHolder();
			holder.image = (ImageView) view.findViewById(R.id.image);
			holder.name = (TextView) view.findViewById(R.id.tvName);
			holder.count = (TextView)view.findViewById(R.id.tvCount);
			view.setTag(holder);
		} else {
			holder = (ImageGridViewHolder) view.getTag();
		}

		PhotoAlbum gallery = (PhotoAlbum) items.get(position);

		String src = null;
		// Placeholder entries show no text and take their image from gallery.photo instead of the
		// cover.
		if (!gallery.placeholder) {
			holder.name.setText(gallery.name);
			holder.count.setText(gallery.size + " fotos");
			src = gallery.cover;
			// Without a cover, the first photo's thumbnail stands in; an empty photo list leaves
			// src null.
			if (src == null && gallery.photos.size() != 0) {
				src = ((Photo) gallery.photos.get(0)).thumbnailUrl;
			}
		} else {
			// Texts are cleared explicitly so a recycled cell does not keep an earlier gallery's
			// name and count.
			holder.name.setText("");
			holder.count.setText("");
			src = gallery.photo.thumbnailUrl;
		}
		
		Media media= new Media();		
		media.setUrl(src);
		media.setSource(ImageSource.HTTP_IMAGE);
		loadImage(media, holder.image);

		return view;
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void loadImage(Media media, ImageView imageView) {
		
		if (ImageLoadTask.needsLoad(media, imageView)) {
			// An album with no cover and no photos has no url; the task then loads nothing.
			Bitmap image = media.getUrl() != null ? (Bitmap) cache.get(media.getUrl()) : null;
			
			if (image != null) {
				imageView.setImageBitmap(image);
			} else {
				Bitmap placeHolder = BitmapFactory.decodeResource(
						context.getResources(), R.drawable.loading_album);
				ImageLoadTask task = new ImageLoadTask(imageView);
				task.setCache(cache);
				task.setImageCache(MainActivity.imageCache);
				task.setCropped(true);
				imageView.setImageDrawable(new AsyncDrawable(
						context.getResources(), placeHolder, task));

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
	 * Clears the very list the caller passed in, so anyone else holding it sees it empty too; the
	 * grid still needs notifyDataSetChanged.
	 */
	public void clearItems(){
		if(this.getItems()!=null){
			this.getItems().clear();
		}
	}
	
}
