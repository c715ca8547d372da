package br.com.wellafen.app.anitta.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Calendar;

/**
 * Keeps the last response of each request in SQLite, under a namespace and a key, with the time
 * it was stored.
 */
public class CacheStore extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "cache.db";

    private static final int DATABASE_VERSION = 1;

    public CacheStore(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The composite primary key allows one row per namespace and key; store relies on it to
        // replace rather than add.
        db.execSQL("CREATE TABLE cache (namespace TEXT NOT NULL, key TEXT NOT NULL, value TEXT, "
                + "timestamp INTEGER NOT NULL, PRIMARY KEY (namespace, key))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change discards every stored entry and recreates the table.
        db.execSQL("DROP TABLE IF EXISTS cache");
        onCreate(db);
    }

    /**
     * Returns the stored value, however old, or null when there is none.
     */
    public String find(String namespace, String key) {
        // Long.MIN_VALUE lets every timestamp pass the filter.
        return find(namespace, key, Long.MIN_VALUE);
    }

    /**
     * Returns the value only when it was stored at or after since (milliseconds), else null.
     */
    public String find(String namespace, String key, long since) {
        // since is bound as text, and SQLite converts it to a number to compare it with the
        // INTEGER column.
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT value FROM cache WHERE namespace = ? AND key = ? AND timestamp >= ?",
                new String[] { namespace, key, String.valueOf(since) });
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Replaces the value stored under namespace and key, stamped with the current time.
     */
    public void store(String namespace, String key, String value) {
        ContentValues values = new ContentValues();
        values.put("namespace", namespace);
        values.put("key", key);
        values.put("value", value);
        values.put("timestamp", System.currentTimeMillis());
        // A second store under the same pair replaces the row and refreshes its timestamp.
        getWritableDatabase().insertWithOnConflict("cache", null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The time, in milliseconds, that lies the given days, hours and minutes before now.
     */
    public static long timestampAgo(int days, int hours, int minutes) {
        // Works in local wall time, so timestampAgo(1, 2, 30) is 26.5 hours back, or an hour more
        // or less when a daylight-saving change falls in that day.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -days);
        calendar.add(Calendar.HOUR_OF_DAY, -hours);
        calendar.add(Calendar.MINUTE, -minutes);
        return calendar.getTimeInMillis();
    }
}
