/*
 * At process start, sets up the paths, database, cipher and API base URL that other code reads
 * from static fields. It also fetches ad and app-list data from a remote endpoint and stores it in
 * the database. fetchAdsIfStale compares the stored update time with the current time and calls
 * fetchAds on first run or once the stored interval in minutes has passed. fetchAds posts form
 * parameters through a lazily created Volley queue and, on success, saves the config, placements
 * and app list. ExitActivity later reads that list back through database.getApps.
 */
package com.fenveno.hoopoe;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import app.media.AdsConfig;
import app.media.AesCipher;
import app.media.AppDatabaseHelper;
import app.media.AppEntry;
import app.media.ImageHelper;
import app.res.AppConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import base.BaseApplication;

import util.NetworkChecker;
import util.ResponseParser;

/**
 * Application subclass holding process-wide static state. onCreate must run before fetchAds or
 * fetchAdsIfStale, which rely on appContext, networkChecker and database.
 */
public class Global extends BaseApplication {

    //Global variable
    private static RequestQueue requestQueue;

    /**
     * Application context set in onCreate; fetchAds uses it for resources and to create the
     * request queue.
     */
    private static Context appContext;
    public static String folder
            ;

    public static String apiPrefix
            ;
    public static String apiBaseUrl
            ;
    public static String filePath;
    public static String settingsPath;
    public static String accountDirPath;
    public static AdsConfig adSettings = new AdsConfig();
    public static AppDatabaseHelper database;
    /**
     * currentTime and lastFetchTime use the yyyy-MM-dd HH:mm:ss format; currentTime is the stamp
     * fetchAds saves with the config.
     */
    public static String currentTime ="";
    public static String lastFetchTime ="";
    /**
     * Minutes between fetches, read from getAutoTime; fetchAdsIfStale treats negative values as 0.
     */
    public static int fetchIntervalMinutes = 0;
    /**
     * Shared with ExitActivity, which refills it from database when it is empty.
     */
    public static ArrayList<AppEntry> appList = new ArrayList<>();

    public static AesCipher cipher;
    /**
     * Ciphertext that onCreate decrypts with cipher to form apiPrefix.
     */
    private String secretKey = "68850ea036bec52334c088478a5bd96ec2274a248370fee4671d7221b1aec1e0"
            ;
    /**
     * The password and salt below are passed to the AesCipher constructor in onCreate.
     */
    private String secretPassword = "R60yFby24j15WH5W"
            ;
    private String secretSalt = "8CKv06F5798ej27X"
            ;

    String dataDir;

