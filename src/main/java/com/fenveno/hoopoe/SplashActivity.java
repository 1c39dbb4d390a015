/*
 * Launch screen that prepares the app and moves on to AgreementActivity. On Android 10 and above
 * SetupTask starts at once. Below that it starts only when hasPermissions finds all three
 * permissions granted, or after onRequestPermissionsResult sees them granted. SetupTask fetches ad
 * data and settings when online, creates the storage folders and records the screen size in
 * AppConfig on a background thread. It then opens the agreement screen on the main thread and
 * finishes.
 */
package com.fenveno.hoopoe;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;

import java.io.File;

import app.media.ImageHelper;
import app.res.AppConfig;
import util.NetworkChecker;

public class SplashActivity extends AppCompatActivity {
    public String folderPath;
    public String appPath;
    NetworkChecker networkChecker = null;

    static {
        // Runs once when the class loads, turning on AppCompat's vector drawables from resources
        // before any of this activity's code runs.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Runs only below Android 10; from there on, folderPath and appPath stay null. No separator is
     * inserted before folder_path, so that string must carry its own, while app_path gets one. The
     * hidden folder is named with a leading dot plus account_name, and the results of mkdirs are
     * ignored.
     */
    private void createDirectories() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // Set folder paths
            appPath = Environment
                    .getExternalStorageDirectory()
                    .toString() + "/" + getResources().getString(R.string.app_path);
            folderPath = Environment.getExternalStorageDirectory().toString() +
                    getResources().getString(R.string.folder_path) + getPackageName();

            // Create folders for app
            File folder = new File(folderPath);
            if (!folder.isDirectory()) {
                folder.mkdirs();
            }

            // Create hidden folder for account app
            folder = new File(folderPath + '/' + '.' + getResources().getString(R.string.account_name));
            if (!folder.isDirectory()) {
                folder.mkdirs();
            }

            // Create app folder
            folder = new File(appPath);
            if (!folder.isDirectory()) {
                folder.mkdirs();
            }
        }
    }

    private class SetupTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Ads and settings are fetched only when online. Screen size is always recorded, since
            // the sticker picker sizes items from it, even when the fetch throws. Exceptions are
            // printed, and onPostExecute still navigates.
            try {
                try {
                    if (networkChecker.isConnected()) {
                        Global.fetchAdsIfStale(getPackageName());
                        ImageHelper.reloadSettings();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                createDirectories();

                // Setup screen
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                AppConfig.screenHeight = displayMetrics.heightPixels;
                AppConfig.screenWidth = displayMetrics.widthPixels;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread whatever doInBackground did; finishing keeps the splash out
            // of the back stack.
            super.onPostExecute(result);

            // Go to the agreement screen
            Intent intent = new Intent(SplashActivity.this, AgreementActivity.class);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        }
    }

    /**
     * Stops at the first permission not granted. INTERNET is a normal permission granted at
     * install, so the two storage permissions decide the result.
     */
    public boolean hasPermissions() {
        int res;
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET};
        for (String permission : permissions) {
            res = androidx.core.content.ContextCompat.checkSelfPermission(getApplicationContext(), permission);
            if (res != PackageManager.PERMISSION_GRANTED) // Permission is not granted
                return false;
        }

        // All permissions are granted
        return true;
    }

    private void requestPermissions() {
        // Asks for the same three permissions in the same order as hasPermissions;
        // onRequestPermissionsResult reads the results at indices 0 to 2 in that order.
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET},
                1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Request code 1 matches requestPermissions. A denial asks again while the system still
        // shows the prompt; after "don't ask again" the splash closes. Setup runs only when all
        // three are granted.
        if (requestCode == 1) {
            // An empty result, as when the request is interrupted, starts nothing and leaves the
            // splash showing.
            if (grantResults.length > 0) {
                boolean readGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                boolean writeGranted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                boolean internetGranted = grantResults[2] == PackageManager.PERMISSION_GRANTED;
                if (!readGranted || !writeGranted || !internetGranted) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                            || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                        requestPermissions();
                    else
                        finish();
                } else {
                    new SetupTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        networkChecker = new NetworkChecker(this);

        try {
            // From Android 10 no permission is checked, and createDirectories does nothing there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                new SetupTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                if (hasPermissions()) {
                    new SetupTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    requestPermissions();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
