/*
 * Loads the replies to one mural message for MuralMessageFragment, showing cached replies first
 * and then the fresh ones. doInBackground parses any cached JSON the fragment handed in and
 * publishes it as progress, so onProgressUpdate fills the list on the UI thread before the network
 * call finishes. It then fetches the replies and stores a successful body back in the fragment's
 * cache. onPostExecute shows whatever object doInBackground returned. The cache key built here
 * must match the one MuralMessageFragment.loadResponses reads.
 */
package br.com.wellafen.app.anitta.fragment;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import br.com.wellafen.app.lib.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

class LoadResponsesTask extends AsyncTask<Object, JSONObject, JSONObject> {

    final MuralMessageFragment fragment;

    /**
     * Body stored earlier under this message's key, or null when nothing is cached; this task only
     * parses it.
     */
    private final String cachedJson;

    LoadResponsesTask(MuralMessageFragment parent, String jsonBody) {
        fragment = parent;
        cachedJson = jsonBody;
    }

    @Override
    protected JSONObject doInBackground(Object... params) {
        return fetchResponses(params);
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        showResponses(result);
    }

    @Override
    protected void onProgressUpdate(JSONObject... values) {
        showPartialResponses(values);
    }

    /**
     * Returns the last object parsed. That is the fresh response even when its success flag is
     * false, or the cached one when the fetch returns null or throws after the cache was parsed.
     * For example, with a cached body present and a failed fetch, the cached replies are shown
     * twice, once as progress and once as the result, with no error toast. Null comes back only
     * when there is no usable cached body and the fetch also fails.
     */
    protected JSONObject fetchResponses(Object... params) {
        JSONObject response = null;
        try {
            // Show the cached responses first while the fresh ones are loading
            if (cachedJson != null) {
                response = new JSONObject(cachedJson);
                publishProgress(response);
            }
            String responseBody = fragment.api.fetchMessageResponses(fragment.messageId);
            if (responseBody != null) {
                response = new JSONObject(responseBody);
                if (response.optBoolean("success")) {
                    // Only a successful body is cached, under "updateResponses:" plus the id; for
                    // example, message 42 is stored as "updateResponses:42".
                    fragment.cache.store(MuralMessageFragment.CLASS_NAME,
                            "updateResponses:" + fragment.messageId, responseBody);
                }
            }
        } catch (Exception e) {
            Log.w(MuralMessageFragment.SIMPLE_NAME, e);
        }
        return response;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        fragment.progressBar.setVisibility(View.VISIBLE);
    }

    protected void showPartialResponses(JSONObject... values) {
        super.onProgressUpdate(values);
        if (!isCancelled()) {
            // publishProgress is called with exactly one object, so only values[0] is read.
            JSONArray items = values[0].optJSONArray("data");
            fragment.showResponses(items);
        }
    }

    protected void showResponses(JSONObject result) {
        if (isCancelled() || result == null) {
            AppUtils.showToast(fragment.getActivity(), "Erro ao consultar mural!");
        } else {
            JSONArray items = result.optJSONArray("data");
            fragment.showResponses(items);
        }
        fragment.progressBar.setVisibility(View.GONE);
        super.onPostExecute(result);
    }
}
