/*
 * Serves as the app's home screen. onCreate restores the saved language and applies its locale,
 * requests runtime permissions, prepares the local database, and shows a grid menu plus a
 * navigation drawer whose items launch other activities. When MyDbHelper reports that the database
 * exists, afterDbSetup runs at once. Otherwise the setupDbBg task copies and unzips the bundled
 * archive off the UI thread, then returns to onTaskCompleted, which in turn calls afterDbSetup.
 * afterDbSetup checks the app-validity flag, runs a one-time import on first launch, and, when
 * MyConstants.useKey is set, enforces a request-code and key registration dialog. Language,
 * first-run and related settings live in the default SharedPreferences and are mirrored into
 * static MyConstants fields shared with other screens.
 */
package com.ixmetix.etech.sarkar;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.database.SQLException;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.goka.blurredgridmenu.GridMenu;
import com.goka.blurredgridmenu.GridMenuFragment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class HomeActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, LocationListener {
    /**
     * Request codes passed to userFunctions.requestUserPermission and matched again in
     * onRequestPermissionsResult. Each value must stay distinct so the switch there can tell which
     * grant came back.
     */
    private static final int MY_PERMISSIONS_REQUEST_PHONE_STATE = 9;
    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL = 27;
    private static final int MY_PERMISSIONS_REQUEST_FLOCATION = 90;
    private static final int MY_PERMISSIONS_REQUEST_CLOCATION = 900;
    /**
     * Kept in a static field so the reference to the database copy task outlives a single activity
     * instance. Each copyAssets call creates a new task.
     */
    private static setupDbBg backgroundTask;
    /**
     * Written by setupDbBg on its worker thread and read in onTaskCompleted after onPostExecute.
     * False means the archive copy or unzip failed or was skipped.
     */
    boolean finalSetupDbResult = false;
    int completedReq = 0;
    /**
     * License state filled by checkLicense. reqCode is the request code shown to the user,
     * storedKey is the key read from the database, and genKey is the key derived from reqCode that
     * the entered text must match.
     */
    String reqCode = "", genKey = "", storedKey = "";
    /**
     * Set true only by checkLicense on a match, or by the registration dialog after a correct key.
     */
    boolean validLic = false;
    /**
     * Temporary path on external storage where the bundled archive is copied before being unzipped
     * and then deleted.
     */
    String StorezipFileLocation = Environment.getExternalStorageDirectory() + "/DownloadedZip";
    userFunctions usrFunctions = null;
    /**
     * Shared by setupDbBg, which creates and shows it, and by both tasks' onPostExecute, which
     * dismiss it.
     */
    ProgressDialog progressDialog;
    /**
     * Static reference to the first-run import task started from afterDbSetup.
     */
    private static getPollingData _bgPolling;
    /**
     * Grid menu fragment shown in main_frame. It is created in onCreate before setupGridMenu fills
     * it.
     */
    private GridMenuFragment mGridMenuFragment;
    /**
     * Database helper created in onCreate. It is used for the existence check, the validity flag,
     * license storage and the booth import.
     */
    MyDbHelper myDbHelper1;
    Context ctx;
    Activity activity;
    /**
     * Request code for the all-at-once permission request in onCreate. onRequestPermissionsResult
     * has no case for it, so nothing there acts on its results.
     */
    int PERMISSION_ALL = 1;

    /**
     * Builds the screen in a fixed order: locale first, so that resources resolved afterwards use
     * the saved language, then permissions, database setup, device id, location, the grid menu and
     * finally the drawer. Each of those middle stages has its own try block, so a failure shows as
     * a toast and the later stages still run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ctx = this;
        activity = this;
        // langPref falls back to the current MyConstants value when nothing is saved. photoPath
        // and yadiType fall back to an empty string and "Boothwise".
        SharedPreferences sp1 = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
        MyConstants.curLang = sp1.getString("langPref", MyConstants.curLang);
        MyConstants.voterPhotos = sp1.getString("photoPath", "");
        MyConstants.srHint = sp1.getString("yadiType", "Boothwise");
        // Maps the saved tag to a bare language locale; for example, "gu-IN" becomes new
        // Locale("gu"). Any tag other than the three listed, including "en-US", falls through to
        // English.
        if (MyConstants.curLang.equals("mr-IN")) {
            Locale locale = new Locale("mr");
            Locale.setDefault(locale);
            Configuration configuration = new Configuration();
            configuration.locale = locale;
            getBaseContext().getResources().updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());

        } else if (MyConstants.curLang.equals("gu-IN")) {
            Locale locale = new Locale("gu");
            Locale.setDefault(locale);
            Configuration configuration = new Configuration();
            configuration.locale = locale;
            getBaseContext().getResources().updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());

        } else if (MyConstants.curLang.equals("kn-IN")) {
            Locale locale = new Locale("kn");
            Locale.setDefault(locale);
            Configuration configuration = new Configuration();
            configuration.locale = locale;
            getBaseContext().getResources().updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());

        } else {
            Locale locale = new Locale("en");
            Locale.setDefault(locale);
            Configuration configuration = new Configuration();
            configuration.locale = locale;
            getBaseContext().getResources().updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());

        }

        // Requested together only when userFunctions.hasPermissions returns false. The individual
        // checks below run right away, without waiting for that answer.
        String[] PERMISSIONS = {
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.INTERNET,
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.SEND_SMS,
                Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA,
                Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.BLUETOOTH,
                Manifest.permission.ACCESS_NETWORK_STATE,
        };


        if (!userFunctions.hasPermissions(this, PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
        }

        // Must be created before the checks below, which fall back to its requestUserPermission
        // when a permission is not yet granted.
        usrFunctions = new userFunctions(ctx, activity);
        try {
            myDbHelper1 = new MyDbHelper(this);
            // The database is set up only with storage write access. Otherwise
            // onRequestPermissionsResult handles the answer, calling setupDatabase on a grant or
            // finishing the activity on a denial.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                setupDatabase();
            } else {
                usrFunctions.requestUserPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL);
            }
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
        try {

            // getIMEI fills MyConstants.imeiNumber now if phone state access is granted, or later
            // through onRequestPermissionsResult once it is granted.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                getIMEI();
            } else {

                usrFunctions.requestUserPermission(Manifest.permission.READ_PHONE_STATE, MY_PERMISSIONS_REQUEST_PHONE_STATE);
            }

        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
        // Runs after usrFunctions exists, because askLocationPermission may call its
        // requestUserPermission.
        try {
            askLocationPermission();
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
        try {
            // The fragment must exist before setupGridMenu, which hands it the localized menu
            // list.
            mGridMenuFragment = GridMenuFragment.newInstance(R.drawable.back);

            setupGridMenu();

            // Added to the back stack so onBackPressed sees a count of one while only this menu is
            // shown.
            FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.main_frame, mGridMenuFragment);
            ft.addToBackStack(null);
            ft.commit();

            // Positions follow the order in which setupGridMenu adds entries: 0 Search, 1 Reports,
            // 2 Survey (the search screen with nextForm "Survey"), 3 Graphs, 4 Settings
            // (SuvidhaActivity), 5 Registration and 6 the language toggle.
            mGridMenuFragment.setOnClickMenuListener(new GridMenuFragment.OnClickMenuListener() {
                @Override
                public void onClickMenu(GridMenu gridMenu, int pos) {
                    if (pos == 0) {
                        Intent intent = new Intent(HomeActivity.this.getApplicationContext(), SearchActivity.class);
                        startActivity(intent);
                    } else if (pos == 1) {
                        Intent intent = new Intent(HomeActivity.this.getApplicationContext(), YadiActivity.class);
                        startActivity(intent);
                    } else if (pos == 2) {
                        Intent intent = new Intent(HomeActivity.this.getApplicationContext(), SearchActivity.class);
                        intent.putExtra("nextForm", "Survey");
                        startActivity(intent);
                    } else if (pos == 3) {
                        Intent intent = new Intent(HomeActivity.this.getApplicationContext(), GraphMenuActivity.class);
                        startActivity(intent);
                    } else if (pos == 4) {
                        Intent intent = new Intent(HomeActivity.this.getApplicationContext(), SuvidhaActivity.class);
                        startActivity(intent);
                    } else if (pos == 5) {
                        Intent intent = new Intent(HomeActivity.this.getApplicationContext(), SurveyRegistrationActivity.class);
                        startActivity(intent);
                    } else if (pos == 6) {
                        // The toggle switches any of Marathi, Gujarati or Kannada back to "en-US"
                        // and anything else to "kn-IN". So from English one tap gives Kannada, and
                        // a second tap returns to English.
                        if (MyConstants.curLang.equals("mr-IN")) {
                            Locale locale = new Locale("en");
                            Locale.setDefault(locale);
                            Configuration configuration = new Configuration();
                            configuration.locale = locale;
                            HomeActivity.this.getBaseContext().getResources().updateConfiguration(configuration, HomeActivity.this.getBaseContext().getResources().getDisplayMetrics());
                            MyConstants.curLang = "en-US";
                        } else if (MyConstants.curLang.equals("gu-IN")) {
                            Locale locale = new Locale("en");
                            Locale.setDefault(locale);
                            Configuration configuration = new Configuration();
                            configuration.locale = locale;
                            HomeActivity.this.getBaseContext().getResources().updateConfiguration(configuration, HomeActivity.this.getBaseContext().getResources().getDisplayMetrics());
                            MyConstants.curLang = "en-US";
                        } else if (MyConstants.curLang.equals("kn-IN")) {
                            Locale locale = new Locale("en");
                            Locale.setDefault(locale);
                            Configuration configuration = new Configuration();
                            configuration.locale = locale;
                            HomeActivity.this.getBaseContext().getResources().updateConfiguration(configuration, HomeActivity.this.getBaseContext().getResources().getDisplayMetrics());
                            MyConstants.curLang = "en-US";
                        } else {
                            Locale locale = new Locale("kn");
                            Locale.setDefault(locale);
                            Configuration configuration = new Configuration();
                            configuration.locale = locale;
                            HomeActivity.this.getBaseContext().getResources().updateConfiguration(configuration, HomeActivity.this.getBaseContext().getResources().getDisplayMetrics());
                            MyConstants.curLang = "kn-IN";
                        }
                        // The new tag is saved before restarting, so the next onCreate reads it
                        // from langPref and rebuilds the locale and menu labels.
                        SharedPreferences sp1 = PreferenceManager.getDefaultSharedPreferences(HomeActivity.this.ctx.getApplicationContext());
                        sp1.edit().putString("langPref", MyConstants.curLang).apply();
                        // Restarts the same activity with its original intent. The zero
                        // transitions and FLAG_ACTIVITY_NO_ANIMATION suppress the animation around
                        // finish and relaunch.
                        Intent i = HomeActivity.this.getIntent();
                        HomeActivity.this.overridePendingTransition(0, 0);
                        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        HomeActivity.this.finish();
                        HomeActivity.this.overridePendingTransition(0, 0);
                        HomeActivity.this.startActivity(i);
                    } else {
                        Toast.makeText(HomeActivity.this, "Title:" + gridMenu.getTitle() + ", Position:" + pos, Toast.LENGTH_SHORT).show();
                    }
                }
            });

        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
        }

        // The toggle ties the drawer to the toolbar's navigation icon, and syncState aligns the
        // icon with the drawer's current open or closed state.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
    }


    /**
     * Each handled case requires a non-empty grantResults with its first entry granted, since one
     * permission is requested per code. Location grants re-enter askLocationPermission, which then
     * checks the next location permission or starts updates.
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_FLOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    askLocationPermission();

                } else {
                    Toast.makeText(getApplicationContext(), "Synch Options will not work until you allow Phone State Read Permission", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case MY_PERMISSIONS_REQUEST_CLOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    askLocationPermission();

                } else {
                    Toast.makeText(getApplicationContext(), "Synch Options will not work until you allow Phone State Read Permission", Toast.LENGTH_SHORT).show();
                }
                break;
            }

            case MY_PERMISSIONS_REQUEST_PHONE_STATE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getIMEI();

                } else {
                    Toast.makeText(getApplicationContext(), "Synch Options will not work until you allow Phone State Read Permission", Toast.LENGTH_SHORT).show();
                }
                break;
            }

            // Storage access is required: a grant continues database setup, while a denial or
            // cancellation closes the activity.
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setupDatabase();
                } else {
                    Toast.makeText(getApplicationContext(), "Need External storage access Permission to continue", Toast.LENGTH_LONG).show();
                    finish();
                }
                return;

            }
        }
    }

    /**
     * Asks for fine location first and returns. After that grant, the handler calls back here to
     * ask for coarse location, and updates are registered only once both are granted. Also stores
     * the LocationManager in MyConstants, which onDestroy uses to remove the listener.
     */
    private void askLocationPermission() {
        MyConstants.locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            usrFunctions.requestUserPermission(Manifest.permission.ACCESS_FINE_LOCATION, MY_PERMISSIONS_REQUEST_FLOCATION);
            return;
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            usrFunctions.requestUserPermission(Manifest.permission.ACCESS_COARSE_LOCATION, MY_PERMISSIONS_REQUEST_CLOCATION);
        } else {
            // GPS updates come at most every 300 * 1000 = 300000 ms (five minutes) and only after
            // a move of at least 300 metres. They are delivered to this activity's
            // LocationListener methods.
            MyConstants.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 300 * 1000, 300, this);
        }

    }

    /**
     * Builds seven entries in the same order for every language, so click positions stay fixed
     * whatever labels are shown. The last entry names the language the toggle switches to:
     * "English" when Marathi, Gujarati or Kannada is active, and the Kannada name otherwise.
     */
    private void setupGridMenu() {
        try {


            List<GridMenu> menus = new ArrayList<>();
            if (MyConstants.curLang.equals("mr-IN")) {
                menus.add(new GridMenu("Search", R.drawable.search));
                menus.add(new GridMenu("Reports", R.drawable.reports));
                menus.add(new GridMenu("Survey", R.drawable.survey));
                menus.add(new GridMenu("Graphs", R.drawable.graph));
                menus.add(new GridMenu("Settings", R.drawable.settings));
                menus.add(new GridMenu("Registration", R.drawable.profile));
                menus.add(new GridMenu("English", R.drawable.lang));
            } else if (MyConstants.curLang.equals("gu-IN")) {
                menus.add(new GridMenu("સેર્ચ", R.drawable.search));
                menus.add(new GridMenu("રિપોર્ટ", R.drawable.reports));
                menus.add(new GridMenu("સર્વે", R.drawable.survey));
                menus.add(new GridMenu("ગ્રાફ", R.drawable.graph));
                menus.add(new GridMenu("સેટિંગ", R.drawable.settings));
                menus.add(new GridMenu("રેજીસ્ટ્રેશન", R.drawable.profile));
                menus.add(new GridMenu("English", R.drawable.lang));
            } else if (MyConstants.curLang.equals("kn-IN")) {
                menus.add(new GridMenu("ಹುಡುಕು", R.drawable.search));
                menus.add(new GridMenu("ವರದಿಗಳು", R.drawable.reports));
                menus.add(new GridMenu("ಸಮೀಕ್ಷೆ", R.drawable.survey));
                menus.add(new GridMenu("ಗ್ರಾಫ್ಗಳು", R.drawable.graph));
                menus.add(new GridMenu("ಸೆಟ್ಟಿಂಗ್ಗಳು", R.drawable.settings));
                menus.add(new GridMenu("ನೋಂದಣಿ", R.drawable.profile));
                menus.add(new GridMenu("English", R.drawable.lang));
            } else {
                menus.add(new GridMenu("Search", R.drawable.search));
                menus.add(new GridMenu("Reports", R.drawable.reports));
                menus.add(new GridMenu("Survey", R.drawable.survey));
                menus.add(new GridMenu("Graphs", R.drawable.graph));
                menus.add(new GridMenu("Settings", R.drawable.settings));
                menus.add(new GridMenu("Registration", R.drawable.profile));
                menus.add(new GridMenu("ಕನ್ನಡ", R.drawable.lang));
            }
            mGridMenuFragment.setupMenu(menus);
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Closes an open drawer first. With only the grid menu on the back stack, it asks before
     * exiting instead of popping the menu and leaving an empty frame; in any other state, default
     * back handling applies.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (1 == this.getSupportFragmentManager().getBackStackEntryCount()) {
            askClose();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Only the Yes button finishes the activity; No just dismisses the dialog.
     */
    public void askClose() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage("Do you want to Exit?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                HomeActivity.this.finish();
            }

        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }

        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }

    /**
     * Each drawer item opens its own activity. Broadcast screens share two activities and are told
     * apart by the WHATSAPPTYPE or SMSTYPE extra, such as "IMAGE" or "SLIP".
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_sms) {
            Intent intent = new Intent(getApplicationContext(), SMSAPIActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_createGroup) {
            Intent intent = new Intent(getApplicationContext(), GroupCreationActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_allocateGroup) {
            Intent intent = new Intent(getApplicationContext(), GroupAllocationActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_digitalSlip) {
            Intent intent = new Intent(getApplicationContext(), WhatsappBroadcastActivity.class);
            intent.putExtra("WHATSAPPTYPE", "DIGITALSLIP");
            startActivity(intent);
        } else if (id == R.id.nav_TextSMS) {
            Intent intent = new Intent(getApplicationContext(), SamparkBroadcastActivity.class);
            intent.putExtra("SMSTYPE", "NORMAL");
            startActivity(intent);
        } else if (id == R.id.nav_Image) {
            Intent intent = new Intent(getApplicationContext(), WhatsappBroadcastActivity.class);
            intent.putExtra("WHATSAPPTYPE", "IMAGE");
            startActivity(intent);
        } else if (id == R.id.nav_Audio) {
            Intent intent = new Intent(getApplicationContext(), WhatsappBroadcastActivity.class);
            intent.putExtra("WHATSAPPTYPE", "AUDIO");
            startActivity(intent);
        } else if (id == R.id.nav_Video) {
            Intent intent = new Intent(getApplicationContext(), WhatsappBroadcastActivity.class);
            intent.putExtra("WHATSAPPTYPE", "VIDEO");
            startActivity(intent);
        } else if (id == R.id.nav_textSlip) {
            Intent intent = new Intent(getApplicationContext(), SamparkBroadcastActivity.class);
            intent.putExtra("SMSTYPE", "SLIP");
            startActivity(intent);
        }
        // The drawer closes after every selection, including ids with no branch above, and
        // returning true marks the item as handled.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    /**
     * Does nothing without phone state permission. Otherwise it stores the device id in
     * MyConstants.imeiNumber for other screens.
     */
    private void getIMEI() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        MyConstants.imeiNumber = telephonyManager.getDeviceId();
    }

    /**
     * checkDataBase chooses between calling afterDbSetup directly and the asynchronous copy from
     * assets, which reaches afterDbSetup later through onTaskCompleted.
     */
    private void setupDatabase() {
        if (!myDbHelper1.checkDataBase()) {
            copyAssets();
        } else {
            afterDbSetup();
        }
    }

    /**
     * Reads the stored license, expected as a request code and a key joined by '*', and treats it
     * as valid only if getKey applied to that code equals the stored key. Any exception while
     * reading or splitting, such as fewer than two parts, leaves both empty, which triggers a new
     * request code. genKey is recomputed at the end on every path, so the registration dialog can
     * compare the user's entry against it.
     */
    private boolean checkLicense(MyDbHelper sqldb) {
        validLic = false;
        try {
            storedKey = sqldb.getLicense();
            // A stored value of "12*QGE" gives reqCode "12" and storedKey "QGE". Since
            // getKey("12") is "QGE", that license counts as valid.
            String[] tempKey = storedKey.split("\\*");
            storedKey = tempKey[1];
            reqCode = tempKey[0];
        } catch (Exception e) {
            reqCode = "";
            storedKey = "";
        }
        if (storedKey.isEmpty() || reqCode.isEmpty()) {
            reqCode = getReqCode();
        } else {
            genKey = getKey(reqCode);
            if (genKey.equals(storedKey)) {
                validLic = true;
            }
        }
        // Runs on both branches, so a fresh code from getReqCode also gets its expected key.
        genKey = getKey(reqCode);
        return validLic;

    }

    /**
     * Builds a request code from the device id. An id of more than 14 characters gives the five
     * characters at indices 8 to 12, one of 6 to 14 characters gives the first five, and a shorter
     * id gives a random number. For the 15-character id "123456789012345", the code is "90123".
     */
    private String getReqCode() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String pInfo = "";
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            pInfo = "";
        } else {
            pInfo = telephonyManager.getDeviceId();
        }
        String REQ = "";
        if (pInfo.length() > 14) {
            REQ = pInfo.substring(8, 13);
        } else if (pInfo.length() > 5) {
            REQ = pInfo.substring(0, 5);
        } else {
            // Random.nextInt(88888) yields 0 to 88887, so a random code may have fewer than five
            // digits, such as "42".
            Random rnd = new Random();
            REQ = REQ + rnd.nextInt(88888);
        }
        // An all-zero slice is replaced by a random code.
        if (REQ.equals("00000")) {
            Random rnd = new Random();
            REQ = "" + rnd.nextInt(88888);
        }
        return REQ;
    }

    // Maps each digit of the request code to its key fragment.
    private String getKey(String reqCode) {
        // Index i holds the fragment for digit i. Every character of reqCode must be a decimal
        // digit, or Integer.parseInt throws NumberFormatException. For "12", the result is "Q" +
        // "GE" = "QGE"; an empty code gives an empty key.
        String genreatedKey = "", defaults[] = new String[10];
        defaults[1] = "Q";
        defaults[0] = "E";
        defaults[2] = "GE";
        defaults[3] = "S";
        defaults[5] = "SR";
        defaults[4] = "ES";
        defaults[6] = "F";
        defaults[7] = "DR";
        defaults[8] = "HP";
        defaults[9] = "P";
        for (int i = 0; i < reqCode.length(); i++) {
            genreatedKey = genreatedKey + defaults[Integer.parseInt("" + reqCode.charAt(i))];
        }
        return genreatedKey;
    }

    /**
     * Starts the background database copy and keeps the running task in the static field.
     */
    private void copyAssets() {
        backgroundTask = new setupDbBg(this);
        backgroundTask.execute();
    }

    /**
     * Called from getPollingData.onPostExecute on the UI thread once the first-run import has
     * ended. The toast appears even when the import's exception was caught and logged.
     */
    private void onTaskCompletedPolling(Object result) {
        Toast.makeText(getApplicationContext(), "Booth Applied Successfully", Toast.LENGTH_LONG).show();
    }

    /**
     * Runs after setupDbBg finishes. With no URL saved under _dlUrl, the unzip result decides
     * between a "Need Database" dialog whose OK finishes the activity and continuing to
     * afterDbSetup. With a URL saved, the task skipped the copy, and DbDownload is started
     * instead.
     */
    private void onTaskCompleted(Object result) {
        SharedPreferences sp1;
        sp1 = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
        String dlUrl = sp1.getString("_dlUrl", "");
        if (dlUrl.isEmpty()) {
            if (!finalSetupDbResult) {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                HomeActivity.this.finish();
                                break;
                        }
                    }
                };

                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(ctx);
                builder.setTitle("Need Database");
                builder.setPositiveButton("OK", dialogClickListener);
                builder.setMessage("Application will not work until you download Database");
                builder.show();

            } else {
                afterDbSetup();
            }
            // Only this branch closes the helper; the DbDownload branch leaves it open.
            myDbHelper1.close();
        } else {
            startActivity(new Intent(getApplicationContext(), DbDownload.class));
        }

    }


    /**
     * Runs once the database is in place, from either setupDatabase or onTaskCompleted. A failed
     * validity check shows a non-cancellable dialog that finishes the activity, but the steps
     * below still run underneath it.
     */
    public void afterDbSetup() {
        if (!myDbHelper1.getAppValidity()) {
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
            builder.setMessage("This Application is Blocked");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    HomeActivity.this.finish();
                }
            });

            android.support.v7.app.AlertDialog alert = builder.create();
            alert.setCancelable(false);
            alert.show();
        }
        // A missing permission returns quietly inside getIMEI, so this toast appears only for an
        // exception thrown by the telephony call.
        try {
            getIMEI();
        } catch (Exception e) {
            Toast.makeText(ctx, "Synchronization will not work", Toast.LENGTH_LONG).show();
        }

        SharedPreferences sp1 = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
        // Saved preference values replace the MyConstants defaults; without a saved key, the
        // current value is kept.
        MyConstants.forMachine = sp1.getBoolean("isMachine", MyConstants.forMachine);
        MyConstants.firstRun = sp1.getBoolean("FirstRun", MyConstants.firstRun);
        // The import runs only once: FirstRun is written as false right after the task starts, so
        // later launches skip it even if that import failed.
        if (MyConstants.firstRun) {
            _bgPolling = new getPollingData(this);
            _bgPolling.execute();
            sp1.edit().putBoolean("FirstRun", false).apply();
        }

        // When keys are required and checkLicense fails, a non-cancellable dialog shows the
        // request code and collects a key. checkLicense has already set the reqCode and genKey
        // that the OK handler uses.
        if(MyConstants.useKey) {
            if (!checkLicense(myDbHelper1)) {
                android.support.v7.app.AlertDialog.Builder builder;
                builder = new android.support.v7.app.AlertDialog.Builder(this);

                builder.setTitle("Registration");
                builder.setMessage("Request Code: " + reqCode);
                builder.setCancelable(false);
                final EditText input = new EditText(HomeActivity.this);

                builder.setView(input);
                builder.setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String enteredKey = input.getText().toString();
                                // The entry is upper-cased before comparing, so "qge" matches
                                // "QGE". A match stores the code and key so the next checkLicense
                                // passes; a mismatch shows a dialog whose OK finishes the
                                // activity.
                                if (enteredKey.toUpperCase().equals(genKey)) {
                                    myDbHelper1.saveLicense(reqCode, genKey);
                                    validLic = true;
                                } else {

                                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch (which) {
                                                case DialogInterface.BUTTON_POSITIVE:
                                                    HomeActivity.this.finish();
                                                    break;
                                            }
                                        }
                                    };

                                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(ctx);
                                    builder.setTitle("Need Registration");
                                    builder.setPositiveButton("OK", dialogClickListener);
                                    builder.setCancelable(false);
                                    builder.setMessage("You cannot Continue Without Entering Key");
                                    builder.show();
                                }
                            }
                        });
                builder.show();
            }
        }
        // With auto-sync enabled, MyConstants.registerAlarm is called on every pass through
        // afterDbSetup.
        if (MyConstants.enableAutoSync)
            MyConstants.registerAlarm(ctx);
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. It neither flushes nor closes the streams;
     * callers manage them with try-with-resources.
     */
    private void copyFile(InputStream in, OutputStream out) throws Exception {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Runs unzipEntry on each entry of the given archive, then unzips StorezipFileLocation into
     * destDir with UnzipUtil and deletes that file. Any exception, including a directory that
     * cannot be created, makes the result false. The archive is deleted only after every earlier
     * step succeeded.
     */
    private boolean unzipFiles(String zipFile, String destDir) {
        File file = new File(zipFile);

        try (ZipFile zip = new ZipFile(file)) {

            Enumeration zipFileEntries = zip.entries();

            // Process each entry
            while (zipFileEntries.hasMoreElements()) {
                // grab a zip file entry
                ZipEntry entry = (ZipEntry) zipFileEntries.nextElement();
                unzipEntry(zip, entry, destDir);
            }
            UnzipUtil d = new UnzipUtil(StorezipFileLocation, destDir);
            d.unzip();
            File fdelete = new File(StorezipFileLocation);
            fdelete.delete();
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * A directory entry only creates its directory. For a file entry, missing parent directories
     * are made, and the output file at the entry's name under outputDir is opened and closed,
     * which creates it.
     */
    private void unzipEntry(ZipFile zipfile, ZipEntry entry, String outputDir) throws IOException {

        if (entry.isDirectory()) {
            createDir(new File(outputDir, entry.getName()));
            return;
        }

        File outputFile = new File(outputDir, entry.getName());
        if (!outputFile.getParentFile().exists()) {
            createDir(outputFile.getParentFile());
        }

        BufferedInputStream inputStream = new BufferedInputStream(zipfile.getInputStream(entry));
        BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));

        outputStream.flush();
        outputStream.close();
        inputStream.close();
    }

    /**
     * An existing directory is accepted as is. A failed mkdirs throws, which unzipFiles turns into
     * a false result.
     */
    private void createDir(File dir) {
        if (dir.exists()) {
            return;
        }
        if (!dir.mkdirs()) {
            throw new RuntimeException("Can not create dir " + dir);
        }
    }

    /**
     * Location fixes arrive here but are not stored or used.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    /**
     * Enabling a provider only shows a toast, while disabling one prompts through turnGPSOn to
     * turn GPS back on.
     */
    @Override
    public void onProviderEnabled(String provider) {
        Toast.makeText(getBaseContext(), "Gps turned on ", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onProviderDisabled(String provider) {
        turnGPSOn();
    }

    /**
     * Shows a non-cancellable prompt. Yes opens the system location settings with request code
     * 101, then waits on the activity's monitor for at most 60000 ms before querying the GPS
     * provider state. No does nothing.
     */
    private void turnGPSOn() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setMessage("Sarkar uses the GPS to enhance user Experience. Do you want to turn on?")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Turn On GPS")
                .setCancelable(false)
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivityForResult(intent, 101);
                                synchronized (HomeActivity.this) {
                                    try {
                                        wait(60000);
                                        MyConstants.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                            }
                        })
                .setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
        android.app.AlertDialog alert = builder.create();
        try {
            alert.show();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Copies the bundled dbs.zip asset to StorezipFileLocation and unzips it into the directory of
     * the sqdb.db3 database path, showing a non-cancellable progress dialog meanwhile. The outcome
     * returns through finalSetupDbResult and onTaskCompleted.
     */
    public class setupDbBg extends AsyncTask<String, String, String> {

        private HomeActivity activity;
        private Object _response;
        private boolean completed;

        public setupDbBg(HomeActivity activity) {
            this.activity = activity;
            // Reset at construction so a result from an earlier run cannot carry into this one.
            finalSetupDbResult = false;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(HomeActivity.this);
            progressDialog.setMessage("Please wait...");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {
            try {
                SharedPreferences sp1;
                sp1 = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
                String dlUrl = sp1.getString("_dlUrl", "");
                // With a download URL saved, nothing is copied and finalSetupDbResult stays false.
                // onTaskCompleted then opens DbDownload instead of reading that flag.
                if (dlUrl.isEmpty()) {
                    StorezipFileLocation = Environment.getExternalStorageDirectory() + "/DownloadedZip";
                    AssetManager mng = getAssets();
                    try {
                        // Try-with-resources closes both streams before unzipping begins, so the
                        // archive is fully written when unzipFiles opens it.
                        try (InputStream is = mng.open("dbs.zip");
                             OutputStream fos = new FileOutputStream(StorezipFileLocation)) {
                            copyFile(is, fos);
                        }
                        // The destination is the parent folder of the sqdb.db3 path plus a
                        // trailing slash, so the extracted entries land beside the app's
                        // databases.
                        finalSetupDbResult = unzipFiles(StorezipFileLocation, ctx.getDatabasePath("sqdb.db3").getParent() + "/");
                    } catch (Exception er) {
                        finalSetupDbResult = false;
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // onPostExecute runs on the UI thread, so onTaskCompleted can show dialogs and start
            // activities.
            this.completed = true;

            if (activity != null)
                activity.onTaskCompleted(_response);
            if (progressDialog != null) progressDialog.dismiss();
        }

        /**
         * Lets a new activity take over the callback; the completed flag records whether
         * onPostExecute has already run.
         */
        public void setActivity(HomeActivity activity) {
            this.activity = activity;
            if (completed) {
                notifyActivityTaskCompleted();
            }
        }

        private void notifyActivityTaskCompleted() {
        }

    }


    /**
     * Runs the activity's getPollingData off the UI thread on first launch and reports to
     * onTaskCompletedPolling. It has no progress dialog of its own but dismisses the shared one if
     * present.
     */
    public class getPollingData extends AsyncTask<String, String, String> {

        private HomeActivity activity;
        private Object _response;
        private boolean completed;


        public getPollingData(HomeActivity activity) {
            this.activity = activity;

        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {
            try {
                try {

                    // Resolves to the outer activity's private getPollingData method. Any
                    // exception, SQLException included, ends here as a printed stack trace, and
                    // onPostExecute still runs.
                    getPollingData();

                } catch (SQLException sqle) {
                    throw sqle;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Marks completion before the callback so a later setActivity call can see that the
            // task has already finished.
            this.completed = true;
            if (activity != null)
                activity.onTaskCompletedPolling(_response);
            if (progressDialog != null)
                progressDialog.dismiss();
        }

        public void setActivity(HomeActivity activity) {
            this.activity = activity;
            if (completed) {
                notifyActivityTaskCompleted();
            }
        }

        private void notifyActivityTaskCompleted() {
        }

    }

    /**
     * Copies the bundled mydb.db3 asset into the app's database directory, replacing any earlier
     * copy, then passes that path to MyDbHelper.applybooth. Failures are logged under the "File
     * Not" tag and otherwise ignored.
     */
    private void getPollingData() {
        AssetManager mng = getAssets();
        try {

            try (InputStream is = mng.open("mydb.db3");
                 OutputStream fos = new FileOutputStream(ctx.getDatabasePath("mydb.db3").getPath())) {
                copyFile(is, fos);
            }
            myDbHelper1.applybooth(ctx.getDatabasePath("mydb.db3").getPath());
        } catch (Exception er) {
            Log.d("File Not", er.getMessage());
            String type = er.getClass().getName();
            if (type.equals("java.io.FileNotFoundException")) {

            }
        }
    }

    /**
     * Stops location updates so the LocationManager no longer calls back into the finished
     * activity. This relies on askLocationPermission having set MyConstants.locationManager during
     * onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyConstants.locationManager.removeUpdates(this);

    }
}
