/*
 * Downloads the music list in the background for PlayerService. The raw text is stored in the
 * service's cache under MUSICAS/getMusicList, and the parsed object is passed to updateTracks on
 * the main thread. A null download, invalid JSON or any exception yields null and leaves the
 * current tracks unchanged.
 */
package br.com.wellafen.app.anitta.player;

import android.os.AsyncTask;
import android.util.Log;

import br.com.wellafen.app.lib.util.HttpUtil;

import org.json.JSONObject;

class MusicListFetcher extends AsyncTask {

    final PlayerService service;

    MusicListFetcher(PlayerService service) {
        this.service = service;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchMusicList(params);
    }

    @Override
    protected void onPostExecute(Object response) {
        deliverMusicList((JSONObject) response);
    }

    /**
     * Called in the background.
     */
    protected JSONObject fetchMusicList(Object... params) {
        JSONObject response = null;
        try {
            String resp = HttpUtil.fetchUrl("http://artist-site.example/service/musicas.php");
            if(resp != null) {
                // Parsing comes before the store, so text that is not valid JSON throws first and
                // never reaches the cache.
                response = new JSONObject(resp);

                service.cache.store("MUSICAS", "getMusicList", resp);
            }
        } catch(Exception e) {
            Log.w("PlayerService", e);
        }
        return response;
    }

    /**
     * Called on the UI Thread
     */
    protected void deliverMusicList(JSONObject response) {
        // A cancelled task or a failed fetch leaves the service's lists untouched.
        if (!isCancelled() && response != null) {
            service.updateTracks(response);
        }
    }
}
