/*
 * Stores the last album sync time as a long under one key in the app's default shared preferences.
 * The preferences object is looked up once, in the constructor, and commit writes synchronously.
 */
package br.com.wellafen.app.anitta;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AlbumSyncPrefs {

    private Context context;
    private SharedPreferences prefs;

    public AlbumSyncPrefs(Context ctx) {
        this.context = ctx;
        this.prefs = getPrefs();
    }

    public void saveAlbumSyncDate(long date) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("album_sync_date", date);
        editor.commit();
    }
    
    private SharedPreferences getPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

}
