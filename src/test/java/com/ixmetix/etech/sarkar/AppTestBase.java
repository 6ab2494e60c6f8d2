/*
 * Base for Robolectric tests that start HomeActivity, with helpers that read its grid, drawer and
 * dialogs. Before each test the static MyConstants values go back to their defaults and AsyncTasks
 * run on the calling thread. The telephony shadow reports a fixed IMEI, and every requested
 * permission is granted. Subclasses may deny permissions after this setup and before calling
 * start. start builds the activity through its full lifecycle and then runs the main looper, so
 * dialogs and toasts raised on startup are in place when a test looks for them.
 */
package com.ixmetix.etech.sarkar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.support.design.widget.NavigationView;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

// Starts HomeActivity as a phone would: a fresh app, the phone's IMEI set, background tasks run in turn.
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * The IMEI the telephony shadow returns. Tests compare MyConstants.imeiNumber with it.
     */
    static final String IMEI = "356938035643809";
    Application app;

    @Before
    public void freshApp() {
        // These statics outlive a single test in the same JVM, so without this reset a value from
        // the previous test would carry over.
        MyConstants.curLang = "en-US";
        MyConstants.firstRun = true;
        MyConstants.forMachine = false;
        MyConstants.imeiNumber = "";
        // Runs each task's background work at once on the thread that executes it, so no test
        // waits on another thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(IMEI);
        grantRequestedPermissions();
    }

    // As a person tapping Allow for every permission that the manifest asks for.
    void grantRequestedPermissions() {
        try {
            // GET_PERMISSIONS fills requestedPermissions from the manifest, so the grant follows
            // whatever the manifest lists.
            shadowOf(app).grantPermissions(app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is expected to be found. If it isn't, the test fails outright.
            throw new AssertionError(e);
        }
    }

    HomeActivity start() {
        return start(new Intent(app, HomeActivity.class));
    }

    HomeActivity start(Intent intent) {
        // setup takes the activity through create, start, postCreate, resume and visible before it
        // is returned.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        idle();
        return home;
    }

    // Runs what is due on the main thread, drawer animations included.
    static void idle() {
        // Advances the clock one second, running posted tasks and any delayed ones that fall due
        // within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    // The drawer slides by on screen frames: let the time pass and draw the screen, as a phone would.
    static boolean drawerOpenAfterSliding(HomeActivity home) {
        View decor = home.getWindow().getDecorView();
        // Each of the two rounds advances the clock and then draws the decor into a bitmap of its
        // own size. The drawer state is read after both rounds.
        for (int frame = 0; frame < 2; frame++) {
            idle();
            decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        }
        return ((DrawerLayout) home.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START);
    }

    static List<TextView> gridItems(HomeActivity home) {
        // Takes the grid to be the first child of main_frame, with every child a TextView. A
        // different layout makes these casts throw.
        ViewGroup grid = (ViewGroup) ((ViewGroup) home.findViewById(R.id.main_frame)).getChildAt(0);
        List<TextView> items = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            items.add((TextView) grid.getChildAt(i));
        }
        return items;
    }

    static List<String> gridTitles(HomeActivity home) {
        List<String> titles = new ArrayList<>();
        for (TextView item : gridItems(home)) {
            titles.add(item.getText().toString());
        }
        return titles;
    }

    static List<String> drawerItems(HomeActivity home) {
        NavigationView nav = home.findViewById(R.id.nav_view);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < nav.getMenu().size(); i++) {
            titles.add(nav.getMenu().getItem(i).getTitle().toString());
        }
        return titles;
    }

    // Taps a dialog's button; the dialog hands the tap on through the main thread.
    static void tap(Dialog dialog, int button) {
        // Platform and support AlertDialogs share no getButton method, so the type decides which
        // cast is used. Any other Dialog fails the support cast.
        if (dialog instanceof android.app.AlertDialog) {
            ((android.app.AlertDialog) dialog).getButton(button).performClick();
        } else {
            ((android.support.v7.app.AlertDialog) dialog).getButton(button).performClick();
        }
        // Without this, isFinishing or the next dialog would be checked before the button's
        // listener had run.
        idle();
    }

    // "title: message" of a dialog shown by the app, platform or support.
    static String describe(Dialog dialog) {
        if (dialog instanceof android.app.AlertDialog) {
            return shadowOf((android.app.AlertDialog) dialog).getTitle() + ": " + shadowOf((android.app.AlertDialog) dialog).getMessage();
        }
        TextView title = dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle);
        TextView message = dialog.findViewById(android.R.id.message);
        // A hidden or missing title gives an empty part, so a dialog with no title reads like ":
        // Do you want to Exit?".
        return (title == null || title.getVisibility() != android.view.View.VISIBLE ? "" : title.getText())
                + ": " + (message == null ? "" : message.getText());
    }

    // The last shown dialog that is still showing and reads so.
    static Dialog dialogSaying(String text) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searches from newest to oldest, so if two matching dialogs are showing the newer one
        // wins. Returns null when none matches.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && describe(shown.get(i)).equals(text)) {
                return shown.get(i);
            }
        }
        return null;
    }
}
