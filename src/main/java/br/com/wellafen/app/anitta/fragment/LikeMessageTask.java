/*
 * Likes the mural message currently shown, working in the background for MuralMessageFragment.
 * onPreExecute shows the fragment's progress bar on the UI thread. doInBackground makes sure the
 * device is registered and then posts the like. onPostExecute hides the bar again and shows a
 * failure toast when no successful response came back. The task reads the fragment's api,
 * messageId and progressBar fields directly, so the fragment's views must exist before the task
 * runs.
 */
package br.com.wellafen.app.anitta.fragment;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import br.com.wellafen.app.lib.util.AppUtils;

import org.json.JSONObject;

class LikeMessageTask extends AsyncTask<Object, Void, JSONObject> {

    final MuralMessageFragment fragment;

    LikeMessageTask(MuralMessageFragment messageFragment) {
        fragment = messageFragment;
    }

    @Override
    protected JSONObject doInBackground(Object... params) {
        return submitLike(params);
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        showLikeResult(result);
    }

    /**
     * Returns the parsed like response only when its success flag is true; every other outcome
     * gives null, including an exception from the network calls or from JSON parsing.
     */
    protected JSONObject submitLike(Object... params) {
        try {
            // Register the device first when it has no registration yet
            if (fragment.api.getRegisterDate() == Long.MIN_VALUE) {
                String responseBody = fragment.api.registerWithGcm();
                // A null registration body does not stop the like. Only a parsed response whose
                // success flag is false stops it, and a missing flag counts as false because
                // optBoolean defaults to false.
                if (responseBody != null) {
                    JSONObject response = new JSONObject(responseBody);
                    if (!response.optBoolean("success")) {
                        return null;
                    }
                }
            }
            String deviceId = AppUtils.getDeviceUuid(fragment.getActivity().getApplicationContext());
            String responseBody = fragment.api.likeMessage(deviceId, fragment.messageId);
            if (responseBody != null) {
                JSONObject response = new JSONObject(responseBody);
                if (response.optBoolean("success")) {
                    return response;
                }
            }
        } catch (Exception e) {
            Log.w(MuralMessageFragment.SIMPLE_NAME, e);
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        fragment.progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * A successful like changes nothing on screen besides hiding the progress bar; the like
     * counter shown by the fragment is not updated here.
     */
    protected void showLikeResult(JSONObject result) {
        if (isCancelled() || result == null) {
            AppUtils.showToast(fragment.getActivity(), "Falha ao curtir mensagem.");
            Log.w(MuralMessageFragment.SIMPLE_NAME, "Falha ao curtir mensagem.");
        }
        fragment.progressBar.setVisibility(View.GONE);
        super.onPostExecute(result);
    }
}
