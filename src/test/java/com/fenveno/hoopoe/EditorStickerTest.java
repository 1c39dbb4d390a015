/*
 * Adds a sticker through the picker opened from the editor's emoji button and checks that it
 * becomes the editor's current sticker. The sticker is drawn into a bitmap of its own size, and
 * its centre pixel is compared with the colour that Steps reports for the chosen file,
 * pack1/s01.png.
 */
package com.fenveno.hoopoe;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditorStickerTest {

    @Test
    public void chosenStickerFileBecomesAStickerOnTheEditorsStickerLayer() throws Exception {
        Activity editor = Steps.editor();
        Activity picker = Steps.open(editor, R.id.emoji_smily);
        Steps.addInStore(picker, R.id.btnAddEmojiPack, R.id.rv_special_sticker_package);
        Steps.pick(picker, 0, "pack1/s01.png");
        Steps.back(editor, picker);
        Sticker sticker = ((StickerView) editor.findViewById(R.id.sticker_view_new)).getCurrentSticker();
        Bitmap b = Bitmap.createBitmap(sticker.getWidth(), sticker.getHeight(), Bitmap.Config.ARGB_8888);
        sticker.draw(new Canvas(b));
        assertEquals(Steps.colour("pack1/s01.png"), b.getPixel(b.getWidth() / 2, b.getHeight() / 2));
    }
}
