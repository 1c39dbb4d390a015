package stickers;

import android.graphics.drawable.Drawable;

import com.xiaopo.flying.sticker.BaseStickerIcon;
import com.xiaopo.flying.sticker.StickerIconEvent;

/**
 * A handle on the selected sticker: its drawable, the corner it sits at (gravity) and the event
 * it fires.
 */
public class StickerIcon extends BaseStickerIcon {
    private final Drawable drawable;
    private final int gravity;
    private StickerIconEvent iconEvent;

    public StickerIcon(Drawable drawable, int gravity) {
        this.drawable = drawable;
        this.gravity = gravity;
    }

    public void setIconEvent(StickerIconEvent iconEvent) {
        this.iconEvent = iconEvent;
    }

    @Override
    public Drawable getDrawable() {
        return drawable;
    }

    @Override
    public int getGravity() {
        return gravity;
    }

    @Override
    public StickerIconEvent getIconEvent() {
        return iconEvent;
    }
}
