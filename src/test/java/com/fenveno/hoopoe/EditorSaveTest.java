/*
 * Drives the photo editor from picking a gallery photo and adding coloured text through to tapping
 * Save, then reads the written JPEG back from the media store and checks its pixels against the
 * frame, photo and text layers. The helpers come from EditorPhotoTest and EditorTextTest, and
 * StartApp.follow hands over the activity that each step starts. The second test cuts the network
 * to show that Save then only raises a toast and writes nothing. It then checks the back-press
 * dialog: its negative button saves, and after a later edit its positive button finishes the
 * editor with RESULT_OK.
 */
package com.fenveno.hoopoe;

import static com.fenveno.hoopoe.EditorPhotoTest.choose;
import static com.fenveno.hoopoe.EditorPhotoTest.near;
import static com.fenveno.hoopoe.EditorPhotoTest.openEditor;
import static com.fenveno.hoopoe.EditorPhotoTest.solid;
import static com.fenveno.hoopoe.EditorPhotoTest.toGallery;
import static com.fenveno.hoopoe.EditorTextTest.addText;
import static com.fenveno.hoopoe.EditorTextTest.pickColour;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.xiaopo.flying.sticker.Sticker;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.res.AppConfig;
import example.StartApp;
import util.Alerts;

@RunWith(RobolectricTestRunner.class)
public class EditorSaveTest {

    // The saved JPEGs in the gallery stand-in under Pictures/<app_path>, by display name.
    static Bitmap saved(Activity a, String name) throws Exception {
        // Only the _id column is asked for, and a row must match both the app's relative path
        // (with its trailing slash) and the display name, so a file of the same name in another
        // folder is not picked up.
        try (Cursor c = a.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {"_id"},
                "relative_path=? AND _display_name=?", new String[] {"Pictures/" + a.getString(R.string.app_path) + "/", name}, null)) {
            // Fails the test when no row matched, rather than reading from an empty cursor; if
            // several rows match, the first one is used.
            assertTrue(c.moveToFirst());
            // The row id appended to the collection URI gives the item's content URI, which the
            // resolver opens as a stream for decoding.
            Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getString(0));
            return BitmapFactory.decodeStream(a.getContentResolver().openInputStream(uri));
        }
    }

    @Test
    public void saveWritesFramePhotoAndTextAsJpegToGalleryAndOpensShare() throws Exception {
        PhotoFramesActivity editor = openEditor();
        Uri picked = toGallery(editor, solid(40, 60, Color.GREEN));
        // The picked photo comes back as if the chooser had returned it: the intent that the
        // Gallery button started receives RESULT_OK with the photo's URI as its data.
        shadowOf(editor).receiveResult(choose(editor, R.id.btn_gallery).intent, Activity.RESULT_OK, new Intent().setData(picked));
        Sticker text = addText(editor, "HOOPOE");
        // Touches the colour picker two thirds across and half way down; EditorTextTest shows this
        // spot gives a colour near blue, and the pixel count below relies on that.
        pickColour(editor, 2 / 3f, 0.5f);
        // The screen is drawn (Ion loads on draw) until the frame image (256 px) has come in and faded in.
        View area = editor.findViewById(R.id.galleryImageLayout);
        ImageView frame = editor.findViewById(R.id.imgFrames);
        // Waits until the area can be captured and the frame drawable has its full 256 px width;
        // the extra second lets the fade-in finish, so the sampled pixels show final colours.
        StartApp.idleUntil(() -> Alerts.captureView(area) != null && frame.getDrawable().getIntrinsicWidth() == 256);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        editor.findViewById(R.id.save).performClick();
        Activity share = StartApp.follow(editor);
        assertTrue(share instanceof PhotoShareActivity);
        // The share screen receives choice 1 and the display name of the file just written, which
        // saved() uses to look the file up.
        assertEquals(1, share.getIntent().getIntExtra("choice", 0));
        Bitmap jpeg = saved(editor, share.getIntent().getStringExtra("filename"));
        // The JPEG keeps the on-screen width of the editing area, so screen coordinates can serve
        // directly as pixel coordinates below.
        assertEquals(area.getWidth(), jpeg.getWidth());
        // The frame file's own top-left pixel must show at (4, 4) of the saved image; the check is
        // near rather than equal because JPEG is lossy.
        int frameColour = BitmapFactory.decodeFile(Global.filePath + "/.0/" + AppConfig.frameName).getPixel(0, 0);
        assertTrue(near(frameColour, jpeg.getPixel(4, 4)));
        // Half way across and a quarter down plus 2 px lies inside the photo, which must still
        // show the green of the picked image.
        assertTrue(near(Color.GREEN, jpeg.getPixel(area.getWidth() / 2, area.getHeight() / 4 + 2)));
        // The text in blue inside its box; the box edge carries no handle (the views are locked).
        float[] c = text.getMappedCorners();
        // getMappedCorners gives x,y pairs: indices 0,1 are one corner and 6,7 the opposite one,
        // so the two loops scan the sticker's box.
        int blue = 0;
        for (int x = (int) c[0]; x < c[6]; x++) {
            for (int y = (int) c[1]; y < c[7]; y++) {
                // A pixel counts only if its blue channel exceeds green by more than 100, so the
                // green photo behind and soft edges are left out; more than 50 such pixels is
                // taken as visible text.
                blue += Color.blue(jpeg.getPixel(x, y)) > Color.green(jpeg.getPixel(x, y)) + 100 ? 1 : 0;
            }
        }
        assertTrue(blue > 50);
        // The midpoint between the first two corners lies on the box edge; green there means no
        // border or handle was drawn into the saved image.
        assertTrue(near(Color.GREEN, jpeg.getPixel((int) (c[0] + c[2]) / 2, (int) (c[1] + c[3]) / 2)));
        // Shared: back now leaves without asking.
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void saveOfflineOnlyAlertsBackAsksFirstSaveSavesOkLeavesWithResultOk() throws Exception {
        PhotoFramesActivity editor = openEditor();
        ConnectivityManager cm = editor.getSystemService(ConnectivityManager.class);
        // The current network info is kept so it can be restored after the offline check.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, Save must stop at the no-internet toast, and the empty media
        // store query that follows shows nothing was written.
        shadowOf(cm).setActiveNetworkInfo(null);
        editor.findViewById(R.id.save).performClick();
        assertEquals(editor.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null).moveToFirst());
        shadowOf(cm).setActiveNetworkInfo(online);

        // Back with unsaved work asks first; the negative button is labelled Save, and it saves
        // and leads to the share screen.
        editor.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(editor.getString(R.string.action_save), ask.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Activity share = StartApp.follow(editor);
        // No photo was picked in this test, yet saving still writes an image, here expected to be
        // 320 px wide.
        assertEquals(320, saved(editor, share.getIntent().getStringExtra("filename")).getWidth());

        // A new edit after saving makes back ask again; the positive button then leaves, and the
        // test waits for finishing because it comes from work that is still queued.
        addText(editor, "again");
        editor.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StartApp.idleUntil(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
    }
}
