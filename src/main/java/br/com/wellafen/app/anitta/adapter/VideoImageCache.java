package br.com.wellafen.app.anitta.adapter;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * LRU cache whose budget is counted in kilobytes of bitmap memory.
 */
class VideoImageCache extends LruCache {

	final VideoAdapter adapter;
	
	VideoImageCache(VideoAdapter adapter, int maxMemoria) {
		super(maxMemoria);
		this.adapter = adapter;
	}

	@Override
    protected int sizeOf(Object key, Object value) {
        // The cache size will be measured in kilobytes rather than
        // number of items.
        return bitmapSizeKb((String)key, (Bitmap)value);
    }
    
	/**
	 * Row bytes times height is the pixel buffer size; integer division rounds bitmaps under 1 KB
	 * down to 0.
	 */
	protected int bitmapSizeKb(String key, Bitmap bitmap) {
		return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
	}
}
