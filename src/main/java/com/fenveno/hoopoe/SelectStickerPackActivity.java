/*
 * Shows the packs Global.database lists as downloaded and the stickers of the open pack, which are
 * read from the database or fetched from a server. onCreate builds the screen through setupViews,
 * or an offline screen through showNoInternet. setupViews ends in loadStickerPacks, which opens
 * the first pack with loadStickerPack, as onPackSelected does for other packs. A pack with nothing
 * cached is fetched by openStickerPack and requestStickers, and reaching the grid's bottom calls
 * loadNextPage, whose page requestStickers appends to the shared stickers list. The open pack is
 * held in static AppConfig fields and stickerRootDir, and banner loads are capped by adFailCount.
 */
package com.fenveno.hoopoe;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;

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
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.media.ImageHelper;
import app.media.ImageInfo;
import app.media.MediaRecord;
import app.res.AppConfig;
import util.Alerts;
import util.NetworkChecker;
import util.ResponseParser;

import evberen.ui.PackAdapter;
import evberen.ui.StickerAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lets the user pick a pack from a horizontal strip and a sticker from a three-column grid. The
 * chosen sticker's path goes back to the caller with RESULT_OK as the "imgPath" extra. Stickers
 * arrive page by page from the server and are kept per pack in Global.database.
 */
public class SelectStickerPackActivity extends Activity implements StickerAdapter.StickerListener, PackAdapter.PackListener {
    /**
     * Folder of the open pack, built as Global.settingsPath + "/." + packId, so pack 12 gives a
     * folder named .12 under the settings path. Being static, it keeps its last value after the
     * activity is gone, and it is null until a pack is opened.
     */
    public static String stickerRootDir;
    Context context;
    Activity activity;
    ProgressDialog progressDialog;
    private RecyclerView packsRecycler;
    private RecyclerView stickersRecycler;
    /**
     * Replaced by every showStickers call. loadNextPage and requestStickers send their insert and
     * remove notices to whichever adapter is current, so it must be the one bound to the current
     * stickers list.
     */
    private RecyclerView.Adapter stickerAdapter;
    PackAdapter packAdapter;
    /**
     * Holds screenWidth / 4 after setupViews, which is used for pack items, then screenWidth / 3.5
     * once showStickers runs. On a 1080-pixel screen that is 270 and then 308, and a later
     * loadStickerPacks passes the current value to PackAdapter.
     */
    int stickerSize;
    ArrayList<MediaRecord> stickerPacks;
    RequestQueue requestQueue;
    /**
     * Comma-joined ids of the stickers already held, with a trailing comma, so ids 4 and 9 give
     * "4,9,". Only loadNextPage rebuilds it, and getParams sends it as stkr_ids.
     */
    StringBuilder stickerIds = new StringBuilder();
    NetworkChecker networkChecker = null;
    LinearLayout contentLayout, noContentLayout;
    String adTag = "SelectStickerPackActivity";
    /**
     * Sticker list bound to the grid, null until a pack opens. While a page loads, its last entry
     * is a null placeholder. requestStickers compares this reference with the list it started
     * from, so replacing the list is what makes an earlier pack's answer be dropped.
     */
    ArrayList<ImageInfo> stickers = null;
    GridLayoutManager gridLayoutManager;
    private FirebaseAnalytics analytics;
    /**
     * endOfList is set when the server answers success 0 and stops further paging; loadingMore is
     * true from a page request until its answer. loadStickerPack resets both for each pack.
     */
    Boolean endOfList = false;
    boolean loadingMore = false;
    // Add ads
    String adUnitId;
    /**
     * There is one banner view at a time: each load destroys the previous one, and the lifecycle
     * methods pause, resume and destroy whichever is current.
     */
    private AdView adView = null;
    /**
     * Counts fixed-banner load failures and adaptive ones other than no-fill. loadBannerAd and
     * showBannerAd reset it to 0 and stop retrying once it reaches the configured maximum.
     */
    int adFailCount = 0;

    /**
     * Does nothing while the activity is finishing, and nothing when no dialog was ever created,
     * since only openStickerPack creates one. Paging requests show no dialog of their own.
     */
    private void dismissProgress() {
        if (!isFinishing()) {
            if (progressDialog != null)
                progressDialog.dismiss();
        }
    }

