package br.com.wellafen.app.anitta.adapter;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * LruCache whose capacity and entry sizes are both counted in kilobytes.
 */
class AlbumImageCache extends LruCache<String, Bitmap> {
	
	final AlbumAdapter adapter;
	
	AlbumImageCache(AlbumAdapter adapter, int size) {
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
     * Bytes per row times rows, divided by 1024; for example 100x100 ARGB_8888 is 400*100/1024 =
     * 39 KB. Bitmaps under 1 KB count as 0.
     */
    protected int sizeOfBitmap(String key, Bitmap value) {
        return value.getRowBytes() * value.getHeight() / 1024;
    }

	
	
}
