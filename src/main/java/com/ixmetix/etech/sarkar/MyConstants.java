/*
 * Holds process-wide settings in static fields that activities and tests read and write directly,
 * and schedules the repeating sync broadcast. These values last as long as the process does, which
 * is why the test base resets several of them before each test.
 */
package com.ixmetix.etech.sarkar;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.SystemClock;

public class MyConstants {
    public static final String SYNC_ACTION = "com.ixmetix.etech.sarkar.SYNC";

    public static String curLang = "en-US";
    public static String voterPhotos = "";
    public static String srHint = "Boothwise";
    public static String imeiNumber = "";
    public static boolean forMachine = false;
    public static boolean firstRun = true;
    public static LocationManager locationManager;
    public static boolean useKey = true;
    // Stays off: nothing in the code says what a sync sends or where.
    public static boolean enableAutoSync = false;

    public static void registerAlarm(Context ctx) {
        // setPackage limits delivery of the broadcast to this app's own receivers.
        Intent intent = new Intent(SYNC_ACTION).setPackage(ctx.getPackageName());
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so calling this again
        // replaces the alarm rather than adding a second.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        // The first alarm fires half an hour from now and then repeats about every half hour.
        // Inexact timing lets the system batch it, and the WAKEUP type wakes the device.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HALF_HOUR,
                AlarmManager.INTERVAL_HALF_HOUR, pendingIntent);
    }
}