    private static NetworkChecker networkChecker = null;
    public static void fetchAds(final String appPackage)
    {
        try {
            // ImageHelper.decryptUrl decrypts the endpoint from the ads string resource, and the
            // package name is appended as the last path segment.
            String apiUrl = ImageHelper.decryptUrl(appContext.getResources().getString(R.string.ads)) + "/" + appPackage;
            // adSettings is reset before the request. The response writes only to database and
            // never back to this field.
            adSettings = new AdsConfig();
            StringRequest postRequest = new StringRequest(Request.Method.POST, apiUrl,
                    new Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(String response) {

                            // The raw response is loaded into ResponseParser, and the JSON text is
                            // read back from getResult.
                            ResponseParser rp = new ResponseParser(); rp.load(response);


                            JSONArray jaPlacementList = null;
                            JSONObject result = null;


                            try {
                                JSONObject obj = new JSONObject(rp.getResult());
                                // Nothing is saved unless success is 1. The config is stored
                                // first, stamped with the currentTime last set by fetchAdsIfStale,
                                // which is empty if fetchAds runs before it.
                                if (obj.getInt("success") == 1) {

                                    result = obj.getJSONObject("result");

                                    database.saveAdsConfig(result, currentTime);

                                    // Placements are added one by one without clearing earlier
                                    // rows. If result has no placement_list, getJSONArray throws
                                    // and the app list below is skipped, though the config is
                                    // already saved.
                                    jaPlacementList = result.getJSONArray("placement_list");
                                    if (jaPlacementList != null && jaPlacementList.length() != 0) {
                                        for (int i = 0; i < jaPlacementList.length(); i++) {
                                            JSONObject placement = jaPlacementList.getJSONObject(i);
                                            database.savePlacement(placement);
                                        }
                                    }

                                    // app_list is read from the top-level object, not from result.
                                    // Old apps are cleared only when the new list is non-empty, so
                                    // an empty list keeps the stored apps. Each app is saved with
                                    // its index as its position.
                                    JSONArray jaAppsList = obj.getJSONArray("app_list");
                                    if (jaAppsList != null && jaAppsList.length() != 0) {
                                        database.clearApps();
                                        for (int i = 0; i < jaAppsList.length(); i++) {
                                            JSONObject app = jaAppsList.getJSONObject(i);
                                            database.saveApp(app, i);
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener()
                    {
                        // Network and server errors are ignored, so the stored data stays as it
                        // was.
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    // Volley sends these pairs as form fields in the POST body, so every value is
                    // a string.
                    Map<String, String> params = new HashMap<>();

                    params.put("app_package", appPackage);
                    params.put("no_apps", "4");
                    params.put("is_multiple_select", "true");
                    params.put("android_version", String.valueOf(AppConfig.androidVersion));

                    return params;
                }
            };

            // The request is queued only when online. If onCreate ran offline, the queue is
            // created here on first use.
            if(networkChecker.isConnected()) {
                if (requestQueue == null) requestQueue = Volley.newRequestQueue(appContext);
                requestQueue.add(postRequest);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }
    public static void fetchAdsIfStale(String appPackage) {
        try {
            SimpleDateFormat dateFormat;
            Calendar c = Calendar.getInstance();
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);


            currentTime = dateFormat.format(c.getTime());

            // If the database returns null, lastFetchTime and fetchIntervalMinutes keep their
            // previous static values, which start as empty and 0.
            adSettings = database.getAdsConfig();

            if (adSettings != null) {
                lastFetchTime = adSettings.getMyUpdateTime();
                fetchIntervalMinutes = adSettings.getAutoTime();
            }

            // An empty stamp means no fetch has been recorded yet.
            if (lastFetchTime.equalsIgnoreCase("") || lastFetchTime == "") {
                fetchAds(appPackage);  //first time download
            } else {

                Date currentDate = dateFormat.parse(currentTime);
                Date lastDate = dateFormat.parse(lastFetchTime);


                // For a last fetch 90 minutes ago, diff is 5,400,000 ms, which divides to 90. With
                // an interval of 60, 90 ≥ 60 triggers a fetch. A stored time in the future gives a
                // negative diff, and since the interval is at least 0, that never fetches.
                long diff = currentDate.getTime() - lastDate.getTime();

                // convert a positive difference from milliseconds to minutes
                if (diff > 0) {
                    diff = diff / (60 * 1000);
                }

                if (fetchIntervalMinutes < 0) fetchIntervalMinutes = 0;


                // With an interval of 0, any non-negative difference fetches, including one under
                // a minute, which divides to 0.
                if (diff >= fetchIntervalMinutes) {
                    fetchAds(appPackage);  // update ads object after fetchInterval time exceed
                }

            }
        }
        catch (Exception e)
        {
            // A malformed stored time makes parse throw, so no fetch happens and the error is only
            // printed.
            e.printStackTrace();
        }
    }
    @Override
    public void onCreate() {
        super.onCreate();
        try
        {
            // These three come first because fetchAds and fetchAdsIfStale read them; a failure
            // later in this block still leaves them set.
            networkChecker = new NetworkChecker(getApplicationContext());
            appContext  = getApplicationContext();
            database = new AppDatabaseHelper(getApplicationContext());

            // From Android 10 the app's internal files directory is used. Earlier versions build a
            // path on external storage from folder_path and the package name.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                dataDir = appContext.getFilesDir().toString();
            } else {
                dataDir = Environment.getExternalStorageDirectory().toString() + getResources().getString(R.string.folder_path) + getPackageName();
            }

            // Each path is a dot-prefixed entry under dataDir, named by a string resource.
            filePath = dataDir + "/." + getResources().getString(R.string.f_path);
            settingsPath = dataDir + "/." + getResources().getString(R.string.s_path);
            accountDirPath = dataDir + "/." + getResources().getString(R.string.account_name);

            File accountDir = new File(accountDirPath); // Creating the account directory
            if (!accountDir.exists()) {
                // mkdir creates only the final directory, so it needs dataDir to exist already.
                accountDir.mkdir();
            }

            // The cipher is built from the salt and password fields and kept in a public static
            // field.
            cipher = new AesCipher(secretSalt, secretPassword);

            byte[] decryptVersion = cipher.decrypt(getResources().getString(R.string.api_ver));
            String apiVer = new String(decryptVersion);
            byte[] decryptPrefix = cipher.decrypt(secretKey);
            apiPrefix = new String(decryptPrefix);
            apiPrefix = apiPrefix.trim();
            // Both decrypted values are trimmed, so apiBaseUrl is the prefix followed directly by
            // the version text.
            apiVer = apiVer.trim();

            apiBaseUrl = apiPrefix + apiVer;

            folder = getResources().getString(R.string.folder);

            if(networkChecker.isConnected()) {
                // The queue is created here only when online; otherwise fetchAds creates it on
                // first use.
                requestQueue = Volley.newRequestQueue(getApplicationContext());
            }

        }
        catch (Exception e)
        {
            // A failure here is only printed. Every field that would have been assigned after the
            // failing step keeps its previous value, null for those not yet set.
            e.printStackTrace();
        }
    }
}
