/*
 * Checks how HomeActivity reacts when each runtime permission is refused or granted: which request
 * codes it uses, which toasts it shows, and when it sets up the database or listens to GPS. It
 * also covers the GPS on/off dialog and that the sync alarm is scheduled only through
 * registerAlarm. Before each answer, the shadow's grant state is changed to match it. The answer
 * is then passed straight to onRequestPermissionsResult.
 */
package com.ixmetix.etech.sarkar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowToast;

public class PermissionsTest extends AppTestBase {

    /**
     * Builds an answer for one permission, then runs the main looper so any dialog, toast or task
     * the answer starts is in place.
     */
    private static void answer(HomeActivity home, int requestCode, String permission, boolean granted) {
        home.onRequestPermissionsResult(requestCode, new String[]{permission},
                new int[]{granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        idle();
    }

    @Test
    public void phoneStateGrantedReadsImei() {
        start();
        // With the base setup's grants, start must copy the IMEI from the telephony shadow into
        // the static.
        assertEquals(IMEI, MyConstants.imeiNumber);
    }

    @Test
    public void storageRefusedAsksAndGrantedSetsDatabaseUp() {
        // Denying storage after the base grant makes start ask for it instead of setting up the
        // database.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeActivity home = start();
        PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        // 27 is the code the activity uses for the storage request, and the answer below must
        // carry the same code.
        assertEquals(27, asked.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        assertFalse(app.getDatabasePath("sqdb.db3").exists());

        // The grant comes first so the shadow's state agrees with the answer passed next.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        answer(home, 27, Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        assertTrue(new MyDbHelper(app).checkDataBase());
    }

    @Test
    public void storageRefusedAgainSaysSoAndCloses() {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeActivity home = start();
        // A refusal here ends with a toast and the activity finishing.
        answer(home, 27, Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        assertEquals("Need External storage access Permission to continue", ShadowToast.getTextOfLatestToast());
        assertTrue(home.isFinishing());
    }

    @Test
    public void locationGrantedInTurnThenListensToGps() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        HomeActivity home = start();
        // Location is asked for one permission at a time: fine under code 90, then coarse under
        // code 900 once fine is granted.
        assertEquals(90, shadowOf(home).getLastRequestedPermission().requestCode);
        answer(home, 90, Manifest.permission.ACCESS_FINE_LOCATION, false);
        assertEquals("Synch Options will not work until you allow Phone State Read Permission", ShadowToast.getTextOfLatestToast());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        answer(home, 90, Manifest.permission.ACCESS_FINE_LOCATION, true);
        assertEquals(900, shadowOf(home).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        answer(home, 900, Manifest.permission.ACCESS_COARSE_LOCATION, true);
        // The activity itself is the GPS listener, registered on the LocationManager held in
        // MyConstants.
        assertTrue(shadowOf(MyConstants.locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).contains(home));
    }

    @Test
    public void gpsSwitchedOffOffersSettingsAndOnSaysSo() {
        HomeActivity home = start();
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        // Switching the provider off while the activity runs must bring up the dialog once the
        // looper has run.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        idle();
        assertNotNull(dialogSaying("Turn On GPS: Sarkar uses the GPS to enhance user Experience. Do you want to turn on?"));
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        idle();
        // The expected toast text ends with a space and is compared exactly.
        assertEquals("Gps turned on ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void autoSyncAlarmOnlyWhenRegistered() {
        start();
        AlarmManager alarmManager = app.getSystemService(AlarmManager.class);
        // A start alone schedules nothing, so the alarm below comes only from the registerAlarm
        // call.
        assertNull(shadowOf(alarmManager).getNextScheduledAlarm());
        MyConstants.registerAlarm(app);
        // The repeat interval must be INTERVAL_HALF_HOUR, which is 30 minutes.
        assertEquals(AlarmManager.INTERVAL_HALF_HOUR, shadowOf(alarmManager).getNextScheduledAlarm().getIntervalMs());
    }
}
