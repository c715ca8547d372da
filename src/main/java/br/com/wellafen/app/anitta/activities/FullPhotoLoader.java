/*
 * Loads one full-size photo in the background for ViewFotoActivity. It first checks MainActivity's
 * shared image cache, using the key ImageLoadTask derives for a Media holding the URL; on a miss
 * it downloads and decodes the stream with HttpUtil's timeouts. A bitmap wider than tall is turned
 * 90 degrees, and the result is cached if the key is absent. On the UI thread the bitmap goes into
 * the activity's photoView, which is then shown while the progress bar is hidden, even after a
 * failure or a cancel.
 */
package br.com.wellafen.app.anitta.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.view.View;

import br.com.wellafen.app.anitta.MainActivity;
import br.com.wellafen.app.lib.cache.ImageCache;
import br.com.wellafen.app.lib.image.ImageLoadTask;
import br.com.wellafen.app.lib.image.Media;
import br.com.wellafen.app.lib.util.HttpUtil;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

class FullPhotoLoader extends AsyncTask {
    final ViewFotoActivity activity;

    FullPhotoLoader(ViewFotoActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Object doInBackground(Object... params) {
        // The cast holds because ViewFotoActivity passes a String[] to execute, which arrives here
        // as the varargs array itself; only the first element is read.
        return loadBitmap((String[])params);
    }

    @Override
    protected void onPostExecute(Object result) {
        // The result is null when the download, the decode or the URL failed.
        showBitmap((Bitmap)result);
    }

    protected Bitmap loadBitmap(String... params) {
        String url = params[0];
        
        // The Media exists only to derive the same cache key ImageLoadTask uses, so entries are
        // shared with other loaders of this URL.
        Media media = new Media();
        media.setUrl(url); 
        
		String cacheKey = ImageLoadTask.cacheKey(media);
		ImageCache memCache = MainActivity.imageCache;
		Bitmap bitmap = null;
		try {
			
			// With no shared cache, every call downloads and nothing is stored.
			if(memCache != null) {
				bitmap = memCache.get(cacheKey);
			}

			if(bitmap == null) {
				URL imagemUrl = new URL(url);
				URLConnection urlConn = imagemUrl.openConnection();
				urlConn.setConnectTimeout(HttpUtil.CONNECT_TIMEOUT);
				urlConn.setReadTimeout(HttpUtil.READ_TIMEOUT);
				
				urlConn.connect();
				InputStream is = urlConn.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(is);
				
				// decodeStream gives null for data that is not an image; null is then returned and
				// nothing is cached.
				bitmap = BitmapFactory.decodeStream(bis);
		
				bis.close();
				is.close();
				
			}
			
			
			if(bitmap != null) {
				if(bitmap.getWidth() > bitmap.getHeight()) {
					// rotate landscape images to portrait
					Matrix m = new Matrix();
					m.postRotate(90);
					// For example, an 800x600 bitmap becomes 600x800. A cache hit also passes
					// through this check, so an unrotated cached entry is still turned.
					bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
				}
				
				// The contains check keeps an existing entry, such as the one found above, from
				// being replaced.
				if(cacheKey != null && memCache != null && !memCache.contains(cacheKey)) {
					memCache.put(cacheKey, bitmap);
				}
			}
		
			
		} catch (IOException e) {
			bitmap = null;
		}

		return bitmap;
    }

    protected void showBitmap (Bitmap bitmap) {
        // A cancelled task leaves the image unchanged but still reveals the view and hides the
        // spinner.
        if (!isCancelled()) {
            activity.photoView.setImageBitmap(bitmap);
            
        }
        activity.photoView.setVisibility(View.VISIBLE);
        activity.progressBar.setVisibility(View.GONE);
        
    }
}
