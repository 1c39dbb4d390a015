/*
 * Draws text centred over a background drawable. setDrawable fixes the sticker's size and an inner
 * text box, while the text, typeface and alignment setters drop the cached layout. draw then
 * rebuilds the layout through resize before it paints the drawable and, on top of it, the text.
 * setDrawable must come before draw, because draw paints the drawable and fits the text to the box
 * that setDrawable sets.
 */
package stickers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

import com.xiaopo.flying.sticker.Sticker;

/**
 * Text laid out with a StaticLayout inside its background drawable. The box is the drawable's
 * intrinsic size (300 x 100 dp when it has none); resize() picks the largest text size that fits.
 */
public class TextSticker extends Sticker {
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Rect textRect = new Rect();
    private final float density;
    private Drawable drawable;
    private CharSequence text = "";
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    private StaticLayout layout;
    private int width;
    private int height;

    public TextSticker(Context context) {
        // This is pixels per sp, so multiplying by it turns sp values into pixels; at 2.0, 40sp
        // becomes 80 px.
        density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, context.getResources().getDisplayMetrics());
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : (int) (300 * density);
        height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : (int) (100 * density);
        int padding = (int) (8 * density);
        // The text box sits 8 units in from each edge. With no intrinsic size at density 2 the
        // sticker is 600 x 200 and the box spans 16..584 by 16..184, which is 568 x 168.
        textRect.set(padding, padding, width - padding, height - padding);
        // A null layout makes the next draw call resize, so anything that changes line breaks or
        // height has to clear it.
        layout = null;
    }

    public void setText(CharSequence text) {
        this.text = text;
        layout = null;
    }

    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        layout = null;
    }

    public void setTextAlignment(Layout.Alignment alignment) {
        this.alignment = alignment;
        layout = null;
    }

    public void setTextColor(int color) {
        // Colour and shader leave the line breaks and height unchanged, so these two setters keep
        // the current layout.
        textPaint.setColor(color);
    }

    // A non-null shader paints the text instead of the colour.
    public void setTextShader(Shader shader) {
        textPaint.setShader(shader);
    }

    // Lays the text out at the largest size from 40sp down to 8sp whose height fits the box.
    public void resize() {
        float size = 40 * density;
        do {
            textPaint.setTextSize(size);
            // max(1, ...) keeps the layout width positive when the padding is wider than a small
            // drawable.
            layout = StaticLayout.Builder.obtain(text, 0, text.length(), textPaint, Math.max(1, textRect.width()))
                    .setAlignment(alignment)
                    .setIncludePad(false)
                    .build();
            // The size drops only after a layout is built. Building at 9sp leaves size at 8sp,
            // which still passes the check, so 8sp is the last size tried. When even that is too
            // tall, the 8sp layout is kept.
            size -= density;
        } while (layout.getHeight() > textRect.height() && size >= 8 * density);
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public void draw(Canvas canvas) {
        if (layout == null) {
            resize();
        }
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        canvas.save();
        // Centres the text vertically in the box. If an 8sp layout is still taller than the box,
        // the offset turns negative and the text reaches above the box.
        canvas.translate(textRect.left, textRect.top + (textRect.height() - layout.getHeight()) / 2f);
        layout.draw(canvas);
        canvas.restore();
    }
}
