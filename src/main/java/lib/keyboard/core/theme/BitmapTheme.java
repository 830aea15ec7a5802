/*
 * Paints a small keyboard in the theme's colours into a 300 by 180 bitmap and hands it out as a
 * drawable. getPreviewDrawable wraps the bitmap that drawPreview paints from the colours held by
 * Theme, using the resources given at construction. The bitmap has one band per letter string plus
 * a band for the space bar.
 */
package lib.keyboard.core.theme;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * A theme whose preview is a bitmap of a small keyboard drawn in its colours.
 */
public class BitmapTheme extends Theme {
    private static final int PREVIEW_WIDTH = 300;
    private static final int PREVIEW_HEIGHT = 180;
    /**
     * The first row is the longest, and its length sets every key's width, so the shorter rows
     * come out narrower and are centred.
     */
    private static final String[] PREVIEW_ROWS = {"QWERTYUIOP", "ASDFGHJKL", "ZXCVBNM"};

    private final Resources resources;
    private BitmapDrawable preview;

    public BitmapTheme(Resources resources, String key, String name, int backgroundColor, int keyColor,
                       int keyPressedColor, int keyTextColor) {
        super(key, name, backgroundColor, keyColor, keyPressedColor, keyTextColor);
        this.resources = resources;
    }

    /**
     * A BitmapDrawable: three rows of letter keys and a space bar on the background colour. Drawn
     * on the first call and kept.
     */
    public Drawable getPreviewDrawable() {
        if (preview == null) {
            preview = new BitmapDrawable(resources, drawPreview());
        }
        return preview;
    }

    private Bitmap drawPreview() {
        Bitmap bitmap = Bitmap.createBitmap(PREVIEW_WIDTH, PREVIEW_HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(getBackgroundColor());

        Paint keyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        keyPaint.setColor(getKeyColor());
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(getKeyTextColor());
        textPaint.setTextAlign(Paint.Align.CENTER);

        // Three letter rows plus the space bar: rowHeight = 180 / 4 = 45 and keyWidth = 300 / 10 =
        // 30 pixels, with labels 45 * 0.45 = 20.25 pixels high.
        int rows = PREVIEW_ROWS.length + 1;
        float rowHeight = PREVIEW_HEIGHT / (float) rows;
        float keyWidth = PREVIEW_WIDTH / (float) PREVIEW_ROWS[0].length();
        float gap = 3;
        textPaint.setTextSize(rowHeight * 0.45f);
        for (int r = 0; r < PREVIEW_ROWS.length; r++) {
            String row = PREVIEW_ROWS[r];
            // Shorter rows are centred, as on the keyboard.
            float left = (PREVIEW_WIDTH - row.length() * keyWidth) / 2;
            float top = r * rowHeight;
            for (int k = 0; k < row.length(); k++) {
                // Each key is inset by gap on every side, so neighbouring keys are 6 pixels apart.
                // In row two, left = (300 - 9 * 30) / 2 = 15, so A spans x 18 to 42.
                RectF rect = new RectF(left + k * keyWidth + gap, top + gap,
                        left + (k + 1) * keyWidth - gap, top + rowHeight - gap);
                canvas.drawRoundRect(rect, 4, 4, keyPaint);
                // drawText takes the baseline, so the label is moved down by a third of its size
                // to sit near the middle of the key.
                canvas.drawText(String.valueOf(row.charAt(k)), rect.centerX(),
                        rect.centerY() + textPaint.getTextSize() / 3, textPaint);
            }
        }
        // The space bar fills the fourth band from x 75 to 225, half the width, and has no label.
        float top = PREVIEW_ROWS.length * rowHeight;
        canvas.drawRoundRect(new RectF(PREVIEW_WIDTH * 0.25f, top + gap, PREVIEW_WIDTH * 0.75f,
                top + rowHeight - gap), 4, 4, keyPaint);
        return bitmap;
    }
}
