/*
 * Loads the mural message list for MuralListFragment, showing the cached list first and then the
 * fresh one. doInBackground publishes the parsed cached body as progress, so onProgressUpdate
 * fills the list at once on the UI thread. It then fetches the list and stores a successful body
 * in the fragment's cache, under the same key MuralListFragment.loadMural reads. onPostExecute
 * either shows the fresh list or marks the load as failed, and hides the progress bar in both
 * cases.
 */
package br.com.wellafen.app.anitta.fragment;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import br.com.wellafen.app.lib.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

class MuralLoadTask extends AsyncTask<Object, JSONObject, JSONObject> {

    final MuralListFragment fragment;

    private final String cachedJson;

    MuralLoadTask(MuralListFragment parent, String jsonBody) {
        fragment = parent;
        cachedJson = jsonBody;
    }

    @Override
    protected JSONObject doInBackground(Object... params) {
        return fetchMural(params);
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        showResult(result);
    }

    @Override
    protected void onProgressUpdate(JSONObject... values) {
        showPartialMessages(values);
    }

    /**
     * Returns the fresh response only when its success flag is true, and null otherwise, even if a
     * cached list was already shown. An unsuccessful or unparsable fresh body is not cached, so
     * the previous cache entry is kept.
     */
    protected JSONObject fetchMural(Object... params) {
        try {
            // Show the cached list first while the fresh one is loading
            if (cachedJson != null) {
                JSONObject cached = new JSONObject(cachedJson);
                publishProgress(cached);
            }
            String responseBody = fragment.api.fetchMessageList();
            if (responseBody != null) {
                JSONObject response = new JSONObject(responseBody);
                if (response.optBoolean("success")) {
                    fragment.cache.store(MuralListFragment.CLASS_NAME, "updateMural", responseBody);
                    return response;
                }
            }
        } catch (Exception e) {
            Log.w(MuralListFragment.SIMPLE_NAME, e);
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        fragment.progressBar.setVisibility(View.VISIBLE);
    }

    protected void showPartialMessages(JSONObject... values) {
        super.onProgressUpdate(values);
        if (!isCancelled()) {
            // Exactly one object is published per call, so values[0] holds the cached response.
            JSONArray items = values[0].optJSONArray("data");
            fragment.showMessages(items);
        }
    }

    /**
     * On failure, a cached list that was already shown stays in the adapter, while the empty view
     * and a toast report the connectivity error alongside it.
     */
    protected void showResult(JSONObject result) {
        if (isCancelled() || result == null) {
            fragment.emptyView.setVisibility(View.VISIBLE);
            fragment.emptyView.setText("Falha de conectividade.");
            AppUtils.showToast(fragment.getActivity(), "Erro ao consultar mural!");
        } else {
            JSONArray items = result.optJSONArray("data");
            fragment.showMessages(items);
        }
        fragment.progressBar.setVisibility(View.GONE);
        super.onPostExecute(result);
    }
}
