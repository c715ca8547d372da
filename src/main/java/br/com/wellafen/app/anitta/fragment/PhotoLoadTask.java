/*
 * Loads the album list for a PhotoGridFragment. The fragment's progress bar shows first, and the
 * background step downloads the JSON and builds one PhotoAlbum per entry of its message array. On
 * the UI thread the list goes to the fragment's showItems, or a toast reports the failure, and the
 * bar hides either way.
 */
package br.com.wellafen.app.anitta.fragment;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import br.com.wellafen.app.anitta.model.PhotoAlbum;
import br.com.wellafen.app.lib.util.AppUtils;
import br.com.wellafen.app.lib.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Downloads the photo albums off the UI thread; null means the load failed.
 */
class PhotoLoadTask extends AsyncTask<Object, Void, List> {

    final PhotoGridFragment fragment;

    PhotoLoadTask(PhotoGridFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void onPreExecute() {
        fragment.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected List doInBackground(Object... params) {
        try {
            String body = HttpUtil.fetchUrl("http://artist-site.example/service/fotos.php");
            // Any failure, whether from the download, a missing message array or an entry that is
            // not an object, drops the whole list and returns null. An empty array yields an empty
            // list, which is shown as success.
            JSONArray items = new JSONObject(body).getJSONArray("message");
            List albums = new ArrayList();
            for (int i = 0; i < items.length(); i++) {
                albums.add(new PhotoAlbum(items.getJSONObject(i)));
            }
            return albums;
        } catch (Exception e) {
            Log.w(PhotoGridFragment.TAG, e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(List albums) {
        if (albums != null) {
            fragment.showItems(albums);
        } else {
            AppUtils.showToast(fragment.getActivity(), "Erro ao carregar fotos!");
        }
        fragment.progressBar.setVisibility(View.GONE);
    }
}
