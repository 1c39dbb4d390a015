/*
 * Covers the saved-photos grid. Photos are written into the gallery through the same helper the
 * editor uses, and the grid is opened from home. The test reads the grid's adapter directly for
 * counts, order and each cell's content description, which holds the file name. One test checks
 * newest-first order, a thumbnail's pixels and the pager that a tap opens. The other checks that
 * gallery rows outside the app's folder are ignored, and that the grid reloads only when a started
 * screen returns RESULT_OK. ShareScreenTest reuses the static helpers.
 */
package com.fenveno.hoopoe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.media.ImageHelper;
import example.StartApp;

@RunWith(RobolectricTestRunner.class)
public class MyWorkTest {

    /** The home screen with the consent form out of the way. */
    static Activity home() throws Exception {
        Activity home = StartApp.start();
        StartApp.settle(300);
        Dialog consent = ShadowDialog.getLatestDialog();
        // The dialog may not be there after the settle, so a missing one is skipped rather than
        // dereferenced.
        if (consent != null) {
            consent.dismiss();
        }
        return home;
    }

    /** Saves a solid photo into the gallery the way the editor does. */
    static void save(Activity a, String name, int colour) {
        // A 40 by 30 solid bitmap; the grid test later reads its colour back at pixel (2, 2).
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(colour);
        ImageHelper.saveBitmapToGallery(a, a, b, name);
    }

    static Activity myWork(Activity home) throws Exception {
        home.findViewById(R.id.llMyWork).performClick();
        // follow launches whatever home just started, so the click must come first.
        return StartApp.follow(home);
    }

    static GridView grid(Activity files) {
        return files.findViewById(R.id.gridview);
    }

    static String cell(GridView g, int i) {
        // Builds a fresh cell with no view to recycle and reads its content description;
        // String.valueOf turns a missing description into "null", so the equality check fails
        // instead of throwing.
        return String.valueOf(g.getAdapter().getView(i, null, g).getContentDescription());
    }

    @Test
    public void gridListsSavedPhotosNewestFirstAndTapOpensPagerAtIt() throws Exception {
        Activity home = home();
        save(home, "older.jpg", Color.RED);
        save(home, "newer.jpg", Color.BLUE);
        Activity files = myWork(home);
        GridView g = grid(files);
        assertEquals(2, g.getAdapter().getCount());
        // Red "older.jpg" was saved before blue "newer.jpg", so newest first puts "newer.jpg" at
        // position 0 and "older.jpg" at 1.
        assertEquals("newer.jpg", cell(g, 0));
        assertEquals("older.jpg", cell(g, 1));
        ImageView second = (ImageView) g.getAdapter().getView(1, null, g);
        int px = ((BitmapDrawable) second.getDrawable()).getBitmap().getPixel(2, 2);
        // The bounds accept near-pure red rather than an exact pixel, so small colour drift in the
        // saved and decoded file does not fail the check.
        assertTrue(Color.red(px) > 240 && Color.blue(px) < 16);
        assertEquals(View.GONE, files.findViewById(R.id.txtNoPhoto).getVisibility());

        // Tapping position 1 must pass that cell's file name. It must also open the pager at index
        // 1, which matches the grid order, with the single-image view hidden.
        g.performItemClick(second, 1, 1);
        // peek leaves the intent queued, so follow can still launch it.
        Intent open = shadowOf(files).peekNextStartedActivity();
        assertEquals("older.jpg", open.getStringExtra("filename"));
        Activity share = StartApp.follow(files);
        ViewPager pager = share.findViewById(R.id.pager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.GONE, share.findViewById(R.id.imgImage).getVisibility());
    }

    @Test
    public void onlyTheAppFolderIsListedAndOnlyAnOkResultReloads() throws Exception {
        Activity home = home();
        ContentValues other = new ContentValues();
        other.put(MediaStore.Images.Media.DISPLAY_NAME, "camera.jpg");
        other.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/Camera");
        // This row sits under Pictures/Camera, outside the app's folder, so the grid must still be
        // empty and show the no-photo text.
        assertNotNull(home.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, other));
        Activity files = myWork(home);
        assertEquals(0, grid(files).getAdapter().getCount());
        assertEquals(View.VISIBLE, files.findViewById(R.id.txtNoPhoto).getVisibility());

        // The photo is saved after the grid loaded, so it can appear only if the grid reloads.
        save(home, "saved.jpg", Color.GREEN);
        Intent request = new Intent(files, PhotoShareActivity.class);
        files.startActivityForResult(request, 5);
        // A cancelled result must leave the count at 0. The OK result that follows, with an empty
        // intent, must reload the grid to 1.
        shadowOf(files).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertEquals(0, grid(files).getAdapter().getCount());
        files.startActivityForResult(request, 5);
        shadowOf(files).receiveResult(request, Activity.RESULT_OK, new Intent());
        assertEquals(1, grid(files).getAdapter().getCount());
        assertEquals("saved.jpg", cell(grid(files), 0));
        assertEquals(View.GONE, files.findViewById(R.id.txtNoPhoto).getVisibility());
    }
}
