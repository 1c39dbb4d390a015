/*
 * Drives the home screen under Robolectric. The test starts the app and dismisses the consent
 * dialog that appears first. It then clicks each menu row and checks the intent that click starts.
 * The click helper follows each click with a settle, so the activity can queue its next start
 * before the test reads it. Each read consumes that intent, so the assertions must keep the click
 * order. A resolver entry for the privacy link is registered before any click, so that view intent
 * has an activity to match.
 */
package com.fenveno.hoopoe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import example.StartApp;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    static final String PRIVACY = "https://frames-app.example/privacy-policy/";
    static final String STORE = "https://play.google.com/store/apps/details?id=com.fenveno.hoopoe";

    /**
     * Returns null if the click started nothing, so a caller's getComponent or getAction would
     * throw rather than fail an assertion.
     */
    private static Intent click(Activity home, int id) throws Exception {
        home.findViewById(id).performClick();
        StartApp.settle(200);
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void rowsOpenTheirScreensAndIntentsBackOpensExit() throws Exception {
        Activity home = StartApp.start();
        StartApp.settle(300);
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        consent.dismiss();
        // The channel must already exist once the consent dialog is handled; PushMessageTest
        // expects posted notifications on this same channel id.
        assertNotNull(home.getSystemService(NotificationManager.class).getNotificationChannel("hoopoe_channel"));

        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Main";
        // Registers a browser-like activity for exactly this view intent, so a resolve query for
        // the privacy link finds a match.
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(PRIVACY)), browser);

        assertEquals(SelectFrameActivity.class.getName(), click(home, R.id.llPhotoEditor).getComponent().getClassName());
        assertEquals(ViewFilesActivity.class.getName(), click(home, R.id.llMyWork).getComponent().getClassName());
        Intent rate = click(home, R.id.llRateApp);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(STORE, rate.getDataString());
        Intent privacy = click(home, R.id.llPrivacyPolicy);
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(PRIVACY, privacy.getDataString());
        Intent chooser = click(home, R.id.llShare);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The expected text is the string resource, then a space, two newlines and two spaces,
        // then the store link.
        assertEquals(home.getString(R.string.msg_share_app) + " \n\n  " + STORE, send.getStringExtra(Intent.EXTRA_TEXT));

        home.findViewById(R.id.llGDPRPolicy).performClick();
        StartApp.settle(200);
        // The GDPR row must open a new dialog, not reshow the dismissed consent one, so the
        // identity check rules out the old instance.
        assertTrue(ShadowDialog.getLatestDialog() != consent && ShadowDialog.getLatestDialog().isShowing());

        home.onBackPressed();
        // Pressing back on home is expected to start the exit screen.
        assertEquals(ExitActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
