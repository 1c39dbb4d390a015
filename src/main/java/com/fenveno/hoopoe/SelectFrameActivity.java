/*
 * Lists the frames of the current AppConfig.frameType and folder, and hands the tapped one to
 * PhotoFramesActivity through AppConfig fields. onCreate makes the folders and calls setupViews,
 * or shows the offline layout when there is no network. setupViews either shows frames from
 * Global.database or starts loadFrames, which calls fetchFrames, and a first page reaches the grid
 * through showFrames. Paging shares frameList, a trailing null entry, the loading and noMoreFrames
 * flags and the frameIds text between the scroll listener and the request callbacks. Banner
 * retries share failedAdCount across the two show methods and the two banner builders.
 */
package com.fenveno.hoopoe;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.media.Frame;
import app.media.ImageHelper;
import app.res.AppConfig;

import evberen.ui.FrameAdapter;

import util.Alerts;
import util.NetworkChecker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows frames in a two-column grid, loads further pages from the server when the user scrolls to
 * the end, and shows a banner under the grid. Frames already kept in Global.database are shown
 * without a network call; the server is asked only when none are kept.
 */
public class SelectFrameActivity extends Activity implements FrameAdapter.OnFrameClickListener {

    /**
     * Set to this activity in onCreate, before any other method uses them.
     */
    Context context;
    Activity activity;
    String screenName = "SelectFrameActivity";
    /**
     * Created in onCreate; every connectivity check in this class goes through it.
     */
    NetworkChecker networkChecker = null;
    /**
     * Comma-joined ids of the loaded frames, sent as the frame_ids parameter. It is rebuilt only
     * in loadMoreFrames, so a first-page request sends whatever it holds at that time.
     */
    StringBuilder frameIds = new StringBuilder();

    /**
     * Static, so these references outlive a single activity instance and are replaced each time
     * setupViews or showFrames runs.
     */
    private static RecyclerView.Adapter frameAdapter;
    /**
     * Holds Frame objects and, while a page request is pending, one trailing null entry that the
     * adapter shows as a placeholder.
     */
    public static ArrayList<Frame> frameList;
    private static RecyclerView recyclerView;
    RequestQueue requestQueue;
    /**
     * Set in onCreate from Global.filePath and the folder name, and created again in loadFrames if
     * it is missing.
     */
    public static String folderPath;
    /**
     * Cell width passed to FrameAdapter and computed in setupViews from the screen width.
     */
    int itemSize;
    ProgressDialog progressDialog;
    String baseDir;
    String framesUrl;
    /**
     * Set true once the server answers success 0; from then on onScrolled returns before it checks
     * for a new page.
     */
    Boolean noMoreFrames = false;
    /**
     * True from the moment a page is requested until its response or error has been handled, so
     * scrolling cannot start a second request for the same page.
     */
    boolean loading = false;
    GridLayoutManager gridLayoutManager;

    private AdView adView = null;
    String adUnitId;
    /**
     * Number of banner load failures counted against Global.adSettings.getFailedRequest(); it is
     * reset to 0 when that limit is reached.
     */
    int failedAdCount = 0;

    /**
     * Skips the dismiss while the activity is finishing, and when no dialog has been created yet,
     * as on a next-page request made before any first-page load.
     */
    private void dismissProgress() {
        if (!isFinishing()) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }


