/*
 * Starts the app from its launcher and checks that the first screen is AgreementActivity and that
 * the API prefix points at the local server. It also checks that the ads config, a banner
 * placement and three apps from the server's reply are stored in Global.database.
 */
package com.fenveno.hoopoe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import example.StartApp;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensHomeWithServedSettingsStored() throws Exception {
        Activity home = StartApp.start();
        assertTrue(home instanceof AgreementActivity);
        assertEquals("http://127.0.0.1:18080/", Global.apiPrefix);
        // The config is stored asynchronously, so the test idles until it is present before
        // reading any value.
        StartApp.idleUntil(() -> Global.database.getAdsConfig() != null);
        assertEquals(60, Global.database.getAdsConfig().getAutoTime());
        assertEquals("ca-app-pub-test/banner-SelectFrameActivity",
                Global.database.getPlacement("admob_bannerSelectFrameActivity").getValue());
        assertEquals(3, Global.database.getApps().size());
        assertNotNull(home.findViewById(R.id.llPhotoEditor));
    }
}
