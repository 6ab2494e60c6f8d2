/*
 * Fetches a zip over HTTP into the cache folder on a background thread, unpacks it into the folder
 * that holds sqdb.db3, and then either opens HomeActivity in a fresh task or shows the error in a
 * toast. onCreate only reads the address and starts the task. onPreExecute puts up a progress
 * dialog that can't be dismissed, and onPostExecute takes it down. The progress dialog field is
 * shared by the activity and its inner task. The activity finishes itself whichever way the task
 * ends.
 */
package com.ixmetix.etech.sarkar;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// Downloads the database zip from the address in the _dlUrl preference and unzips it into the databases folder.
public class DbDownload extends AppCompatActivity {
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An unset preference gives an empty string, which new URL rejects inside doInBackground's
        // try, so the task ends with the error toast rather than a crash.
        String dlUrl = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("_dlUrl", "");
        new downloadDb().execute(dlUrl);
    }

    public class downloadDb extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(DbDownload.this);
            progressDialog.setMessage("Downloading Database...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        // Returns null when done, else the error.
        @Override
        protected String doInBackground(String... urls) {
            // A fixed name in the cache folder, so each run overwrites the file left by the
            // previous run.
            File zip = new File(getCacheDir(), "DownloadedZip");
            File db = getDatabasePath("sqdb.db3");
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
                try {
                    // Any status other than 200 becomes an IOException carrying the code and
                    // message, so an error page is never saved as the zip.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage());
                    }
                    // try-with-resources closes both streams before disconnect and before the
                    // unzip reads the file, so the zip is complete on disk.
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(zip)) {
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                    }
                } finally {
                    connection.disconnect();
                }
                // The folder path plus a slash is the target, so sqdb.db3 must sit at the top of
                // the archive for the check below to find it.
                new UnzipUtil(zip.getPath(), db.getParent() + "/").unzip();
                if (!db.exists()) {
                    throw new IOException("No sqdb.db3 in " + urls[0]);
                }
                return null;
            } catch (Exception e) {
                // This runs for every failure, including one before the unzip, so any sqdb.db3
                // already in place is removed as well.
                db.delete();
                return e.toString();
            } finally {
                // The zip is removed on success and on failure alike; only the extracted files
                // stay.
                zip.delete();
            }
        }

        @Override
        protected void onPostExecute(String error) {
            progressDialog.dismiss();
            if (error == null) {
                Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                // NEW_TASK together with CLEAR_TASK drops every activity in the task, so Back from
                // HomeActivity doesn't return here.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            } else {
                Toast.makeText(getApplicationContext(), "Database download failed: " + error, Toast.LENGTH_LONG).show();
            }
            // Both branches end here, so after a failure only the toast remains on screen.
            finish();
        }
    }
}
