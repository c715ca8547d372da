/*
 * Registers the device with the backend off the main thread, but only when BackendApi reports no
 * registration date stored for the current app version. The date is saved only when the JSON reply
 * has success true, so a failed or null reply leaves it unset and the next fresh start tries
 * again. Errors are logged, and the task's result is always null.
 */
package br.com.wellafen.app.anitta;

import android.os.AsyncTask;
import android.util.Log;

import java.util.Date;

import org.json.JSONObject;

class RegistrationTask extends AsyncTask<Void, Void, String> {

    final BackendApi client;

    RegistrationTask(BackendApi client) {
        this.client = client;
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            long lastRegDate = client.getRegisterDate();
            if (lastRegDate == Long.MIN_VALUE) {
                String registerResult = client.registerWithGcm();
                if (registerResult != null) {
                    JSONObject json = new JSONObject(registerResult);
                    boolean success = json.optBoolean("success");
                    if (success) {
                        client.saveRegisterDate(new Date().getTime());
                    }
                }
            }
        } catch (Exception e) {
            Log.w(BackendApi.TAG, e);
        }
        return null;
    }

}
