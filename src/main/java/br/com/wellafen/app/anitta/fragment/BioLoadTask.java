/*
 * Runs the biography request for a BioFragment. The fragment's progress bar shows before the
 * request, and the background step joins the JSON answer into one text. On the UI thread that text
 * fills the fragment's view, or a toast reports the failure, and the bar hides either way.
 */
package br.com.wellafen.app.anitta.fragment;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import br.com.wellafen.app.lib.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the biographies off the UI thread and shows their texts, one paragraph each; null
 * means the request failed.
 */
class BioLoadTask extends AsyncTask<Object, Void, String> {

    final BioFragment fragment;

    BioLoadTask(BioFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void onPreExecute() {
        fragment.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected String doInBackground(Object... params) {
        try {
            JSONObject response = new JSONObject(fragment.api.fetchBiographies());
            // A missing or false success flag falls through to null, the same as an exception, so
            // the user sees the error toast.
            if (response.optBoolean("success")) {
                JSONArray items = response.getJSONArray("data");
                StringBuilder text = new StringBuilder();
                for (int i = 0; i < items.length(); i++) {
                    // The separator goes only between items, so three descriptions give A, a blank
                    // line, B, a blank line, C. An empty data array gives an empty string, which
                    // still counts as success.
                    if (i > 0) {
                        text.append("\n\n");
                    }
                    text.append(items.getJSONObject(i).optString("description"));
                }
                return text.toString();
            }
        } catch (Exception e) {
            Log.w(BioFragment.TAG, e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(String text) {
        if (text != null) {
            fragment.bioView.setText(text);
        } else {
            AppUtils.showToast(fragment.getActivity(), "Erro ao carregar biografia!");
        }
        fragment.progressBar.setVisibility(View.GONE);
    }
}
