/*
 * Home screen that wires menu rows to other activities, runs the consent flow and puts
 * interstitial ads in front of navigation. Navigation goes through startWithAd, which stores the
 * target in pendingIntent, pendingRequestCode and pendingFinish. Then either AdLoadingTask waits a
 * second and showAdThenProceed displays a loaded ad, or proceedPendingIntent runs at once. The
 * ad's dismiss or show-failure callback also calls proceedPendingIntent, which consumes the
 * pending fields and launches the target. prepareInterstitial must run first for an ad to exist,
 * since it sets adUnitId and adLoadRequested and starts the load.
 */
package com.fenveno.hoopoe;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.util.ArrayList;
import java.util.List;

import app.media.ImageHelper;
import app.res.AppConfig;

import util.Alerts;
import util.NetworkChecker;
import util.Prefs;

public class AgreementActivity extends AppCompatActivity {

    private InterstitialAd interstitialAd;
    /**
     * Set by prepareInterstitial and read by loadInterstitialAd; stays null until
     * prepareInterstitial runs with ads enabled.
     */
    String adUnitId;
    private Context context;
    NetworkChecker networkHelper = null;
    /**
     * Suffix appended to the admob_inter resource string to form the settings key for this
     * screen's ad unit.
     */
    String screenName = "AgreementActivity";

