package com.ixmetix.etech.sarkar;

import android.support.v7.widget.Toolbar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

// The app's start under Robolectric (README: mvn -q test -Dtest=Launcher): launches HomeActivity as a phone
// would, the permissions granted and the IMEI set, runs the first-start tasks, and prints what the screen shows.
public class Launcher extends AppTestBase {
    @Test
    public void launch() {
        HomeActivity home = start();
        System.out.println("Toolbar: " + ((Toolbar) home.findViewById(R.id.toolbar)).getTitle());
        System.out.println("Grid: " + gridTitles(home));
        System.out.println("Drawer: " + drawerItems(home));
        System.out.println("Dialog on top: " + describe(ShadowDialog.getLatestDialog()));
    }
}
