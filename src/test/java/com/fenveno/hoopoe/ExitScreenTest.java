/*
 * Checks the exit screen that back on the home screen opens: its grid of other apps, its links and
 * the codes it returns. openExit starts the home screen once per test, waits for the app list in
 * Global.database, and keeps the intent that back started so that result() can deliver the exit
 * screen's result to home. As the tests assert, code "11" makes home finish and "12" keeps it
 * open.
 */
package com.fenveno.hoopoe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import example.StartApp;

@RunWith(RobolectricTestRunner.class)
public class ExitScreenTest {
    /**
     * Started by the first openExit and reused by later calls in the same test, so a second exit
     * screen comes from the same home.
     */
    private Activity home;
    /**
     * The intent of the latest exit screen; result() needs it to route the result back to home.
     */
    private Intent opened;

    // Back on the home screen opens the exit screen.
    private Activity openExit() throws Exception {
        if (home == null) {
            home = StartApp.start();
            // The grid is filled from the app list, so the screen is only opened once the database
            // has loaded that list.
            StartApp.idleUntil(() -> Global.database.getApps() != null);
        }
        home.onBackPressed();
        opened = shadowOf(home).getNextStartedActivity();
        return StartApp.launch(opened);
    }

    // The finished exit screen's code, delivered to the home screen.
    private String result(Activity exit) {
        assertTrue(exit.isFinishing());
        // Handing the result to home is what lets home act on the code, such as finishing on "11".
        shadowOf(home).receiveResult(opened, shadowOf(exit).getResultCode(), shadowOf(exit).getResultIntent());
        return shadowOf(exit).getResultIntent().getStringExtra("code");
    }

    // Colour at the icon's centre once the clock lets it fade in.
    private static int iconColour(View item) {
        // A second on the main looper lets the icon load and fade in before the item is drawn
        // offscreen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Bitmap shot = Bitmap.createBitmap(item.getWidth(), item.getHeight(), Bitmap.Config.ARGB_8888);
        item.draw(new Canvas(shot));
        View icon = item.findViewById(R.id.imgAppIcon);
        // The icon's left and top are relative to the item, which matches the coordinates of the
        // item's own bitmap.
        return shot.getPixel(icon.getLeft() + icon.getWidth() / 2, icon.getTop() + icon.getHeight() / 2);
    }

    @Test
    public void moreAppsGridFromStoreAndExitClosesHome() throws Exception {
        Activity exit = openExit();
        RecyclerView grid = exit.findViewById(R.id.recycler_view_our_apps);
        // Three apps are served, and all three are bound at once.
        assertEquals(3, grid.getChildCount());
        assertEquals("Sample App 2", ((TextView) grid.getChildAt(1).findViewById(R.id.txtAppName)).getText().toString());
        // The served apps/app1.png is a dark red square.
        StartApp.idleUntil(() -> iconColour(grid.getChildAt(0)) == 0xff990f0f);
        grid.getChildAt(1).performClick();
        assertEquals("https://example.com/app2", shadowOf(exit).getNextStartedActivity().getDataString());
        exit.findViewById(R.id.moreapp).performClick();
        assertEquals("https://play.google.com/store/apps/developer?id=account",
                shadowOf(exit).getNextStartedActivity().getDataString());
        exit.findViewById(R.id.btnExit).performClick();
        assertEquals("11", result(exit));
        assertTrue(home.isFinishing());
    }

    @Test
    public void backControlKeepsHomeSystemBackClosesItOfflineHidesMoreApps() throws Exception {
        Activity exit = openExit();
        exit.findViewById(R.id.llBack).performClick();
        assertEquals("12", result(exit));
        assertFalse(home.isFinishing());
        // Offline before reopening, the more-apps card is hidden, and system back returns "11" and
        // closes home, unlike the on-screen back control.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        exit = openExit();
        assertEquals(View.GONE, exit.findViewById(R.id.cvMoreApps).getVisibility());
        exit.onBackPressed();
        assertEquals("11", result(exit));
        assertTrue(home.isFinishing());
    }
}
