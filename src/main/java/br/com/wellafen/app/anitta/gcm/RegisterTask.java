/*
 * Runs GCM registration off the main thread for GcmRegistrar. It gets an ID for the registrar's
 * sender, stores it with the current versionCode, then sends it to the backend. Any exception is
 * logged and the task yields whatever resp held, with no onPostExecute consuming it.
 */
package br.com.wellafen.app.anitta.gcm;

import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

class RegisterTask extends AsyncTask {

    final GcmRegistrar registrar;

    RegisterTask(GcmRegistrar registrar) {
        this.registrar = registrar;
    }

    @Override
    protected Object doInBackground(Object... params) {
        // The cast holds because GcmRegistrar.register passes a Void[].
        return registerInBackground((Void[]) params);
    }

    protected String registerInBackground(Void... params) {
        String resp = null;
        try {
            if (registrar.gcm == null) {
                registrar.gcm = GoogleCloudMessaging.getInstance(registrar.context);
            }
            resp = registrar.gcm.register(registrar.senderId);

            // Persist the registration ID.
            registrar.storeRegistrationId(registrar.context, resp);
            // Reached only after register and store succeed; if sending fails, the ID stays stored
            // locally.
            registrar.sendRegistrationToServer(resp);
        } catch(Exception e) {
            Log.w("GCMData", e);
        }
        return resp;
    }
}
