/*
 * Sends the device's network-based location to the backend at most once per app version.
 * reportLocation checks a flag and the version stored in this class's own preferences file. If a
 * report is still due, it uses the last known network fix or, failing that, listens for network
 * updates and takes the first one. Each fix is uploaded on a new thread by LocationUploadTask,
 * which calls markLocated only after the backend reports success, so a failed upload is tried
 * again on the next reportLocation.
 */
package br.com.wellafen.app.anitta;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

public class LocationReporter implements LocationListener {

    protected final static String TAG = LocationReporter.class.getSimpleName();

    final Context context;
    private SharedPreferences prefs;
    private LocationManager locationManager;

    public LocationReporter(Context ctx) {
        // The listener may outlive the activity that starts it, so it keeps the application.
        this.context = ctx.getApplicationContext();
        this.prefs = ctx.getSharedPreferences(LocationReporter.class.getSimpleName(), Context.MODE_PRIVATE);
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void reportLocation() {
        int appVersion = getAppVersionCode();
        int prevVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
        boolean sent = prefs.getBoolean("located", false);
        // For example, with located true and stored version 7 equal to the current 7 nothing is
        // sent. An update to 8, or an earlier failed upload, sends again.
        if (sent && appVersion == prevVersion) {
            Log.i(TAG, "Localização já enviada para esta versão");
        } else {
            Location lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (lastLocation != null) {
                sendLocation(lastLocation);
            } else {
                boolean available = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                if (available) {
                    // Zero minimum time and distance asks for the first fix as soon as possible.
                    // The listener is tied to the calling thread's looper, which is the main
                    // thread when called from MainActivity.onCreate.
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
                } else {
                    Log.w(TAG, "Serviço de localização não disponível!");
                }
            }
        }
    }

    /**
     * The upload does blocking network I/O, so it runs on its own thread instead of the caller's.
     */
    private void sendLocation(final Location location) {
        Runnable send = new LocationUploadTask(this, location);
        Thread sendThread = new Thread(send);
        sendThread.start();
    }

    final void markLocated() {
        SharedPreferences.Editor ed = prefs.edit();
        ed.putBoolean("located", true);
        ed.putInt("appVersion", getAppVersionCode());
        ed.commit();
    }

    /**
     * Falls back to Integer.MIN_VALUE when the package lookup fails, rather than throwing as
     * BackendApi does.
     */
    private int getAppVersionCode() {
        int appVersion = Integer.MIN_VALUE;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            appVersion = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return appVersion;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Updates are removed before sending so that a later fix cannot trigger a second upload.
        locationManager.removeUpdates(this);
        sendLocation(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

}
