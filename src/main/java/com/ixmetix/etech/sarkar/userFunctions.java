/*
 * Checks and requests runtime permissions through the support library. The static check needs only
 * a context, while requests go through the stored activity.
 */
package com.ixmetix.etech.sarkar;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class userFunctions {
    Context ctx;
    Activity activity;

    public userFunctions(Context ctx, Activity activity) {
        this.ctx = ctx;
        this.activity = activity;
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            // Stops at the first permission not granted. If no permissions are passed, the result
            // is true.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void requestUserPermission(String permission, int requestCode) {
        // The answer arrives later in the activity's onRequestPermissionsResult under the same
        // requestCode.
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }
}
