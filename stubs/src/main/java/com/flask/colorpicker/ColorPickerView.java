// Stand-in for the colour-picker library's ColorPickerView: a hue (x) by lightness (y) field that turns a touch into a colour.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

/**
 * Unlike the library's view, which draws a round colour wheel, this stub paints a flat rectangle
 * with hue across and lightness down. A touch therefore maps straight to a colour, and CIRCLE only
 * drops the filled marker.
 */
public class ColorPickerView extends View {
    public enum WHEEL_TYPE { FLOWER, CIRCLE }

    private static final int[] HUES = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dp;
    private WHEEL_TYPE wheelType = WHEEL_TYPE.FLOWER;
    private int density = 10;
    private int selectedColor = Color.WHITE;
    private float markX;
    private float markY;
    private OnColorSelectedListener listener;

    public ColorPickerView(Context context) {
        super(context);
        dp = getResources().getDisplayMetrics().density;
        markerPaint.setStrokeWidth(2 * dp);
    }

    public void setWheelType(WHEEL_TYPE wheelType) {
        this.wheelType = wheelType;
        invalidate();
    }

    // More density gives a finer field, drawn with a smaller marker.
    public void setDensity(int density) {
        this.density = density;
        invalidate();
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void setInitialColor(int color) {
        selectedColor = color;
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        markX = hsv[0] / 360f;
        markY = hsv[1] < 1 ? hsv[1] / 2 : 1 - hsv[2] / 2;
        invalidate();
    }

    // The top half runs from white to the full hue, the bottom half from the full hue to black.
    static int colorAt(float fx, float fy) {
        return Color.HSVToColor(new float[]{fx * 360f % 360f, Math.min(1f, fy * 2), Math.min(1f, 2 - fy * 2)});
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize((int) (300 * dp), widthMeasureSpec), resolveSize((int) (240 * dp), heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        markX = Math.max(0, Math.min(1, event.getX() / getWidth()));
        markY = Math.max(0, Math.min(1, event.getY() / getHeight()));
        selectedColor = colorAt(markX, markY);
        if (event.getActionMasked() == MotionEvent.ACTION_UP && listener != null) {
            listener.onColorSelected(selectedColor);
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        paint.setShader(new LinearGradient(0, 0, w, 0, HUES, null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, w, h, paint);
        paint.setShader(new LinearGradient(0, 0, 0, h, new int[]{Color.WHITE, 0x00FFFFFF, 0x00000000, Color.BLACK},
                new float[]{0, 0.5f, 0.5f, 1}, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, w, h, paint);
        float radius = Math.min(w, h) / (density * 4f);
        if (wheelType == WHEEL_TYPE.FLOWER) {
            markerPaint.setStyle(Paint.Style.FILL);
            markerPaint.setColor(selectedColor);
            canvas.drawCircle(markX * w, markY * h, radius, markerPaint);
        }
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setColor(markY < 0.5f ? Color.BLACK : Color.WHITE);
        canvas.drawCircle(markX * w, markY * h, radius, markerPaint);
    }
}
