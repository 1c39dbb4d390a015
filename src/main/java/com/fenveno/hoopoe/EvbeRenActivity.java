/*
 * Shows a store of free sticker packs in two grids, a two-column special list and a three-column
 * normal list, both read from Global.database and refreshed from a server. onCreate builds the
 * store through setupUi when connected, or else a no-internet screen whose refresh button retries
 * setupUi. When the database has no special packs yet, fetchStickerPackages shows a progress
 * dialog and requestStickerPackages saves the server's packs, then bindStickerLists fills the
 * grids; otherwise the grids bind at once and the server call only updates the database. Choosing
 * a pack writes its details into static AppConfig fields, which prepareStickerPack,
 * requestPackageDetails and activatePack then read, so those fields must be set first.
 */
package com.fenveno.hoopoe;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.media.ImageHelper;
import app.media.MediaRecord;
import app.res.AppConfig;

import evberen.ui.StickerPackAdapter;
import evberen.ui.StickerPackAdapterReversed;

import util.Alerts;
import util.NetworkChecker;
import util.Prefs;
import util.ResponseParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EvbeRenActivity extends Activity {

    /**
     * Set by loadNativeAd from a setting whose key joins the admob_native string with adTag, and
     * read by requestNativeAd when it builds the AdLoader.
     */
    String adUnitId;
    Activity activity;
    Context context;
    FrameLayout adPlaceholder;
    /**
     * Counts native ad loads that failed in a row. loadNativeAd compares it with
     * Global.adSettings.getFailedRequest() and sets it back to 0 once the limit is hit.
     */
    int adFailCount = 0;
    /**
     * Used as both the width and the height of a normal tile; setupUi sets it to a third of the
     * screen width divided by 1.1.
     */
    int normalItemWidth;
    LinearLayout normalLayout;
    int specialItemWidth;
    int specialItemHeight;
    LinearLayout trendingLayout;

    private FirebaseAnalytics analytics;
    NetworkChecker connectivity = null;
    ProgressDialog progressDialog;
    RequestQueue requestQueue;

    private NativeAd nativeAd;
    String adTag = "EvbeRenActivity";

    /**
     * True when setupUi found no special packs stored, so the server list is the first data. Only
     * then does a requestStickerPackages response close the dialog and bind the lists; on the
     * other path the lists are already bound and the response only updates the database.
     */
    boolean needsRefresh = true;

    /**
     * Built by prepareStickerPack as a dot-prefixed folder under Global.settingsPath named after
     * the chosen pack id. It is static, so it outlives this activity.
     */
    public static String stickerDir;

    /**
     * The lists are static and shared by every instance; the adapters and recyclers belong to
     * this one, so a closed store's views are not kept. Each setupUi or bindStickerLists call
     * replaces them.
     */
    public static ArrayList<MediaRecord> specialStickers;
    private RecyclerView.Adapter specialAdapter;
    private RecyclerView.Adapter normalAdapter;
    private RecyclerView specialRecycler;
    private RecyclerView normalRecycler;
    public static ArrayList<MediaRecord> normalStickers;

    /**
     * Rereads both lists from the database, true selecting the special packs and false the normal
     * ones, and makes new adapters so earlier clicks' flags are replaced by stored state. A null
     * or empty list hides its section, and for the special list the ad placeholder too. The ad is
     * requested only with special packs present, a connection and non-null Global.adSettings,
     * which loadNativeAd reads without its own null check.
     */
    private void bindStickerLists() {
        specialStickers = Global.database.getFreeStickerPacks(true);
        normalStickers = Global.database.getFreeStickerPacks(false);

        if (specialStickers != null && specialStickers.size() > 0) {
            specialAdapter = new StickerPackAdapterReversed(specialStickers, context, specialItemWidth, specialItemHeight, createSpecialListener());
            specialRecycler.setAdapter(specialAdapter);

            if (connectivity.isConnected() && Global.adSettings != null) {
                loadNativeAd(adPlaceholder);
            }
        } else {
            trendingLayout.setVisibility(View.GONE);
            adPlaceholder.setVisibility(View.GONE);
        }

        if (normalStickers != null && normalStickers.size() > 0) {
            normalAdapter = new StickerPackAdapter(normalStickers, context, normalItemWidth, normalItemWidth, createNormalListener());
            normalRecycler.setAdapter(normalAdapter);
        } else {
            normalLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the whole content view, so the store's views are gone. Refresh rebuilds the store
     * only if a connection exists at tap time; back goes through onBackPressed and so returns
     * RESULT_OK.
     */
    private void showNoInternet() {
        setContentView(R.layout.activity_no_internet);
        findViewById(R.id.btnRefresh).setOnClickListener(view -> onRefreshClicked(view));
        findViewById(R.id.llBack).setOnClickListener(view -> onBackClicked(view));
    }

    /**
     * Network callbacks can arrive after the activity has begun finishing, and dismissing then is
     * skipped; the null check covers callbacks before any dialog was made.
     */
    private void dismissProgress() {
        if (!isFinishing() && progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Marks the pack named by AppConfig.stickerPackageId as downloaded only when connected.
     * Offline it shows an alert and leaves the database as it was, while the tile's visible flag
     * set by the click listener stays set until the lists are rebound.
     */
    private void activatePack() {
        if (connectivity.isConnected()) {
            Global.database.markStickerPackDownloaded(AppConfig.stickerPackageId, true);
        } else {
            Alerts.show(activity, getResources().getString(R.string.no_internet));
        }
    }

    /**
     * Builds one native ad request with sound-on video and the AdChoices icon in the top right.
     * The loaded ad goes into the given placeholder and failures feed back into loadNativeAd.
     */
    private void requestNativeAd(final FrameLayout adPlaceholder) {
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(false)
                .build();

        NativeAdOptions nativeAdOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                .build();

        AdLoader adLoader = new AdLoader.Builder(context, adUnitId)
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd loadedAd) {
                        // Only the latest ad is held, so the previous one is destroyed before the
                        // field is replaced; onDestroy then frees whichever ad is left.
                        if (nativeAd != null) {
                            nativeAd.destroy();
                        }

                        nativeAd = loadedAd;
                        // The view is inflated without a parent and the placeholder is cleared
                        // before adding it, so a later load replaces the shown ad instead of
                        // stacking a second one.
                        NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(R.layout.ad_unified, null);
                        populateAdView(nativeAd, adView);
                        adPlaceholder.removeAllViews();
                        adPlaceholder.addView(adView);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError e) {
                        super.onAdFailedToLoad(e);

                        // Each failure starts another load. loadNativeAd ends the chain once
                        // adFailCount reaches getFailedRequest(), so retries are bounded.
                        adFailCount++;
                        loadNativeAd(adPlaceholder);
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                    }

                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                    }
                })
                .withNativeAdOptions(nativeAdOptions)
                .build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Works on the pack whose details are in AppConfig. For example, settingsPath "/data/s" and id
     * "42" give the folder "/data/s/.42". After logging a "Store Visit" analytics event it counts
     * the folder's sticker files: with 4 files and a connection it shows a dialog and calls
     * requestPackageDetails, with 12 files it calls activatePack directly. Offline with 4 files it
     * also goes to activatePack, which then shows the no-internet alert.
     */
    private void prepareStickerPack() {
        try {
            stickerDir = Global.settingsPath + "/." + AppConfig.stickerPackageId + "";

            File dir = new File(stickerDir);

            if (!dir.isDirectory()) {
                dir.mkdirs();
            }

            File[] stickerFiles = null;

            // If mkdirs failed, stickerFiles stays null and the pack is activated without a
            // download.
            if (dir.exists()) {
                stickerFiles = dir.listFiles(new FilenameFilter() {
                    public boolean accept(File dir, String name) {
                        // Only names ending in .png or .webp count toward the threshold of 10;
                        // other files in the folder are ignored.
                        return name.endsWith(".png") || name.endsWith(".webp");
                    }
                });
            }

            Bundle bundle = new Bundle();
            bundle.putString("sticker_pkg_name", AppConfig.stickerPackageName);
            bundle.putString("sticker_pkg_id", AppConfig.stickerPackageId);
            bundle.putString("sticker_pkg", AppConfig.stickerPackage);
            bundle.putString("type", "Store Visit");
            analytics.logEvent("sticker_pack", bundle);

            // Download the pack when fewer than 10 sticker files are stored locally
            if (stickerFiles != null && stickerFiles.length < 10 && connectivity.isConnected()) {
                // The dialog cannot be cancelled by the user; it stays until dismissProgress runs
                // from one of requestPackageDetails' callbacks or its catch block.
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage(getResources().getString(R.string.wait_msg));
                progressDialog.setIndeterminate(true);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setCancelable(false);
                progressDialog.show();

                requestPackageDetails();
            } else {
                activatePack();
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * First-load path from setupUi when the database holds no special packs. The dialog it shows
     * is closed by requestStickerPackages' callbacks, which with needsRefresh true also bind the
     * lists.
     */
    private void fetchStickerPackages() {
        try {
            if (connectivity.isConnected()) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage(getResources().getString(R.string.wait_msg));
                progressDialog.setIndeterminate(true);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setCancelable(false);
                progressDialog.show();

                requestStickerPackages(getPackageName());
            } else {
                Alerts.show(activity, getResources().getString(R.string.no_internet));
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Both callbacks act only while connected and first copy the tapped pack's description, id and
     * name into AppConfig. onPackClick ignores a pack whose visible flag is already set, so a
     * second tap does not prepare it again; onRemoveClick unmarks the pack in the database and
     * clears its flag.
     */
    private StickerPackAdapter.OnStickerPackClickListener createNormalListener() {
        return new StickerPackAdapter.OnStickerPackClickListener() {
            @Override
            public void onPackClick(int position) {
                if (connectivity.isConnected()) {
                    MediaRecord mediaRecord = normalStickers.get(position);
                    if (mediaRecord != null && !mediaRecord.getVisible()) {
                        AppConfig.stickerPackage = mediaRecord.getDescription();
                        AppConfig.stickerPackageId = String.valueOf(mediaRecord.getId());
                        AppConfig.stickerPackageName = mediaRecord.getName();

                        // The flag is set and the tile redrawn before prepareStickerPack, so the
                        // tile changes at once while any download is still running.
                        normalStickers.get(position).setVisible(true);
                        normalAdapter.notifyItemChanged(position);
                        prepareStickerPack();
                    }
                } else {
                    Alerts.show(activity, getResources().getString(R.string.no_internet));
                }
            }

            @Override
            public void onRemoveClick(int position) {
                if (connectivity.isConnected()) {
                    MediaRecord mediaRecord = normalStickers.get(position);
                    if (mediaRecord != null) {
                        AppConfig.stickerPackage = mediaRecord.getDescription();
                        AppConfig.stickerPackageId = String.valueOf(mediaRecord.getId());
                        AppConfig.stickerPackageName = mediaRecord.getName();

                        Global.database.markStickerPackDownloaded(AppConfig.stickerPackageId, false);

                        normalStickers.get(position).setVisible(false);
                        normalAdapter.notifyItemChanged(position);
                    }
                } else {
                    Alerts.show(activity, getResources().getString(R.string.no_internet));
                }
            }
        };
    }

    /**
     * In the reversed adapter the roles are the other way round from the normal listener:
     * onRemoveClick selects and prepares a pack that is not yet visible, and onPackClick unmarks
     * the pack in the database and clears its flag.
     */
    private StickerPackAdapterReversed.OnStickerPackReversedClickListener createSpecialListener() {
        return new StickerPackAdapterReversed.OnStickerPackReversedClickListener() {
            @Override
            public void onPackClick(int position) {
                if (connectivity.isConnected()) {
                    MediaRecord mediaRecord = specialStickers.get(position);
                    if (mediaRecord != null) {
                        AppConfig.stickerPackage = mediaRecord.getDescription();
                        AppConfig.stickerPackageId = String.valueOf(mediaRecord.getId());
                        AppConfig.stickerPackageName = mediaRecord.getName();

                        Global.database.markStickerPackDownloaded(AppConfig.stickerPackageId, false);

                        specialStickers.get(position).setVisible(false);
                        specialAdapter.notifyItemChanged(position);
                    }
                } else {
                    Alerts.show(activity, getResources().getString(R.string.no_internet));
                }
            }

            @Override
            public void onRemoveClick(int position) {
                if (connectivity.isConnected()) {
                    MediaRecord mediaRecord = specialStickers.get(position);
                    if (mediaRecord != null && !mediaRecord.getVisible()) {
                        AppConfig.stickerPackage = mediaRecord.getDescription();
                        AppConfig.stickerPackageId = String.valueOf(mediaRecord.getId());
                        AppConfig.stickerPackageName = mediaRecord.getName();

                        specialStickers.get(position).setVisible(true);
                        specialAdapter.notifyItemChanged(position);
                        prepareStickerPack();
                    }
                } else {
                    Alerts.show(activity, getResources().getString(R.string.no_internet));
                }
            }
        };
    }

    /**
     * Item sizes follow AppConfig.screenWidth; with 1080 a special tile is 1080 / 2.2 = 490.9, cut
     * to 490 and kept square, and a normal tile is 1080 / 3.3 = 327.27, cut to 327. Each
     * GridLayoutManager is held as a LinearLayoutManager, its parent class, so setOrientation
     * applies.
     */
    private void setupUi() {
        try {
            setContentView(R.layout.activity_sticker_store);

            ImageHelper.reloadSettings();

            AppCompatTextView txtTitle = (AppCompatTextView) findViewById(R.id.txtTitle);
            AppCompatTextView txtSubTitle = (AppCompatTextView) findViewById(R.id.txtSubtitle);
            txtTitle.setText(getResources().getString(R.string.title_sticker_store));
            txtSubTitle.setText(getResources().getString(R.string.title_sticker_store_subtitle));

            findViewById(R.id.llBack).setOnClickListener(view -> onCloseClicked(view));

            int specialColumnCount = 2;
            int normalColumnCount = 3;

            specialItemWidth = (int) (AppConfig.screenWidth / 2.2);
            specialItemHeight = specialItemWidth;

            normalItemWidth = (int) (AppConfig.screenWidth / 3.3);

            trendingLayout = (LinearLayout) findViewById(R.id.llTrendingStickerPackage);
            normalLayout = (LinearLayout) findViewById(R.id.llNormalStickerPackage);
            adPlaceholder = (FrameLayout) findViewById(R.id.fl_adplaceholder);

            specialRecycler = (RecyclerView) findViewById(R.id.rv_special_sticker_package);
            normalRecycler = (RecyclerView) findViewById(R.id.rv_normal_sticker_package);

            // setHasFixedSize tells the RecyclerView that item changes do not alter its own size,
            // so notifyItemChanged from the listeners does not trigger a full relayout.
            specialRecycler.setHasFixedSize(true);
            specialRecycler.setItemAnimator(new DefaultItemAnimator());

            LinearLayoutManager specialLayoutManager = new GridLayoutManager(getApplicationContext(), specialColumnCount);
            specialLayoutManager.setOrientation(RecyclerView.VERTICAL);
            specialRecycler.setLayoutManager(specialLayoutManager);

            normalRecycler.setHasFixedSize(true);
            normalRecycler.setItemAnimator(new DefaultItemAnimator());

            LinearLayoutManager normalLayoutManager = new GridLayoutManager(getApplicationContext(), normalColumnCount);
            normalLayoutManager.setOrientation(RecyclerView.VERTICAL);
            normalRecycler.setLayoutManager(normalLayoutManager);

            specialStickers = new ArrayList<>();
            // A null result from the database, not an empty list, is what marks the first load in
            // the check below.
            specialStickers = Global.database.getFreeStickerPacks(true);

            normalStickers = new ArrayList<>();

            // Null means nothing stored, so the server list is fetched behind a dialog and bound
            // when it arrives. Otherwise the stored lists are shown now and, when connected, the
            // server list is fetched quietly to update the database for the next visit.
            if (specialStickers == null) {
                needsRefresh = true;
                fetchStickerPackages();
            } else {
                needsRefresh = false;
                bindStickerLists();

                if (connectivity.isConnected()) {
                    requestStickerPackages(getPackageName());
                }
            }

            // Records that the store has been opened by setting the "sticker_pack" preference,
            // once.
            if (!Prefs.getBoolean("sticker_pack", false, context)) {
                Prefs.setFlag("sticker_pack", context);
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Returns RESULT_OK with an empty intent, the same result as onBackPressed, so the caller
     * cannot tell the two exits apart.
     */
    private void onCloseClicked(View view) {
        Intent resultIntent = new Intent();
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    private void onRefreshClicked(View view) {
        if (connectivity.isConnected()) {
            setupUi();
        }
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    /**
     * The headline is always set. A missing body is made INVISIBLE, which keeps its space, while a
     * missing call to action or icon is made GONE. Only assets present are registered with the ad
     * view, and setNativeAd comes last so the registered views are in place when it is bound.
     */
    private void populateAdView(NativeAd nativeAd, NativeAdView adView) {
        TextView headlineView = (TextView) adView.findViewById(R.id.ad_headline);
        TextView bodyView = (TextView) adView.findViewById(R.id.ad_body);
        Button callToActionView = (Button) adView.findViewById(R.id.ad_call_to_action);
        ImageView iconView = (ImageView) adView.findViewById(R.id.ad_app_icon);

        headlineView.setText(nativeAd.getHeadline());
        adView.setHeadlineView(headlineView);

        if (nativeAd.getBody() == null) {
            bodyView.setVisibility(View.INVISIBLE);
        } else {
            bodyView.setVisibility(View.VISIBLE);
            bodyView.setText(nativeAd.getBody());
            adView.setBodyView(bodyView);
        }

        if (nativeAd.getCallToAction() == null) {
            callToActionView.setVisibility(View.GONE);
        } else {
            callToActionView.setVisibility(View.VISIBLE);
            callToActionView.setText(nativeAd.getCallToAction());
            adView.setCallToActionView(callToActionView);
        }

        if (nativeAd.getIcon() == null) {
            iconView.setVisibility(View.GONE);
        } else {
            iconView.setImageDrawable(nativeAd.getIcon().getDrawable());
            iconView.setVisibility(View.VISIBLE);
            adView.setIconView(iconView);
        }

        MediaView mediaView = (MediaView) adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);

        adView.setNativeAd(nativeAd);
    }

    /**
     * Stops the retry chain started by requestNativeAd's failure callback. With a limit of 3:
     * count 0 loads, a failure makes 1 and loads, another makes 2 and loads, a third makes 3 and
     * this returns and resets to 0, so 3 loads in all. A limit of 0 means no load at all. Nothing
     * loads unless AdMob and native ads are both enabled in Global.adSettings, and an exception
     * here is only printed.
     */
    public void loadNativeAd(final FrameLayout adPlaceholder) {
        try {
            if (connectivity.isConnected()) {
                if (adFailCount >= Global.adSettings.getFailedRequest()) {
                    adFailCount = 0;
                    return;
                }

                if (Global.adSettings.getActiveAdmob() && Global.adSettings.getAdmobNative()) {
                    // The setting key is the admob_native string followed by adTag, so each screen
                    // can have its own unit id; an empty result hides the placeholder.
                    adUnitId = ImageHelper.getSetting(getResources().getString(R.string.admob_native) + adTag);

                    if (!ImageHelper.isEmptyOrNull(adUnitId)) {
                        adPlaceholder.setVisibility(View.VISIBLE);
                        requestNativeAd(adPlaceholder);
                    } else {
                        adPlaceholder.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets RESULT_OK before the default back handling finishes the activity, matching
     * onCloseClicked.
     */
    @Override
    public void onBackPressed() {
        Intent resultIntent = new Intent();
        setResult(RESULT_OK, resultIntent);
        super.onBackPressed();
    }

    /**
     * context and activity must be set before setupUi, since dialogs, adapters and alerts use
     * them. connectivity is made before the first isConnected call, and the request queue is made
     * here for both server calls.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            context = this;
            activity = this;

            analytics = FirebaseAnalytics.getInstance(this);

            connectivity = new NetworkChecker(this);
            requestQueue = Volley.newRequestQueue(getApplicationContext());

            if (connectivity.isConnected()) {
                setupUi();
            } else {
                showNoInternet();
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onDestroy() {
        // Frees the last native ad this activity kept; ads replaced earlier were destroyed in
        // onNativeAdLoaded.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Asks the server for the stickers of the pack in AppConfig. getParams runs when Volley builds
     * the POST body, so it sends tot_sticker, sticker_package and app_package as AppConfig holds
     * them at send time. On success 1 each result item is saved under the pack id and the pack is
     * activated; every other outcome only closes the dialog, with an alert where the server gives
     * a message.
     */
    public void requestPackageDetails() {
        try {
            String stkrPkgFrm = ImageHelper.decryptUrl(getResources().getString(R.string.stkr_pkg_frm));

            if (ImageHelper.isEmptyOrNull(stkrPkgFrm)) {
                Alerts.show(activity, getResources().getString(R.string.no_url));
                return;
            }

            StringRequest request = new StringRequest(Request.Method.POST, stkrPkgFrm, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    ResponseParser responseParser = new ResponseParser();
                    responseParser.parse(response);

                    String responseStr = responseParser.getResult();

                    try {
                        JSONObject responseObj = new JSONObject(responseStr);

                        // success 1 stores the stickers and activates the pack, and success 0
                        // closes the dialog and shows the server's "msg", as does a response
                        // without "success". A missing "msg" lands in the JSONException branch.
                        if (responseObj.has("success")) {
                            int success = responseObj.getInt("success");

                            if (success == 1) {
                                JSONArray result = responseObj.getJSONArray("result");

                                // An empty result closes the dialog but does not activate the
                                // pack, so the database keeps it unmarked.
                                if (result == null || result.length() == 0) {
                                    dismissProgress();
                                    return;
                                }

                                for (int i = 0; i < result.length(); i++) {
                                    JSONObject singlePackItem = result.getJSONObject(i);
                                    // The pack id is parsed back to an Integer from the AppConfig
                                    // string set by the click listener, so every saved sticker
                                    // belongs to that pack.
                                    Global.database.saveSticker(singlePackItem, Integer.valueOf(AppConfig.stickerPackageId));
                                }

                                dismissProgress();
                                activatePack();
                            } else if (success == 0) {
                                dismissProgress();

                                String msg = responseObj.getString("msg");
                                Alerts.show(activity, msg);
                            }
                        } else {
                            dismissProgress();

                            String msg = responseObj.getString("msg");
                            Alerts.show(activity, msg);
                        }
                    } catch (JSONException e) {
                        dismissProgress();
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dismissProgress();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap();
                    params.put("tot_sticker", AppConfig.totalStickers);
                    params.put("sticker_package", AppConfig.stickerPackage);
                    params.put("app_package", getPackageName());
                    return params;
                }
            };

            if (connectivity.isConnected()) {
                if (requestQueue == null) {
                    requestQueue = Volley.newRequestQueue(context);
                }

                // 20000 ms timeout and no retries, so one slow or failed attempt goes straight to
                // the error listener, which closes the dialog.
                request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                requestQueue.add(request);
            }
        } catch (Exception e) {
            dismissProgress();
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Fetches the list of packs for the given app package and saves each one with the folder path
     * from the same response. "sticker_folder_path" is read before success is checked, so a
     * response lacking it throws a JSONException for any success value, which only closes the
     * dialog.
     */
    public void requestStickerPackages(final String appPackage) {
        try {
            String stkrPkg = ImageHelper.decryptUrl(getResources().getString(R.string.stkr_pkg));

            if (ImageHelper.isEmptyOrNull(stkrPkg)) {
                Alerts.show(activity, getResources().getString(R.string.no_url));
                return;
            }

            StringRequest request = new StringRequest(Request.Method.POST, stkrPkg, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    ResponseParser responseParser = new ResponseParser();
                    responseParser.parse(response);

                    String responseStr = responseParser.getResult();

                    try {
                        JSONObject responseObj = new JSONObject(responseStr);

                        if (responseObj.has("success")) {
                            int success = responseObj.getInt("success");
                            String folderPath = responseObj.getString("sticker_folder_path");

                            if (success == 1) {
                                JSONArray result = responseObj.getJSONArray("result");

                                if (result == null || result.length() == 0) {
                                    // As below, the first load closes its dialog and binds the
                                    // lists, which then hide their empty sections.
                                    if (needsRefresh) {
                                        dismissProgress();
                                        bindStickerLists();
                                    }
                                    return;
                                }

                                // Packs are saved one by one, so if a later item throws, the
                                // earlier ones stay saved and the catch closes the dialog.
                                for (int i = 0; i < result.length(); i++) {
                                    JSONObject singlePackItem = result.getJSONObject(i);
                                    Global.database.saveStickerPack(singlePackItem, folderPath);
                                }

                                if (needsRefresh) {
                                    dismissProgress();
                                    bindStickerLists();
                                }
                            } else if (success == 0) {
                                // With success 0 the dialog is closed and no alert is shown,
                                // unlike a response without "success".
                                dismissProgress();

                                String msg = responseObj.getString("msg");
                            }
                        } else {
                            dismissProgress();

                            String msg = responseObj.getString("msg");
                            Alerts.show(activity, msg);
                        }
                    } catch (JSONException e) {
                        dismissProgress();
                        e.printStackTrace();
                    } catch (Exception e) {
                        dismissProgress();
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network error or timeout closes the dialog without binding, so on first
                    // load both list sections stay as setupUi left them.
                    dismissProgress();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap();
                    params.put("app_package", appPackage);
                    return params;
                }
            };

            // The request is sent only if still connected; the queue is remade from the activity
            // context in case it is null.
            if (connectivity.isConnected()) {
                if (requestQueue == null) {
                    requestQueue = Volley.newRequestQueue(context);
                }

                request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                requestQueue.add(request);
            }
        } catch (Exception e) {
            dismissProgress();
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
