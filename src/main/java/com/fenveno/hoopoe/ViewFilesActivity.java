/*
 * Shows the app's saved pictures in a grid and can add a banner ad under it. On Android Q and
 * later the list comes at once from ImageHelper.listGalleryImages into a PhotoListAdapter. Below Q
 * a LoadFilesTask lists a storage folder and feeds FileListAdapter one path at a time. A tap opens
 * PhotoShareActivity with request code 5, and an OK result reloads the grid. Ads load only when
 * online, enabled in Global.adSettings and at least two items exist; the width-fitted and
 * fixed-size banner paths call each other and share adFailureCount as their retry limit.
 */
package com.fenveno.hoopoe;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import app.media.ImageHelper;
import app.media.MediaItem;

import util.NetworkChecker;

import evberen.ui.FileListAdapter;
import evberen.ui.PhotoListAdapter;

@SuppressWarnings("deprecation")
public class ViewFilesActivity extends Activity {

    Context context;
    LoadFilesTask fileLoadTask;
    FileListAdapter fileAdapter;
    PhotoListAdapter photoAdapter;
    TextView noPhotoView;
    GridView gridView;
    /**
     * Replaced on every Q+ load; item clicks index it by grid position, so it must stay in the
     * same order as the adapter.
     */
    public static ArrayList<MediaItem> photoList;
    public static ArrayList<String> pathList = new ArrayList<String>();
    NetworkChecker networkChecker = null;
    /**
     * Resolves to "ViewFilesActivity" and is appended to the admob_banner string to look up this
     * screen's own ad unit id.
     */
    String adSuffix = ViewFilesActivity.class.getSimpleName();
    String adUnitId;

    /**
     * Converts the screen width from pixels to dp, the unit the adaptive size expects: 1080 px at
     * density 2.75 gives 392.7, cast down to 392.
     */
    private AdSize createAdSize(){
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }

