// Stand-in for the sticker-view library's icon base: a handle drawn at one corner of the selected sticker.
package com.xiaopo.flying.sticker;

import android.graphics.drawable.Drawable;

public abstract class BaseStickerIcon {
    public static final int LEFT_TOP = 0;
    public static final int RIGHT_TOP = 1;
    public static final int LEFT_BOTTOM = 2;
    public static final int RIGHT_BOTTOM = 3;

    public abstract Drawable getDrawable();

    public abstract int getGravity();

    public abstract StickerIconEvent getIconEvent();
}
