/*
 * Tests the editor's text stickers: the dialog that adds them, the colour picker dialog and the
 * font bar. expected() builds each expected look with the same drawable, alignment and resize
 * step, and both it and the editor's sticker are drawn with EditorPhotoTest.draw and compared.
 * addText and pickColour are also used by EditorSaveTest. The shared state that is read is the
 * editor's selectedTypeface and the static AppConfig.textColor, which a colour pick updates.
 */
package com.fenveno.hoopoe;

import static com.fenveno.hoopoe.EditorPhotoTest.draw;
import static com.fenveno.hoopoe.EditorPhotoTest.find;
import static com.fenveno.hoopoe.EditorPhotoTest.near;
import static com.fenveno.hoopoe.EditorPhotoTest.openEditor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.flask.colorpicker.ColorPickerView;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerView;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.res.AppConfig;
import example.StartApp;
import stickers.TextSticker;

@RunWith(RobolectricTestRunner.class)
public class EditorTextTest {

    // Text button, type, OK; waits for the text sticker the font request adds.
    static Sticker addText(PhotoFramesActivity editor, String typed) throws Exception {
        StickerView layer = editor.findViewById(R.id.sticker_view_new);
        // The sticker that was current before the tap is kept, because the new sticker only
        // appears after the font request, not on the OK click itself; the wait below compares
        // against it by identity.
        Sticker before = layer.getCurrentSticker();
        editor.findViewById(R.id.btnTextAdd).performClick();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText(typed);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StartApp.idleUntil(() -> layer.getCurrentSticker() != before);
        return layer.getCurrentSticker();
    }

    // Colour button, a touch on the picker at (fx, fy) of its size, OK.
    static void pickColour(PhotoFramesActivity editor, float fx, float fy) {
        editor.findViewById(R.id.btnTextColor).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Lets the dialog lay out first; before that the picker has zero size and every touch
        // coordinate would be 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View picker = find(dialog.getWindow().getDecorView(), ColorPickerView.class);
        // Down and up share one timestamp, so the pair reads as a tap at (width × fx, height ×
        // fy); for example, fx 2/3 and fy 0.5 on a 300 px square give (200, 150).
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            picker.dispatchTouchEvent(MotionEvent.obtain(t, t, action, picker.getWidth() * fx, picker.getHeight() * fy, 0));
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work that the OK button posts, so the new colour is applied before the caller
        // checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static TextSticker expected(Context c, String text, Typeface typeface, int colour) {
        TextSticker t = new TextSticker(c);
        t.setDrawable(c.getDrawable(R.drawable.sticker_transparent_background));
        t.setText(text);
        t.setTypeface(typeface);
        t.setTextAlignment(Layout.Alignment.ALIGN_CENTER);
        t.setTextColor(colour);
        // resize() sizes the sticker to its measured text, which the editor's sticker must match
        // for the pixel comparison to hold.
        t.resize();
        return t;
    }

    @Test
    public void textTakesTypedTextFontChosenInBarAndPickedColour() throws Exception {
        PhotoFramesActivity editor = openEditor();
        Sticker hello = addText(editor, "Hello");
        // sameAs compares the bitmaps pixel by pixel, so the first text must use exactly the
        // editor's current typeface and AppConfig.textColor.
        assertTrue(draw(hello).sameAs(draw(expected(editor, "Hello", editor.selectedTypeface, AppConfig.textColor))));

        editor.findViewById(R.id.btnFontStyle).performClick();
        RecyclerView bar = editor.findViewById(R.id.rvFont);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.llFontStyle).getVisibility());
        Typeface first = editor.selectedTypeface;
        // Waits until at least three font rows are bound; tapping the third (index 2) fetches its
        // typeface asynchronously, and the file is cached under fonts/Pacifico.ttf.
        StartApp.idleUntil(() -> bar.getChildCount() > 2);
        bar.getChildAt(2).performClick();
        StartApp.idleUntil(() -> editor.selectedTypeface != first);
        Typeface pacifico = editor.selectedTypeface;
        assertTrue(new File(editor.getCacheDir(), "fonts/Pacifico.ttf").exists());

        pickColour(editor, 2 / 3f, 0.5f);
        int blue = AppConfig.textColor;
        assertTrue(near(Color.BLUE, blue));
        // The sticker already on screen is restyled; the negative check with Typeface.DEFAULT
        // shows that the font change is visible, not only the colour.
        assertTrue(draw(hello).sameAs(draw(expected(editor, "Hello", pacifico, blue))));
        assertFalse(draw(hello).sameAs(draw(expected(editor, "Hello", Typeface.DEFAULT, blue))));

        // The next text comes in the family last chosen (the typeface fetched for that name).
        Sticker world = addText(editor, "World");
        // assertSame shows that the new sticker reuses the very typeface object fetched before,
        // not a fresh load.
        assertSame(pacifico, editor.selectedTypeface);
        assertTrue(draw(world).sameAs(draw(expected(editor, "World", pacifico, blue))));
    }

    @Test
    public void withoutTextSelectedColourAndFontAskForTextAndBlankTextIsDefault() throws Exception {
        PhotoFramesActivity editor = openEditor();
        String selectText = editor.getString(R.string.msg_select_text);
        editor.findViewById(R.id.btnTextColor).performClick();
        // Colour and Font both need a selected text sticker; with none, each shows the same toast,
        // and the reset between them makes the second check see a new toast.
        assertEquals(selectText, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        editor.findViewById(R.id.btnFontStyle).performClick();
        assertEquals(selectText, ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, editor.findViewById(R.id.llFontStyle).getVisibility());

        String fallback = editor.getString(R.string.enter_text);
        // Input made only of spaces is replaced by the enter_text string, drawn in the current
        // typeface and colour.
        Sticker blank = addText(editor, "   ");
        assertTrue(draw(blank).sameAs(draw(expected(editor, fallback, editor.selectedTypeface, AppConfig.textColor))));
        // The fallback text prefills the next dialog; a second Font tap closes the bar.
        editor.findViewById(R.id.btnTextAdd).performClick();
        assertEquals(fallback, find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).getText().toString());
        // The first tap opens the bar for the now selected sticker, and the second tap closes it
        // again.
        editor.findViewById(R.id.btnFontStyle).performClick();
        editor.findViewById(R.id.btnFontStyle).performClick();
        assertEquals(View.GONE, editor.findViewById(R.id.llFontStyle).getVisibility());
    }
}
