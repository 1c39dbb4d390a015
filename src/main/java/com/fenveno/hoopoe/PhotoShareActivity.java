/*
 * Shows one saved image or a swipeable pager of saved images, and lets the user share the visible
 * one, set it as wallpaper or delete it, with an AdMob native or banner ad below. The choice
 * intent extra picks the mode: 1 shows the file named by the filename extra; any other value pages
 * through ViewFilesActivity.photoList on Android Q and later, or its pathList before Q. Every
 * action finds the image through getCurrentFileUri, which reads the pager position, so the list
 * positions must match the pager's pages. Deletion goes through MediaStore on Q and later, may
 * pass through a system consent prompt and onActivityResult, and finishes with RESULT_OK on
 * success. Native ads are retried up to a configured failure count before banners are used.
 */
package com.fenveno.hoopoe;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.RecoverableSecurityException;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.util.ArrayList;

import app.res.AppConfig;
import app.res.SecurityIntentHelper;

import evberen.ui.StickerImagePagerAdapter;
import evberen.ui.StickerUriPagerAdapter;

import util.Alerts;
import util.NetworkChecker;

import app.media.ImageHelper;
import app.media.MediaItem;

public class PhotoShareActivity extends Activity {
    Bundle extras;
    /**
     * Display mode from the choice intent extra, defaulting to 1: 1 means a single image named by
     * filename, and any other value means the pager over ViewFilesActivity's lists.
     */
    int choice;
    FrameLayout adContainer;
    String shareText;
    Context appContext;
    Activity activity;
    /**
     * MediaStore Uri of the image on Q and later. deleteMediaStore deletes through it, so it is
     * pointed at the target item before each delete. No pre-Q branch assigns it.
     */
    Uri fileUri;
    /**
     * Path of the single image before Q, taken as-is from the filename extra; pager mode does not
     * use it.
     */
    String filePath;
    /**
     * Assigned only by setupPager, so it stays null in single-image mode and is read only when
     * choice is not 1.
     */
    ViewPager pager;
    // Request code used to ask the user for consent to delete a media item.
    private static int deleteRequestCode = 4147;
    // Display name of the item whose delete waits for that consent.
    private String pendingDeleteName;
    private NativeAd nativeAd;
    /**
     * Created first in onCreate; initShareLayout and every ad loader call isConnected on it, so it
     * must exist before them.
     */
    NetworkChecker connectionChecker = null;

    /**
     * Appended to the admob_banner and admob_native string values to form the keys passed to
     * ImageHelper.getSetting for this screen's ad unit ids.
     */
    String adSuffix="PhotoShareActivity";

    /**
     * pagerPosition is the start page from the position extra; currentItemIndex holds the page
     * last read from the pager or its scroll callbacks.
     */
    private int pagerPosition = 0, currentItemIndex = 0;

    private AdView bannerAdView = null;
    /**
     * Consecutive ad load failures, compared with Global.adSettings.getFailedRequest() and reset
     * to 0 once that limit is reached.
     */
    int bannerFailCount = 0, nativeFailCount = 0;

    String bannerAdUnitId, nativeAdUnitId;

