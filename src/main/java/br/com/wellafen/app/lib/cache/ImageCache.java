/*
 * Wraps a DiskLruCache that keeps one value per entry, storing each bitmap compressed with the
 * given format and quality and decoding it on read. If the directory cannot be opened, diskCache
 * stays null and every method acts as if the cache were empty. All public methods are synchronized
 * on the instance.
 */
package br.com.wellafen.app.lib.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Disk cache of images in the app's cache directory, compressed in the given format; keys must
 * be lower-case letters, digits, '_' or '-'. Without a usable directory it keeps nothing.
 */
public class ImageCache {

    private static final String TAG = ImageCache.class.getSimpleName();

    private DiskLruCache diskCache;

    private final CompressFormat format;

    private final int quality;

    public ImageCache(Context context, String name, int maxBytes, CompressFormat format, int quality) {
        this.format = format;
        this.quality = quality;
        try {
            // The first 1 is the app version given to DiskLruCache and the second the number of
            // values per entry, which is why every stream below uses index 0.
            diskCache = DiskLruCache.open(new File(context.getCacheDir(), name), 1, 1, maxBytes);
        } catch (IOException e) {
            Log.w(TAG, e);
        }
    }

    public synchronized Bitmap get(String key) {
        DiskLruCache.Snapshot snapshot = snapshot(key);
        // A miss, an unopened cache or a read error all come back as null here.
        if (snapshot == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(snapshot.getInputStream(0));
        } finally {
            snapshot.close();
        }
    }

    public synchronized boolean contains(String key) {
        DiskLruCache.Snapshot snapshot = snapshot(key);
        if (snapshot != null) {
            snapshot.close();
        }
        return snapshot != null;
    }

    public synchronized void put(String key, Bitmap bitmap) {
        if (diskCache == null) {
            return;
        }
        try {
            DiskLruCache.Editor editor = diskCache.edit(key);
            // edit returns null while another edit of the same key is open, and the put is then
            // skipped.
            if (editor == null) {
                return;
            }
            OutputStream out = editor.newOutputStream(0);
            boolean written;
            try {
                written = bitmap.compress(format, quality, out);
            } finally {
                out.close();
            }
            // Only a fully compressed image is committed; otherwise abort drops the partial entry
            // so that a later get cannot read it.
            if (written) {
                editor.commit();
            } else {
                editor.abort();
            }
            diskCache.flush();
        } catch (IOException e) {
            Log.w(TAG, e);
        }
    }

    private DiskLruCache.Snapshot snapshot(String key) {
        try {
            return diskCache != null ? diskCache.get(key) : null;
        } catch (IOException e) {
            Log.w(TAG, e);
            return null;
        }
    }
}
