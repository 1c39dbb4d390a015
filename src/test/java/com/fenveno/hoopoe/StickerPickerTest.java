/*
 * Tests the sticker picker opened from the editor and the store it links to, against a local
 * server. Sticker files from the server are read back from the project's files folder and compared
 * byte for byte. Steps carries the shared path: home, the frame list, the editor, the picker
 * started for a result, the store, and handing the store's result back. Paging tests scroll the
 * grid until a "No more stickers" dialog shows. The Gate tests push strings into Gate's answers
 * and held queues to steer replies to paged requests. Pack data lands in Global.database, and
 * files land under Global.settingsPath and stickerRootDir.
 */
package com.fenveno.hoopoe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.media.ImageInfo;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;

import example.StartApp;

@RunWith(RobolectricTestRunner.class)
public class StickerPickerTest {

    @Test
    public void emptyPickerLeadsToStoreThenPagesThePackAndReturnsTheTappedFile() throws Exception {
        Activity picker = Steps.open(Steps.editor(), R.id.emoji_smily);
        // No pack has been added yet, so the picker shows its no-content view.
        assertEquals(View.VISIBLE, picker.findViewById(R.id.llNoContent).getVisibility());
        Steps.addInStore(picker, R.id.btnAddEmojiPack, R.id.rv_special_sticker_package);
        assertEquals(View.GONE, picker.findViewById(R.id.llNoContent).getVisibility());
        assertEquals(1, ((RecyclerView) picker.findViewById(R.id.rvStickerPacks)).getAdapter().getItemCount());
        RecyclerView grid = picker.findViewById(R.id.rvStickers);
        // One pack added; the grid holds its first page of 12.
        assertEquals(12, grid.getAdapter().getItemCount());
        Steps.pageToEnd(picker, null);
        assertEquals(14, grid.getAdapter().getItemCount());
        // Paging to the end brings 14 stickers, all stored for pack id 1.
        assertEquals(14, Global.database.getStickers(1).size());
        // Zero-based position 13 is the 14th sticker, "s14.png".
        Steps.pick(picker, 13, "pack1/s14.png");
    }

    @Test
    public void pickerReopenedFromTheStoreSendsEveryHeldIdAndReturnsTheRightFile() throws Exception {
        Activity editor = Steps.editor();
        Activity picker = Steps.open(editor, R.id.emoji_smily);
        Steps.addInStore(picker, R.id.btnAddEmojiPack, R.id.rv_special_sticker_package);
        // The first end-of-list dialog is kept so the second pageToEnd waits for a new dialog.
        Dialog end = Steps.pageToEnd(picker, null);
        picker.onBackPressed();
        picker = Steps.open(editor, R.id.emoji_smily);
        // The reopened picker shows all 14 stickers at once, and paging again must add none.
        assertEquals(14, ((RecyclerView) picker.findViewById(R.id.rvStickers)).getAdapter().getItemCount());
        Steps.pageToEnd(picker, end);
        assertEquals(14, ((RecyclerView) picker.findViewById(R.id.rvStickers)).getAdapter().getItemCount());
        // Position 12 is the 13th sticker, "s13.png".
        Steps.pick(picker, 12, "pack1/s13.png");
    }

    @Test
    public void packWithTenLocalFilesIsAddedUnfetchedAndPagedFromTheServer() throws Exception {
        // Ten empty png files in ".3" make pack 3 count as local. Such a pack is added without
        // fetching, so getStickers(3) stays null until paging.
        File dir = new File(Global.settingsPath, ".3");
        dir.mkdirs();
        for (int i = 0; i < 10; i++) {
            new File(dir, i + ".png").createNewFile();
        }
        Activity picker = Steps.open(Steps.editor(), R.id.emoji_smily);
        Steps.addInStore(picker, R.id.llEvbeRen, R.id.rv_normal_sticker_package);
        assertNull(Global.database.getStickers(3));
        Steps.pageToEnd(picker, null);
        assertEquals(14, ((RecyclerView) picker.findViewById(R.id.rvStickers)).getAdapter().getItemCount());
        // The 14th sticker fetched for pack 3 must have id 314.
        assertEquals(314, (int) Global.database.getStickers(3).get(13).getId());
    }