    /**
     * Opens the pack named by AppConfig.packId. The paging flags are reset before the listener
     * goes in, so the previous pack's end-of-list state can't block the new one. Cached stickers
     * are shown with no request, and a non-null empty list counts as cached. With nothing cached,
     * an empty list is bound first, which clears the old pack's grid, and then the first page is
     * fetched.
     */
    private void loadStickerPack() {
        endOfList = false;
        loadingMore = false;

        addScrollListener();

        // packId is kept as a string, set from the numeric id, and is parsed back to the int key
        // the database uses.
        stickers = Global.database.getStickers(Integer.valueOf(AppConfig.packId));
        if (stickers == null) {
            stickers = new ArrayList<>();
            showStickers();
            openStickerPack(false);
        } else
            showStickers();
    }

    /**
     * Makes sure the pack folder exists, logs the opened pack, then shows a blocking dialog and
     * asks for stickers, passing isMoreStickers on as getMore. Offline, only an alert is shown and
     * the grid stays as it was bound. Any exception is printed and sent to Crashlytics.
     */
    private void openStickerPack(Boolean isMoreStickers) {
        try {
            // The result of mkdirs is ignored, so a folder that can't be made doesn't stop the
            // request.
            if (stickerRootDir != null) {
                File folder;
                folder = new File(stickerRootDir);
                if (!folder.isDirectory())
                    folder.mkdirs();
            }

            Bundle params = new Bundle();
            params.putString("sticker_pkg_name", AppConfig.packName);
            params.putString("sticker_pkg_id", AppConfig.packId);
            params.putString("sticker_pkg", AppConfig.packPackage);
            analytics.logEvent("selected_type", params);

            // The user can't cancel the dialog; only dismissProgress, called on the response and
            // error paths of requestStickers, closes it.
            if (networkChecker.isConnected()) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage(getResources().getString(R.string.wait_msg));
                progressDialog.setIndeterminate(true);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setCancelable(false);
                progressDialog.show();

                requestStickers(isMoreStickers);
            } else {
                Alerts.show(activity, getResources().getString(R.string.no_internet));
            }
        } catch (Exception e) {
            e.printStackTrace();
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Converts the display width to density-independent pixels for the adaptive size: 1080 pixels
     * at density 2.75 give (int) 392.7 = 392.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }

    /**
     * Builds a new adapter over the current list on each call rather than notifying the old one.
     * Cells are screenWidth / 3.5, so 308 on a 1080-pixel screen. A null list leaves the grid
     * unchanged.
     */
    private void showStickers() {
        if (stickers != null) {
            stickerSize = (int) (AppConfig.screenWidth / 3.5);
            stickerAdapter = new StickerAdapter(stickers, context, stickerSize, this::onStickerSelected);
            stickersRecycler.setAdapter(stickerAdapter);
        }
    }

    @Override
    public void onStickerSelected(int position) {
        // position indexes stickers, so a tap on the null placeholder finds null and is ignored.
        // The path is the pack folder plus the sticker's name; it is also stored in
        // AppConfig.imagePath before the activity returns it and finishes.
        ImageInfo imageInfo = stickers.get(position);
        if (imageInfo != null) {
            AppConfig.imagePath = stickerRootDir + '/' + imageInfo.getName();
            Intent returnIntent = new Intent();
            returnIntent.putExtra("imgPath", AppConfig.imagePath);
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        }
    }

    @Override
    public void onPackSelected(int position) {
        // Copies the tapped pack's description, id and duration into AppConfig and rebuilds
        // stickerRootDir, the same steps loadStickerPacks takes for the first pack, then reopens
        // the grid. A request still running for the previous pack is ignored when it answers,
        // because loadStickerPack replaces stickers.
        MediaRecord mediaRecord = stickerPacks.get(position);
        if (mediaRecord != null) {
            AppConfig.packPackage = mediaRecord.getDescription();
            AppConfig.packId = String.valueOf(mediaRecord.getId());
            AppConfig.packDuration = mediaRecord.getDuration();
            stickerRootDir = Global.settingsPath + "/." + AppConfig.packId;
            loadStickerPack();
        }
    }

