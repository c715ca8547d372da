/*
 * Loads the video feed for a VideosFragment. The fragment's progress bar shows first, and the
 * background step builds one Video per feed entry. On the UI thread the fragment's adapter is
 * cleared and refilled, or a toast reports the failure, and the bar hides either way.
 */
package br.com.wellafen.app.anitta.fragment;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import br.com.wellafen.app.anitta.video.Video;
import br.com.wellafen.app.lib.util.AppUtils;
import br.com.wellafen.app.lib.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Downloads the video feed off the UI thread; an entry that does not parse is left out, and null
 * means the feed itself failed.
 */
class VideosLoadTask extends AsyncTask<Object, Void, List<Video>> {

    final VideosFragment fragment;

    VideosLoadTask(VideosFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void onPreExecute() {
        fragment.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected List<Video> doInBackground(Object... params) {
        try {
            String body = HttpUtil.fetchUrl(VideosFragment.FEED_URL);
            JSONArray entries = new JSONObject(body).getJSONObject("feed").getJSONArray("entry");
            List<Video> videos = new ArrayList<Video>();
            for (int i = 0; i < entries.length(); i++) {
                // The inner catch confines a bad entry to itself. With five entries where the
                // third fails, four videos come back and still show.
                try {
                    videos.add(new Video(entries.getJSONObject(i)));
                } catch (Exception e) {
                    Log.w(VideosFragment.TAG, e);
                }
            }
            return videos;
        } catch (Exception e) {
            // This is reached when the download fails or the body lacks feed.entry. The null
            // return makes onPostExecute show the error toast.
            Log.w(VideosFragment.TAG, e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(List<Video> videos) {
        if (videos != null) {
            fragment.adapter.clear();
            for (Video video : videos) {
                fragment.adapter.add(video);
            }
            fragment.adapter.notifyDataSetChanged();
        } else {
            AppUtils.showToast(fragment.getActivity(), "Erro ao carregar vídeos!");
        }
        fragment.progressBar.setVisibility(View.GONE);
    }
}
