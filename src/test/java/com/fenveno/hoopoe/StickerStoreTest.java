/*
 * Robolectric tests that open the sticker store from the editor's picker through the Steps
 * helpers. They check the store's two grids, what adding or removing packs leaves in
 * Global.database, and what the picker shows afterwards. After clicks that add a pack, they poll
 * with StartApp.idleUntil before reading the database. The last test feeds JSON replies through a
 * Gate's answers list.
 */
package com.fenveno.hoopoe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import example.StartApp;

@RunWith(RobolectricTestRunner.class)
public class StickerStoreTest {

    /**
     * Reads the category label of the item at pos in the given grid as a plain string, so
     * assertEquals can compare it with a literal.
     */
    private static String name(Activity store, int grid, int pos) throws Exception {
        return ((TextView) Steps.item(store, grid, pos).findViewById(R.id.txt_category_name)).getText().toString();
    }

    @Test
    public void storeFillsBothGridsWithIconsAndAddingAPackStoresItsFirstPage() throws Exception {
        Activity picker = Steps.open(Steps.editor(), R.id.emoji_smily);
        Activity store = Steps.open(picker, R.id.llEvbeRen);
        assertEquals("Party", name(store, R.id.rv_special_sticker_package, 0));
        assertEquals("Animals", name(store, R.id.rv_normal_sticker_package, 0));
        assertEquals("Hearts", name(store, R.id.rv_normal_sticker_package, 1));
        Steps.shows(Steps.item(store, R.id.rv_special_sticker_package, 0).findViewById(R.id.img_category), "pack1/icon.png");
        Steps.shows(Steps.item(store, R.id.rv_normal_sticker_package, 1).findViewById(R.id.img_category), "pack2/icon.png");
        Steps.item(store, R.id.rv_special_sticker_package, 0).performClick();
        // Reading the pack list right after the click could find nothing yet, so the test waits
        // until the list is non-null.
        StartApp.idleUntil(() -> Global.database.getDownloadedStickerPacks() != null);
        assertEquals(1, Global.database.getDownloadedStickerPacks().size());
        assertEquals("Party", Global.database.getDownloadedStickerPacks().get(0).getName());
        // The stored pack's stickers are looked up under key 1 and must number 12.
        assertEquals(12, Global.database.getStickers(1).size());
        store.findViewById(R.id.llBack).performClick();
        // Leaving by llBack must finish the store with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(store).getResultCode());
    }

    @Test
    public void removeButtonsOfBothGridsUnmarkPacksAndThePickerShowsItsEmptyViewAgain() throws Exception {
        Activity picker = Steps.open(Steps.editor(), R.id.emoji_smily);
        // This test opens the store through btnAddEmojiPack instead of llEvbeRen.
        Activity store = Steps.open(picker, R.id.btnAddEmojiPack);
        Steps.item(store, R.id.rv_special_sticker_package, 0).performClick();
        StartApp.idleUntil(() -> Global.database.getStickers(1) != null);
        Steps.item(store, R.id.rv_normal_sticker_package, 1).performClick();
        StartApp.idleUntil(() -> Global.database.getDownloadedStickerPacks().size() == 2);
        store.findViewById(R.id.llBack).performClick();
        Steps.back(picker, store);
        Steps.item(picker, R.id.rvStickerPacks, 1).performClick();
        // Selecting pack entry 1 must show that pack's first sticker image.
        Steps.shows(Steps.item(picker, R.id.rvStickers, 0), "pack1/s01.png");
        store = Steps.open(picker, R.id.llEvbeRen);
        Steps.item(store, R.id.rv_special_sticker_package, 0).findViewById(R.id.btnRemoveStickerPack).performClick();
        Steps.item(store, R.id.rv_normal_sticker_package, 1).findViewById(R.id.btnRemoveStickerPack).performClick();
        // Removal is checked with no wait, and after both removes the pack list is null rather
        // than empty.
        assertNull(Global.database.getDownloadedStickerPacks());
        store.onBackPressed();
        Steps.back(picker, store);
        // With no packs left, the picker must show its empty view again.
        assertEquals(View.VISIBLE, picker.findViewById(R.id.llNoContent).getVisibility());
    }

    @Test
    public void emptyPackListAndEmptyPackCloseTheDialog() throws Exception {
        Activity picker = Steps.open(Steps.editor(), R.id.emoji_smily);
        try (Gate gate = new Gate()) {
            gate.answers.add("{\"success\":1,\"sticker_folder_path\":\"\",\"result\":[]}");
            Activity store = Steps.open(picker, R.id.llEvbeRen);
            StartApp.idleUntil(() -> gate.answers.isEmpty() && !ShadowDialog.getLatestDialog().isShowing());
            // A reply whose result list is empty leaves the normal-pack section hidden.
            assertEquals(View.GONE, store.findViewById(R.id.llNormalStickerPackage).getVisibility());
            store.findViewById(R.id.llBack).performClick();

            store = Steps.open(picker, R.id.llEvbeRen);
            // The grid is reached once before the next reply is queued, so that reply is added
            // only after the store's grid has an item.
            Steps.item(store, R.id.rv_special_sticker_package, 0);
            gate.answers.add("{\"success\":1,\"result\":[]}");
            Steps.item(store, R.id.rv_special_sticker_package, 0).performClick();
            StartApp.idleUntil(() -> gate.answers.isEmpty() && !ShadowDialog.getLatestDialog().isShowing());
            // A pack reply whose result is empty stores no stickers, so key 1 gives null.
            assertNull(Global.database.getStickers(1));
        }
    }
}
