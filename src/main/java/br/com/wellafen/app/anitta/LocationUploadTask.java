/*
 * Runs on its own thread to post one location fix through BackendApi.updateLocation and record the
 * report on the owning LocationReporter.
 */
package br.com.wellafen.app.anitta;

import android.location.Location;
import android.util.Log;

import org.json.JSONObject;

class LocationUploadTask implements Runnable {

    final LocationReporter owner;
    private final Location location;

    LocationUploadTask(LocationReporter owner, Location location) {
        this.owner = owner;
        this.location = location;
    }

    @Override
    public void run() {
        try {
            BackendApi client = new BackendApi(owner.context);
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            String result = client.updateLocation(latitude, longitude);
            JSONObject jsonResult = new JSONObject(result);
            // Only a JSON reply with success true marks the report. Any failure, including a null
            // reply that cannot be parsed, is logged and leaves the flag unset for a retry.
            if (jsonResult.optBoolean("success")) {
                owner.markLocated();
            }
        } catch (Exception e) {
            Log.w(LocationReporter.TAG, e);
        }
    }

}
