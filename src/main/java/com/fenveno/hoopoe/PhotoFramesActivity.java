/*
 * Runs a photo-frame editor: at launch it checks connectivity and either builds the editor or
 * shows a retry screen. The selected frame is drawn over a square area that holds two
 * StickerViews. photoStickerView receives camera photos (request 1) and gallery photos (request
 * 2). newStickerView receives pack stickers (request 8) and text stickers whose Google Fonts
 * typefaces are fetched on a lazily started "fonts" handler thread. Saving locks both views,
 * captures the square, writes a JPEG and opens PhotoShareActivity, possibly after an interstitial
 * whose pending navigation is held in pendingIntent, pendingRequestCode and pendingFinish until
 * showNextAdOrNavigate consumes it. Frame position, font index, text color and shader live in
 * static AppConfig fields shared with other screens, and frame browsing walks
 * SelectFrameActivity.frameList.
 */
package com.fenveno.hoopoe;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.Layout;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat;
import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.ZoomIconEvent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import evberen.ui.FontAdapter;

import app.res.AppConfig;

import app.media.AdsConfig;
import app.media.Frame;
import app.media.ImageHelper;

import stickers.DeleteIconEvent;
import stickers.DrawableSticker;
import stickers.FlipIconEvent;
import stickers.StickerIcon;
import stickers.TextSticker;

import util.Alerts;
import util.NetworkChecker;

/**
 * Photo editor screen. Shows the selected frame over a square area where the
 * user adds photos, image stickers and text stickers, then captures the
 * composite as a bitmap and opens {@link PhotoShareActivity}.
 *
 * Text stickers use Google Fonts requested through {@link FontsContractCompat}
 * and a color picked in the ColorPicker dialog. Banner and interstitial ads are
 * shown when enabled; a no-internet screen is shown when offline at launch.
 */
public class PhotoFramesActivity extends Activity implements AdapterView.OnItemSelectedListener, FontAdapter.FontSelectListener {

	/**
	 * Last typeface delivered by a font request; loadFontForText and loadFontForSelectedText both
	 * overwrite it before applying it to a sticker.
	 */
	public Typeface selectedTypeface;
	/**
	 * Family names from R.array.family_names; an index here is the same number as a FontAdapter
	 * position and as AppConfig.fontIndex.
	 */
	String[] fontNames;
	Context context;
	Activity activity;
	ImageHelper imageHelper=null;
	/**
	 * FileProvider URI of tempPhotoFile that openCamera hands to the camera app as EXTRA_OUTPUT.
	 */
	public Uri cameraImageUri;
	public Uri galleryImageUri;
	/**
	 * On API 29+ this holds the picked content URI as a string; below that it holds the DATA
	 * column file path. Either way it is passed to loadImage with choice 1.
	 */
	String galleryImagePath;
	private static RecyclerView fontListView;

	/**
	 * Created on first use by getFontHandler and stays null until then, which is what onDestroy
	 * tests before quitting its looper.
	 */
	private Handler fontHandler=null;

	File shareFile;


	/**
	 * Appended to the admob resource strings to form the settings keys from which both ad unit IDs
	 * are read.
	 */
	String adTag="PhotoFramesActivity";
	/**
	 * Set once the share screen has been started and cleared again in onCreate, when a sticker
	 * pack is opened and when text is added; while it is true onBackPressed leaves without the
	 * confirm dialog.
	 */
	private boolean shareLaunched=false;

	private static RecyclerView.Adapter fontAdapter;
	
    /**
     * Path that onActivityResult decodes after a camera capture; openCamera sets it under
     * Global.accountDirPath, and on API 29+ the result handler replaces it with the app DCIM path.
     */
    public static String savedImagePath;
    public File tempPhotoFile=null;
    /**
     * Every capture reuses this one name, and openCamera deletes any earlier file first, so the
     * decoded file is always the newest capture.
     */
    String tempFileName="temp.jpg";
  	/**
  	 * Most recent banner created by either banner path; onPause, onResume and onDestroy forward
  	 * lifecycle calls to it.
  	 */
  	private AdView bannerAdView;

  	 /**
  	  * Non-null only between a successful load and the ad being dismissed or failing to show;
  	  * showInterstitialThenContinue navigates directly while it is null.
  	  */
  	 private InterstitialAd interstitialAd = null;
   	NetworkChecker networkChecker;
 	AppCompatImageView framePreview;
	/**
	 * Sticker layer for pack images and text; the text color, font and style buttons act only on
	 * its current sticker.
	 */
	private StickerView newStickerView;
	/**
	 * Layer for camera and gallery photos; it is separate from newStickerView, so the text buttons
	 * never treat a photo as the current sticker.
	 */
	private StickerView photoStickerView;
	LinearLayout bottomBar,fontStyleLayout, nextButtonLayout, prevButtonLayout;
	/**
	 * The square galleryImageLayout captured on save; it is assigned only in initViews, so it
	 * stays null on the no-internet screen.
	 */
	ViewGroup photoLayout;
	private TextSticker newTextSticker;
	  private static TextSticker selectedTextSticker;

	  /**
	   * Navigation held back while an interstitial may be shown; showNextAdOrNavigate starts it
	   * and then clears it.
	   */
	  Intent pendingIntent=null;
	  /**
	   * A value above 0 makes showNextAdOrNavigate use startActivityForResult; the save paths pass
	   * 0.
	   */
	  int pendingRequestCode=0;
	  Boolean pendingFinish=false;
	  /**
	   * Starts true and is set false by loadInterstitialIfNeeded when no interstitial unit ID is
	   * configured, which makes startShareWithAd skip the delay dialog.
	   */
	  Boolean interstitialReady=true;
	  /**
	   * Failure counter shared by the fixed and adaptive banner paths, so retries in either path
	   * count toward the same getFailedRequest limit.
	   */
	  int bannerShowCount = 0;
	  String bannerAdUnitId;
	  String interstitialAdUnitId;
	  private FirebaseAnalytics analytics;

	/**
	 * Dot-prefixed folder under Global.filePath where frames are cached by AppConfig.frameName.
	 */
	String folderPath;

