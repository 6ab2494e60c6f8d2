/*
 * Opens the prebuilt sqdb.db3 through SQLiteOpenHelper at version 1, which is why onCreate and
 * onUpgrade are empty and the schema is whatever the file holds. checkDataBase probes the file on
 * a short read-only connection of its own. The validity and licence methods share the helper's
 * connection, and applybooth opens yet another one. The appinfo, license and booth tables must
 * already be in the file.
 */
package com.ixmetix.etech.sarkar;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

// The app's database, sqdb.db3, comes ready made from assets/dbs.zip (or a download) into the databases folder.
public class MyDbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "sqdb.db3";
    private final Context ctx;

    public MyDbHelper(Context context) {
        super(context, DB_NAME, null, 1);
        this.ctx = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private String dbPath() {
        return ctx.getDatabasePath(DB_NAME).getPath();
    }

    public boolean checkDataBase() {
        try {
            // A missing file or one that isn't a database throws SQLiteException, which becomes
            // false. A successful probe closes its connection at once.
            SQLiteDatabase checkDB = SQLiteDatabase.openDatabase(dbPath(), null, SQLiteDatabase.OPEN_READONLY);
            checkDB.close();
            return true;
        } catch (SQLiteException e) {
            return false;
        }
    }

    public boolean getAppValidity() {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT isvalid FROM appinfo", null)) {
            // An empty appinfo table counts as valid. Only a first row whose isvalid is 0 blocks,
            // and any later rows are ignored.
            return !c.moveToFirst() || c.getInt(0) != 0;
        }
    }

    // The stored licence as "requestCode*key"; empty when none is stored.
    public String getLicense() {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT reqcode, lickey FROM license", null)) {
            // Only the first row is read, so a stored pair 12345 and ABC comes back as 12345*ABC.
            return c.moveToFirst() ? c.getString(0) + "*" + c.getString(1) : "";
        }
    }

    public void saveLicense(String reqCode, String key) {
        SQLiteDatabase db = getWritableDatabase();
        // Clearing the table first keeps at most one licence row, so getLicense always sees the
        // latest one saved.
        db.delete("license", null, null);
        ContentValues values = new ContentValues();
        values.put("reqcode", reqCode);
        values.put("lickey", key);
        db.insert("license", null, values);
    }

    // Merges the booth rows of the polling database at path into sqdb.db3, on a connection of its own.
    public void applybooth(String path) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath(), null, SQLiteDatabase.OPEN_READWRITE);
        try {
            // Binding the path as a parameter means quotes in it need no escaping.
            db.execSQL("ATTACH DATABASE ? AS polling", new Object[]{path});
            // Rows with a matching key are replaced. SELECT * needs both booth tables to have the
            // same columns in the same order.
            db.execSQL("INSERT OR REPLACE INTO booth SELECT * FROM polling.booth");
            db.execSQL("DETACH DATABASE polling");
        } finally {
            // Closing this extra connection leaves the helper's own connection open.
            db.close();
        }
    }
}