    @Test
    public void emptyViewAfterRemovingEveryPackTakesTheTapsAndAddingAgainBringsTheListsBack() throws Exception {
        Activity picker = Steps.open(Steps.editor(), R.id.emoji_smily);
        Steps.addInStore(picker, R.id.btnAddEmojiPack, R.id.rv_special_sticker_package);
        // Screen points of a pack card and a sticker are recorded now. After every pack is
        // removed, taps at those points must reach the empty view and leave the picker open.
        int[] pack = centre(Steps.item(picker, R.id.rvStickerPacks, 0));
        int[] sticker = centre(Steps.item(picker, R.id.rvStickers, 0));
        Activity store = Steps.open(picker, R.id.llEvbeRen);
        // Removes the only added pack from the store.
        Steps.item(store, R.id.rv_special_sticker_package, 0).findViewById(R.id.btnRemoveStickerPack).performClick();
        store.onBackPressed();
        Steps.back(picker, store);
        assertEquals(View.VISIBLE, picker.findViewById(R.id.llNoContent).getVisibility());
        tap(picker, pack);
        tap(picker, sticker);
        assertFalse(picker.isFinishing());
        Steps.addInStore(picker, R.id.btnAddEmojiPack, R.id.rv_special_sticker_package);
        // Waits for the pack list to be rebuilt before picking the first sticker.
        Steps.item(picker, R.id.rvStickerPacks, 0);
        Steps.pick(picker, 0, "pack1/s01.png");
    }

    /** Adds Hearts, with ten files here, unfetched; the picker opens it and its first page waits. */
    private static SelectStickerPackActivity heartsWaiting(Activity picker, Gate gate) throws Exception {
        File dir = new File(Global.settingsPath, ".2");
        dir.mkdirs();
        for (int i = 0; i < 10; i++) {
            new File(dir, i + ".png").createNewFile();
        }
        // The helper waits until both queued answers, an empty one and then "hold", have been
        // used.
        gate.answers.add("");
        gate.answers.add("hold");
        Activity store = Steps.open(picker, R.id.llEvbeRen);
        // Card 1 of the normal packs; its files were placed in ".2".
        Steps.item(store, R.id.rv_normal_sticker_package, 1).performClick();
        store.onBackPressed();
        Steps.back(picker, store);
        SelectStickerPackActivity p = (SelectStickerPackActivity) picker;
        StartApp.idleUntil(() -> gate.answers.isEmpty());
        return p;
    }

    @Test
    public void oddAndEmptyFirstAndNextPagesCloseTheDialogAndEndThePendingPage() throws Exception {
        Activity picker = Steps.open(Steps.editor(), R.id.emoji_smily);
        try (Gate gate = new Gate()) {
            SelectStickerPackActivity p = heartsWaiting(picker, gate);
            // Two odd replies: a success value of 2, and success 1 with an empty result list.
            for (String odd : new String[] {"{\"success\":2}", "{\"success\":1,\"result\":[]}"}) {
                gate.held.add(odd);
                // Each reply must close the loading dialog. Then "hold" is queued and the pack
                // card is clicked to ask again.
                StartApp.idleUntil(() -> gate.held.isEmpty() && !ShadowDialog.getLatestDialog().isShowing());
                gate.answers.add("hold");
                Steps.item(picker, R.id.rvStickerPacks, 0).performClick();
            }
            // Once the first page shows, the grid asks for the next; it gets an empty page.
            gate.answers.add("hold");
            gate.held.add("");
            // A null in p.stickers marks the next page as pending.
            StartApp.idleUntil(() -> gate.answers.isEmpty() && p.stickers.contains(null));
            gate.held.add("{\"success\":1,\"result\":[]}");
            // An empty page must remove that null and clear loadingMore.
            StartApp.idleUntil(() -> !p.stickers.contains(null) && !p.loadingMore);
        }
    }

