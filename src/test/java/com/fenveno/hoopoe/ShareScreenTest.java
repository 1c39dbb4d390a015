/*
 * Exercises the photo share screen in two modes. One is a pager over the app's saved photos,
 * opened from the grid. The other is a single image named by "filename" with "choice" 1, as the
 * editor opens it. Each share control must start a chooser whose inner intent carries the content
 * URI of the shown photo, which the tests look up in MediaStore by display name. Delete goes
 * through an AlertDialog. Confirming it removes the row and finishes with RESULT_OK, and the grid
 * reloads from that result. Other tests cover an offline start, a name with no gallery row, a
 * second pager adapter, and a row owned by another package that needs the user's consent.
 */
package com.fenveno.hoopoe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import evberen.ui.StickerUriPagerAdapter;
import example.StartApp;

@RunWith(RobolectricTestRunner.class)
public class ShareScreenTest {

    /** Clicks a share control and returns the intent inside the chooser it starts. */
    static Intent chosen(Activity share, int id) {
        share.findViewById(id).performClick();
        // getNextStartedActivity consumes the start, so each call reads only the chooser of the
        // control just clicked.
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * Clicks the given button of the delete dialog. It then idles the main looper so work posted
     * by that click runs before the caller's assertions.
     */
    static void answerDelete(Activity share, int button) {
        share.findViewById(R.id.imgDel).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Uri uriOf(String name) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {"_id"}, "_display_name=?", new String[] {name}, null)) {
            // Returns null when no row has that display name. Otherwise it appends the row id to
            // the external images URI, which is the form the screen's shared URIs are compared
            // against.
            return c.moveToFirst() ? Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getString(0)) : null;
        }
    }

    @Test
    public void pagerSharesThePhotoAndDeleteRemovesItFromMyWork() throws Exception {
        Activity home = MyWorkTest.home();
        MyWorkTest.save(home, "first.jpg", Color.RED);
        MyWorkTest.save(home, "second.jpg", Color.BLUE);
        Activity files = MyWorkTest.myWork(home);
        GridView g = MyWorkTest.grid(files);
        // Cell 0 is the newest photo, "second.jpg", so that is the page shown.
        g.performItemClick(g.getAdapter().getView(0, null, g), 0, 0);
        // Kept so the share screen's result can later be delivered against the same request.
        Intent request = shadowOf(files).peekNextStartedActivity();
        Activity share = StartApp.follow(files);
        Uri shown = uriOf("second.jpg");

        Intent wa = chosen(share, R.id.imgWp);
        assertEquals(Intent.ACTION_SEND, wa.getAction());
        assertEquals("com.whatsapp", wa.getPackage());
        assertEquals(shown, wa.getParcelableExtra(Intent.EXTRA_STREAM));
        // Only the tail of the text is checked: a space and then the link.
        assertTrue(wa.getStringExtra(Intent.EXTRA_TEXT).endsWith(" https://example.com/t"));
        // Each app button must target its own package; the general share button below sets none.
        assertEquals("com.instagram.android", chosen(share, R.id.imgIg).getPackage());
        assertEquals("com.facebook.katana", chosen(share, R.id.imgFb).getPackage());
        Intent any = chosen(share, R.id.imgShare);
        assertNull(any.getPackage());
        assertEquals(shown, any.getParcelableExtra(Intent.EXTRA_STREAM));
        Intent wall = chosen(share, R.id.imgSetWall);
        // The wallpaper control sends the photo as the intent's data, not as a stream extra.
        assertEquals(Intent.ACTION_ATTACH_DATA, wall.getAction());
        assertEquals(shown, wall.getData());

        answerDelete(share, DialogInterface.BUTTON_POSITIVE);
        assertNull(uriOf("second.jpg"));
        assertTrue(share.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
        // Delivering the share screen's own result code and intent to the grid screen triggers the
        // reload that leaves only "first.jpg".
        shadowOf(files).receiveResult(request, shadowOf(share).getResultCode(), shadowOf(share).getResultIntent());
        assertEquals(1, g.getAdapter().getCount());
        assertEquals("first.jpg", MyWorkTest.cell(g, 0));
    }

    @Test
    public void singlePhotoByDisplayNameAsTheEditorOpensIt() throws Exception {
        Activity home = MyWorkTest.home();
        // Two photos are saved so the test can show that delete removes only the named one.
        MyWorkTest.save(home, "20260101_101010_FFS.jpg", Color.RED);
        MyWorkTest.save(home, "20260101_101011_FFS.jpg", Color.BLUE);
        Intent saved = new Intent(home, PhotoShareActivity.class)
                .putExtra("filename", "20260101_101010_FFS.jpg").putExtra("choice", 1);
        Activity share = StartApp.launch(saved);
        Uri photo = uriOf("20260101_101010_FFS.jpg");
        // In this mode the pager is hidden and the single ImageView already holds a drawable.
        assertEquals(View.GONE, share.findViewById(R.id.pager).getVisibility());
        assertNotNull(((ImageView) share.findViewById(R.id.imgImage)).getDrawable());
        assertEquals(photo, chosen(share, R.id.imgIg).getParcelableExtra(Intent.EXTRA_STREAM));

        // A negative answer must leave the photo and keep the screen open; the positive answer
        // that follows deletes only the named photo.
        answerDelete(share, DialogInterface.BUTTON_NEGATIVE);
        assertNotNull(uriOf("20260101_101010_FFS.jpg"));
        assertFalse(share.isFinishing());
        answerDelete(share, DialogInterface.BUTTON_POSITIVE);
        assertNull(uriOf("20260101_101010_FFS.jpg"));
        assertNotNull(uriOf("20260101_101011_FFS.jpg"));
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
    }

    @Test
    public void afterASwipeTheShownPageIsSharedAndDeleted() throws Exception {
        Activity home = MyWorkTest.home();
        MyWorkTest.save(home, "a.jpg", Color.RED);
        MyWorkTest.save(home, "b.jpg", Color.BLUE);
        Activity files = MyWorkTest.myWork(home);
        GridView g = MyWorkTest.grid(files);
        g.performItemClick(g.getAdapter().getView(0, null, g), 0, 0);
        Activity share = StartApp.follow(files);
        ((ViewPager) share.findViewById(R.id.pager)).setCurrentItem(1);
        assertEquals(uriOf("a.jpg"), chosen(share, R.id.imgShare).getParcelableExtra(Intent.EXTRA_STREAM));
        answerDelete(share, DialogInterface.BUTTON_POSITIVE);
        assertNull(uriOf("a.jpg"));
        assertNotNull(uriOf("b.jpg"));
    }

    @Test
    public void offlineShowsNoInternetUntilRetryOnlineAndShareTextFallsBackToStoreLink() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the test can restore the network after simulating offline.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity home = MyWorkTest.home();
        MyWorkTest.save(home, "off.jpg", Color.RED);
        Activity share = StartApp.launch(new Intent(home, PhotoShareActivity.class).putExtra("filename", "off.jpg"));
        // Offline, the share controls are absent, and a retry while still offline keeps them
        // absent.
        assertNull(share.findViewById(R.id.imgShare));
        share.findViewById(R.id.btnRefresh).performClick();
        assertNull(share.findViewById(R.id.imgShare));
        shadowOf(cm).setActiveNetworkInfo(online);
        share.findViewById(R.id.btnRefresh).performClick();
        Intent any = chosen(share, R.id.imgShare);
        assertEquals(uriOf("off.jpg"), any.getParcelableExtra(Intent.EXTRA_STREAM));
        // After retrying online, the share text must end with a space and the store link.
        assertTrue(any.getStringExtra(Intent.EXTRA_TEXT).endsWith(" https://play.google.com/store/apps/details?id=com.fenveno.hoopoe"));
    }

    @Test
    public void aNameWithNoPhotoInTheGalleryStillWiresTheControls() throws Exception {
        Activity home = MyWorkTest.home();
        Activity share = StartApp.launch(new Intent(home, PhotoShareActivity.class)
                .putExtra("filename", "gone.jpg").putExtra("choice", 1));
        // The click is still handled, because performClick returns true, but with no gallery row
        // nothing starts and the error toast shows.
        assertTrue(share.findViewById(R.id.imgShare).performClick());
        assertNull(shadowOf(share).getNextStartedActivity());
        assertEquals(share.getString(R.string.msg_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSecondPagerAdapterLeavesTheShownPagerOnItsOwnList() throws Exception {
        Activity home = MyWorkTest.home();
        MyWorkTest.save(home, "p1.jpg", Color.RED);
        MyWorkTest.save(home, "p2.jpg", Color.BLUE);
        Activity files = MyWorkTest.myWork(home);
        GridView g = MyWorkTest.grid(files);
        g.performItemClick(g.getAdapter().getView(0, null, g), 0, 0);
        ViewPager pager = StartApp.follow(files).findViewById(R.id.pager);
        // A new adapter built over an empty list must leave the shown pager's count at 2.
        new StickerUriPagerAdapter(files, new ArrayList<>());
        assertEquals(2, pager.getAdapter().getCount());
    }

    @Test
    public void anotherAppsPhotoIsDeletedOnlyOnceTheUserAllowsIt() throws Exception {
        Activity home = MyWorkTest.home();
        MyWorkTest.save(home, "theirs.jpg", Color.RED);
        // Saved before a reinstall, say: the gallery row now belongs to another package.
        ContentValues owner = new ContentValues();
        owner.put(MediaStore.MediaColumns.OWNER_PACKAGE_NAME, "com.example.camera");
        // Marks the row as owned by another package.
        home.getContentResolver().update(uriOf("theirs.jpg"), owner, null, null);
        PhotoShareActivity share = (PhotoShareActivity) StartApp.launch(new Intent(home, PhotoShareActivity.class).putExtra("filename", "theirs.jpg"));

        answerDelete(share, DialogInterface.BUTTON_POSITIVE);
        // For a row the app does not own, confirming delete must send a consent request through an
        // IntentSender instead of deleting, so the row and the screen stay.
        ShadowActivity.IntentSenderRequest consent = shadowOf(share).getLastIntentSenderRequest();
        assertNotNull(consent);
        assertNotNull(uriOf("theirs.jpg"));
        assertFalse(share.isFinishing());
        // A cancelled consent must change nothing.
        share.onActivityResult(consent.requestCode, Activity.RESULT_CANCELED, null);
        assertNotNull(uriOf("theirs.jpg"));
        assertFalse(share.isFinishing());

        // The user allows it: the system grants the app the row, and the delete runs again.
        owner.putNull(MediaStore.MediaColumns.OWNER_PACKAGE_NAME);
        home.getContentResolver().update(uriOf("theirs.jpg"), owner, null, null);
        // The request code must match the one the screen sent. With the row now the app's own, the
        // OK result repeats the delete, which removes it and finishes with RESULT_OK.
        share.onActivityResult(consent.requestCode, Activity.RESULT_OK, null);
        assertNull(uriOf("theirs.jpg"));
        assertTrue(share.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
    }
}