	/**
	 * Builds state that both screens need before choosing one. The choice is made once here; the
	 * retry button calls initViews later. Any exception is sent to Crashlytics and leaves whatever
	 * layout was already set.
	 */
	@Override
	protected void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		try {

			shareLaunched=false;
			context = this;
			activity = this;
			imageHelper=new ImageHelper();
			folderPath = Global.filePath + "/." + AppConfig.folderName;
			networkChecker = new NetworkChecker(this);
			analytics = FirebaseAnalytics.getInstance(context);

			if (networkChecker.isOnline()) {
				initViews();

			} else {
				showNoInternet();
			}

		}catch (Exception ex){
			ex.printStackTrace();
			FirebaseCrashlytics.getInstance().recordException(ex);
		}
	}

	/**
	 * Retry rebuilds the editor in place through onRetryClick. Back goes through onBackPressed,
	 * which finishes at once because photoLayout is still null.
	 */
	private void showNoInternet(){
		setContentView(R.layout.activity_no_internet);

		findViewById(R.id.btnRefresh).setOnClickListener(this::onRetryClick);
		findViewById(R.id.llBack).setOnClickListener(this::onBackClick);
	}

	/**
	 * Fixed-size retry banner, reached only through loadBanner, which has already stored
	 * bannerAdUnitId.
	 */
	public void loadAdBanner(LinearLayout llShow){
		llShow.removeAllViews();
		bannerAdView = new AdView(this);
		bannerAdView.setAdSize(AdSize.BANNER);
		bannerAdView.setAdUnitId(bannerAdUnitId);
		llShow.addView(bannerAdView);
		AdRequest adRequest = new AdRequest.Builder().build();
		bannerAdView.loadAd(adRequest);

		bannerAdView.setAdListener(new AdListener() {

			@Override
			public void onAdClosed() {

			}

			@Override
			public void onAdFailedToLoad(LoadAdError adError) {
				// With getFailedRequest 2: a failure at count 0 raises it to 1 and loadBanner
				// retries; a failure at count 1 raises it to 2, and loadBanner then resets the
				// count to 0 and loads nothing, which ends the chain.
				AdsConfig adSettings = Global.adSettings;
				// stop retrying once the configured number of failed requests is exceeded
				if (adSettings != null && bannerShowCount > adSettings.getFailedRequest()) {
					return;
				}
				bannerShowCount++;
				loadBanner(llShow);
				super.onAdFailedToLoad(adError);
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
	 * Adaptive banner that loadBannerIfEnabled starts first; its failures go either to the
	 * fixed-banner path or back to loadBannerIfEnabled.
	 */
	public void loadBannerAd(LinearLayout llShow){
		llShow.removeAllViews();
		bannerAdView = new AdView(context);

		AdSize adSize = getAdSize();
		bannerAdView.setAdSize(adSize);
		bannerAdView.setAdUnitId(bannerAdUnitId);
		llShow.addView(bannerAdView);
		AdRequest adRequest = new AdRequest.Builder().build();
		bannerAdView.loadAd(adRequest);

		bannerAdView.setAdListener(new AdListener() {

			@Override
			public void onAdClicked() {

			}

			@Override
			public void onAdFailedToLoad(LoadAdError adError) {
				// A no-fill error goes through the counted retry in loadBanner. Any other code
				// restarts loadBannerIfEnabled, which builds a fresh adaptive banner, while
				// bannerShowCount stays below getFailedRequest() and is raised first.
				if (adError.getCode() == AdRequest.ERROR_CODE_NO_FILL)
					loadBanner(llShow);
				else if (Global.adSettings == null || bannerShowCount < Global.adSettings.getFailedRequest()) {
					bannerShowCount++;
					loadBannerIfEnabled(llShow);
				}
				super.onAdFailedToLoad(adError);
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
	// Determine the screen width in dp to use for the ad width.
	private AdSize getAdSize() {
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		float density = outMetrics.density;

		float adWidthPixels = outMetrics.widthPixels;

		// Width in dp is pixels over density; for example 1080 px at density 2.75 gives 392 dp,
		// truncated by the int cast.
		int adWidth = (int) (adWidthPixels / density);
		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
	}

	/**
	 * One HandlerThread named "fonts" is started on first call and reused by both font requests,
	 * so later requests create no further threads.
	 */
	private Handler getFontHandler() {
		if (fontHandler == null) {
			HandlerThread handlerThread = new HandlerThread("fonts");
			handlerThread.start();
			fontHandler = new Handler(handlerThread.getLooper());
		}
		return fontHandler;
	}

	/**
	 * Called from onCreate when online and again from onRetryClick, and it replaces the whole
	 * layout each time. Each step is wrapped in one try, so an exception stops the remaining
	 * listener wiring and is sent to Crashlytics.
	 */
	private void initViews(){
		try {
			setContentView(R.layout.activity_edit_photo);
			ImageHelper.reloadSettings();
			RelativeLayout galleryImageLayout = findViewById(R.id.galleryImageLayout);


			// Both sides of the editing area are set to the screen width in pixels, which keeps
			// the captured image square.
			galleryImageLayout.getLayoutParams().height = AppConfig.screenWidth;
			galleryImageLayout.getLayoutParams().width = AppConfig.screenWidth;
			galleryImageLayout.requestLayout();
			LinearLayout llShow = (LinearLayout) findViewById(R.id.llAds);

			// Both ad loaders dereference Global.adSettings, so they run only inside this non-null
			// branch; without settings the banner container is hidden.
			if (Global.adSettings != null) {

				loadBannerIfEnabled(llShow);
				loadInterstitialIfNeeded();


			}else{
				((LinearLayout) findViewById(R.id.llShowBanner)).setVisibility(View.GONE);
			}


			newStickerView = findViewById(R.id.sticker_view_new);
			photoStickerView = (StickerView) findViewById(R.id.sticker_view_photo);

			// A fresh set of three icons is built for each StickerView, so the two views share no
			// StickerIcon objects.
			StickerIcon deleteIcon;
			StickerIcon zoomIcon;
			StickerIcon flipIcon;

			deleteIcon = new StickerIcon(ContextCompat.getDrawable(this, R.drawable.sticker_ic_close_white_18dp), StickerIcon.LEFT_TOP);
			deleteIcon.setIconEvent(new DeleteIconEvent());
			zoomIcon = new StickerIcon(ContextCompat.getDrawable(this, R.drawable.sticker_ic_scale_white_18dp), StickerIcon.RIGHT_BOTTOM);
			zoomIcon.setIconEvent(new ZoomIconEvent());
			flipIcon = new StickerIcon(ContextCompat.getDrawable(this, R.drawable.sticker_ic_flip_white_18dp), StickerIcon.RIGHT_TOP);
			flipIcon.setIconEvent(new FlipIconEvent());

			newStickerView.setIcons(Arrays.asList(deleteIcon, zoomIcon, flipIcon));
			newStickerView.setBackgroundColor(Color.TRANSPARENT);
			// The save path locks both views; touching a view unlocks it again, and returning
			// false lets the StickerView handle the touch itself.
			newStickerView.setLocked(false);
			newStickerView.setConstrained(true);
			newStickerView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {

					newStickerView.setLocked(false);
					return false;
				}
			});

			deleteIcon = new StickerIcon(ContextCompat.getDrawable(this, R.drawable.sticker_ic_close_white_18dp), StickerIcon.LEFT_TOP);
			deleteIcon.setIconEvent(new DeleteIconEvent());
			zoomIcon = new StickerIcon(ContextCompat.getDrawable(this, R.drawable.sticker_ic_scale_white_18dp), StickerIcon.RIGHT_BOTTOM);
			zoomIcon.setIconEvent(new ZoomIconEvent());
			flipIcon = new StickerIcon(ContextCompat.getDrawable(this, R.drawable.sticker_ic_flip_white_18dp), StickerIcon.RIGHT_TOP);
			flipIcon.setIconEvent(new FlipIconEvent());

			photoStickerView.setIcons(Arrays.asList(deleteIcon, zoomIcon, flipIcon));
			photoStickerView.setBackgroundColor(Color.TRANSPARENT);
			photoStickerView.setLocked(false);
			photoStickerView.setConstrained(true);
			photoStickerView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {

					photoStickerView.setLocked(false);
					return false;
				}
			});

			findViewById(R.id.emoji_smily).setOnClickListener(this::openStickerPicker);

			photoLayout = findViewById(R.id.galleryImageLayout);

			framePreview = findViewById(R.id.imgFrames);

			bottomBar = findViewById(R.id.bottombar_Main);
			fontStyleLayout = findViewById(R.id.llFontStyle);
			nextButtonLayout = findViewById(R.id.llNext);
			prevButtonLayout = findViewById(R.id.llPrev);
			fontStyleLayout.setVisibility(View.GONE);
			bottomBar.setVisibility(View.VISIBLE);

			// A null or empty list hides both arrows. Otherwise the last index hides next and
			// index 0 hides previous. With one frame (size 1, index 0) only next is hidden here,
			// and the first tap on previous hides that arrow in previousFrame.
			if(SelectFrameActivity.frameList==null || SelectFrameActivity.frameList.size()-1<0) {
				prevButtonLayout.setVisibility(View.GONE);
				nextButtonLayout.setVisibility(View.GONE);
			}else{
				if(SelectFrameActivity.frameList.size()-1==AppConfig.currentIndex){
					nextButtonLayout.setVisibility(View.GONE);
				}else if(AppConfig.currentIndex==0){
					prevButtonLayout.setVisibility(View.GONE);
				}

			}


			nextButtonLayout.setOnClickListener(this::nextFrame);

			prevButtonLayout.setOnClickListener(this::previousFrame);

			fontNames = getResources().getStringArray(R.array.family_names);

			fontListView = findViewById(R.id.rvFont);
			fontListView.setHasFixedSize(true);
			fontListView.setItemAnimator(new DefaultItemAnimator());
			LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
			fontListView.setLayoutManager(layoutManager);

			// About 5.2 items fit across the screen; for example 1080 px / 5.2 = 207.69, stored as
			// 207 px.
			int itemWidth = (int) (AppConfig.screenWidth / 5.2);



			// Taps on a font come back through onFontSelected.
			fontAdapter = new FontAdapter(fontNames, context, itemWidth, 0, this::onFontSelected);
			fontListView.setAdapter(fontAdapter);
			// Opens the list at the font chosen last, as kept in AppConfig.fontIndex.
			fontListView.scrollToPosition(AppConfig.fontIndex);




			if (AppConfig.frameName != null) {



				File frame = new File(folderPath, AppConfig.frameName);
				if (!frame.exists()) {
					loadFrameImage(framePreview);
				} else {
					// Size is counted in whole kilobytes, so a file under 1024 bytes (for example
					// 800 bytes) counts as 0 and the frame is fetched again through
					// loadFrameImage.
					int fileSizeKb= (int) (frame.length() / 1024);
					if(fileSizeKb==0){
						loadFrameImage(framePreview);
					}else {
						String imgFrame = folderPath + "/" + AppConfig.frameName;
						ImageHelper.loadImage(context, ImageHelper.TYPE_SQUARE, framePreview, imgFrame);
					}

				}


			}



			findViewById(R.id.addPhoto).setOnClickListener(this::onAddPhotoClick);

			findViewById(R.id.btnTextAdd).setOnClickListener(this::onAddTextClick);

			findViewById(R.id.btnTextColor).setOnClickListener(this::onTextColorClick);

			findViewById(R.id.btnFontStyle).setOnClickListener(this::onFontStyleClick);

			findViewById(R.id.save).setOnClickListener(this::onSaveClick);
		}catch (Exception ex){
			ex.printStackTrace();
			FirebaseCrashlytics.getInstance().recordException(ex);
		}
	}

	/**
	 * Blank or whitespace-only input is replaced by R.string.enter_text. The family comes from
	 * AppConfig.fontIndex, and loadFontForText adds the sticker in both of its callbacks, so the
	 * text appears even when the font request fails.
	 */
	private void onAddTextConfirmed(final EditText editText, DialogInterface dialog, int which) {
		try {
			textToAdd = editText.getText().toString();
			if (textToAdd.trim().equalsIgnoreCase(""))
				textToAdd = getResources().getString(R.string.enter_text);
			fontFamilyName = fontNames[AppConfig.fontIndex];
			loadFontForText();
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}

	private static void onDialogCancel(DialogInterface dialog, int which) {
		dialog.cancel();
	}

	/**
	 * Request code 8 is handled in onActivityResult, which reads the chosen sticker file from the
	 * "imgPath" extra.
	 */
	private void openStickerPicker(View view) {
		try {
			shareLaunched=false;
			Intent intent = new Intent(getApplicationContext(), SelectStickerPackActivity.class);
			startActivityForResult(intent, 8);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Example: with 4 frames and currentIndex 2, the index becomes 3, which is the last one, so
	 * next is hidden. The frame's id, name and path are copied into AppConfig before
	 * loadFrameImage runs, because that method reads them from there.
	 */
	private void nextFrame(View view) {


		if(SelectFrameActivity.frameList!=null) {
			int lastIndex = SelectFrameActivity.frameList.size() - 1;
			if (lastIndex > AppConfig.currentIndex) {
				AppConfig.currentIndex = AppConfig.currentIndex + 1;
				if (SelectFrameActivity.frameList.size() - 1 == AppConfig.currentIndex) {
					nextButtonLayout.setVisibility(View.GONE);
				}
				Frame frame = SelectFrameActivity.frameList.get(AppConfig.currentIndex);
				if (frame != null) {
					AppConfig.frameId = String.valueOf(frame.getId());
					AppConfig.frameName = frame.getName();
					AppConfig.framePath = frame.getPath();
					loadFrameImage(framePreview);
				}
				prevButtonLayout.setVisibility(View.VISIBLE);
			}else{
				nextButtonLayout.setVisibility(View.GONE);
			}
		}else{
			nextButtonLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Mirrors nextFrame: the AppConfig frame fields must be updated before loadFrameImage, and
	 * stepping down to index 0 hides the previous arrow.
	 */
	private void previousFrame(View view) {


		if(SelectFrameActivity.frameList!=null) {
			if (AppConfig.currentIndex > 0) {
				AppConfig.currentIndex = AppConfig.currentIndex - 1;
				if (AppConfig.currentIndex == 0) {
					prevButtonLayout.setVisibility(View.GONE);
				}
				Frame frame = SelectFrameActivity.frameList.get(AppConfig.currentIndex);
				if (frame != null) {
					AppConfig.frameId = String.valueOf(frame.getId());
					AppConfig.frameName = frame.getName();
					AppConfig.framePath = frame.getPath();
					loadFrameImage(framePreview);
				}
				nextButtonLayout.setVisibility(View.VISIBLE);
			} else {
				prevButtonLayout.setVisibility(View.GONE);
			}
		}else{
			prevButtonLayout.setVisibility(View.GONE);
		}

}

	private void onAddPhotoClick(View view) {
		showPhotoChooser();
	}
	private void onAddTextClick(View view) {
		shareLaunched=false;
		showAddTextDialog();
	}
	/**
	 * Kept after each dialog and shown again as the prefill of the next one.
	 */
	String textToAdd;
	/**
	 * The dialog opens with the last entered text. OK continues in onAddTextConfirmed, and Cancel
	 * only closes the dialog.
	 */
	private void showAddTextDialog(){
		try {
			MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme).setTitle
							(getResources().getString(R.string.title_add_text)).setCancelable(true);
			final EditText editText = new EditText(this);
			editText.setInputType(InputType.TYPE_CLASS_TEXT);
			editText.setText(textToAdd);
			builder.setView(editText);

			builder.setPositiveButton(getResources().getString(R.string.action_ok), (dialog, which) -> onAddTextConfirmed(editText, dialog, which));
			builder.setNegativeButton(getResources().getString(R.string.action_cancel), (dialog, which) -> onDialogCancel(dialog, which));
			builder.show();
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Only a text sticker that is current in newStickerView can be recolored; otherwise the user
	 * is told to select text first.
	 */
	private void onTextColorClick(View view) {
		if (newStickerView.getCurrentSticker() instanceof TextSticker) {
			selectedTextSticker = (TextSticker) newStickerView.getCurrentSticker();
			showColorPicker();
		} else {
			Alerts.showAlert(activity, getResources().getString(R.string.msg_select_text));
		}
	}

	/**
	 * Works as a toggle: an open font list is closed whatever is selected, and a closed one opens
	 * only while a text sticker is current.
	 */
	private void onFontStyleClick(View view) {
		if(fontStyleLayout!=null && fontStyleLayout.getVisibility()==View.VISIBLE){
			fontStyleLayout.setVisibility(View.GONE);
		}
		else if (newStickerView.getCurrentSticker() instanceof TextSticker) {
			selectedTextSticker = (TextSticker) newStickerView.getCurrentSticker();
			if(fontStyleLayout!=null) {
				fontStyleLayout.setVisibility(View.VISIBLE);
			}
		} else {
			Alerts.showAlert(activity, getResources().getString(R.string.msg_select_text));
		}
	}


	/**
	 * Live wheel changes do nothing; a color is applied only when OK calls onColorPicked.
	 */
	private static void onColorChanged(int color) {
	}
	 /**
	  * Saving requires a connection; offline it shows the no-internet alert and does not capture.
	  */
	 private void onSaveClick(View view){
		 try {
			 if(networkChecker.isOnline()) {
				 saveAndShare();
			 }else{
				 Alerts.showAlert(activity, getResources().getString(R.string.no_internet) );
			 }
		 }catch (Exception ex){
			 ex.printStackTrace();
		 }
	}


	@Override
	public void onBackPressed() {
		// Until the result has been shared, back asks first. OK leaves with RESULT_OK and drops
		// the edit, and Save captures and shares before leaving. On the no-internet screen the
		// editor was never built, so back leaves at once.
		if (!shareLaunched && photoLayout != null) {
			MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme).setTitle
							(getResources().getString(R.string.title_confirm)).setCancelable(true);
			builder.setPositiveButton(getResources().getString(R.string.action_ok),(dialog, which) -> onExitDialogOk(dialog, which));
			builder.setNegativeButton(getResources().getString(R.string.action_save), (dialog, which) -> onSaveDialogSave(dialog, which));

			builder.show();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Leaves with RESULT_OK and an empty intent and does not capture anything.
	 */
	private void onExitDialogOk(DialogInterface dialog, int which) {
		dialog.dismiss();
		setResult(Activity.RESULT_OK, new Intent());
		finish();
	}

	private void onSaveDialogSave(DialogInterface dialog, int which) {
		dialog.dismiss();
		resetStickerState();
		saveAndShare();
	}

	/**
	 * Analytics has its own try, so a logging failure does not stop the capture. The file name
	 * follows the pattern yyyyMMdd_HHmmss plus "_FFS.jpg".
	 */
	private void saveAndShare() {
		try {

			Bundle params = new Bundle();
			params.putString("frm_name", "N_" + AppConfig.frameName);
			params.putString("frm_id", "I_" + AppConfig.frameId);
			params.putString("pkg_title", "PT " + AppConfig.packageTitle);
			params.putString("type", "FRAME");
			analytics.logEvent("selected_frame", params);
		}catch (Exception e){
			e.printStackTrace();
		}
		// In the StickerView library a locked view draws no selection border or icons, so locking
		// both views here keeps them out of the captured bitmap; it also hides the font list.
		resetStickerState();

		String filename = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date()) +
				"_FFS.jpg";

		// Captures the square layout with the frame and both sticker layers drawn into one bitmap.
		Bitmap bitmap = Alerts.captureView(photoLayout);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			// If the gallery write fails, the user sees an alert and shareLaunched stays false, so
			// back still asks for confirmation.
			if (!ImageHelper.saveBitmapToGallery(context, activity, bitmap, filename)) {
				Alerts.showAlert(activity, getResources().getString(R.string.msg_failed_operation));
				return;
			}
			Intent intent = new Intent(getApplicationContext(), PhotoShareActivity.class);
			// On API 29+ the share screen gets the bare file name under "filename" and the flag
			// under "choice". The legacy branch sends a full path.
			intent.putExtra("filename", filename);
			intent.putExtra("choice", 1);
			// shareLaunched is set before navigation. Request code 0 with finish false leads
			// showNextAdOrNavigate to its plain startActivity branch, which also loads the next
			// interstitial.
			if (networkChecker.isOnline() && Global.adSettings != null) {
				shareLaunched=true;
				startShareWithAd(intent, 0, false);

			} else {
				startActivity(intent);
				shareLaunched=true;
			}

		}else {

			saveAndShareLegacy(bitmap, filename);
		}
	}
	/**
	 * Pre-API 29 path: the JPEG is written at quality 100 under the external storage root and
	 * app_path. The share screen receives the full path, and any failure is only logged, so
	 * shareLaunched stays false.
	 */
	private void saveAndShareLegacy(Bitmap bitmap, String filename) {


		try {
			// The bare name becomes external storage root, then R.string.app_path, then the name,
			// each joined with "/".
			filename =
					Environment.getExternalStorageDirectory() + "/" + this.getResources().getString(R.string.app_path) + "/" + filename;

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			byte[] bitmapdata = bos.toByteArray();
			shareFile = new File(filename);
			scanMediaFile(shareFile);
			shareFile.createNewFile();
			FileOutputStream fos = new FileOutputStream(shareFile);
			fos.write(bitmapdata);
			fos.close();

			// After the bytes are written, this broadcast asks the media scanner to index the new
			// file so it shows in the gallery.
			Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri contentUri = Uri.fromFile(shareFile);
			mediaScanIntent.setData(contentUri);
			sendBroadcast(mediaScanIntent);

			Intent share = new Intent(getApplicationContext(), PhotoShareActivity.class);

			share.putExtra("filename", filename);
			share.putExtra("choice", 1);
			if (networkChecker.isOnline() && Global.adSettings != null) {
				shareLaunched=true;
				startShareWithAd(share, 0, false);

			} else {
				startActivity(share);
				shareLaunched=true;
			}
		} catch (IOException e) {
			e.printStackTrace();
			FirebaseCrashlytics.getInstance().recordException(e);
		} catch (Exception ex) {
			ex.printStackTrace();
			FirebaseCrashlytics.getInstance().recordException(ex);

		}

	}

	/**
	 * Hides the font list and locks both sticker views; each view is null-checked because the
	 * editor may never have been built.
	 */
	private void resetStickerState() {
		if (fontStyleLayout != null) {
			fontStyleLayout.setVisibility(View.GONE);
		}

		if (newStickerView != null) {
			newStickerView.setLocked(true);
		}
		if (photoStickerView != null) {
			photoStickerView.setLocked(true);
		}
	}

	/**
	 * While still offline the tap does nothing and the no-internet screen stays.
	 */
	private void onRetryClick(View view) {
		if (networkChecker.isOnline()) {
			initViews();
		}
	}

	private void onBackClick(View view) {
		onBackPressed();
	}

	/**
	 * The chooser closes first. Without permission the request goes out, and a grant continues in
	 * onRequestPermissionsResult.
	 */
	private void onCameraOptionClick(AlertDialog alertDialog, View view) {
		if (null != alertDialog)
		{
			alertDialog.dismiss();
		}
		if (hasCameraPermission()) {
			openCamera();
		} else {
			requestCameraPermission();
		}
	}

	/**
	 * Picks from the MediaStore images collection under request code 2. If no app can handle the
	 * pick, the exception is caught after the dialog has already closed.
	 */
	private void onGalleryOptionClick(AlertDialog alertDialog, View view) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			if (null != alertDialog) {
				alertDialog.dismiss();
			}
			this.startActivityForResult(intent, 2);
		} catch (ActivityNotFoundException ex) {
			ex.printStackTrace();
		}
	}

	public boolean hasCameraPermission() {
		return ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Code 2 here is a permission request code; it is matched in onRequestPermissionsResult and is
	 * separate from activity request code 2 used for the gallery.
	 */
	private void requestCameraPermission() {
		ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 2);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode != 2) {
			return;
		}
		// A denial, or an empty result from a cancelled request, leaves the camera closed.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			openCamera();
		}
	}

	/**
	 * On API 29+ the temp file goes in the app's external DCIM folder, and onActivityResult
	 * rebuilds savedImagePath to match it. Below API 29 it goes in Global.accountDirPath, and the
	 * parent folders are created when no earlier file exists.
	 */
	private void openCamera() {

		savedImagePath = Global.accountDirPath + "/" + tempFileName;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			try {
				File storageDir = getExternalFilesDir(Environment.DIRECTORY_DCIM);
				this.tempPhotoFile = new File(storageDir, this.tempFileName);

				if (this.tempPhotoFile.exists()) {
					this.tempPhotoFile.delete();

				}
			} catch (Exception ex) {
				FirebaseCrashlytics.getInstance().recordException(ex);
				ex.printStackTrace();
			}
		} else {
			File directory = new File(Global.accountDirPath);
			this.tempPhotoFile = new File(directory, this.tempFileName);
			if (this.tempPhotoFile.exists()) {
				this.tempPhotoFile.delete();
			} else {
				this.tempPhotoFile.getParentFile().mkdirs();
			}
		}
		// The authority is the package name plus AppConfig.fileProviderSuffix; getUriForFile
		// throws if it does not match a declared FileProvider whose paths cover this file.
		this.cameraImageUri = FileProvider.getUriForFile(this.context, getPackageName() + AppConfig.fileProviderSuffix, this.tempPhotoFile);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (this.cameraImageUri != null) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, this.cameraImageUri);
			// The write and read URI grants let the camera app write the photo into
			// cameraImageUri.
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		// Request code 1 is read in onActivityResult.
		startActivityForResult(intent, 1);
	}

	/**
	 * Requests the family from the Google Fonts provider in Play services, with the query built by
	 * FontQuery. On success it applies the typeface to the text sticker that is current at that
	 * moment; a failure shows the reason code.
	 */
	private void loadFontForSelectedText(String familyName) {
		FontRequest request = new FontRequest(
				"com.google.android.gms.fonts",
				"com.google.android.gms",
				new FontQuery(familyName).build(),
				R.array.com_google_android_gms_fonts_certs
		);

		FontsContractCompat.requestFont(this, request, new FontsContractCompat.FontRequestCallback() {
			@Override
			public void onTypefaceRequestFailed(int reason) {
				Alerts.showAlert(activity, getResources().getString(R.string.request_failed, reason));
			}

			@Override
			public void onTypefaceRetrieved(Typeface typeface) {
				selectedTypeface = typeface;
				if (newStickerView.getCurrentSticker() instanceof TextSticker) {
					selectedTextSticker = (TextSticker) newStickerView.getCurrentSticker();
					selectedTextSticker.setTypeface(selectedTypeface);
					newStickerView.replace(selectedTextSticker);
					newStickerView.invalidate();
				}
			}
		}, getFontHandler());
	}
	// Shows the cached frame if it is a non-empty file, otherwise loads it from its URL and downloads it.
	private void loadFrameImage(ImageView imgPreview) {
		try{
			boolean downloadFromServer = true;

			File frame = new File(folderPath + "/" +
					AppConfig.frameName);
			if (frame.exists() && frame.length() / 1024 != 0) {
				String imgFrame = folderPath + "/" + AppConfig.frameName;
				ImageHelper.loadImage(context, ImageHelper.TYPE_SQUARE, framePreview, imgFrame);
				downloadFromServer = false;
			}

			if (downloadFromServer) {
				String imgData = AppConfig.framePath;
				// AppConfig.framePath is passed through Global.cipher.decrypt, trimmed and turned
				// into a URL by ImageHelper.buildUrl. The preview loads from that URL while
				// downloadFile saves the frame into folderPath for later loads.
				String frameUrl = ImageHelper.buildUrl(new String(Global.cipher.decrypt(imgData)).trim());
				ImageHelper.loadImage(context, ImageHelper.TYPE_SQUARE, imgPreview, frameUrl);
				frame = new File(folderPath + "/" +
						AppConfig.frameName);
				ImageHelper.downloadFile(context, AppConfig.frameName, frame, frameUrl);
			}
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Choice 1 is a gallery pick: on API 29+ the path is a content URI string decoded by
	 * ImageHelper. Choice 0 is a camera file. Below API 29 both are file paths decoded here. A
	 * decoded photo goes onto photoStickerView; null gives the failure alert.
	 */
	private void loadImage(String path, int choice) {
		Bitmap bitmap = null;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			if (choice == 1) {
				Uri uri = Uri.parse(path);
				try {
					bitmap = ImageHelper.decodeScaledBitmap(uri, context, 1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				File file = new File(path);
				if (file.exists()) {
					bitmap = decodeScaledBitmap(path);
				}
			}
		} else {
			if (path != null) {
				File file = new File(path);

				if (file.exists()) {
					bitmap = decodeScaledBitmap(path);

				}
			}
		}
		if (bitmap == null) {
			Alerts.showAlert(activity, getResources().getString(R.string.msg_failed_operation));
		} else {
			BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
			DrawableSticker sticker = new DrawableSticker(drawable);
			photoStickerView.addSticker(sticker);
		}
	}

	// Picks a sample size from the file size before decoding.
	public Bitmap decodeScaledBitmap(String path) {
		Bitmap bitmap = null;
		int inSampleSize = 1;
		long fileSize = folderSize(new File(path));
		long sizeBucket = fileSize / 10000;

		if (sizeBucket > 50 && sizeBucket <= 250) {

			inSampleSize = 2;

		} else if (sizeBucket > 250 && sizeBucket < 1500) {
			inSampleSize = 4;

		} else if (sizeBucket >= 1500 && sizeBucket < 3000) {
			inSampleSize = 8;

		} else if (sizeBucket >= 3000 && sizeBucket < 4500) {
			inSampleSize = 12;

		} else if (sizeBucket >= 4500) {
			inSampleSize = 16;

		}

		bitmap = decodeRotatedBitmap(path, inSampleSize);

		return bitmap;
	}

	/**
	 * Rotates only for EXIF values of 90, 180 and 270 degrees; flipped and unknown orientations
	 * keep angle 0. An unreadable EXIF block counts as normal.
	 */
	public Bitmap decodeRotatedBitmap(String path, int inSampleSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = inSampleSize;

		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		// A file that does not decode gives null, which loadImage shows as a failure.
		if (bitmap == null) {
			return null;
		}
		ExifInterface exif = null;
		try {
			exif = new ExifInterface(path);
		} catch (IOException e) {
			e.printStackTrace();
		}

		String orientString = exif != null ? exif.getAttribute(ExifInterface.TAG_ORIENTATION) : null;
		int orientation = orientString != null ? Integer.parseInt(orientString) : ExifInterface.ORIENTATION_NORMAL;

		int rotationAngle = 0;

		if (orientation == ExifInterface.ORIENTATION_ROTATE_90) rotationAngle = 90;
		if (orientation == ExifInterface.ORIENTATION_ROTATE_180) rotationAngle = 180;

		if (orientation == ExifInterface.ORIENTATION_ROTATE_270) rotationAngle = 270;

		Matrix matrix = new Matrix();

		matrix.postRotate(rotationAngle);

		Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

		return rotatedBitmap;

	}
	/**
	 * Returns 0 for null or missing input and the file length for a plain file. For a directory it
	 * walks breadth-first and adds the length of every entry, directory entries included;
	 * unreadable folders are skipped.
	 */
	public long folderSize(File directory) {
		long length = 0;
		if (directory == null || !directory.exists()) {
			return length;
		}
		if (!directory.isDirectory())
			return directory.length();

		List<File> dirs = new LinkedList<File>();
		dirs.add(directory);
		while (!dirs.isEmpty()) {
			File dir = dirs.remove(0);
			if (!dir.exists()) continue;
			File[] listFiles = dir.listFiles();
			if (listFiles == null || listFiles.length == 0) continue;
			for (File file : listFiles) {
				length += file.length();
				if (file.isDirectory()) dirs.add(file);
			}
		}
		return length;
	}

	/**
	 * Handles three request codes. A camera result that is not OK, including a cancel, shows the
	 * failure alert. A gallery or sticker result that is not OK is ignored without a message.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					File dcimDir = getExternalFilesDir(Environment.DIRECTORY_DCIM);

					// Rebuilt to the same DCIM folder and temp name that openCamera used for
					// EXTRA_OUTPUT on API 29+.
					savedImagePath = dcimDir + "/" + tempFileName;
				}
				loadImage(savedImagePath, 0);
			} else {
				Alerts.showAlert(activity, getResources().getString(R.string.msg_failed_operation));
			}
		}


		if (requestCode == 2 && resultCode == RESULT_OK) {
			try {

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					galleryImageUri = data.getData();
					galleryImagePath = galleryImageUri.toString();
				} else {
					galleryImageUri = data.getData();
					String[] filePathColumn = {MediaStore.Images.Media.DATA};

					// Below API 29 the file path is read from the DATA column of the picked row.
					// Any exception in this lookup is caught, and no photo is added.
					Cursor cursor = getContentResolver().query(galleryImageUri, filePathColumn, null, null, null);
					try {
						cursor.moveToFirst();
						int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
						galleryImagePath = cursor.getString(columnIndex);
					} finally {
						cursor.close();
					}
				}


				loadImage(galleryImagePath, 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Pack stickers go onto newStickerView, not photoStickerView, so they share a layer with
		// the text stickers.
		if (requestCode == 8 && resultCode == RESULT_OK) {
			try {
				String stickerPath = data.getStringExtra("imgPath");
				if (stickerPath != null) {
					Drawable drawable = Drawable.createFromPath(stickerPath);
					DrawableSticker sticker = new DrawableSticker(drawable);
					newStickerView.addSticker(sticker);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				FirebaseCrashlytics.getInstance().recordException(ex);
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Applies only when a text sticker is current and the position is not negative; unlike
	 * onFontSelected, it does not store the index otherwise.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

		try {
			if (pos >= 0 && newStickerView.getCurrentSticker() instanceof TextSticker) {
				AppConfig.fontIndex = pos;
				loadFontForSelectedText(fontNames[pos]);

			}

		}catch (Exception ex){
			ex.printStackTrace();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Set in onAddTextConfirmed just before loadFontForText reads it.
	 */
	String fontFamilyName;

	@Override
	public void onFontSelected(int position) {
		// The index is stored even when no text sticker is selected. loadFontForSelectedText applies the
		// typeface only if one is current.
		AppConfig.fontIndex = position;
		loadFontForSelectedText(fontNames[position]);

	}
	/**
	 * Both callbacks build a new TextSticker with the same setup; the failure branch only leaves
	 * out the typeface. A non-null AppConfig.textShader takes precedence over AppConfig.textColor.
	 */
	private void loadFontForText(){
		FontRequest request = new FontRequest(
				"com.google.android.gms.fonts",
				"com.google.android.gms",
				new FontQuery(fontFamilyName).build(),
				R.array.com_google_android_gms_fonts_certs
		);

		FontsContractCompat.requestFont(this, request, new FontsContractCompat.FontRequestCallback() {
			@Override
			public void onTypefaceRequestFailed(int reason) {
				// add the text sticker without a downloaded typeface
				newTextSticker=new TextSticker(activity);

				newTextSticker.setDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.sticker_transparent_background));

				newTextSticker.setText(textToAdd);
				newTextSticker.setTextAlignment(Layout.Alignment.ALIGN_CENTER);
				if (AppConfig.textShader != null) {
					newTextSticker.setTextShader(AppConfig.textShader);

				} else {
					newTextSticker.setTextColor(AppConfig.textColor);

				}

				newTextSticker.resize();

				newStickerView.addSticker(newTextSticker);

			}

			@Override
			public void onTypefaceRetrieved(Typeface typeface) {
				selectedTypeface = typeface;


				newTextSticker=new TextSticker(activity);

				newTextSticker.setDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.sticker_transparent_background));

				newTextSticker.setText(textToAdd);
				newTextSticker.setTypeface(selectedTypeface);
				newTextSticker.setTextAlignment(Layout.Alignment.ALIGN_CENTER);
				if (AppConfig.textShader != null) {
					newTextSticker.setTextShader(AppConfig.textShader);

				} else {
					newTextSticker.setTextColor(AppConfig.textColor);

				}

				newTextSticker.resize();

				newStickerView.addSticker(newTextSticker);
			}
		}, getFontHandler());
	}

	/**
	 * The same fade animation is set on both options, and each click handler receives the dialog
	 * so it can dismiss it.
	 */
	private void showPhotoChooser(){
		View dialogView = LayoutInflater.from(context).inflate(R.layout.choose_photo, null);

		Animation fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.fadein);
		LinearLayout btnCamera = (LinearLayout) dialogView.findViewById(R.id.btn_camera);
		LinearLayout btnGallery = (LinearLayout) dialogView.findViewById(R.id.btn_gallery);

		btnCamera.setAnimation(fadeInAnimation);
		btnGallery.setAnimation(fadeInAnimation);

		MaterialAlertDialogBuilder builder =new MaterialAlertDialogBuilder(context);
		builder.setView(dialogView);


		AlertDialog photoDialog=builder.create();
		// The window animation is set before show so that it applies when the dialog opens.
		photoDialog.getWindow().getAttributes().windowAnimations= R.style.DialogTheme;

		dialogView.findViewById(R.id.btn_camera).setOnClickListener((view) -> onCameraOptionClick(photoDialog,view));

		dialogView.findViewById(R.id.btn_gallery).setOnClickListener((view) -> onGalleryOptionClick(photoDialog, view));

		photoDialog.show();

	}
	private static void onColorDialogCancel(DialogInterface dialog, int which) {
	}
	/**
	 * The chosen color is always stored for new stickers, but the global shader is cleared only
	 * when a text sticker is current. With no text selected, later stickers keep using an existing
	 * shader.
	 */
	private void onColorPicked(DialogInterface dialog, int selectedColor, Integer[] allColors) {
		try {
			AppConfig.textColor = selectedColor;
			if (newStickerView.getCurrentSticker() instanceof TextSticker) {
				selectedTextSticker = (TextSticker) newStickerView.getCurrentSticker();
				selectedTextSticker.setTextColor(selectedColor);
				AppConfig.textShader = null;
				selectedTextSticker.setTextShader(AppConfig.textShader);
				newStickerView.replace(selectedTextSticker);
				newStickerView.invalidate();
			}
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}
	/**
	 * The wheel opens at the stored text color, and only OK applies a change.
	 */
	public void showColorPicker(){

		ColorPickerDialogBuilder.with(this,R.style.AlertDialogTheme)
						.setTitle(getResources().getString(R.string.title_font_color))
				.initialColor(AppConfig.textColor)
				.wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE)
				.density(4)
						.setOnColorSelectedListener(PhotoFramesActivity::onColorChanged)
						.setPositiveButton(getResources().getString(R.string.action_ok), this::onColorPicked)
						.setNegativeButton(getResources().getString(R.string.action_cancel), PhotoFramesActivity::onColorDialogCancel)
						.build()
						.show();

	}
	/**
	 * Consumes pending navigation in one of four ways: start for a result when the code is above
	 * 0, start then finish, start then load the next interstitial, or finish with no intent. It
	 * runs after an ad closes or fails to show, or directly when no ad is due.
	 */
	public void showNextAdOrNavigate() {
		if (pendingIntent != null && pendingRequestCode > 0) {
			startActivityForResult(pendingIntent, pendingRequestCode);
			pendingIntent = null;
			pendingRequestCode = 0;
			try {
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			} catch (Exception ee) {
				ee.printStackTrace();
			}
		} else if (pendingIntent != null && pendingFinish) {
			startActivity(pendingIntent);
			pendingRequestCode = 0;
			pendingIntent = null;
			pendingFinish = false;
			try {
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			} catch (Exception ee) {
				ee.printStackTrace();
			}
			finish();
		} else if (pendingIntent != null) {
			startActivity(pendingIntent);
			pendingRequestCode = 0;
			pendingIntent = null;
			pendingFinish = false;
			try {
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				loadInterstitialIfNeeded();
			} catch (Exception ee) {
				ee.printStackTrace();
			}
		} else if (pendingFinish) {
			finish();
		}
	}


	/**
	 * Dereferences Global.adSettings, so callers check it first. interstitialReady becomes true as
	 * soon as a load is requested, not when the ad arrives.
	 */
	public void loadInterstitialIfNeeded(){
		if (Global.adSettings.getAdmobInter() && Global.adSettings.getActiveAdmob()) {

			interstitialAdUnitId = ImageHelper.getSetting(getResources().getString(R.string.admob_inter) + adTag);
			if (!ImageHelper.isEmptyOrNull(interstitialAdUnitId)) {

				loadInterstitialAd();
				interstitialReady = true;
			} else
				interstitialReady = false;
		}
	}
	/**
	 * A loaded ad gets a full-screen callback, so both dismissal and a show failure resume the
	 * pending navigation.
	 */
	public void loadInterstitialAd() {
		AdRequest adRequest = new AdRequest.Builder().build();

		InterstitialAd.load(
				this,
				interstitialAdUnitId,
				adRequest,
				new InterstitialAdLoadCallback() {
					@Override
					public void onAdLoaded(InterstitialAd ad) {
						interstitialAd = ad;
						interstitialAd.setFullScreenContentCallback(
								new FullScreenContentCallback() {
									@Override
									public void onAdDismissedFullScreenContent() {
										// Drop the reference so the ad is not shown a second time.
										interstitialAd = null;
										showNextAdOrNavigate();
									}

									@Override
									public void onAdFailedToShowFullScreenContent(AdError adError) {
										interstitialAd = null;
										showNextAdOrNavigate();
									}

									@Override
									public void onAdShowedFullScreenContent() {
									}
								});
					}

					@Override
					public void onAdFailedToLoad(LoadAdError loadAdError) {
						// No retry is made here; the next load is requested after a plain
						// navigation in showNextAdOrNavigate.
						interstitialAd = null;

					}
				});
	}

	/**
	 * Pending state is stored first, so every branch, including the ad path through
	 * InterstitialDelayTask, ends in showNextAdOrNavigate. An exception here is only logged, and
	 * the navigation then waits.
	 */
	public void startShareWithAd(Intent intent, int requestCode, boolean finish) {

		try {
			pendingIntent = intent;
			pendingRequestCode = requestCode;
			pendingFinish = finish;
			if (networkChecker.isOnline()) {
				if (Global.adSettings.getActiveAdmob() && Global.adSettings.getAdmobInter()) {
					if (interstitialReady) {
						new InterstitialDelayTask().execute();

					} else {
						showNextAdOrNavigate();
					}
				} else {
					showNextAdOrNavigate();
				}
			} else {
				showNextAdOrNavigate();
			}
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}

	// Shows a progress dialog for about a second before the interstitial.
	private class InterstitialDelayTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Created along with the task on the UI thread in startShareWithAd, and shown as
		 * non-cancelable in onPreExecute.
		 */
		ProgressDialog dialog = new ProgressDialog(context);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				if (dialog != null) {
					dialog.setMessage(getResources().getString(R.string.msg_ads));
					dialog.setCancelable(false);
					dialog.show();
				}
			}catch (Exception ex){
				ex.printStackTrace();
			}

		}

		@Override
		protected Void doInBackground(final Void... args) {
			try {
				// The wait runs on the background thread, so the UI stays responsive while the
				// dialog shows.
				Thread.sleep(1000);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}


		@Override
		protected void onPostExecute(final Void unused) {
			super.onPostExecute(unused);
			try {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// Runs on the UI thread after the dialog is dismissed, and either shows the ad or
				// navigates at once.
				showInterstitialThenContinue();
			}catch (Exception ex){
				ex.printStackTrace();
			}
		}
	}

	/**
	 * When an ad is shown, navigation continues from its full-screen callback instead of from
	 * here.
	 */
	public void showInterstitialThenContinue() {

		if (Global.adSettings.getAdmobInter() && Global.adSettings.getActiveAdmob()) {

			if (interstitialAd != null) {
				interstitialAd.show(this);
			} else {
				showNextAdOrNavigate();
			}

		} else {
			showNextAdOrNavigate();
		}
	}

	/**
	 * Retry path for the fixed banner. Once the count reaches getFailedRequest it is reset to 0
	 * and no banner is loaded, which ends the current retry chain.
	 */
	public void loadBanner(LinearLayout llShow) {
		try {
			if (networkChecker.isOnline()) {
				if (bannerShowCount >= Global.adSettings.getFailedRequest()) {
					bannerShowCount = 0;

				} else {
					if (Global.adSettings.getAdmobBanner() && Global.adSettings.getActiveAdmob()) {
						bannerAdUnitId = ImageHelper.getSetting(getResources().getString(R.string.admob_banner) + adTag);
						if (!ImageHelper.isEmptyOrNull(bannerAdUnitId)) {
							((LinearLayout) findViewById(R.id.llShowBanner)).setVisibility(View.VISIBLE);


							loadAdBanner(llShow);
						} else
							((LinearLayout) findViewById(R.id.llShowBanner)).setVisibility(View.GONE);
					}
				}
			}
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}
	/**
	 * First banner entry, called from initViews and from adaptive-banner failures. It reads
	 * bannerAdUnitId, which both banner loaders use, and hides the container when no unit ID is
	 * configured.
	 */
	public void loadBannerIfEnabled(LinearLayout llShow){
		try {
			if (networkChecker.isOnline()) {
				if (Global.adSettings.getAdmobBanner() && Global.adSettings.getActiveAdmob()) {
					bannerAdUnitId = ImageHelper.getSetting(getResources().getString(R.string.admob_banner) + adTag);
					if (!ImageHelper.isEmptyOrNull(bannerAdUnitId)) {
						((LinearLayout) findViewById(R.id.llShowBanner)).setVisibility(View.VISIBLE);
						loadBannerAd(llShow);
					} else
						((LinearLayout) findViewById(R.id.llShowBanner)).setVisibility(View.GONE);
				}
			}
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		// The banner is released before the activity is torn down.
		if (bannerAdView != null)
			bannerAdView.destroy();
		// The fonts thread from getFontHandler ends with the screen.
		if (fontHandler != null)
			fontHandler.getLooper().quitSafely();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		// Pauses the banner while the screen is not in the foreground; onResume resumes it.
		if (bannerAdView != null)
			bannerAdView.pause();
		super.onPause();
	}

	@Override
	public void onResume() {
		if (bannerAdView != null)
			bannerAdView.resume();
		super.onResume();
	}

	/**
	 * Asks the media scanner to index the file; the completion callback does nothing.
	 */
	private void scanMediaFile(File file) {
		MediaScannerConnection.scanFile(this, new String[]{file.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
			@Override
			public void onScanCompleted(String path, Uri uri) {
			}
		});
	}

}