    @Test
    public void pageOfAnEarlierPackIsDroppedWhenAnotherOpens() throws Exception {
        Activity picker = Steps.open(Steps.editor(), R.id.emoji_smily);
        try (Gate gate = new Gate()) {
            SelectStickerPackActivity p = heartsWaiting(picker, gate);
            gate.answers.add("hold");
            gate.held.add("");
            StartApp.idleUntil(() -> gate.answers.isEmpty() && p.stickers.contains(null));
            // Animals is added, and opened first, while Hearts' next page waits.
            Activity store = Steps.open(picker, R.id.llEvbeRen);
            Steps.item(store, R.id.rv_normal_sticker_package, 0).performClick();
            // Waits for the second pack to be stored before leaving the store.
            StartApp.idleUntil(() -> Global.database.getDownloadedStickerPacks().size() == 2);
            store.onBackPressed();
            Steps.back(picker, store);
            StartApp.settle(1000);
            gate.held.add("");
            // The settles let the second pack open first. Releasing the earlier pack's held page
            // afterwards must not add to pack 3, whose sticker ids are all above 300.
            StartApp.settle(1000);
            for (ImageInfo sticker : Global.database.getStickers(3)) {
                assertTrue(sticker.getId() > 300);
            }
        }
    }

    @Test
    public void nextPageFailingOnTheNetworkEndsThePendingOne() throws Exception {
        Activity picker = Steps.open(Steps.editor(), R.id.emoji_smily);
        try (Gate gate = new Gate()) {
            SelectStickerPackActivity p = heartsWaiting(picker, gate);
            gate.answers.add("hold");
            gate.held.add("");
            StartApp.idleUntil(() -> gate.answers.isEmpty() && p.stickers.contains(null));
            // The network goes down while a next page is pending and comes back 300 ms later; the
            // pending page must still end.
            gate.down();
            StartApp.settle(300);
            gate.up();
            StartApp.idleUntil(() -> !p.stickers.contains(null) && !p.loadingMore);
        }
    }

    private static int[] centre(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // Window coordinates of the view's centre; integer halves round down.
        return new int[] {at[0] + v.getWidth() / 2, at[1] + v.getHeight() / 2};
    }

    /** A finger's tap at a point of the window, as the screen delivers it. */
    private static void tap(Activity a, int[] at) {
        // Both events share one timestamp. Idling the looper afterwards lets any click handler
        // posted by the tap run.
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Sending the tap through the decor view delivers it to whatever view lies on top at
            // that point.
            a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, action, at[0], at[1], 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void offlinePickerAndStoreShowNoInternetAndRetryBuildsThemOnceOnline() throws Exception {
        Activity editor = Steps.editor();
        ConnectivityManager cm = (ConnectivityManager) editor.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        ShadowConnectivityManager network = shadowOf(cm);
        network.setActiveNetworkInfo(null);
        Activity picker = Steps.open(editor, R.id.emoji_smily);
        picker.findViewById(R.id.btnRefresh).performClick();
        // A retry while offline keeps the no-internet layout, so the picker's own views are
        // absent.
        assertNull(picker.findViewById(R.id.llNoContent));
        network.setActiveNetworkInfo(online);
        picker.findViewById(R.id.btnRefresh).performClick();
        // Online, the retry builds the picker, which is empty.
        assertEquals(View.VISIBLE, picker.findViewById(R.id.llNoContent).getVisibility());
        network.setActiveNetworkInfo(null);
        Activity store = Steps.open(picker, R.id.llEvbeRen);
        assertNull(store.findViewById(R.id.rv_normal_sticker_package));
        network.setActiveNetworkInfo(online);
        store.findViewById(R.id.btnRefresh).performClick();
        Steps.item(store, R.id.rv_normal_sticker_package, 1);
        // The retry online builds the store with two normal packs.
        assertEquals(2, ((RecyclerView) store.findViewById(R.id.rv_normal_sticker_package)).getAdapter().getItemCount());
    }
}

/** Steps the sticker tests share: from the app's start to the editor, the picker and the store. */
final class Steps {

