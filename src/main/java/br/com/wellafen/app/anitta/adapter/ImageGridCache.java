package br.com.wellafen.app.anitta.adapter;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * LruCache whose capacity and entry sizes are both counted in kilobytes.
 */
class ImageGridCache extends LruCache<String, Bitmap> {
	
	final ImageGridAdapter adapter;
	
	ImageGridCache(ImageGridAdapter adapter, int size) {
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
     * For example a 200x200 ARGB_8888 bitmap is 800*200/1024 = 156 KB.
     */
    protected int sizeOfBitmap(String key, Bitmap value) {
        return value.getRowBytes() * value.getHeight() / 1024;
    }

}