    /**
     * Loads the first page when nextPage is false, or a later page when it is true. The wait
     * dialog is not cancelable, so only dismissProgress in the response, error or catch paths of
     * fetchFrames closes it.
     */
    private void loadFrames(Boolean nextPage) {
        try {

            File dir = new File(folderPath);
            if (!dir.isDirectory()) {
                dir.mkdirs();
            }

            // Offline, neither the dialog nor a request is made and only a message is shown.
            if (networkChecker.isConnected()) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage(getResources().getString(R.string.wait_msg));
                progressDialog.setIndeterminate(true);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setCancelable(false);
                progressDialog.show();
                fetchFrames(nextPage);
            } else {
                Alerts.showMessage(activity, getResources().getString(R.string.no_internet));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Returns an anchored adaptive banner size as wide as the screen in density-independent
     * pixels.
     */
    private AdSize computeAdSize() {
        Display display = this.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        // Pixels are divided by density and truncated. For example, 1080 px at density 2.75 gives
        // 392.7, cast to 392.
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }


    /**
     * Builds a new adapter over the shared frameList each time it runs, so any earlier adapter is
     * dropped. The banner row is shown only when Global.adSettings is set and the list has at
     * least one entry; otherwise it is hidden.
     */
    private void showFrames() {
        if (frameList != null) {
            // The click callback is onFrameSelected, which receives the adapter position.
            frameAdapter = new FrameAdapter(frameList, context, itemSize, AppConfig.frameType, SelectFrameActivity.this::onFrameSelected);
            recyclerView.setAdapter(frameAdapter);

            LinearLayout llAdView = (LinearLayout) findViewById(R.id.llAds);
            // Without ad settings the banner row is hidden and showBanner is never reached, so its
            // calls to Global.adSettings do not run in that case.
            if (Global.adSettings == null) {
                ((LinearLayout) findViewById(R.id.llShowBanner)).setVisibility(View.GONE);

            } else {

                if (frameList != null && frameList.size() > 0) {
                    showBanner(llAdView);

                } else {
                    ((LinearLayout) findViewById(R.id.llShowBanner)).setVisibility(View.GONE);
                }
            }
        } else {
            ((LinearLayout) findViewById(R.id.llShowBanner)).setVisibility(View.GONE);
        }
    }

    /**
     * Builds the grid screen. It also runs again from onRefreshClicked after the offline layout,
     * which replaces the content view, the RecyclerView and its scroll listener.
     */
    private void setupViews() {

        try {
            setContentView(R.layout.activity_select_frames);
            ImageHelper.reloadSettings();

            // The width is divided by 2.1 rather than 2 so that two cells leave some room. For
            // example, a screenWidth of 1080 gives 514.28, cast to 514.
            itemSize = (int) (AppConfig.screenWidth / 2.1);
            recyclerView = (RecyclerView) findViewById(R.id.recycler_view_frames);
            recyclerView.setHasFixedSize(true);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            gridLayoutManager = new GridLayoutManager(context, 2);
            recyclerView.setLayoutManager(gridLayoutManager);

            TextView txtTitle = (AppCompatTextView) findViewById(R.id.txtTitle);
            TextView txtSubtitle = (AppCompatTextView) findViewById(R.id.txtSubtitle);

            txtTitle.setText(AppConfig.appName);
            txtSubtitle.setText(getResources().getString(R.string.scroll_to_load_more));
            findViewById(R.id.llBack).setOnClickListener(this::onBackClicked);
            // The URL comes from ImageHelper.decryptUrl on a string resource; fetchFrames refuses
            // to run when the result is empty or null.
            framesUrl = ImageHelper.decryptUrl(getResources().getString(R.string.lsr_frm));


            // A null result means nothing is stored for this type and folder, so the first page is
            // fetched. Any non-null list, even an empty one, is shown as it is.
            frameList = Global.database.getFrames(AppConfig.frameType, AppConfig.folderName);
            if (frameList == null) {
                frameList = new ArrayList<>();
                loadFrames(false);
            } else {
                showFrames();
            }
            // The listener is added in both branches, so paging works for stored frames as well as
            // for fetched ones.
            addScrollListener();
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }


    }

    /**
     * Starts the next page once the grid shows the last entry of frameList.
     */
    private void addScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Once paging has ended, the flag is cleared and nothing more is requested.
                if (noMoreFrames) {
                    loading = false;
                    return;
                }
                if (!loading) {

                    if (gridLayoutManager != null) {
                        if (frameList != null) {
                            // Requests the next page when the last visible item is the last of frameList.
                            // Offline nothing is requested, so no placeholder is added either.
                            if (gridLayoutManager.findLastVisibleItemPosition() == frameList.size() - 1 && networkChecker.isConnected()) {
                                loadMoreFrames();
                                // The flag is set after loadMoreFrames has returned. This is still
                                // in time, because the response callbacks that clear it run later,
                                // after this scroll callback.
                                loading = true;
                            }
                        }
                    }
                }

            }
        });
    }


    private void onBackClicked(View view) {
        onBackPressed();
    }

    /**
     * Does nothing while offline, so the offline layout stays until a refresh succeeds with a
     * connection.
     */
    private void onRefreshClicked(View view) {
        if (networkChecker.isConnected()) {
            setupViews();
        }
    }

    private void onNoInternetBackClicked(View view) {
        onBackPressed();
    }

    /**
     * Adds the placeholder, rebuilds frameIds from the real frames and requests the next page
     * without a wait dialog.
     */
    private void loadMoreFrames() {
        // Placeholder entry while the next page loads
        frameList.add(null);
        // Posted, so the adapter is told after the current scroll callback has returned.
        recyclerView.post(() -> frameAdapter.notifyItemInserted(frameList.size() - 1));

        // Null entries are skipped and every id is followed by a comma. For example, frames 3 and
        // 7 give "3,7,".
        frameIds = new StringBuilder();
        for (Frame f : frameList) {
            if (f != null) {
                frameIds.append(f.getId() + ",");
            }
        }
        fetchFrames(true);
    }

    /**
     * Replaces the layout with the offline screen, whose Refresh button reruns setupViews once a
     * connection exists.
     */
    private void showNoInternet() {
        setContentView(R.layout.activity_no_internet);
        findViewById(R.id.btnRefresh).setOnClickListener(this::onRefreshClicked);
        findViewById(R.id.llBack).setOnClickListener(this::onNoInternetBackClicked);
    }

    /**
     * Copies the chosen frame's position, id, name and path into static AppConfig fields before
     * starting PhotoFramesActivity.
     */
    @Override
    public void onFrameSelected(int position) {
        // A tap on the trailing null placeholder is ignored by the null check below.
        Frame frame = frameList.get(position);
        if (frame != null) {
            AppConfig.currentIndex = position;
            AppConfig.frameId = String.valueOf(frame.getId());
            AppConfig.frameName = frame.getName();
            AppConfig.framePath = frame.getPath();
            Intent i = new Intent(SelectFrameActivity.this, PhotoFramesActivity.class);
            startActivity(i);
        }
    }

    /**
     * Fixed-size banner. Each failure increments failedAdCount and tries again through
     * showBannerWithRetry, which stops once the count reaches getFailedRequest.
     */
    public void showAdBanner(LinearLayout adLayout) {
        // The old AdView is removed and destroyed before a new one is made, so only one banner
        // lives in the row.
        adLayout.removeAllViews();
        if (adView != null) {
            adView.destroy();
        }

        adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(adUnitId);
        adLayout.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Fixed-size failures always count against the limit, including no-fill errors.
                failedAdCount++;
                showBannerWithRetry(adLayout);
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

            @Override
            public void onAdClicked() {
            }
        });
    }

    /**
     * Adaptive banner sized by computeAdSize. On a no-fill error it falls back to the fixed-size
     * path through showBannerWithRetry. Other errors increment failedAdCount and go back through
     * showBanner, which builds a new adaptive banner until the count reaches getFailedRequest.
     */
    public void showAdaptiveBanner(LinearLayout adLayout) {
        adLayout.removeAllViews();
        if (adView != null) {
            adView.destroy();
        }

        // The same replace-and-destroy order as the fixed-size banner, but the size comes from
        // computeAdSize.
        adView = new AdView(context);
        AdSize adSize = computeAdSize();
        adView.setAdSize(adSize);
        adView.setAdUnitId(adUnitId);
        adLayout.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // No-fill moves to the fixed-size banner without counting a failure. Other errors
                // count and retry the adaptive banner. For example, with a limit of 3, three such
                // errors raise the count to 3, and the next showBanner call resets it to 0 and
                // stops.
                int errorCode = loadAdError.getCode();
                if (errorCode == AdRequest.ERROR_CODE_NO_FILL) {//no fill
                    showBannerWithRetry(adLayout);
                } else {
                    failedAdCount++;
                    showBanner(adLayout);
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

            @Override
            public void onAdClicked() {
            }
        });
    }

    /**
     * POSTs form parameters and expects a JSON object. With no "success" key, "msg" is shown. With
     * success 1, frames are appended. With success 0, paging ends and "msg" is shown. With any
     * other value, the wait dialog closes and the pending entry is dropped.
     */
    public void fetchFrames(Boolean nextPage) {
        try {
            if (ImageHelper.isEmptyOrNull(framesUrl)) {
                Alerts.showMessage(activity, getResources().getString(R.string.no_url));
                return;
            }

            // Volley delivers both callbacks after the request ends, and they change frameList,
            // loading, noMoreFrames and the adapter.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, framesUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject responseObj = new JSONObject(response);
                        if (responseObj.has("success")) {
                            int success = responseObj.getInt("success");
                            if (success == 1) {//success

                                JSONArray framesArray = responseObj.getJSONArray("frames");
                                // An empty page ends this request but, unlike success 0, leaves
                                // noMoreFrames false, so a later scroll can ask again.
                                if (framesArray == null || framesArray.length() == 0) {
                                    dismissProgress();
                                    if (nextPage) {
                                        loading = false;
                                        if (frameList != null && frameList.size() > 0) {
                                            // The last entry is the null placeholder that
                                            // loadMoreFrames added. Removing it before the new
                                            // frames are appended keeps them contiguous with the
                                            // real frames.
                                            frameList.remove(frameList.size() - 1);
                                            int lastIndex = frameList.size();
                                            frameAdapter.notifyItemRemoved(lastIndex);
                                        }
                                    }
                                    return;
                                }
                                if (nextPage) {
                                    if (frameList != null && frameList.size() > 0) {
                                        frameList.remove(frameList.size() - 1);
                                        int lastIndex = frameList.size();
                                        frameAdapter.notifyItemRemoved(lastIndex);
                                    }
                                }
                                // Taken after the null entry is removed, so it is the position of
                                // the first new frame. For example, 10 frames plus the null entry
                                // become 10, and 6 new frames give notifyItemRangeInserted(10, 6).
                                int startIndex = 0;
                                if (frameList != null) {
                                    startIndex = frameList.size();
                                }

                                int insertCount = 0;

                                for (int i = 0; i < framesArray.length(); i++) {
                                    JSONObject frameObj = framesArray.getJSONObject(i);
                                    // Each frame is also saved to Global.database, so the next
                                    // setupViews can show it without a fetch.
                                    Global.database.saveFrame(frameObj, AppConfig.frameType, AppConfig.folderName);
                                    Frame frame = new Frame();
                                    frame.setId(frameObj.getInt("frame_id"));
                                    frame.setName(frameObj.getString("frame_name"));
                                    frame.setPath(frameObj.getString("frame_path"));
                                    frameList.add(frame);
                                    insertCount++;
                                }
                                dismissProgress();
                                if (nextPage) {
                                    frameAdapter.notifyItemRangeInserted(startIndex, insertCount);
                                    loading = false;
                                } else {
                                    showFrames();
                                }
                            } else if (success == 0) { //no frames

                                if (nextPage) {
                                    loading = false;
                                    if (frameList != null && frameList.size() > 0) {
                                        frameList.remove(frameList.size() - 1);
                                        int lastIndex = frameList.size();
                                        frameAdapter.notifyItemRemoved(lastIndex);
                                    }
                                }
                                // noMoreFrames is what stops further paging, since onScrolled
                                // checks it before anything else.
                                noMoreFrames = true;
                                recyclerView.setOnScrollListener(null);
                                dismissProgress();
                                // getString throws JSONException when msg is absent, which lands
                                // in the catch below.
                                String message = responseObj.getString("msg");
                                Alerts.showMessage(activity, message);
                            } else {//error
                                dismissProgress();
                                if (nextPage) {
                                    loading = false;
                                    if (frameList != null && frameList.size() > 0) {
                                        frameList.remove(frameList.size() - 1);
                                        int lastIndex = frameList.size();
                                        frameAdapter.notifyItemRemoved(lastIndex);
                                    }
                                }
                            }
                        } else {
                            // A response without success is taken as a server message and nothing
                            // changes in frameList.
                            dismissProgress();
                            String message = responseObj.getString("msg");
                            Alerts.showMessage(activity, message);
                        }
                    } catch (JSONException e) {
                        dismissProgress();
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                        if (nextPage) {
                            loading = false;
                        }
                        // Only the pending-page entry is dropped, never a real frame.
                        if (frameList != null && frameList.size() > 0 && frameList.get(frameList.size() - 1) == null) {
                            frameList.remove(frameList.size() - 1);
                            int lastIndex = frameList.size();
                            frameAdapter.notifyItemRemoved(lastIndex);
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network or HTTP error, a pending next page drops its placeholder and
                    // clears loading. A failed first page only closes the dialog.
                    dismissProgress();
                    if (nextPage && frameList != null && frameList.size() > 0) {
                        loading = false;
                        frameList.remove(frameList.size() - 1);
                        int lastIndex = frameList.size();
                        frameAdapter.notifyItemRemoved(lastIndex);
                    }
                }
            }) {

                // Form fields sent with every frames request; frame_ids tells the server which
                // frames the client already has.
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> map = new HashMap<>();
                    map.put("pub_name", getResources().getString(R.string.account_name));
                    map.put("package_name", AppConfig.packageName);
                    map.put("frame_type", String.valueOf(AppConfig.frameType));
                    map.put("total_frame", AppConfig.totalFrames);
                    map.put("frame_ids", frameIds.toString());
                    map.put("android_version", String.valueOf(AppConfig.androidVersion));
                    return map;
                }
            };

            // When the connection is gone by this point no request is queued, and no callback
            // later dismisses the dialog or clears loading.
            if (networkChecker.isConnected()) {
                if (requestQueue == null) {
                    requestQueue = Volley.newRequestQueue(this);
                }
                // A 20 second timeout with zero retries, so a slow or failed request is reported
                // once through onErrorResponse.
                stringRequest.setRetryPolicy(
                        new DefaultRetryPolicy(20000, 0,
                                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                requestQueue.add(stringRequest);
            }

        } catch (Exception ex) {
            dismissProgress();
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // context and activity must be set before setupViews, because the adapter, dialogs and
        // alerts use them.
        super.onCreate(savedInstanceState);
        context = this;
        activity = this;
        networkChecker = new NetworkChecker(this);

        baseDir = Global.filePath;
        // For example, a filePath of /data/x and a folderName of frames give /data/x/.frames.
        folderPath = baseDir + "/." + AppConfig.folderName;

        File dir = new File(folderPath);
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        // mkdir makes only the last path level, so this succeeds only if the parent already
        // exists.
        File accountDir = new File(Global.accountDirPath);
        if (!accountDir.exists()) {
            accountDir.mkdir();
        }
        // Connectivity is checked once here; after that, the offline screen's Refresh is the only
        // way into setupViews.
        if (networkChecker.isConnected()) {
            setupViews();
        } else {
            showNoInternet();
        }
    }

    /**
     * The banner's pause, resume and destroy follow the activity lifecycle, and each one is
     * skipped while no banner has been built.
     */
    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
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

    /**
     * Fixed-size entry point. It returns when offline, and it resets failedAdCount and stops once
     * the limit is reached. The banner unit id is looked up by the admob_banner string plus
     * screenName; an empty id hides the row.
     */
    public void showBannerWithRetry(LinearLayout adLayout) {

        try {
            if (networkChecker.isConnected()) {
                if (failedAdCount >= Global.adSettings.getFailedRequest()) {
                    failedAdCount = 0;
                    return;
                }

                // Nothing is built unless AdMob and its banner are both enabled in
                // Global.adSettings.
                if (Global.adSettings.getActiveAdmob() && Global.adSettings.getAdmobBanner()) {
                    adUnitId = ImageHelper.getSetting(getResources().getString(R.string.admob_banner) + screenName);
                    if (!ImageHelper.isEmptyOrNull(adUnitId)) {
                        ((LinearLayout) findViewById(R.id.llShowBanner)).setVisibility(View.VISIBLE);
                        showAdBanner(adLayout);

                    } else {
                        ((LinearLayout) findViewById(R.id.llShowBanner)).setVisibility(View.GONE);
                    }

                }

            }

        } catch (Exception e) {
            // Any exception here, including one from missing ad settings, is only printed, and the
            // row keeps its current visibility.
            e.printStackTrace();
        }


    }

    /**
     * Same lookup and failedAdCount limit as showBannerWithRetry, but it shows the adaptive
     * banner.
     */
    public void showBanner(LinearLayout adLayout) {

        // Adaptive entry point used by showFrames and by non-no-fill adaptive failures. When the
        // count reaches the limit it is reset to 0, so a later call begins a fresh series of
        // tries.
        try {
            if (networkChecker.isConnected()) {
                if (failedAdCount >= Global.adSettings.getFailedRequest()) {
                    failedAdCount = 0;
                    return;
                }
                if (Global.adSettings.getActiveAdmob() && Global.adSettings.getAdmobBanner()) {
                    adUnitId = ImageHelper.getSetting(getResources().getString(R.string.admob_banner) + screenName);
                    if (!ImageHelper.isEmptyOrNull(adUnitId)) {
                        ((LinearLayout) findViewById(R.id.llShowBanner)).setVisibility(View.VISIBLE);
                        showAdaptiveBanner(adLayout);
                    } else {
                        ((LinearLayout) findViewById(R.id.llShowBanner)).setVisibility(View.GONE);
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