    static Activity editor() throws Exception {
        Activity home = StartApp.start();
        // Settles longer than the other helpers before looking for the consent dialog, which may
        // be absent.
        StartApp.settle(500);
        Dialog consent = ShadowDialog.getLatestDialog();
        if (consent != null) {
            consent.dismiss();
        }
        home.findViewById(R.id.llPhotoEditor).performClick();
        Activity frames = StartApp.follow(home);
        // Opening the first frame leads on to the editor.
        item(frames, R.id.recycler_view_frames, 0).performClick();
        return StartApp.follow(frames);
    }

    /** Clicks the button and launches the activity it starts for a result. */
    static Activity open(Activity from, int button) throws Exception {
        from.findViewById(button).performClick();
        // Throws if the click started nothing for a result.
        return StartApp.launch(shadowOf(from).getNextStartedActivityForResult().intent);
    }

    /** Hands the finished activity's result to the one that started it. */
    static void back(Activity to, Activity done) throws Exception {
        assertTrue(done.isFinishing());
        // The result is matched to the request by the intent the finished activity was started
        // with.
        shadowOf(to).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    /** Opens the store from the picker, taps the first card of a grid, closes the store. */
    static void addInStore(Activity picker, int button, int grid) throws Exception {
        Activity store = open(picker, button);
        item(store, grid, 0).performClick();
        // Waits for the pack to be stored before leaving; llBack must set RESULT_OK.
        StartApp.idleUntil(() -> Global.database.getDownloadedStickerPacks() != null);
        store.findViewById(R.id.llBack).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(store).getResultCode());
        back(picker, store);
    }

    static View item(Activity a, int list, int pos) throws Exception {
        RecyclerView r = a.findViewById(list);
        // Layout runs on the looper, so this waits for enough items, scrolls, then waits for the
        // holder at pos to be bound.
        StartApp.idleUntil(() -> r.getAdapter() != null && r.getAdapter().getItemCount() > pos);
        r.scrollToPosition(pos);
        StartApp.idleUntil(() -> r.findViewHolderForAdapterPosition(pos) != null);
        return r.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** Scrolls the grid to its end until the server's end-of-list message shows. */
    static Dialog pageToEnd(Activity picker, Dialog before) throws Exception {
        RecyclerView r = picker.findViewById(R.id.rvStickers);
        StartApp.idleUntil(() -> {
            // Scrolls on every poll, because each new page moves the end. The wait stops only on a
            // newly shown dialog with the end message.
            r.scrollToPosition(r.getAdapter().getItemCount() - 1);
            Dialog d = ShadowDialog.getLatestDialog();
            return d != before && d != null && d.isShowing()
                    && "No more stickers".equals(((TextView) d.findViewById(android.R.id.message)).getText().toString());
        });
        return ShadowDialog.getLatestDialog();
    }

    /** Taps a sticker; the picker returns the file downloaded into the pack folder. */
    static void pick(Activity picker, int pos, String file) throws Exception {
        item(picker, R.id.rvStickers, pos).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        File f = new File(shadowOf(picker).getResultIntent().getStringExtra("imgPath"));
        // substring(6) drops the six-character "pack1/" prefix, so the file must sit directly in
        // stickerRootDir.
        assertEquals(new File(SelectStickerPackActivity.stickerRootDir, file.substring(6)), f);
        byte[] want = Files.readAllBytes(new File("stubs/server/files/stickers/" + file).toPath());
        // The result can arrive before the download finishes, so the test waits for the full
        // length before comparing bytes.
        StartApp.idleUntil(() -> f.length() == want.length);
        assertArrayEquals(want, Files.readAllBytes(f.toPath()));
    }

    /** The centre colour of a file of the server stand-in. */
    static int colour(String file) {
        Bitmap b = BitmapFactory.decodeFile("stubs/server/files/stickers/" + file);
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /** Waits until the view, drawn as the screen draws it, shows the file at its centre. */
    static void shows(View v, String file) throws Exception {
        int want = colour(file);
        StartApp.idleUntil(() -> {
            // Each try advances the looper 100 ms, then draws the view into a bitmap of its own
            // size. createBitmap throws on a zero size, so the view must already be laid out.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
            v.draw(new Canvas(b));
            return b.getPixel(v.getWidth() / 2, v.getHeight() / 2) == want;
        });
    }
}
