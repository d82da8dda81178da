/*
 * Renders a short label as a round marker image: white bold text, one line per "\n", centred on a
 * black filled circle. The constructor keeps the screen density so that createBitmap can turn the
 * dp sizes into pixels, measure every line, size a square bitmap to the text block plus padding,
 * and draw the lines from top to bottom.
 */
package com.dalvetra.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * Builds a round marker image that shows a short text, one line per "\n" (e.g. "5\nMin").
 */
public class BitmapCustomMarker {

    private static final float TEXT_SIZE_DP = 13;
    private static final float PADDING_DP = 8;

    private final String text;
    private final float density;

    public BitmapCustomMarker(Context context, String text) {
        this.text = text;
        this.density = context.getResources().getDisplayMetrics().density;
    }

    public Bitmap createBitmap() {
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(TEXT_SIZE_DP * density);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextAlign(Paint.Align.CENTER);

        String[] lines = text.split("\n");
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float lineHeight = fm.descent - fm.ascent;
        float textWidth = 0;
        for (String line : lines) {
            textWidth = Math.max(textWidth, textPaint.measureText(line));
        }
        float textHeight = lineHeight * lines.length;
        // The side is the larger of the widest line and the total height, plus padding on both
        // sides, rounded up; e.g. at density 2, a widest line of 40 px and two lines of 34 px give
        // max(40, 68) + 32 = 100.
        int size = (int) Math.ceil(Math.max(textWidth, textHeight) + 2 * PADDING_DP * density);

        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(Color.BLACK);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, circlePaint);

        float y = (size - textHeight) / 2f - fm.ascent;
        for (String line : lines) {
            canvas.drawText(line, size / 2f, y, textPaint);
            y += lineHeight;
        }
        return bitmap;
    }
}