    //----------------------------------
    private void initShareLayout() {

        // Builds the main screen; onCreate calls it when online, and retryLoad calls it again from
        // the offline screen. setContentView must run first, because every findViewById and
        // setSquareLayout below look up views in this layout.
        try {

            setContentView(R.layout.activity_photo_share);
            setSquareLayout();

            ImageHelper.reloadSettings();

            final TextView txtTitle = findViewById(R.id.txtTitle);
            final TextView txtSubtitle = findViewById(R.id.txtSubtitle);
            txtTitle.setText(getResources().getString(R.string.title_share));
            txtSubtitle.setText(getResources().getString(R.string.subtitle_share));

            Animation fadein = AnimationUtils.loadAnimation(this, R.anim.fadein);
            RelativeLayout llContent = (RelativeLayout) findViewById(R.id.llContent);
            llContent.setAnimation(fadein);

            findViewById(R.id.llBack).setOnClickListener(this::onBackClick);

            // Used to find the single image and captured by the delete dialog; in pager mode
            // deleteFile ignores it and uses the current page.
            String filename = getIntent().getStringExtra("filename");

            // Single-image mode hides the pager. On Q and later the name is resolved to a
            // MediaStore Uri that later serves both sharing and deleting; before Q it is kept as a
            // file path and decoded directly.
            if (choice == 1) {
                final ViewPager vp = findViewById(R.id.pager);
                vp.setVisibility(View.GONE);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    fileUri = ImageHelper.findImageUri(filename, appContext);
                    showImageUri(fileUri);
                } else {
                    filePath = filename;
                    showLocalImage();
                }
            } else {
                setupPager();
            }

            findViewById(R.id.imgWp).setOnClickListener(this::shareToWhatsapp);
            findViewById(R.id.imgFb).setOnClickListener(this::shareToFacebook);
            findViewById(R.id.imgIg).setOnClickListener(this::shareToInstagram);
            findViewById(R.id.imgShare).setOnClickListener(this::shareToOthers);
            findViewById(R.id.imgSetWall).setOnClickListener(this::setAsWallpaper);
            // The lambda captures this filename; deleteFile reads it only in single-image mode.
            findViewById(R.id.imgDel).setOnClickListener(v -> showDeleteConfirm(filename, v));

            adContainer = findViewById(R.id.fl_adplaceholder);

            // The ad methods below read Global.adSettings directly, so this null check guards them
            // on this path, and ads load only while online.
            if (Global.adSettings != null)
            {
                if (connectionChecker.isConnected()) {
                    loadAdWithFallback(adContainer);
                }
            }

        } catch (Exception ex) {
            // Any failure while building the screen is printed and sent to Crashlytics; the
            // activity stays open with whatever views were already set up.
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(ex);
        }

    }
    //----------------------
    private void showDeleteConfirm(String filename, View view) {

        // The dialog is cancelable; only the positive button reaches deleteFile, and cancel or
        // back just closes it.
        MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(appContext, R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.title_confirm))
                .setMessage(getResources().getString(R.string.msg_sure_delete))
                .setCancelable(true);
        alertDialog.setNegativeButton(getResources().getString(R.string.action_cancel), PhotoShareActivity::dismissDialog);
        alertDialog.setPositiveButton(getResources().getString(R.string.action_ok), (dialog, which) -> deleteFile(filename, dialog, which));

        alertDialog.show();

    }

    //---------------------------------------------------------
    private void onBackClick(View view)
    {
        onBackPressed();
    }
    //----------------------
    private void shareToWhatsapp(View view)
    {
        // The flags are ordered isWhatsapp, isInstagram, isFacebook, so this call targets
        // WhatsApp.
        Uri uri = getCurrentFileUri();
        shareWith(uri, true, false, false);
    }
    //----------------------
    private void shareToFacebook(View view) {
        Uri uri = getCurrentFileUri();
        // Facebook is the third flag, after Instagram.
        shareWith(uri, false, false, true);
    }
    //----------------------------------
    private void shareToInstagram(View view) {
        Uri uri = getCurrentFileUri();
        shareWith(uri, false, true, false);
    }
    //----------------------------------
    private void shareToOthers(View view) {
        Uri uri = getCurrentFileUri();
        // With all flags false the intent gets no package, so the chooser lists every app that
        // accepts an image.
        shareWith(uri, false, false, false);
    }
    //----------------------
    private void setAsWallpaper(View view)
    {
        try {

            // A null Uri means getCurrentFileUri found no item, so no intent is started.
            Uri uri = getCurrentFileUri();
            if (uri != null)
            {
                // ACTION_ATTACH_DATA carries the image as data and as EXTRA_STREAM with read
                // permission, so the chosen app can open it.
                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                intent.setType("image/*");

                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setDataAndType(uri, "image/*");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.putExtra("mimeType", "image/*");

                intent.setDataAndType(uri, "image/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                try {
                    // Request code 11 is not handled in onActivityResult, which acts only on
                    // deleteRequestCode.
                    startActivityForResult(Intent.createChooser(intent, "Set As"), 11);
                } catch (ActivityNotFoundException ex) {
                    // Only a missing target app is reported to the user; other exceptions fall to
                    // the outer catch and are printed.
                    Alerts.showAlert(activity, getResources().getString(R.string.msg_error));
                }
            }

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    //---------------------------------------------------------
    private static void dismissDialog(final DialogInterface dialog, final int id) {

        dialog.dismiss();

    }
    //----------------------------------
    private void deleteFile(String filename, DialogInterface dialog, final int id) {

        // Deletes the shown image after confirmation, then reports RESULT_OK and finishes. Only
        // the MediaStore branches can set deleted to false; the File branches keep the initial
        // true after calling delete.
        try {

            boolean deleted = true;
            if (choice == 1) {

                // filename is the display name and fileUri was set in initShareLayout, so
                // deleteMediaStore targets that item.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    deleted = deleteMediaStore(filename);
                } else {
                    new File(filePath).delete();
                }

            } else {

                // Pager mode takes the item from the current page, not from the filename captured
                // by the dialog.
                currentItemIndex = pager.getCurrentItem();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                    if (currentItemIndex >= ViewFilesActivity.photoList.size()) {
                        Alerts.showAlert(activity, getResources().getString(R.string.msg_error));
                    }

                    MediaItem curImg = ViewFilesActivity.photoList.get(currentItemIndex);

                    // Must be assigned before deleteMediaStore, which deletes through fileUri and
                    // uses the display name only as the selection.
                    fileUri = ViewFilesActivity.photoList.get(currentItemIndex).getUri();

                    deleted = deleteMediaStore(curImg.getDisplayName());

                } else {

                    if (currentItemIndex >= ViewFilesActivity.pathList.size()) {
                        Alerts.showAlert(activity, getResources().getString(R.string.msg_error));
                    }

                    // pathList holds plain file paths, which are deleted directly before Q.
                    new File(ViewFilesActivity.pathList.get(currentItemIndex)).delete();

                }

            }

            // The dialog closes on every path that gets here, including one where a consent prompt
            // is now pending.
            dialog.dismiss();

            // Nothing removed yet: deleteMediaStore has shown the error or asked for consent.
            if (!deleted) {
                return;
            }

            Alerts.showAlert(activity, getResources().getString(R.string.msg_delete));

            // RESULT_OK with an empty intent tells the starting activity that an item was removed.
            Intent intent = new Intent();
            setResult(Activity.RESULT_OK, intent);
            finish();

        } catch (Exception ex) {
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(ex);
        }

    }
    //----------------------
    private void retryLoad(View view)
    {
        // On the offline screen the layout is rebuilt only once the device is connected; otherwise
        // the tap does nothing and that screen stays.
        if (connectionChecker.isConnected()) {
            initShareLayout();
        }
    }
    //----------------------
    private void onNoInternetBack(View view)
    {
        onBackPressed();
    }
    //----------------------------------------------------------------
    //----------------------------------------------------------------
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent results) {

        super.onActivityResult(requestCode, resultCode, results);
        // Once the user allowed it, the delete that asked for consent runs again.
        if (requestCode == deleteRequestCode && resultCode == RESULT_OK && deleteMediaStore(pendingDeleteName)) {
            // Reached only when the repeated delete removed a row; if it fails, deleteMediaStore
            // shows its own error and the activity stays open.
            Alerts.showAlert(activity, getResources().getString(R.string.msg_delete));
            setResult(Activity.RESULT_OK, new Intent());
            finish();
        }
    }

    // Populates a NativeAdView with data from the given native ad.
    private void populateNativeAd(NativeAd nativeAd, NativeAdView adView) {
        // Finds the asset views in the inflated ad_unified layout. Each optional asset is
        // registered with adView only when the ad supplies it.
        TextView headlineView = adView.findViewById(R.id.ad_headline);
        TextView bodyView = adView.findViewById(R.id.ad_body);
        Button callToActionView = adView.findViewById(R.id.ad_call_to_action);
        ImageView iconView = adView.findViewById(R.id.ad_app_icon);

        headlineView.setText(nativeAd.getHeadline());
        adView.setHeadlineView(headlineView);

        // A missing body keeps its space as INVISIBLE, while a missing call to action or icon is
        // taken out of the layout with GONE.
        if (  nativeAd.getBody()== null) {
            bodyView.setVisibility(View.INVISIBLE);
        } else {
            bodyView.setVisibility(View.VISIBLE);
            bodyView.setText(nativeAd.getBody());
            adView.setBodyView(bodyView);
        }

        if (  nativeAd.getCallToAction()== null) {
            callToActionView.setVisibility(View.GONE);
        } else {
            callToActionView.setVisibility(View.VISIBLE);
            callToActionView.setText(nativeAd.getCallToAction());
            adView.setCallToActionView(callToActionView);
        }

        if ( nativeAd.getIcon()== null) {
            iconView.setVisibility(View.GONE);
        } else {
            iconView.setImageDrawable(nativeAd.getIcon().getDrawable());
            iconView.setVisibility(View.VISIBLE);
            adView.setIconView(iconView);
        }



        // Assign native ad object to the native view.
        adView.setMediaView(adView.findViewById(R.id.ad_media));
        // setNativeAd comes after every asset view is registered, so the SDK binds them to this
        // ad.
        adView.setNativeAd(nativeAd);

    }
    //--------------------------------------------------
    @Override
    public void onBackPressed() {

        super.onBackPressed();

        try {
            // Sets a fade animation for the transition started by super.onBackPressed() finishing
            // this activity.
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    //--------------------------------------------------
    private Uri getCurrentFileUri() {

        // Only the pre-Q branch uses photoFile; on Q and later the content Uri comes straight from
        // MediaStore items.
        File photoFile = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            if (choice == 1) {
                return fileUri;
            } else {

                // Also updates currentItemIndex and fileUri, so fileUri follows the visible page.
                currentItemIndex = pager.getCurrentItem();

                // An out-of-range page shows an error and returns null; setAsWallpaper then starts
                // nothing, and shareWith shows its own error as well.
                if (currentItemIndex >= ViewFilesActivity.photoList.size()) {
                    Alerts.showAlert(activity, getResources().getString(R.string.msg_error));
                    return null;
                }

                fileUri = ViewFilesActivity.photoList.get(currentItemIndex).getUri();
                return fileUri;
            }
        }
        else {

            if (choice == 1) {
                photoFile = new File(filePath);
            } else {

                currentItemIndex = pager.getCurrentItem();

                if (currentItemIndex >= ViewFilesActivity.pathList.size()) {
                    Alerts.showAlert(activity, getResources().getString(R.string.msg_error));
                    photoFile = null;
                } else {
                    photoFile = new File(ViewFilesActivity.pathList.get(currentItemIndex));
                }
            }

            if (photoFile != null) {
                // Files before Q are exposed through FileProvider. The authority is package name
                // plus AppConfig.fileProviderSuffix and must match the provider declared for this
                // app, or the call throws.
                return FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + AppConfig.fileProviderSuffix, photoFile);
            }
        }

        // Reached only before Q, when the page index was out of range.
        return null;

    }
    //--------------------------------------------------
    private void buildShareText()
    {

        // Built once in onCreate and sent as EXTRA_TEXT with every share. A configured tinyUrl
        // takes the place of the Play Store link; without ad settings or a tinyUrl the link is
        // this package's store page, so the text reads Made with #<app name> android app. followed
        // by the link on a new line.
        if (Global.adSettings != null) {

            String tinyUrl = Global.adSettings.getTinyUrl();

            if (tinyUrl != null) {
                shareText = "Made with #" + getResources().getString(R.string.app_name) + " android app. \n " + tinyUrl;
            } else {
                shareText = "Made with #" + getResources().getString(R.string.app_name) + " android app. \n https://play.google.com/store/apps/details?id=" + getPackageName();
            }
        } else {
            shareText = "Made with #" + getResources().getString(R.string.app_name) + " android app. \n https://play.google.com/store/apps/details?id=" + getPackageName();
        }

    }
    //--------------------------------------------------
    private void showNoInternet() {

        // Replaces the whole content view, so the share screen's views are gone until retryLoad
        // rebuilds them through initShareLayout.
        setContentView(R.layout.activity_no_internet);

        findViewById(R.id.btnRefresh).setOnClickListener(this::retryLoad);

        findViewById(R.id.llBack).setOnClickListener(this::onNoInternetBack);
    }
    //--------------------------------------------------
    private void setSquareLayout()
    {
        LinearLayout ll = findViewById(R.id.llSquarePhoto);
        // The square side is the screen width divided by 1.1 and truncated: a width of 1080 gives
        // 981.8, so 981 for both width and height.
        int imgSize = (int)(AppConfig.screenWidth / 1.1);
        ll.getLayoutParams().width = imgSize;
        ll.getLayoutParams().height = imgSize;
        // The layout params were edited in place, and requestLayout applies them.
        ll.requestLayout();
    }
    //--------------------------------------------------
