/*
 * Acts only when a touch on the handle ends: press and drag are ignored, and release asks the
 * StickerView to flip its current sticker.
 */
package stickers;

import android.view.MotionEvent;

import com.xiaopo.flying.sticker.StickerIconEvent;
import com.xiaopo.flying.sticker.StickerView;

/**
 * Mirrors the current sticker horizontally when its handle is released.
 */
public class FlipIconEvent implements StickerIconEvent {
    /**
     * Press and drag do nothing, so each touch flips the sticker at most once.
     */
    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        stickerView.flipCurrentSticker();
    }
}
