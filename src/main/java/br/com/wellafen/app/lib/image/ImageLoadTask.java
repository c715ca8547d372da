package br.com.wellafen.app.lib.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.widget.ImageView;

import br.com.wellafen.app.lib.cache.ImageCache;
import br.com.wellafen.app.lib.util.HttpUtil;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;

/**
 * Loads an image from the disk cache or its URL in the background, keeps it in the memory and
 * disk caches, and sets it on the view only while the view still waits for this load.
 */
public class ImageLoadTask extends AsyncTask<Media, Void, Bitmap> {

    private static final String TAG = ImageLoadTask.class.getSimpleName();

    /**
     * The reference is weak so a pending load does not keep a discarded view alive.
     */
    private final WeakReference<ImageView> viewReference;

    /** Memory cache, keyed by URL. */
    private LruCache cache;

    /** Disk cache, keyed by cacheKey; it keeps the image as downloaded, before any crop. */
    private ImageCache imageCache;

    private boolean cropped;

    private Media media;

    public ImageLoadTask(ImageView imageView) {
        viewReference = new WeakReference<ImageView>(imageView);
    }

    public void setCache(LruCache cache) {
        this.cache = cache;
    }

    public void setImageCache(ImageCache imageCache) {
        this.imageCache = imageCache;
    }

    /**
     * A cropped image is the centred square of the original.
     */
    public void setCropped(boolean cropped) {
        this.cropped = cropped;
    }

    /**
     * The disk cache key of the media: the MD5 of its URL in hex, or null without a URL.
     */
    public static String cacheKey(Media media) {
        // doInBackground returns before this point for a null URL, so there the key is never null.
        if (media.getUrl() == null) {
            return null;
        }
        try {
            // MD5 and UTF-8 are always available on the platform, so the catch is not expected to
            // run.
            byte[] digest = MessageDigest.getInstance("MD5").digest(media.getUrl().getBytes("UTF-8"));
            // The value is zero-padded to 32 digits: a digest starting with byte 0x0a prints as
            // "0a…", not "a…".
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * False when the view already waits for this media; otherwise cancels the view's stale load,
     * if any, and returns true.
     */
    public static boolean needsLoad(Media media, ImageView imageView) {
        ImageLoadTask task = taskOf(imageView);
        if (task != null) {
            // media is set only once doInBackground runs, so a queued task for the same URL still
            // counts as stale and is cancelled.
            if (task.media != null && task.media.getUrl() != null
                    && task.media.getUrl().equals(media.getUrl())) {
                return false;
            }
            task.cancel(true);
        }
        return true;
    }

    private static ImageLoadTask taskOf(ImageView imageView) {
        Drawable drawable = imageView != null ? imageView.getDrawable() : null;
        return drawable instanceof AsyncDrawable ? ((AsyncDrawable) drawable).getImageLoadTask() : null;
    }

    @Override
    protected Bitmap doInBackground(Media... params) {
        media = params[0];
        String url = media.getUrl();
        // An empty URL returns null without touching the network or the caches.
        if (url == null || url.length() == 0) {
            return null;
        }
        String key = cacheKey(media);
        // The disk copy is uncropped, so the crop below applies whether the image came from disk
        // or network.
        Bitmap bitmap = imageCache != null ? imageCache.get(key) : null;
        try {
            if (bitmap == null) {
                URLConnection connection = new URL(url).openConnection();
                connection.setConnectTimeout(HttpUtil.CONNECT_TIMEOUT);
                connection.setReadTimeout(HttpUtil.READ_TIMEOUT);
                InputStream in = connection.getInputStream();
                try {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
                if (bitmap != null && imageCache != null) {
                    imageCache.put(key, bitmap);
                }
            }
        } catch (Exception e) {
            // On failure, bitmap stays null unless it came from the disk cache.
            Log.w(TAG, url, e);
        }
        if (bitmap != null && cropped) {
            // For 800x600, side is 600, so the crop starts at x=100, y=0.
            int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
            bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
                    (bitmap.getHeight() - side) / 2, side, side);
        }
        if (bitmap != null && cache != null) {
            // The memory cache is keyed by URL alone, so it holds whichever form, cropped or not,
            // this task produced.
            cache.put(url, bitmap);
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        ImageView imageView = viewReference.get();
        // The view may have been given a newer load since this one started; only the task still
        // tied to it may set the image.
        if (!isCancelled() && bitmap != null && taskOf(imageView) == this) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