//----------------------------------------------------------------
    private void shareWith(Uri uri, boolean isWhatsapp, boolean isInstagram, boolean isFacebook) {

        // Sends the image and the share text through a chooser, optionally pinned to one app by
        // package name. Only the first true flag is used.
        Intent shareIntent;

        if (uri != null) {
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");

            if (isWhatsapp) {
                shareIntent.setPackage("com.whatsapp");
            } else if (isInstagram) {
                shareIntent.setPackage("com.instagram.android");
            }else if (isFacebook) {
                shareIntent.setPackage("com.facebook.katana");
            }

            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);

            // On Lollipop and earlier the Uri is also placed in ClipData with read and write grant
            // flags, so the receiver is given access to it.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                ClipData clipData = ClipData.newRawUri("", uri);
                shareIntent.setClipData(clipData);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }

            try {
                Intent chooserIntent = Intent.createChooser(shareIntent, "Share Via");

                // Grants read access on uri to each package that resolves the chooser intent,
                // before the chooser starts.
                for (ResolveInfo resolveInfo : getPackageManager().queryIntentActivities(chooserIntent, PackageManager.MATCH_DEFAULT_ONLY)) {

                    String packageName = resolveInfo.activityInfo.packageName;

                    grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);       //allow the receiver to read the uri
                }

                // Request code 11 gets no handling in onActivityResult.
                startActivityForResult(chooserIntent, 11);

            } catch (ActivityNotFoundException ex) {

                // The untargeted share shows no alert here; only the three pinned apps report that
                // they are missing.
                if (isWhatsapp) {
                    Alerts.showAlert(activity, "Whatsapp have not been installed.");
                } else if (isInstagram) {
                    Alerts.showAlert(activity, "Instagram have not been installed.");
                } else if (isFacebook) {
                    Alerts.showAlert(activity, "Facebook have not been installed.");
                }
            }
        } else {
            Alerts.showAlert(activity, getResources().getString(R.string.msg_error));
        }

    }
    //--------------------------------------------------
    private void showLocalImage()
    {
        try {

            // Decodes the file at full size into the ImageView; if the file is missing, the view
            // keeps the visibility set by the layout.
            File file = new File(filePath);
            if (file.exists()) {

                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                ImageView iv = findViewById(R.id.imgImage);
                iv.setImageBitmap(bitmap);
                iv.setVisibility(View.VISIBLE);

            }

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    //--------------------------------------------------
    private void showImageUri(Uri fileUri)
    {
        try {
            ImageView iv = findViewById(R.id.imgImage);
            iv.setImageURI(fileUri);
            iv.setVisibility(View.VISIBLE);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    //--------------------------------------------------
    @SuppressLint("ClickableViewAccessibility")
    private void setupPager() {

        // Pager mode hides the single-image view.
        findViewById(R.id.imgImage).setVisibility(View.GONE);

        pager = findViewById(R.id.pager);
        pager.setVisibility(View.VISIBLE);

        extras = getIntent().getExtras();
        // Missing extras leave pagerPosition at 0, and a missing position key also gives 0.
        if (extras != null)
            pagerPosition = extras.getInt("position");

        // The adapter reads the same list that getCurrentFileUri and deleteFile index by the
        // current page: photoList on Q and later, pathList before.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            StickerUriPagerAdapter adapter = new StickerUriPagerAdapter(PhotoShareActivity.this, ViewFilesActivity.photoList);

            pager.setAdapter(adapter);

        } else {

            StickerImagePagerAdapter adapter = new StickerImagePagerAdapter(PhotoShareActivity.this, ViewFilesActivity.pathList);
            pager.setAdapter(adapter);
        }

        pager.setCurrentItem(pagerPosition, true);

        // Returning false leaves every touch to the pager's own handling.
        pager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return false;
            }

        });

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Pixel offsets recorded since the last snap check; the list is replaced with an empty
            // one after each check.
            ArrayList<Integer> scrollPositions = new ArrayList<>();

            // A SETTLING state while pageIdle is false sets pageIdle and pendingSnap; every other
            // state change clears pageIdle. A normal swipe goes DRAGGING (pageIdle false),
            // SETTLING (pendingSnap true), IDLE (pageIdle false).
            private boolean pageIdle = true;
            private boolean pendingSnap = false;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                scrollPositions.add(positionOffsetPixels);
                currentItemIndex = position;

                try {

                    // On the first scroll callback after a settle, compares the third recorded
                    // offset with the newest. If they differ, it sets the pager item from
                    // getCurrentItem and pagerPosition moves one step in that direction; if they
                    // are equal it does nothing.
                    if (pendingSnap) {

                        // With fewer than three recorded offsets, get(2) throws; the empty catch
                        // swallows it and pendingSnap stays set, so the check repeats on the next
                        // callback.
                        if (scrollPositions.get(2) < scrollPositions.get(scrollPositions.size() - 1)) {
                            pagerPosition = pager.getCurrentItem();
                            pager.setCurrentItem(pagerPosition++);

                        } else if (scrollPositions.get(2) > scrollPositions.get(scrollPositions.size() - 1)) {

                            pagerPosition = pager.getCurrentItem();
                            pager.setCurrentItem(pagerPosition--);
                        }

                        pendingSnap = false;
                        scrollPositions = new ArrayList<>();
                    }

                } catch (Exception ex) {
                }
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

                if (!pageIdle && state == ViewPager.SCROLL_STATE_SETTLING) {

                    pageIdle = true;
                    pendingSnap = true;

                } else {
                    pageIdle = false;
                }
            }
        });

    }
    //----------------------
    private void loadNativeAd(FrameLayout container) {

        // Native video starts with sound on.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(false)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                .build();

        AdLoader.Builder builder = new AdLoader.Builder(appContext, nativeAdUnitId);

        // On success the previously held native ad is destroyed before it is replaced, then a
        // freshly inflated ad view replaces the container's children.
        AdLoader adLoader = builder.forNativeAd(nativeAd -> {

            if (this.nativeAd != null) {
                this.nativeAd.destroy();
            }

            this.nativeAd = nativeAd;
            NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(R.layout.ad_unified, null);

            populateNativeAd(this.nativeAd, adView);

            container.removeAllViews();
            container.addView(adView);

        }).withAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);

                // Each failure goes back into loadAdWithFallback, which retries native until
                // nativeFailCount reaches getFailedRequest. With a limit of 3, failures one and
                // two retry native, and the third resets the count and loads a banner.
                nativeFailCount++;
                loadAdWithFallback(container);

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
                .withNativeAdOptions(adOptions)
                .build();

        adLoader.loadAd(new AdRequest.Builder().build());

    }
    //----------------------------------
    private boolean deleteMediaStore(String filename)
    {
        try {

            // A false result means either an error alert was shown or a consent prompt was
            // started, so callers keep the activity open.
            ContentResolver resolver = appContext.getContentResolver();

            String selection = MediaStore.MediaColumns.DISPLAY_NAME + "=?";
            String[] selectionArgs = new String[]{filename};

            // fileUri must already point at the item to delete; the display-name selection narrows
            // the delete to that name. True only when a row was removed.
            if (resolver.delete(fileUri, selection, selectionArgs) > 0) {
                return true;
            }

        } catch (SecurityException securityException) {

            // Media owned by another app needs the user's consent before it can be deleted
            final RecoverableSecurityException recoverableSecurityException;

            // Media not owned by this app is deleted only after the user agrees in the system
            // prompt started with deleteRequestCode; onActivityResult then deletes it again.
            if (securityException instanceof RecoverableSecurityException) {

                recoverableSecurityException =
                        (RecoverableSecurityException) securityException;

                try {
                    pendingDeleteName = filename;
                    startIntentSenderForResult(
                            SecurityIntentHelper.createDeleteRequest(recoverableSecurityException).getActionIntent().getIntentSender(),
                            deleteRequestCode,
                            null, 0, 0, 0,  null);
                    // Returning here skips the error alert below; the outcome arrives later in
                    // onActivityResult.
                    return false;

                } catch (Exception ex2) {
                    // If the prompt cannot be started, control falls through to the error alert.
                    ex2.printStackTrace();
                }

            }

        }

        // Nothing was removed: no matching row, another SecurityException, or no consent prompt.
        Alerts.showAlert(activity, getResources().getString(R.string.msg_error));
        return false;
    }
    //------------------------------------------------

    private AdSize getAdSize() {

        Display display = getWindowManager().getDefaultDisplay();

        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float adWidthPixels = outMetrics.widthPixels;

        // Adaptive banner width is in dp: pixel width divided by density, truncated. A 1080 px
        // screen at density 2.625 gives 411.4, so 411 dp.
        float density = outMetrics.density;

        // Determine the screen width to use for the ad width.
        int adWidth = (int) (adWidthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(appContext, adWidth);
    }
    //---------------------------------------------------
    //----------------------------------------------------------------
    public void loadBannerAd(FrameLayout bannerContainer)
    {
        // Fixed-size banner path, used after fixed-banner failures and after an adaptive no-fill.
        // Once bannerFailCount reaches getFailedRequest it resets to 0 and loads nothing, which
        // ends the retries.
        try {

            if (connectionChecker.isConnected()) {

                if (bannerFailCount >= Global.adSettings.getFailedRequest()) {

                    bannerFailCount = 0;

                } else {

                    // Needs both the banner flag and the overall AdMob flag; otherwise the
                    // container is left as it is.
                    if (Global.adSettings.getAdmobBanner() && Global.adSettings.getActiveAdmob()) {
                        bannerAdUnitId = ImageHelper.getSetting(getResources().getString(R.string.admob_banner)+adSuffix);

                        if (!ImageHelper.isEmptyOrNull(bannerAdUnitId)) {

                            bannerContainer.setVisibility(View.VISIBLE);

                            createBannerAd(bannerContainer);

                        } else {
                            bannerContainer.setVisibility(View.GONE);
                        }

                    }
                }
            }

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    //---------------------------------------
    public void loadAdWithFallback(FrameLayout adContainer)
    {
        // Loads a native ad when native AdMob is enabled and its unit id is set. It falls back to
        // an adaptive banner when native is disabled or after too many native failures, and an
        // empty native unit id hides the container without trying a banner.
        try {

            if (connectionChecker.isConnected()) {

                if (nativeFailCount >= Global.adSettings.getFailedRequest()) {

                    nativeFailCount = 0;

                    loadBannerOnly(adContainer);

                } else {

                    if (Global.adSettings.getAdmobNative() && Global.adSettings.getActiveAdmob()) {
                        nativeAdUnitId = ImageHelper.getSetting(getResources().getString(R.string.admob_native)+adSuffix);

                        if (!ImageHelper.isEmptyOrNull(nativeAdUnitId)) {

                            adContainer.setVisibility(View.VISIBLE);
                            loadNativeAd(adContainer);

                        } else {
                            adContainer.setVisibility(View.GONE);
                        }
                    }
                    else
                    {
                        loadBannerOnly(adContainer);
                    }
                }
            }

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    //-------------------------------------
    public void loadBannerOnly(FrameLayout bannerContainer)
    {
        // Adaptive banner path with no failure check of its own; createAdaptiveBannerAd's listener
        // counts failures before calling back here.
        try {

            if (connectionChecker.isConnected()) {

                if (Global.adSettings.getAdmobBanner() && Global.adSettings.getActiveAdmob()) {
                    bannerAdUnitId = ImageHelper.getSetting(getResources().getString(R.string.admob_banner)+adSuffix);

                    if (!ImageHelper.isEmptyOrNull(bannerAdUnitId)) {

                        bannerContainer.setVisibility(View.VISIBLE);
                        createAdaptiveBannerAd(bannerContainer);
                    } else {
                        bannerContainer.setVisibility(View.GONE);
                    }
                }
            }

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    //-------------------------------------

    //----------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Order matters: connectionChecker and the context fields are used by initShareLayout
            // and the ad loaders, and shareText must exist before any share button is tapped.
            connectionChecker = new NetworkChecker(this);

            appContext = this;
            activity = this;
            buildShareText();

            // A missing choice extra defaults to single-image mode.
            choice = getIntent().getIntExtra("choice", 1);

            if (connectionChecker.isConnected()) {

                initShareLayout();

            } else {
                showNoInternet();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(ex);
        }

    }
    //-------------------------------------
    @Override
    public void onDestroy() {
        // Releases the current banner and the last native ad held by loadNativeAd.
        if (bannerAdView != null) {
            bannerAdView.destroy();
        }
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }
    //-------------------------------------
    @Override
    public void onPause() {
        // The banner's pause and resume follow the activity lifecycle; only the current banner is
        // tracked.
        if (bannerAdView != null) {
            bannerAdView.pause();
        }
        super.onPause();
    }
    //-------------------------------------
    @Override
    public void onResume() {
        if (bannerAdView != null) {
            bannerAdView.resume();
        }
        super.onResume();
    }
    //-------------------------------------
    public void createBannerAd(FrameLayout tileContainer)
    {

        // Builds a fixed 320x50 BANNER ad in the container, replacing whatever it held.
        tileContainer.removeAllViews();
        // The banner it replaces is released, not only removed.
        if (bannerAdView != null) {
            bannerAdView.destroy();
        }

        bannerAdView = new AdView(this);

        bannerAdView.setAdSize(AdSize.BANNER);
        bannerAdView.setAdUnitId(bannerAdUnitId);

        tileContainer.addView(bannerAdView);

        AdRequest adRequest = new AdRequest.Builder().build();

        bannerAdView.loadAd(adRequest);

        bannerAdView.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {

                // Failures go back through loadBannerAd, which stops once the count reaches
                // getFailedRequest: with a limit of 3, the first two failures reload and the third
                // resets the count to 0 and stops.
                bannerFailCount++;
                loadBannerAd(tileContainer);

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
    //-------------------------------------
    public void createAdaptiveBannerAd(FrameLayout tileContainer)
    {

        // Same steps as createBannerAd, but the size comes from getAdSize to fit the screen width.
        tileContainer.removeAllViews();
        // The banner it replaces is released, not only removed.
        if (bannerAdView != null) {
            bannerAdView.destroy();
        }

        bannerAdView = new AdView(appContext);

        AdSize adSize = getAdSize();

        bannerAdView.setAdSize(adSize);
        bannerAdView.setAdUnitId(bannerAdUnitId);

        tileContainer.addView(bannerAdView);

        AdRequest adRequest = new AdRequest.Builder().build();

        bannerAdView.loadAd(adRequest);

        bannerAdView.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {

                // No fill moves to the fixed-size banner path with its failure counter; other
                // errors request the adaptive banner again, counted toward getFailedRequest.
                if (loadAdError.getCode() == AdRequest.ERROR_CODE_NO_FILL) {
                    loadBannerAd(tileContainer);
                }
                else if (++bannerFailCount < Global.adSettings.getFailedRequest())
                {
                    // With a limit of 3, the first and second errors other than no-fill retry
                    // here, and the third resets the count to 0 and stops.
                    loadBannerOnly(tileContainer);
                }
                else
                {
                    bannerFailCount = 0;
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
    //-------------------------------------
}
