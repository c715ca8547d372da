/*
 * Posts the text typed in MuralMessageFragment as a reply to its message. onPreExecute, on the UI
 * thread, copies the input text and shows the progress bar. doInBackground registers the device if
 * needed, derives an author name from the account e-mail and sends the reply. On success,
 * onPostExecute clears the input, hides the keyboard and reloads the replies; otherwise it shows a
 * failure toast. The task relies on the fragment's api, context, messageId, responseInput and
 * progressBar fields.
 */
package br.com.wellafen.app.anitta.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import br.com.wellafen.app.lib.util.AppUtils;

import org.json.JSONObject;

class SendResponseTask extends AsyncTask<Object, Void, JSONObject> {

    final MuralMessageFragment fragment;

    /**
     * Set only in onPreExecute, so it holds the input as it was when the task started and does not
     * change if the user keeps typing.
     */
    private String text;

    SendResponseTask(MuralMessageFragment messageFragment) {
        fragment = messageFragment;
    }

    @Override
    protected JSONObject doInBackground(Object... params) {
        return submitResponse(params);
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        showSendResult(result);
    }

    /**
     * Returns the parsed reply response only when its success flag is true. A failed registration,
     * a null or unsuccessful reply body, and any exception all give null.
     */
    protected JSONObject submitResponse(Object... params) {
        try {
            // Register the device first when it has no registration yet
            if (fragment.api.getRegisterDate() == Long.MIN_VALUE) {
                String responseBody = fragment.api.registerWithGcm();
                // A null registration body lets the reply go ahead; only a parsed, unsuccessful
                // response stops it.
                if (responseBody != null) {
                    JSONObject response = new JSONObject(responseBody);
                    if (!response.optBoolean("success")) {
                        return null;
                    }
                }
            }
            // The author is the part of the account e-mail before '@'
            String accountEmail = AppUtils.getAccountEmail(fragment.context);
            if (accountEmail != null) {
                int pos = accountEmail.indexOf("@");
                // The check pos > 0 keeps the whole string when there is no '@' or it comes first;
                // for example, "abc@host" becomes "abc" while "@host" stays as it is.
                if (pos > 0) {
                    accountEmail = accountEmail.substring(0, pos);
                }
            } else {
                accountEmail = "anônimo";
            }
            // fragment.context is the application context set in onAttach and cleared to null in
            // onDetach.
            String deviceId = AppUtils.getDeviceUuid(fragment.context);
            // The text as it was when the button was pressed, taken on the UI thread.
            String responseBody = fragment.api.sendResponse(deviceId, fragment.messageId, text, accountEmail);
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
        text = fragment.responseInput.getText().toString();
        fragment.progressBar.setVisibility(View.VISIBLE);
    }

    protected void showSendResult(JSONObject result) {
        if (!isCancelled() && result != null) {
            // The input is cleared only on success, so a failed reply keeps its text for another
            // try.
            fragment.responseInput.setText("");
            InputMethodManager imm = (InputMethodManager) fragment.getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(fragment.responseInput.getWindowToken(), 0);
            // Reloading runs LoadResponsesTask, which first shows the cached replies and then the
            // freshly fetched list.
            fragment.loadResponses();
        } else {
            AppUtils.showToast(fragment.getActivity(), "Falha ao responder mensagem.");
            Log.w(MuralMessageFragment.SIMPLE_NAME, "Falha ao responder mensagem.");
        }
        fragment.progressBar.setVisibility(View.GONE);
        super.onPostExecute(result);
    }
}