    /**
     * Builds the main screen; it is called from onCreate and from the refresh button of the
     * offline screen. Pack items are sized screenWidth / 4, which is 270 on a 1080-pixel screen.
     * Recyclers and layout managers are set before loadStickerPacks, which binds adapters to them
     * and opens the first pack. Any exception is printed and sent to Crashlytics.
     */
    private void setupViews() {
        try {
            setContentView(R.layout.activity_emoji);

            // calculate with device width
            stickerSize = AppConfig.screenWidth / 4;

            packsRecycler = (RecyclerView) findViewById(R.id.rvStickerPacks);
            stickersRecycler = (RecyclerView) findViewById(R.id.rvStickers);
            contentLayout = (LinearLayout) findViewById(R.id.llContent);
            noContentLayout = (LinearLayout) findViewById(R.id.llNoContent);

            ImageHelper.reloadSettings();

            // Go back
            findViewById(R.id.llBack).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });

            // Sticker store
            findViewById(R.id.llEvbeRen).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(SelectStickerPackActivity.this, EvbeRenActivity.class);
                    // Both store buttons use request code 9, the code onActivityResult checks; a
                    // RESULT_OK return reloads the pack list.
                    startActivityForResult(intent, 9);
                }
            });

            // Sticker store
            findViewById(R.id.btnAddEmojiPack).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(SelectStickerPackActivity.this, EvbeRenActivity.class);
                    startActivityForResult(intent, 9);
                }
            });

            // Packs
            LinearLayoutManager packsLayoutManager = new LinearLayoutManager(this,
                    LinearLayoutManager.HORIZONTAL, false);
            packsRecycler.setLayoutManager(packsLayoutManager);

            // With a fixed size, adapter changes don't resize the recycler itself; with no item
            // animator, placeholder removals and page inserts appear without animation.
            stickersRecycler.setHasFixedSize(true);
            stickersRecycler.setItemAnimator(null);
            // Three columns. Paging only compares the last visible position with the last index,
            // so the column count doesn't enter that check.
            gridLayoutManager = new GridLayoutManager(getApplicationContext(), 3);
            stickersRecycler.setLayoutManager(gridLayoutManager);

            loadStickerPacks();
        } catch (Exception ex) {
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
    }

    /**
     * Asks for the next page once the last visible position is the last index of stickers. It
     * only does so while no page is loading and the end has not been reached.
     */
    private void addScrollListener() {
        // Add scroll listener, in place of the one a previous pack added
        stickersRecycler.clearOnScrollListeners();
        stickersRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Once the end is reached, loadingMore is forced back to false and nothing more is
                // asked for.
                if (endOfList)
                    loadingMore = false;

                else if (!loadingMore)
                    if (gridLayoutManager != null && stickers != null)
                        // Offline nothing is requested, so no placeholder is added either.
                        if (gridLayoutManager.findLastVisibleItemPosition() == stickers.size() - 1 && networkChecker.isConnected()) {
                            // bottom of grid view
                            loadNextPage();
                            // Set after the request is queued. Volley delivers the answer later on
                            // the main thread, so this runs first and blocks repeat triggers until
                            // the answer clears it. With 30 entries, a last visible position of 29
                            // fires it.
                            loadingMore = true;
                        }
            }
        });
    }

    /**
     * Adds a null placeholder, so the list grows by one, then collects the ids of the real entries
     * and requests the next page with getMore true.
     */
    private void loadNextPage() {
        stickers.add(null);
        // The insert notice is posted because this runs inside onScrolled, and RecyclerView
        // rejects adapter change notices made during a scroll callback.
        stickersRecycler.post(new Runnable() {
            @Override
            public void run() {
                if (stickers != null)
                    stickerAdapter.notifyItemInserted(stickers.size() - 1);
            }
        });

        stickerIds = new StringBuilder();
        for (ImageInfo sticker : stickers) {
            if (sticker != null)
                stickerIds.append(sticker.getId() + ",");
        }
        requestStickers(true);
    }

    /**
     * Replaces the whole layout. The refresh button rebuilds the main screen only when a
     * connection is found; otherwise the tap does nothing.
     */
    private void showNoInternet() {
        setContentView(R.layout.activity_no_internet);

        // Refresh page
        findViewById(R.id.btnRefresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (networkChecker.isConnected())
                    setupViews();
            }
        });

        // Go back
        findViewById(R.id.llBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the store's RESULT_OK return reloads the packs, which reopens the first pack and
        // replaces the grid; other results leave the screen as it was.
        if (requestCode == 9) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    loadStickerPacks();
                } catch (Exception e) {
                    e.printStackTrace();
                    com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context and activity must be set before setupViews, since dialogs, adapters and alerts
        // use them. Connectivity is checked only here, so losing it later doesn't switch screens.
        context = this;
        activity = this;
        networkChecker = new NetworkChecker(this);
        analytics = FirebaseAnalytics.getInstance(this.context);
        if (networkChecker.isConnected())
            setupViews();
        else
            showNoInternet();
    }

    @Override
    public void onDestroy() {
        // The banner is paused and resumed with the activity and destroyed with it.
        if (adView != null)
            adView.destroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (adView != null)
            adView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        if (adView != null)
            adView.resume();
        super.onResume();
    }

    /**
     * With a null Global.database, stickerPacks keeps its previous value. No packs shows the empty
     * state and hides the banner. Otherwise it shows the banner if ad settings exist, binds the
     * strip and opens the first pack.
     */
    void loadStickerPacks() {
        if (Global.database != null)
            stickerPacks = Global.database.getDownloadedStickerPacks();

        if (stickerPacks == null) {
            // A null pack list shows the empty state and hides the banner row; the strip and grid
            // keep their previous adapters.
            noContentLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.llShowBanner).setVisibility(View.GONE);
        } else {
            noContentLayout.setVisibility(View.GONE);
            LinearLayout layAdsContainer = findViewById(R.id.llAds);
            findViewById(R.id.llShowBanner).setVisibility(View.VISIBLE);
            // The row was made visible just above; the else branch, or showBannerAd when no unit
            // id is set, hides it again.
            if (Global.adSettings != null)
                showBannerAd(layAdsContainer);
            else
                ((LinearLayout) findViewById(R.id.llShowBanner)).setVisibility(View.GONE);

            if (stickerPacks != null) {
                // Pack items are square, with stickerSize on each side.
                packAdapter = new PackAdapter(stickerPacks, context, stickerSize, stickerSize, this::onPackSelected);
                packsRecycler.setAdapter(packAdapter);
            }

            // An empty non-null list still hides the empty state and shows an empty strip, but
            // opens no pack, so the grid keeps whatever it showed.
            if (stickerPacks != null && stickerPacks.size() > 0) {
                AppConfig.packPackage = stickerPacks.get(0).getDescription();
                AppConfig.packId = String.valueOf(stickerPacks.get(0).getId());
                AppConfig.packDuration = stickerPacks.get(0).getDuration();
                stickerRootDir = Global.settingsPath + "/." + AppConfig.packId;
                loadStickerPack();
            }
        }
    }

    /**
     * Fixed-size counterpart of loadAdaptiveBanner. Each failure increments adFailCount and calls
     * loadBannerAd, which loads again until the count reaches getFailedRequest. With a maximum of
     * 3 and a start at 0, the first two failures bring the count to 1 and 2 with a reload each;
     * the third makes it 3, and loadBannerAd resets it to 0 and stops.
     */
    public void loadFixedBanner(LinearLayout layAdsContainer) {
        final LinearLayout layout = layAdsContainer;
        layout.removeAllViews();
        if (adView != null)
            adView.destroy();

        adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(adUnitId);
        layout.addView(adView);

        // Request for Ads
        AdRequest adRequest = new AdRequest.Builder().build();

        // Load ads into Banner Ads
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Code to be executed when an ad request fails.
                adFailCount++;
                loadBannerAd(layout);
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /**
     * Replaces the container's contents with a banner as wide as the screen. On no-fill it falls
     * back to the fixed-size path; any other error increments adFailCount, and showBannerAd starts
     * another adaptive load until it reaches the configured maximum.
     */
    public void loadAdaptiveBanner(LinearLayout layAdsContainer) {
        final LinearLayout layout = layAdsContainer;
        layout.removeAllViews();
        if (adView != null)
            adView.destroy();

        adView = new AdView(context);

        // Set the adaptive ad size on the ad view.
        AdSize adSize = getAdSize();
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
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Code to be executed when an ad request fails.
                if (loadAdError.getCode() == AdRequest.ERROR_CODE_NO_FILL)
                    loadBannerAd(layout);
                else {
                    adFailCount++;
                    showBannerAd(layout);
                }
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /**
     * Posts one sticker request and handles its answer on the main thread. Success 1 adds the
     * page: with getMore false the adapter is rebuilt, and with getMore true the placeholder is
     * dropped and the new stickers are inserted where it was. Success 0 marks the end of the list
     * and shows the server's message.
     */
    public void requestStickers(final Boolean getMore) {
        try {
            // The list this request fills. Opening a pack meanwhile replaces stickers, and the
            // answer, which belongs to the earlier pack, is then dropped.
            final ArrayList<ImageInfo> requested = stickers;
            // The URL comes from a string resource passed through ImageHelper.decryptUrl; an empty
            // or null result shows an alert and sends nothing.
            String stkrPkgFrmUrl = getResources().getString(R.string.stkr_pkg_frm);
            stkrPkgFrmUrl = ImageHelper.decryptUrl(stkrPkgFrmUrl);
            if (ImageHelper.isEmptyOrNull(stkrPkgFrmUrl)) {
                Alerts.show(activity, getResources().getString(R.string.no_url));
                return;
            }

            StringRequest strReq = new StringRequest(Request.Method.POST, stkrPkgFrmUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (requested != stickers)
                        return;
                    // ResponseParser handles the raw body, and the JSON is read from its
                    // getResult().
                    ResponseParser responseParser = new ResponseParser();
                    responseParser.parse(response);
                    try {
                        JSONObject responseObj = new JSONObject(responseParser.getResult());
                        if (responseObj.has("success")) {
                            int success = responseObj.getInt("success");
                            if (success == 1) {
                                JSONArray stickersArray = responseObj.getJSONArray("result");
                                // An empty page adds nothing: it closes the dialog and drops the
                                // placeholder, and paging stays on.
                                if (stickersArray != null && stickersArray.length() != 0) {
                                    int start = 0;
                                    // Drops the trailing placeholder before appending. For
                                    // example, 30 stickers plus the placeholder become 30, start
                                    // is 30, and a page of 15 is announced as 15 items from
                                    // position 30.
                                    if (getMore) {
                                        if (stickers != null && stickers.size() > 0) {
                                            stickers.remove(stickers.size() - 1);
                                            int index = stickers.size();
                                            stickerAdapter.notifyItemRemoved(index);
                                        }
                                    }

                                    if (stickers != null)
                                        start = stickers.size();
                                    int addedCount = 0;
                                    for (int i = 0; i < stickersArray.length(); i++) {
                                        JSONObject sticker = stickersArray.getJSONObject(i);
                                        // Each sticker is stored under the open pack's id, the key
                                        // loadStickerPack reads back with getStickers.
                                        Global.database.saveSticker(sticker, Integer.valueOf(AppConfig.packId));

                                        ImageInfo imageInfo = new ImageInfo();
                                        // A missing key throws JSONException, which ends the loop
                                        // and goes to the catch below; stickers added before it
                                        // stay in the list and the database.
                                        imageInfo.setId(sticker.getInt("sticker_id"));
                                        imageInfo.setName(sticker.getString("sticker_image_name"));
                                        imageInfo.setPath(sticker.getString("sticker_image_path"));
                                        stickers.add(imageInfo);

                                        addedCount++;
                                    }
                                    dismissProgress();
                                    if (getMore) {
                                        stickerAdapter.notifyItemRangeInserted(start, addedCount);
                                        loadingMore = false;
                                    } else {
                                        // For the first page, the adapter is rebuilt over the
                                        // filled list instead of being notified.
                                        showStickers();
                                    }
                                } else {
                                    dismissProgress();
                                    if (getMore) {
                                        if (stickers != null && stickers.size() > 0) {
                                            stickers.remove(stickers.size() - 1);
                                            int index = stickers.size();
                                            stickerAdapter.notifyItemRemoved(index);
                                        }
                                        loadingMore = false;
                                    }
                                }
                            } else if (success == 0) {
                                if (getMore) {
                                    if (stickers != null && stickers.size() > 0) {
                                        stickers.remove(stickers.size() - 1);
                                        int index = stickers.size();
                                        stickerAdapter.notifyItemRemoved(index);
                                    }
                                    loadingMore = false;
                                }

                                // endOfList makes the scroll listener ignore further scrolls until
                                // loadStickerPack resets it for another pack.
                                endOfList = true;
                                stickersRecycler.setOnScrollListener(null);

                                dismissProgress();
                                String msg = responseObj.getString("msg");
                                Alerts.show(activity, msg);
                            } else {
                                dismissProgress();
                                if (getMore) {
                                    if (stickers != null && stickers.size() > 0) {
                                        stickers.remove(stickers.size() - 1);
                                        int index = stickers.size();
                                        stickerAdapter.notifyItemRemoved(index);
                                        loadingMore = false;
                                    }
                                }
                            }
                        } else {
                            // With no success key, the dialog is closed and msg is shown; a
                            // missing msg throws into the catch below.
                            dismissProgress();
                            String msg = responseObj.getString("msg");
                            Alerts.show(activity, msg);
                        }
                    } catch (JSONException e) {
                        dismissProgress();
                        e.printStackTrace();
                        if (getMore) {
                            // Only the placeholder is dropped, never a sticker already added.
                            if (stickers != null && stickers.size() > 0 && stickers.get(stickers.size() - 1) == null) {
                                stickers.remove(stickers.size() - 1);
                                int index = stickers.size();
                                stickerAdapter.notifyItemRemoved(index);
                            }
                            loadingMore = false;
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dismissProgress();
                    // Network errors and timeouts only touch the list when it is still the one
                    // this request filled; the dialog is closed either way.
                    if (getMore && requested == stickers) {
                        if (stickers != null && stickers.size() > 0) {
                            stickers.remove(stickers.size() - 1);
                            int index = stickers.size();
                            stickerAdapter.notifyItemRemoved(index);
                        }
                        loadingMore = false;
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // Volley calls getParams when it writes the body, so these values are read at
                    // send time, not when the request is built.
                    Map<String, String> map = new HashMap<>();
                    map.put("tot_sticker", AppConfig.totalStickers);
                    map.put("sticker_package", AppConfig.packPackage);
                    map.put("app_package", getPackageName());
                    map.put("stkr_ids", stickerIds.toString());
                    return map;
                }
            };

            if (networkChecker.isConnected()) {
                if (requestQueue == null)
                    requestQueue = Volley.newRequestQueue(context);

                // A 20-second timeout with no retries gives each request one attempt. When offline
                // at this point, nothing is queued.
                strReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                // Adding request to request queue
                requestQueue.add(strReq);
            }
        } catch (Exception e) {
            dismissProgress();
            e.printStackTrace();
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Fixed-size path, used after fixed failures and adaptive no-fill. Its checks match
     * showBannerAd, and a null Global.adSettings throws inside the try and is only printed.
     */
    public void loadBannerAd(LinearLayout layAdsContainer) {
        try {
            if (networkChecker.isConnected()) {
                // With a maximum of 3, a count of 3 resets to 0 and loads nothing.
                if ((adFailCount >= Global.adSettings.getFailedRequest())) {
                    adFailCount = 0;
                } else if (Global.adSettings.getActiveAdmob()) {
                    if (Global.adSettings.getAdmobBanner()) {
                        // The ad unit key is the banner string joined with adTag, so each screen
                        // can have its own unit.
                        adUnitId = ImageHelper.getSetting(getResources().getString(R.string.admob_banner) + adTag);
                        if (!ImageHelper.isEmptyOrNull(adUnitId)) {
                            ((LinearLayout) findViewById(R.id.llShowBanner)).setVisibility(View.VISIBLE);
                            loadFixedBanner(layAdsContainer);
                        } else {
                            ((LinearLayout) findViewById(R.id.llShowBanner)).setVisibility(View.GONE);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used when packs load and after adaptive errors other than no-fill. Does nothing offline or
     * when ads or banners are disabled, and, like loadBannerAd, resets adFailCount and loads
     * nothing once it reaches the maximum.
     */
    public void showBannerAd(LinearLayout layAdsContainer) {
        try {
            if (networkChecker.isConnected()) {
                if ((adFailCount >= Global.adSettings.getFailedRequest())) {
                    adFailCount = 0;
                } else if (Global.adSettings.getActiveAdmob()) {
                    if (Global.adSettings.getAdmobBanner()) {
                        // Looks up the unit by the same key as loadBannerAd; an empty unit hides
                        // the banner row.
                        adUnitId = ImageHelper.getSetting(getResources()
                                .getString(R.string.admob_banner) + adTag);
                        if (!ImageHelper.isEmptyOrNull(adUnitId)) {
                            ((LinearLayout) findViewById(R.id.llShowBanner)).setVisibility(View.VISIBLE);
                            loadAdaptiveBanner(layAdsContainer);
                        } else {
                            ((LinearLayout) findViewById(R.id.llShowBanner)).setVisibility(View.GONE);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
