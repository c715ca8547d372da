package br.com.wellafen.app.anitta.adapter;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * LruCache whose capacity and entry sizes are both counted in kilobytes.
 */
class TrackImageCache extends LruCache<String, Bitmap> {
	
	final TrackAdapter adapter;
	
	TrackImageCache(TrackAdapter adapter, int size) {
		super(size);
		this.adapter = adapter;
	}

	/**
     * Measure item size in kilobytes rather than units which is more practical for a bitmap
     * cache
     */
	@Override
    protected int sizeOf(String key, Bitmap value) {
        return sizeOfBitmap(key, value);
    }

    /**
     * For example a 300x300 RGB_565 bitmap is 600*300/1024 = 175 KB.
     */
    protected int sizeOfBitmap(String key, Bitmap value) {
        return value.getRowBytes() * value.getHeight() / 1024;
    }

	
	
}