    /**
     * Called after PhotoShareActivity returns OK. On Q+ it rebuilds the adapter from a fresh list.
     * Below Q a new task reuses fileAdapter, which onPreExecute clears before refilling.
     */
    private void loadPhotos()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            photoList = ImageHelper.listGalleryImages(context);
            if (photoList != null && photoList.size() > 0)
                noPhotoView.setVisibility(View.GONE);
            else
                noPhotoView.setVisibility(View.VISIBLE);
            photoAdapter = new PhotoListAdapter(context, photoList);
            gridView.setAdapter(photoAdapter);
        } else {
            fileLoadTask = new LoadFilesTask(fileAdapter);
            fileLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Width-fitted banner. A no-fill failure goes to the counted retry path with the fixed-size
     * banner, and any other error restarts this width-fitted path until adFailureCount reaches
     * getFailedRequest.
     */
    public void loadBannerAdWithSize(final LinearLayout layout) {
        layout.removeAllViews();
        // The banner it replaces is released, not only removed.
        if (adView != null) {
            adView.destroy();
        }
        // Uses context, so onCreate must have set it before any ad loads.
        adView = new AdView(context);
        AdSize adSize = createAdSize();
        adView.setAdSize(adSize);
        adView.setAdUnitId(adUnitId);
        layout.addView(adView);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Worked case with getFailedRequest() = 3: non-no-fill failures 1 and 2 reload
                // this path, and the third resets the count to 0 and stops.
                int errorCode = loadAdError.getCode();
                if (errorCode == AdRequest.ERROR_CODE_NO_FILL) {
                    retryBannerAd(layout);
                } else if (++adFailureCount < Global.adSettings.getFailedRequest()) {
                    loadBannerAdWithFallback(layout);
                } else {
                    adFailureCount = 0;
                }
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }


            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdOpened() {

            }

        });
    }

    /**
     * Fixed AdSize.BANNER fallback. Each failure here counts toward the limit before going back to
     * retryBannerAd, so a run of failures ends once the limit is reached.
     */
    public void loadBannerAd(final LinearLayout layout) {
        layout.removeAllViews();
        // The banner it replaces is released, not only removed.
        if (adView != null) {
            adView.destroy();
        }
        adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(adUnitId);
        layout.addView(adView);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // The count goes up before the retry, so retryBannerAd sees this failure when it
                // checks the limit.
                adFailureCount++;
                retryBannerAd(layout);
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdOpened() {

            }

        });
    }

    public void hideBannerLayout() {
        // llShowBanner is the container whose visibility the ad paths toggle, while the AdView
        // itself goes into the layout passed in.
        LinearLayout layout = (LinearLayout)findViewById(R.id.llShowBanner);
        layout.setVisibility(View.GONE);
    }

    /**
     * Shared by both banner paths and reset to 0 when a failure chain hits the limit.
     */
    int adFailureCount = 0;
    /**
     * Once adFailureCount reaches getFailedRequest, the count is reset to 0 and nothing is
     * loaded, so a later failure chain starts fresh. Any exception, such as a null
     * Global.adSettings, is only printed.
     */
    public void retryBannerAd(final LinearLayout layout) {
        try {
            if (networkChecker.isConnected()) {
                if (adFailureCount >= Global.adSettings.getFailedRequest()) {
                    adFailureCount = 0;
                } else {
                    if (Global.adSettings.getActiveAdmob() && Global.adSettings.getAdmobBanner()) {
                        // The id is read again on each retry, so a settings change between
                        // attempts is picked up.
                        adUnitId = ImageHelper.getSetting(getResources().getString(R.string.admob_banner) + adSuffix);
                        if (!ImageHelper.isEmptyOrNull(adUnitId)) {
                            LinearLayout adLayout = (LinearLayout) findViewById(R.id.llShowBanner);
                            adLayout.setVisibility(View.VISIBLE);
                            // Only the fixed-size path is used from here; the width-fitted path is
                            // reached again only through its own non-no-fill failures.
                            loadBannerAd(layout);
                        } else {
                            LinearLayout adLayout = (LinearLayout) findViewById(R.id.llShowBanner);
                            adLayout.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Entry point for ads. A null Global.adSettings skips loading but leaves the container as it
     * is, while being offline hides it.
     */
    public void loadAdsIfEnabled()
    {
        final LinearLayout adLayout = (LinearLayout)findViewById(R.id.llAds);
        if (networkChecker.isConnected()) {
            if (Global.adSettings != null) {
                loadBannerAdWithFallback(adLayout);
            }
        } else {
            LinearLayout layout = (LinearLayout)findViewById(R.id.llShowBanner);
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * Starts the width-fitted path without checking adFailureCount. When AdMob or its banner is
     * off, the container's visibility is not touched.
     */
    public void loadBannerAdWithFallback(LinearLayout layout)
    {
        try {
            if (networkChecker.isConnected()) {
                if (Global.adSettings.getActiveAdmob() && Global.adSettings.getAdmobBanner()) {
                    adUnitId = ImageHelper.getSetting(getResources().getString(R.string.admob_banner) + adSuffix);
                    // An empty or missing ad unit id hides the container instead of loading.
                    if (!ImageHelper.isEmptyOrNull(adUnitId)) {
                        LinearLayout adLayout = (LinearLayout) findViewById(R.id.llShowBanner);
                        adLayout.setVisibility(View.VISIBLE);
                        loadBannerAdWithSize(layout);
                    } else {
                        LinearLayout adLayout = (LinearLayout) findViewById(R.id.llShowBanner);
                        adLayout.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @SuppressWarnings("rawtypes")
        @Override
        public void onItemClick(AdapterView parent, View v, int position,
                                long id) {
            try {
                String filename;
                // The extra sent differs by version: the item's display name on Q+, a stored path
                // below Q.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    MediaItem item = photoList.get(position);
                    filename = item.getDisplayName();
                } else {
                    filename = pathList.get(position);
                }
                Intent newActivity = new Intent(ViewFilesActivity.this, PhotoShareActivity.class);
                newActivity.putExtra("choice", 2);
                newActivity.putExtra("filename", filename);
                newActivity.putExtra("position", position);
                // Request code 5 must match the check in onActivityResult, or the grid is not
                // reloaded after sharing.
                startActivityForResult(newActivity, 5);
                overridePendingTransition(android.R.anim.fade_in,
                        android.R.anim.fade_out);
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // A cancelled or failed share leaves the grid as it is.
        if (requestCode == 5 && resultCode == RESULT_OK) {
            try {
                loadPhotos();
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            // Runs after super.onBackPressed() so the fade replaces the default exit animation.
            overridePendingTransition(android.R.anim.fade_in,
                    android.R.anim.fade_out);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void onBackClicked(View v) {
        onBackPressed();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_view_files);
            context = this;
            noPhotoView = findViewById(R.id.txtNoPhoto);

            TextView titletxt;
            TextView subtitletxt;
            titletxt = (AppCompatTextView) findViewById(R.id.txtTitle);
            subtitletxt = (AppCompatTextView) findViewById(R.id.txtSubtitle);
            titletxt.setText(getResources().getString(R.string.action_edited));
            subtitletxt.setText(getResources().getString(R.string.title_album_subtitle));

            findViewById(R.id.llBack).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onBackClicked(view);
                }
            });

            // Settings are reloaded before any ad lookup, because ImageHelper.getSetting supplies
            // the ad unit id.
            ImageHelper.reloadSettings();
            networkChecker = new NetworkChecker(this);
            if (networkChecker.isConnected()) {
                // When online the container starts hidden, and the ad paths show it once a usable
                // ad unit id is found.
                hideBannerLayout();
            }

            gridView = (GridView)findViewById(R.id.gridview);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                photoList = ImageHelper.listGalleryImages(context);
                if (photoList != null && photoList.size() > 0) {
                    noPhotoView.setVisibility(View.GONE);
                    // A single photo gets no ad. With an empty list the no-photo view keeps its
                    // inflated visibility.
                    if(photoList.size() >= 2){
                        loadAdsIfEnabled();
                    }
                }
                photoAdapter = new PhotoListAdapter(context, photoList);
                gridView.setAdapter(photoAdapter);
            } else {
                fileAdapter = new FileListAdapter(context);
                gridView.setAdapter(fileAdapter);
                fileLoadTask = new LoadFilesTask(fileAdapter);
                fileLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            gridView.setOnItemClickListener(itemClickListener);

        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * The one live banner. Both load paths destroy it before making a new one, and the lifecycle
     * methods below pause, resume and destroy it.
     */
    private AdView adView = null;

    /**
     * onPreExecute runs on the UI thread and lists the folder there, updating the empty view and
     * the ads. doInBackground sorts the files and publishes each path. onProgressUpdate adds them
     * on the UI thread, and onPostExecute refreshes the adapter once.
     */
    public class LoadFilesTask extends AsyncTask<Void, String, Void> {
        FileListAdapter _adapter;
        File directory;
        File[] files;

        public LoadFilesTask(FileListAdapter adapter) {
            _adapter = adapter;
        }

        @SuppressLint("InlinedApi")
        @Override
        protected void onPreExecute() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                directory = new File(Environment.DIRECTORY_PICTURES + "/" + context.getResources().getString(R.string.app_path));
            else
                directory = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_path));
            if(_adapter!=null)
                _adapter.clearItems();

            if (directory != null) {
                // File.listFiles returns null when the path is not a directory or cannot be read,
                // which is handled as no photos below.
                files = directory.listFiles();
            } else {
                files = null;
            }

            // A missing folder and an empty folder are treated the same: the no-photo view is
            // shown and the banner is hidden.
            if (files == null) {
                noPhotoView.setVisibility(View.VISIBLE);
                hideBannerLayout();
            } else if (files.length == 0) {
                noPhotoView.setVisibility(View.VISIBLE);
                hideBannerLayout();
            } else {
                noPhotoView.setVisibility(View.GONE);
                // As on Q+, ads need at least two files.
                if(files.length >= 2)
                    loadAdsIfEnabled();
            }

            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            if (files != null) {
                // reverseOrder uses File.compareTo, which compares path names, so "b.jpg" comes
                // before "a.jpg".
                Arrays.sort(files, Collections.reverseOrder());
                for (int i = 0, l = files.length - 1; i <= l; i++) {
                    do {
                        // Paths are published in sorted order, so the grid fills in that order.
                        publishProgress(files[i].getAbsolutePath());
                    } while (isCancelled());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The adapter is refreshed once, after every path has been added through
            // onProgressUpdate.
            if (_adapter != null)
                _adapter.notifyDataSetChanged();
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            if (_adapter != null)
                _adapter.addItem(values[0]);
            super.onProgressUpdate(values);
        }

    }

    @Override
    public void onDestroy() {
        // Releases the banner before the activity is torn down.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Pauses the banner along with the activity; onResume below resumes it.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (adView != null) {
            adView.resume();
        }
        super.onResume();
    }
}
