/*
 * Checks that values saved on the Settings screen are read on the next app start, and that a
 * database download from a configured address works or fails cleanly. The download tests run a JDK
 * HttpServer on the loopback interface that serves the dbs.zip asset. They store its address under
 * the "_dlUrl" preference, then start the app. HomeActivity is expected to launch DbDownload,
 * which the test builds from that intent and runs until it finishes. The outcome is then judged by
 * the database file, the next activity and the latest toast.
 */
package com.ixmetix.etech.sarkar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

public class SettingsTest extends AppTestBase {
    /**
     * Created only by the download tests and stopped after each test so its port is released.
     */
    private HttpServer server;

    @After
    public void stopServer() {
        // Stays null in the settings test, which starts no server.
        if (server != null) {
            server.stop(0);
        }
    }

    // Taps the preference's row on the Settings screen.
    private static void tapRow(PreferenceScreen screen, String key) {
        for (int i = 0; i < screen.getRootAdapter().getCount(); i++) {
            // The row is found by identity with the preference object, and its adapter position i
            // is what the click uses.
            if (screen.getRootAdapter().getItem(i) == screen.findPreference(key)) {
                screen.onItemClick(null, null, i, 0);
            }
        }
        idle();
    }

    @Test
    public void valuesPutInOnSettingsReachTheNextStart() {
        SuvidhaActivity settings = Robolectric.setupActivity(SuvidhaActivity.class);
        idle();
        PreferenceScreen screen = ((PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content)).getPreferenceScreen();
        // Tapping opens the edit dialog; the text is set before the positive button saves it.
        tapRow(screen, "photoPath");
        ((EditTextPreference) screen.findPreference("photoPath")).getEditText().setText("/sdcard/photos");
        tap(ShadowAlertDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        // The assertion after the restart expects this tap to leave MyConstants.forMachine true.
        tapRow(screen, "isMachine");
        assertEquals("/sdcard/photos", PreferenceManager.getDefaultSharedPreferences(app).getString("photoPath", ""));

        start();
        assertEquals("/sdcard/photos", MyConstants.voterPhotos);
        assertTrue(MyConstants.forMachine);
    }

    private HomeActivity startWithDownloadFrom(String path) throws Exception {
        // Port 0 lets the system choose a free port, which is read back from getAddress when the
        // URL is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Only /dbs.zip has a context, so a request for /missing.zip gets the server's own 404,
        // which the failure test relies on.
        server.createContext("/dbs.zip", exchange -> {
            try (InputStream zip = app.getAssets().open("dbs.zip"); OutputStream body = exchange.getResponseBody()) {
                byte[] bytes = zip.readAllBytes();
                exchange.sendResponseHeaders(200, bytes.length);
                body.write(bytes);
            }
        });
        server.start();
        // commit writes synchronously, so the address is stored before start() reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("_dlUrl", "http://127.0.0.1:" + server.getAddress().getPort() + path).commit();
        return start();
    }

    private DbDownload download(HomeActivity home) {
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(DbDownload.class.getName(), intent.getComponent().getClassName());
        DbDownload download = Robolectric.buildActivity(DbDownload.class, intent).setup().get();
        idle();
        // The activity must already be finishing after idle, whether the download succeeded or
        // failed.
        assertTrue(download.isFinishing());
        return download;
    }

    @Test
    public void downloadAddressBringsDatabaseAndReopensHome() throws Exception {
        DbDownload download = download(startWithDownloadFrom("/dbs.zip"));
        assertTrue(new MyDbHelper(app).checkDataBase());
        assertEquals(HomeActivity.class.getName(), shadowOf(download).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedDownloadSaysSoAndLeavesNoDatabase() throws Exception {
        download(startWithDownloadFrom("/missing.zip"));
        assertFalse(app.getDatabasePath("sqdb.db3").exists());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Database download failed: java.io.IOException: HTTP 404"));
    }
}