    /**
     * Receives results of activities launched with a positive pending request code, such as the
     * exit screen from onBackPressed. An OK result carrying extra "code" equal to "11" in any
     * letter case finishes this activity. An OK result with no data, or any other result code,
     * starts loading a fresh interstitial.
     */
    ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent intent = result.getData();
                if (intent != null) {
                    Bundle bundle = intent.getExtras();
                    String code = bundle.getString("code");
                    if (code.equalsIgnoreCase("11")) {
                        finish();
                    }
                } else {
                    prepareInterstitial();
                }
            } else {
                prepareInterstitial();
            }
        }
    });
    /**
     * Navigation queued by startWithAd and consumed by proceedPendingIntent: a positive request
     * code routes the intent through resultLauncher, zero uses startActivity, and pendingFinish
     * closes this activity after launching.
     */
    Intent pendingIntent = null;
    int pendingRequestCode = 0;
    /**
     * True only after prepareInterstitial found an ad unit id and began a load; startWithAd skips
     * the waiting dialog when it is false.
     */
    Boolean pendingFinish = false, adLoadRequested = false;
    private ConsentForm consentForm;
    private ConsentInformation consentInfo;

    private void openPlayStore() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            Alerts.showMessage(AgreementActivity.this, getResources().getString(R.string.msg_error));
        }
    }

    private void initAds() {
        List<String> testDevices = new ArrayList<>();
        testDevices.add(getResources().getString(R.string.a_TestDeviceID));
        // Test device ids and the "T" content rating cap are set before MobileAds.initialize so
        // they apply to later requests; the initialization result is not used.
        RequestConfiguration configuration = new RequestConfiguration.Builder().setTestDeviceIds(testDevices).setMaxAdContentRating("T").build();
        MobileAds.setRequestConfiguration(configuration);

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
    }

    private void requestConsent() {

        ConsentRequestParameters params = new ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false).build();

        consentInfo = UserMessagingPlatform.getConsentInformation(this);
        // Success with an available form hands off to showConsentFormIfRequired; with no form
        // available the GDPR row is hidden so it cannot be tapped. A failed update only shows a
        // toast with the error message.
        consentInfo.requestConsentInfoUpdate(this, params,

                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override

                    public void onConsentInfoUpdateSuccess() {
                        if (consentInfo.isConsentFormAvailable()) {
                            showConsentFormIfRequired();
                        } else {
                            try {
                                findViewById(R.id.llGDPRPolicy).setVisibility(View.GONE);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError consentError) {
                        Toast.makeText(AgreementActivity.this, consentError.getMessage().toString(), Toast.LENGTH_SHORT).show();
                    }
                });

    }

    private void setupViews() {
        ImageHelper.reloadSettings();

        // Notification channels exist only on API 26 and later; the same string serves as the
        // channel id and its visible name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    getResources().getString(R.string.default_notification_channel_id),
                    getResources().getString(R.string.default_notification_channel_id),
                    NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);
        }
        findViewById(R.id.llRateApp).setOnClickListener(this::onRateClick);


        // Needs context to be set, which onCreate does before calling setupViews; one animation
        // instance is shared by both rows.
        final Animation animation = AnimationUtils.loadAnimation(context, R.anim.fadein);
        final LinearLayout llPhotoEditor = findViewById(R.id.llPhotoEditor);
        final LinearLayout llMyWork = findViewById(R.id.llMyWork);
        llPhotoEditor.setAnimation(animation);
        llMyWork.setAnimation(animation);

        llPhotoEditor.setOnClickListener(this::onPhotoEditorClick);

        findViewById(R.id.llPrivacyPolicy).setOnClickListener(this::onPrivacyPolicyClick);
        findViewById(R.id.llGDPRPolicy).setOnClickListener(this::onGdprPolicyClick);
        llMyWork.setOnClickListener(this::onMyWorkClick);


        findViewById(R.id.llShare).setOnClickListener(this::onShareClick);
        initAds();
    }

    private void onRateClick(View v) {
        openPlayStore();
    }

    private void onPhotoEditorClick(View v) {
        // Starts loading an interstitial for this screen; the load is not awaited before the
        // editor opens.
        prepareInterstitial();

        // Records the "dp" flag the first time the editor is opened; later clicks leave it as is.
        if (!Prefs.getBoolean("dp", Boolean.FALSE, context)) {
            Prefs.setFlag("dp", context);
        }

        // Fills the shared static AppConfig fields and stores the frame type through ImageHelper
        // before SelectFrameActivity starts.
        AppConfig.packageName = getPackageName();
        AppConfig.appCode = 508;
        AppConfig.appName = getResources().getString(R.string.app_name);

        ImageHelper.saveInt(ImageHelper.CHOOSE_FRM_TYPE_KEY, AppConfig.frameType, context);
        startActivity(new Intent(AgreementActivity.this, SelectFrameActivity.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void onPrivacyPolicyClick(View v) {
        openPrivacyPolicy();
    }

    private void onGdprPolicyClick(View v) {
        showConsentForm();
    }

    private void onMyWorkClick(View v) {
        startActivity(new Intent(AgreementActivity.this, ViewFilesActivity.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void onShareClick(View v) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/*");
        shareIntent.putExtra(Intent.EXTRA_TEXT, getShareText());
        try {
            startActivity(Intent.createChooser(shareIntent, "Share Via"));
        } catch (ActivityNotFoundException ex) {
            Alerts.showMessage(AgreementActivity.this, getResources().getString(R.string.msg_error));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
    /**
     * Appends two line breaks and the store listing link built from getPackageName to the
     * localized share message.
     */
    private String getShareText() {
        String shareMessage = getResources().getString(R.string.msg_share_app);
        shareMessage = shareMessage + " \n\n  https://play.google.com/store/apps/details?id=" + getPackageName();
        return shareMessage;
    }

    private void openPrivacyPolicy() {

        try {
            Uri uri = Uri.parse("https://frames-app.example/privacy-policy/");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Starts the browser only if some activity can handle the link; otherwise the tap does
            // nothing.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the interstitial only when both ad flags are on and a loaded ad is held; its dismiss
     * or failure callback then calls proceedPendingIntent. In every other case the pending
     * navigation runs immediately.
     */
    public void showAdThenProceed() {


        if (Global.adSettings.getAdmobInter() && Global.adSettings.getActiveAdmob()) {
            if (interstitialAd != null) {
                interstitialAd.show(AgreementActivity.this);
            } else {
                proceedPendingIntent();
            }
        } else {
            proceedPendingIntent();
        }

    }

    public void proceedPendingIntent() {
        if (pendingIntent != null) {
            // A positive code sends the intent through resultLauncher and clears the pending
            // fields; pendingFinish is not consulted on this path.
            if (pendingRequestCode > 0) {
                resultLauncher.launch(pendingIntent);
                pendingIntent = null;
                pendingRequestCode = 0;
            } else {
                // Without a result, the target starts and the fields are reset; then either this
                // activity finishes or, if it stays, a new interstitial load begins for the next
                // navigation.
                if (pendingFinish) {
                    startActivity(pendingIntent);
                    pendingRequestCode = 0;
                    pendingIntent = null;
                    pendingFinish = false;
                    finish();
                } else {
                    startActivity(pendingIntent);
                    pendingRequestCode = 0;
                    pendingIntent = null;
                    pendingFinish = false;
                    prepareInterstitial();
                }
            }
        } else {
            // No queued intent: only a pending finish request is honored.
            if (pendingFinish) {
                finish();
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles results arriving through this callback for request code 5 with the same "11"
        // rule as resultLauncher; null data or a missing extra throws inside the try and is only
        // printed.
        if (requestCode == 5 && resultCode == Activity.RESULT_OK) {
            try {
                String code = data.getStringExtra("code");
                if (code.equals("11")) {
                    finish();
                }
            } catch (Exception er) {
                er.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {

        Intent intent = new Intent(this, ExitActivity.class);
        // Back always leads to ExitActivity with request code 5, so its result reaches
        // resultLauncher. When online with settings loaded, it goes through startWithAd unless
        // interstitials are enabled but none is loaded, in which case the ad wait is skipped.
        // Offline or without settings it launches directly.
        if (networkHelper.isConnected() && Global.adSettings != null) {


            if (Global.adSettings.getAdmobInter() && Global.adSettings.getActiveAdmob()) {
                if (interstitialAd != null) {
                    startWithAd(intent, 5, false);
                } else {
                    resultLauncher.launch(intent);
                }
            } else {
                startWithAd(intent, 5, false);
            }
        } else {
            resultLauncher.launch(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        // requestConsent runs before networkHelper and context are set; setupViews needs context,
        // and later ad and back handling need networkHelper.
        requestConsent();
        networkHelper = new NetworkChecker(this);
        context = this;
        setupViews();

    }

    /**
     * Loads asynchronously; on success the ad is stored with a callback that clears it after one
     * dismissal or failed show, so each loaded ad is shown at most once and later navigations need
     * another prepareInterstitial. On failure interstitialAd stays null and showAdThenProceed
     * falls through to proceedPendingIntent.
     */
    public void loadInterstitialAd() {
        AdRequest adRequest=new AdRequest.Builder().build();
        InterstitialAd.load(this, adUnitId, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Clearing before proceeding keeps a dismissed ad from being shown
                                // again; proceedPendingIntent then launches the queued target.
                                interstitialAd = null;
                                proceedPendingIntent();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show.
                                interstitialAd = null;
                                proceedPendingIntent();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {

                            }
                        });
                    }
                });


    }

    public void prepareInterstitial() {
        // Loads only when online, settings are present and both the interstitial and AdMob flags
        // are on; otherwise adUnitId and adLoadRequested keep their previous values.
        if (networkHelper.isConnected() && Global.adSettings != null) {

            if (Global.adSettings.getAdmobInter() && Global.adSettings.getActiveAdmob()) {

                // The ad unit ID is looked up under a resource string plus this screen's name. An
                // empty or null result skips the load and clears adLoadRequested.
                adUnitId = ImageHelper.getSetting(getResources().getString(R.string.admob_inter) + screenName);
                if (!ImageHelper.isEmptyOrNull(adUnitId)) {
                    adLoadRequested = true;
                    loadInterstitialAd();
                } else {
                    adLoadRequested = false;
                }
            }
        }

    }

    /**
     * Called after a successful consent update and relies on consentInfo having been set by
     * requestConsent.
     */
    public void showConsentFormIfRequired() {
        UserMessagingPlatform.loadConsentForm(this,
                new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                        AgreementActivity.this.consentForm = consentForm;
                        // The form is shown only when the status is REQUIRED or UNKNOWN. Otherwise
                        // it is only kept in consentForm.
                        if (consentInfo.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED
                                || consentInfo.getConsentStatus() == ConsentInformation.ConsentStatus.UNKNOWN) {
                            consentForm.show(AgreementActivity.this,
                                    new ConsentForm.OnConsentFormDismissedListener() {
                                        @Override
                                        public void onConsentFormDismissed(FormError formError) {

                                        }
                                    });
                        }
                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    @Override
                    public void onConsentFormLoadFailure(FormError formError) {
                        Toast.makeText(AgreementActivity.this, formError.getMessage().toString(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Used by the GDPR row: loads and shows the form whatever the current consent status.
     */
    public void showConsentForm() {
        UserMessagingPlatform.loadConsentForm(this,
                new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                        AgreementActivity.this.consentForm = consentForm;
                        consentForm.show(AgreementActivity.this,
                                new ConsentForm.OnConsentFormDismissedListener() {
                                    @Override
                                    public void onConsentFormDismissed(FormError formError) {

                                    }
                                });
                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    @Override
                    public void onConsentFormLoadFailure(FormError formError) {
                        Toast.makeText(AgreementActivity.this, formError.getMessage().toString(), Toast.LENGTH_SHORT).show();
                    }
                });

    }

    /**
     * Queues the target before any checks so every branch, including the ad callbacks, reaches it
     * through proceedPendingIntent. The one-second dialog runs only when online, both flags are on
     * and a load was requested; exceptions are printed.
     */
    public void startWithAd(Intent intent, int requestCode, boolean finishAfter) {
        try {
            pendingIntent = intent;
            pendingRequestCode = requestCode;
            pendingFinish = finishAfter;
            if (networkHelper.isConnected()) {
                if (Global.adSettings.getActiveAdmob() && Global.adSettings.getAdmobInter()) {

                    if (adLoadRequested) {
                        new AdLoadingTask().execute();
                    } else {
                        proceedPendingIntent();
                    }
                } else {
                    proceedPendingIntent();
                }
            } else {
                proceedPendingIntent();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private class AdLoadingTask extends AsyncTask<Void, Void, Void> {
        /**
         * Built when the task is created, from the activity's context field, so context must
         * already be set.
         */
        ProgressDialog dialog = new ProgressDialog(context);

        @Override
        protected Void doInBackground(Void... args) {
            try {
                // Runs off the main thread; the one-second pause gives a load started by
                // prepareInterstitial time to complete before showAdThenProceed checks
                // interstitialAd.
                Thread.sleep(1000);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Runs on the main thread after the pause; the non-cancelable dialog shown in
                // onPreExecute is dismissed first so it does not stay over the ad or the next
                // screen.
                showAdThenProceed();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                if (dialog != null) {
                    dialog.setMessage(getResources().getString(R.string.msg_ads));
                    dialog.setCancelable(false);
                    dialog.show();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
