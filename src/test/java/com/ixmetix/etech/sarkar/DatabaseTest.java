/*
 * Checks, through starts of HomeActivity, how the app sets up sqdb.db3 and guards access. First
 * start unpacks the database and asks for registration. A block flag, a missing database or a
 * wrong key each bring a dialog whose OK closes the app. Booths are merged only on the first run.
 * The tests change the database file directly between two starts to set up each case.
 */
package com.ixmetix.etech.sarkar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class DatabaseTest extends AppTestBase {

    private SQLiteDatabase appDatabase() {
        // A separate read-write connection. Each caller closes it so the next start sees the
        // change.
        return SQLiteDatabase.openDatabase(app.getDatabasePath("sqdb.db3").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    }

    private long booths() {
        SQLiteDatabase db = appDatabase();
        try {
            return android.database.DatabaseUtils.queryNumEntries(db, "booth");
        } finally {
            db.close();
        }
    }

    @Test
    public void firstStartSetsUpDatabaseFromZipThenAsksForRegistration() {
        start();
        assertTrue(new MyDbHelper(app).checkDataBase());
        // No DownloadedZip may remain in external storage once setup is done.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "DownloadedZip").exists());
        // The dialog text is matched in full, title and message alike, so changing either string
        // breaks this lookup.
        assertNotNull(dialogSaying("Registration: Request Code: 56438"));
    }

    @Test
    public void zipThatCannotBeWrittenNeedsDatabaseAndOkCloses() {
        // A directory named DownloadedZip takes that path, so no file of that name can be opened
        // for writing there.
        new File(Environment.getExternalStorageDirectory(), "DownloadedZip").mkdirs();
        HomeActivity home = start();
        assertFalse(app.getDatabasePath("sqdb.db3").exists());
        tap(dialogSaying("Need Database: Application will not work until you download Database"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(home.isFinishing());
    }

    @Test
    public void blockedAppSaysSoAndOkCloses() {
        start();
        SQLiteDatabase db = appDatabase();
        // Setting isvalid to 0 on every appinfo row makes getAppValidity false on the next start.
        db.execSQL("UPDATE appinfo SET isvalid = 0");
        db.close();
        HomeActivity home = start();
        // The blocked dialog has no title, so its text begins with the colon.
        tap(dialogSaying(": This Application is Blocked"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(home.isFinishing());
    }

    @Test
    public void wrongKeyNeedsRegistrationAndOkCloses() {
        HomeActivity home = start();
        Dialog registration = dialogSaying("Registration: Request Code: 56438");
        // The key field is the first child of the support dialog's custom view frame.
        ViewGroup custom = registration.findViewById(android.support.v7.appcompat.R.id.custom);
        ((EditText) custom.getChildAt(0)).setText("WRONGKEY");
        tap(registration, DialogInterface.BUTTON_POSITIVE);
        Dialog refused = dialogSaying("Need Registration: You cannot Continue Without Entering Key");
        // The refusal dialog alone doesn't close the app; only its OK does.
        assertFalse(home.isFinishing());
        tap(refused, DialogInterface.BUTTON_POSITIVE);
        assertTrue(home.isFinishing());
    }

    @Test
    public void storedLicenceWithWrongKeyStillAsks() {
        start();
        // saveLicense replaces the licence row, so the next start must still ask for a key and now
        // shows the stored code 12345.
        new MyDbHelper(app).saveLicense("12345", "WRONGKEY");
        start();
        assertNotNull(dialogSaying("Registration: Request Code: 12345"));
    }

    @Test
    public void firstRunAppliesBoothsOnce() {
        start();
        assertEquals(3, booths());
        assertEquals("Booth Applied Successfully", ShadowToast.getTextOfLatestToast());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("FirstRun", true));

        SQLiteDatabase db = appDatabase();
        db.execSQL("DELETE FROM booth");
        db.close();
        // With FirstRun already false, this start must not merge the booths again, so the emptied
        // table stays at 0 rows.
        start();
        assertEquals(0, booths());
    }
}
