/*
 * Manages this device's GCM registration ID. getRegistrationId reads it from private
 * SharedPreferences. register starts a RegisterTask that gets an ID in the background, saves it
 * through storeRegistrationId and reports it through sendRegistrationToServer. The stored ID is
 * tied to the app's versionCode, so after an update getRegistrationId answers "" exactly as it
 * does when nothing is stored.
 */
package br.com.wellafen.app.anitta.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import br.com.wellafen.app.anitta.BackendApi;

import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GcmRegistrar {

    /**
     * The sender passed to gcm.register by RegisterTask.
     */
    String senderId = "YOUR_GCM_SENDER_ID";

    /**
     * May be null; RegisterTask creates an instance when it is.
     */
    GoogleCloudMessaging gcm;
    Context context;

    public GcmRegistrar(GoogleCloudMessaging gcm, Context context) {
        this.gcm = gcm;
        this.context = context;
    }

    public String getRegistrationId() {
        final SharedPreferences gcmPrefs = getGcmPreferences(context);

        String registrationId = gcmPrefs.getString("registration_id", "");
        if(registrationId.length() == 0) {
            Log.i("GCMData", "Registration not found.");
            return "";
        }

        // An ID stored by another app version is not returned.
        int registeredVersion = gcmPrefs.getInt("appVersion", Integer.MIN_VALUE);
        // A missing appVersion reads as Integer.MIN_VALUE, so an ID saved without a version never
        // matches a real versionCode.
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.i("GCMData", "App version changed.");
            return "";
        }
        return registrationId;
    }

    public void register() {
        // Returns at once; the ID is stored and sent later on the task's background thread.
        new RegisterTask(this).execute(new Void[0]);
    }

    /**
     * Called from RegisterTask's background thread, so the backend call does not block the UI.
     */
    void sendRegistrationToServer(String registrationId) {
        BackendApi api = new BackendApi(context);
        api.registerDevice(registrationId);
    }

    /**
     * Get the app version code.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package should always resolve; failure becomes an unchecked exception,
            // so neither caller compares against a wrong version.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Stores the registration ID and the app version code in the application's
     * {@code SharedPreferences}.
     *
     * @param context application's context.
     * @param regId registration ID
     */
    final void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGcmPreferences(context);
        int appVersion = getAppVersion(context);
        Log.i("GCMData", "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("registration_id", regId);
        editor.putInt("appVersion", appVersion);
        // commit writes synchronously, which is acceptable because RegisterTask calls this off the
        // main thread.
        editor.commit();
    }

    /**
     * Returns the preferences that hold the registration data.
     */
    private SharedPreferences getGcmPreferences(Context context) {
        // A private preferences file named "GcmRegistrar", the class's simple name.
        return context.getSharedPreferences(GcmRegistrar.class.getSimpleName(),
                Context.MODE_PRIVATE);
    }
}
