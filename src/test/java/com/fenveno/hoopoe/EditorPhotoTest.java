/*
 * Drives the photo editor as a user would, from home through the frames list to the first frame.
 * The gallery and camera results it feeds back are built here: a PNG put into the media store, and
 * a JPEG with an EXIF orientation written to the URI the app passed to the camera. It checks that
 * the picked or captured image becomes the current sticker on the photo layer, upright and at the
 * expected size. Denied permission, cancelled or empty captures and undecodable gallery items only
 * raise the failure toast, and a large capture is decoded at half size.
 */
package com.fenveno.hoopoe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.RecyclerView;

import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import example.StartApp;

@RunWith(RobolectricTestRunner.class)
public class EditorPhotoTest {

    // Home -> Photo editor -> frames list -> first frame: the editor.
    static PhotoFramesActivity openEditor() throws Exception {
        // FileProvider keeps, statically, the folders of the first test; each test has new ones.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field of FileProvider, so the test reaches it through
        // reflection.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Activity home = StartApp.start();
        // A consent dialog may sit over the home screen, so the test dismisses it when present
        // before clicking.
        Dialog consent = ShadowDialog.getLatestDialog();
        if (consent != null) {
            consent.dismiss();
        }
        home.findViewById(R.id.llPhotoEditor).performClick();
        Activity frames = StartApp.follow(home);
        RecyclerView list = frames.findViewById(R.id.recycler_view_frames);
        // Waits until the first cell is bound with its frame image, so that the click opens a real
        // frame.
        StartApp.idleUntil(() -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.imgFrame) != null);
        list.getChildAt(0).performClick();
        return (PhotoFramesActivity) StartApp.follow(frames);
    }

    // The gallery app's part: an image saved into the gallery stand-in.
    static Uri toGallery(Context c, Bitmap b) throws Exception {
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media.DISPLAY_NAME, "picked.png");
        // While IS_PENDING is 1 the entry is still being written. Clearing it afterwards makes the
        // image visible to other readers such as the app.
        v.put(MediaStore.Images.Media.IS_PENDING, 1);
        Uri uri = c.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        try (OutputStream out = c.getContentResolver().openOutputStream(uri)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        v.clear();
        v.put(MediaStore.Images.Media.IS_PENDING, 0);
        c.getContentResolver().update(uri, v, null, null);
        return uri;
    }

    static Bitmap solid(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    static Bitmap draw(Sticker s) {
        // Draws the sticker at its own size, so the bitmap's width and height are the sticker's.
        Bitmap b = Bitmap.createBitmap(s.getWidth(), s.getHeight(), Bitmap.Config.ARGB_8888);
        s.draw(new Canvas(b));
        return b;
    }

    // Same colour within JPEG error.
    static boolean near(int a, int b) {
        // Compares the blue, green and red bytes in turn and ignores alpha, since the shift never
        // reaches 24. For example, 0xFFFF0000 and 0xFFE01010 differ by 31, 16 and 16, all within
        // 48, so they count as the same colour.
        for (int shift = 0; shift < 24; shift += 8) {
            if (Math.abs((a >> shift & 0xff) - (b >> shift & 0xff)) > 48) {
                return false;
            }
        }
        return true;
    }

    static <T> T find(View v, Class<T> type) {
        // Searches depth-first and returns the first match found, starting with the view itself.
        // It gives null when nothing matches.
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        // Leaf views are not ViewGroups, so the loop body never runs for them.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), type);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    // Photo button, then Camera or Gallery in the chooser; returns what the app started.
    static IntentForResult choose(Activity editor, int option) {
        editor.findViewById(R.id.addPhoto).performClick();
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
        IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        // Clears the queue of started activities so that later reads see only new starts.
        shadowOf(editor).clearNextStartedActivities();
        return started;
    }

    // The camera app's part: the shot as a JPEG with an EXIF orientation, written to the uri the app asked for.
    static long capture(Activity editor, Bitmap shot, int orientation) throws Exception {
        // The camera must be asked through ACTION_IMAGE_CAPTURE, with the output URI carried in
        // EXTRA_OUTPUT.
        IntentForResult capture = choose(editor, R.id.btn_camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        File jpeg = File.createTempFile("shot", ".jpg");
        try (OutputStream out = new FileOutputStream(jpeg)) {
            // The shot is written as a JPEG at quality 100 first, so the EXIF tag can be added to
            // that file.
            shot.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        ExifInterface exif = new ExifInterface(jpeg.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        // The photo goes to the URI the app supplied, just as a camera app would write it.
        try (OutputStream out = editor.getContentResolver().openOutputStream(capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(Files.readAllBytes(jpeg.toPath()));
        }
        // The result carries no data, so the app has to read the image from the URI it passed.
        shadowOf(editor).receiveResult(capture.intent, Activity.RESULT_OK, null);
        // The JPEG's size lets callers check which decode path the app takes.
        return jpeg.length();
    }

    @Test
    public void galleryPickAndCameraCaptureBecomeStickersOnPhotoLayer() throws Exception {
        PhotoFramesActivity editor = openEditor();
        StickerView layer = editor.findViewById(R.id.sticker_view_photo);

        Uri picked = toGallery(editor, solid(60, 40, Color.BLUE));
        IntentForResult pick = choose(editor, R.id.btn_gallery);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        Bitmap photo = draw(layer.getCurrentSticker());
        // A 60-pixel-wide pick stays 60 wide, so a small gallery image is not scaled.
        assertEquals(60, photo.getWidth());
        assertEquals(Color.BLUE, photo.getPixel(30, 20));

        // A landscape capture, red on the left, whose EXIF says "rotate 90": it stands upright, red on top.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The left half, 30 x 40, is red over a blue 60 x 40 shot.
        Bitmap shot = solid(60, 40, Color.BLUE);
        new Canvas(shot).drawBitmap(solid(30, 40, Color.RED), 0, 0, null);
        capture(editor, shot, ExifInterface.ORIENTATION_ROTATE_90);
        // Rotating by 90 degrees turns 60 x 40 into 40 x 60 and moves the red left half to the
        // top. near() allows for the JPEG loss in the colours.
        photo = draw(layer.getCurrentSticker());
        assertEquals(40, photo.getWidth());
        assertEquals(60, photo.getHeight());
        assertTrue(near(Color.RED, photo.getPixel(20, 10)));
        assertTrue(near(Color.BLUE, photo.getPixel(20, 50)));
    }

    @Test
    public void cameraWaitsForPermissionAndFailedResultsOnlyAlert() throws Exception {
        PhotoFramesActivity editor = openEditor();
        StickerView layer = editor.findViewById(R.id.sticker_view_photo);
        String failed = editor.getString(R.string.msg_failed_operation);

        // No camera yet: the system's permission request comes up instead.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, choose(editor, R.id.btn_camera).intent.getAction());
        // The request must be for the camera permission.
        assertEquals(Manifest.permission.CAMERA, shadowOf(editor).getLastRequestedPermission().requestedPermissions[0]);
        String[] camera = {Manifest.permission.CAMERA};
        // Request code 2 with -1 (PERMISSION_DENIED) must start nothing.
        editor.onRequestPermissionsResult(2, camera, new int[] {-1});
        assertNull(shadowOf(editor).getNextStartedActivity());
        // The same request with 0 (PERMISSION_GRANTED) goes straight on to the capture.
        editor.onRequestPermissionsResult(2, camera, new int[] {0});
        IntentForResult capture = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());

        // A cancelled capture only shows the failure toast.
        shadowOf(editor).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        // Resetting the toasts makes each check below see only the toast of its own step.
        ShadowToast.reset();
        // Granted, but the camera app wrote nothing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        capture = choose(editor, R.id.btn_camera);
        // OK with nothing written to the output URI still counts as a failure.
        shadowOf(editor).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();

        // A gallery item that is no image.
        Uri notImage = toGallery(editor, solid(1, 1, 0));
        // Text written over the image bytes makes the entry undecodable.
        try (OutputStream out = editor.getContentResolver().openOutputStream(notImage)) {
            out.write("not an image".getBytes());
        }
        IntentForResult pick = choose(editor, R.id.btn_gallery);
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(notImage));
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        // No photo has been added in this test, so a failed pick leaves the layer with no current
        // sticker.
        assertNull(layer.getCurrentSticker());

        // A capture of over 510 KB is decoded at half size.
        int[] noise = new int[800 * 800];
        // Random opaque pixels barely compress, so even a 100-quality JPEG stays large. The fixed
        // seed 1 gives the same file size on every run.
        Random random = new Random(1);
        for (int i = 0; i < noise.length; i++) {
            noise[i] = random.nextInt() | 0xFF000000;
        }
        long size = capture(editor, Bitmap.createBitmap(noise, 800, 800, Bitmap.Config.ARGB_8888), ExifInterface.ORIENTATION_NORMAL);
        assertTrue(size > 510000 && size < 2510000);
        // A JPEG between 510000 and 2510000 bytes is decoded at half size, so 800 becomes 400.
        assertEquals(400, layer.getCurrentSticker().getWidth());

        // The camera app made the file but wrote nothing into it.
        ShadowToast.reset();
        capture = choose(editor, R.id.btn_camera);
        // Opening and closing the stream leaves an empty file at the URI, which fails to decode
        // and brings up the failure toast.
        editor.getContentResolver().openOutputStream(capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).close();
        shadowOf(editor).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
    }
}
