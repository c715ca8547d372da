package br.com.wellafen.app.lib.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

/**
 * Placeholder shown while an image loads; it ties the view to the task that loads its image.
 */
public class AsyncDrawable extends BitmapDrawable {

    private final WeakReference<ImageLoadTask> taskReference;

    public AsyncDrawable(Resources res, Bitmap placeholder, ImageLoadTask task) {
        super(res, placeholder);
        // The reference is weak so the drawable does not keep the task alive.
        taskReference = new WeakReference<ImageLoadTask>(task);
    }

    public ImageLoadTask getImageLoadTask() {
        // Returns null once the task is collected, and the view then counts as waiting for
        // nothing.
        return taskReference.get();
    }
}
