/*
 * Runs the app's start-up against the served ad settings. It checks that the settings, placements
 * and app list are stored and read back, and that a second launch soon after keeps the stored data
 * while a launch after an old update time fetches again.
 */
package com.fenveno.hoopoe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.media.AdsConfig;
import app.media.ImageHelper;
import example.StartApp;

@RunWith(RobolectricTestRunner.class)
public class AdSettingsSyncTest {
    /**
     * A banner placement name that the server serves and the second test overwrites locally.
     */
    static final String KEY = "admob_bannerSelectFrameActivity";

    @Test
    public void startStoresServedSettingsAndPlacementsReadBack() throws Exception {
        StartApp.start();
        // Start-up saves the ad settings in the background, so the test waits for them to appear
        // in the database.
        StartApp.idleUntil(() -> Global.database.getAdsConfig() != null);
        // Loads the stored settings into Global.adSettings, which the checks below read.
        ImageHelper.reloadSettings();
        AdsConfig c = Global.adSettings;
        assertTrue(c.getActiveAdmob() && c.getAdmobBanner() && c.getAdmobInter() && c.getAdmobNative());
        assertEquals(3, c.getFailedRequest());
        assertEquals("https://example.com/t", c.getTinyUrl());
        // The stored update time is the app's current time at the moment of the fetch.
        assertEquals(Global.currentTime, c.getMyUpdateTime());
        assertEquals("ca-app-pub-test/inter-PhotoFramesActivity", ImageHelper.getSetting("admob_interPhotoFramesActivity"));
        // A placement the server never sent reads as an empty string, not null.
        assertEquals("", ImageHelper.getSetting("admob_bannerNoSuchScreen"));
        assertEquals("Sample App 3", Global.database.getApps().get(2).getName());
        assertEquals("https://example.com/app3", Global.database.getApps().get(2).getUrl());
    }

    @Test
    public void secondStartWithinAutoTimeKeepsStoreStaleStartFetchesAgain() throws Exception {
        StartApp.start();
        StartApp.idleUntil(() -> Global.database.getAdsConfig() != null);
        String served = ImageHelper.getSetting(KEY);
        // Replaces the served id with "local" so the test can tell whether a later fetch overwrote
        // it.
        Global.database.savePlacement(new JSONObject().put("placement_name", KEY).put("placement_id", "local"));
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        StartApp.follow(StartApp.launch(launch));
        StartApp.settle(1500);
        // A relaunch right after a fetch keeps the stored placement.
        assertEquals("local", ImageHelper.getSetting(KEY));

        String old = "2020-01-01 00:00:00";
        // Backdates the stored update time so that the next launch treats the settings as stale.
        Global.database.getWritableDatabase().execSQL("UPDATE adv_master SET my_update_time = ?", new Object[] {old});
        StartApp.follow(StartApp.launch(launch));
        StartApp.idleUntil(() -> !ImageHelper.getSetting(KEY).equals("local"));
        assertEquals(served, ImageHelper.getSetting(KEY));
        // The fetch also writes a new update time over the backdated one.
        assertNotEquals(old, Global.database.getAdsConfig().getMyUpdateTime());
    }
}
