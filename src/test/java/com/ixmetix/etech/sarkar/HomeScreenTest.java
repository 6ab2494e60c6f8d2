/*
 * Drives HomeActivity's main screen. It checks the labels of the seven grid items and the nine
 * drawer items, and that each item opens the expected activity with the expected extra. It also
 * checks that the last grid item switches between English and Kannada and restarts the screen, and
 * how Back treats an open drawer before asking whether to exit. Opened screens are read from the
 * shadow's queue of started intents and are never launched.
 */
package com.ixmetix.etech.sarkar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

import org.junit.Test;

import java.util.Arrays;

public class HomeScreenTest extends AppTestBase {

    @Test
    public void startShowsGridAndDrawer() {
        HomeActivity home = start();
        // Order matters: the other tests pick items by index, and the last item names the other
        // language.
        assertEquals(Arrays.asList("Search", "Reports", "Survey", "Graphs", "Settings", "Registration", "ಕನ್ನಡ"), gridTitles(home));
        assertEquals(Arrays.asList("SMS API", "Create Group", "Allocate Group", "Digital Slip", "Text SMS", "Image",
                "Audio", "Video", "Text Slip"), drawerItems(home));
    }

    @Test
    public void gridItemsOpenTheirScreens() {
        HomeActivity home = start();
        // These are grid indexes 0 to 5. Index 6 is the language item, tested on its own.
        Class<?>[] screens = {SearchActivity.class, YadiActivity.class, SearchActivity.class, GraphMenuActivity.class,
                SuvidhaActivity.class, SurveyRegistrationActivity.class};
        for (int i = 0; i < screens.length; i++) {
            gridItems(home).get(i).performClick();
            // getNextStartedActivity removes the intent from the queue, so each round sees only
            // the intent from its own click.
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // Only the Survey item at index 2 passes nextForm, so Search and Survey open the same
            // SearchActivity with different extras.
            assertEquals(i == 2 ? "Survey" : null, started.getStringExtra("nextForm"));
        }
    }

    @Test
    public void languageItemSwitchesAndReopens() {
        HomeActivity home = start();
        gridItems(home).get(6).performClick();
        // The choice is stored as langPref before the activity finishes and starts itself again.
        assertEquals("kn-IN", PreferenceManager.getDefaultSharedPreferences(app).getString("langPref", ""));
        assertTrue(home.isFinishing());
        Intent reopened = shadowOf(home).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), reopened.getComponent().getClassName());

        // The static goes back to English first, so the Kannada labels expected below can't rest
        // on a value the switch left in it.
        MyConstants.curLang = "en-US";
        HomeActivity kannada = start(reopened);
        assertEquals(Arrays.asList("ಹುಡುಕು", "ವರದಿಗಳು", "ಸಮೀಕ್ಷೆ", "ಗ್ರಾಫ್ಗಳು", "ಸೆಟ್ಟಿಂಗ್ಗಳು", "ನೋಂದಣಿ", "English"), gridTitles(kannada));
        gridItems(kannada).get(6).performClick();
        assertEquals("en-US", PreferenceManager.getDefaultSharedPreferences(app).getString("langPref", ""));
    }

    @Test
    public void drawerItemsOpenTheirScreensAndClose() {
        HomeActivity home = start();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        NavigationView nav = home.findViewById(R.id.nav_view);
        // Each row holds a menu id, the expected activity, an extra key and its value. A null key
        // means no extra is checked.
        Object[][] items = {
                {R.id.nav_sms, SMSAPIActivity.class, null, null},
                {R.id.nav_createGroup, GroupCreationActivity.class, null, null},
                {R.id.nav_allocateGroup, GroupAllocationActivity.class, null, null},
                {R.id.nav_digitalSlip, WhatsappBroadcastActivity.class, "WHATSAPPTYPE", "DIGITALSLIP"},
                {R.id.nav_TextSMS, SamparkBroadcastActivity.class, "SMSTYPE", "NORMAL"},
                {R.id.nav_Image, WhatsappBroadcastActivity.class, "WHATSAPPTYPE", "IMAGE"},
                {R.id.nav_Audio, WhatsappBroadcastActivity.class, "WHATSAPPTYPE", "AUDIO"},
                {R.id.nav_Video, WhatsappBroadcastActivity.class, "WHATSAPPTYPE", "VIDEO"},
                {R.id.nav_textSlip, SamparkBroadcastActivity.class, "SMSTYPE", "SLIP"}};
        for (Object[] item : items) {
            // Opening without animation puts the drawer open at once, so each item is tapped from
            // an open drawer.
            drawer.openDrawer(GravityCompat.START, false);
            // Runs the same selection handling a tap would, with flags 0.
            nav.getMenu().performIdentifierAction((Integer) item[0], 0);
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(((Class<?>) item[1]).getName(), started.getComponent().getClassName());
            if (item[2] != null) {
                assertEquals(item[3], started.getStringExtra((String) item[2]));
            }
            // The item must also close the drawer, and the drawer only shows as closed after the
            // slide frames have run.
            assertFalse(drawerOpenAfterSliding(home));
        }
    }

    @Test
    public void backClosesDrawerThenAsksToExit() {
        HomeActivity home = start();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        // The first Back only closes the drawer, and the activity keeps running.
        home.onBackPressed();
        assertFalse(drawerOpenAfterSliding(home));
        assertFalse(home.isFinishing());

        home.onBackPressed();
        Dialog ask = dialogSaying(": Do you want to Exit?");
        assertNotNull(ask);
        // No keeps the app open, and the same question comes back on the next Back.
        tap(ask, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(home.isFinishing());
        home.onBackPressed();
        tap(dialogSaying(": Do you want to Exit?"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(home.isFinishing());
    }
}
