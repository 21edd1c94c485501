/*
 * Paints a filled circle and centres the text on it. Its radius is a quarter of the shorter side
 * of the bounds, and it touches the top and right edges. setText swaps the text and asks the host
 * to redraw. Alpha applies to both paints; the colour filter applies only to the circle.
 */
package cn.dallavo.edu.app.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import cn.dallavo.edu.app.R;

/**
 * A red dot with a count, drawn in the top-right corner of its bounds.
 */
public class BadgeDrawable extends Drawable {
    private final Paint mBadgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect mTextRect = new Rect();
    /**
     * Never null, because setText maps null to empty. Empty text draws the circle alone.
     */
    private String mText = "";

    public BadgeDrawable(Context context) {
        mBadgePaint.setColor(ContextCompat.getColor(context, R.color.red_background));
        mTextPaint.setColor(ContextCompat.getColor(context, R.color.badge_text));
        mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        // 10 sp, converted with scaledDensity so it follows the user's font-size setting.
        mTextPaint.setTextSize(10 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setText(String text) {
        mText = text == null ? "" : text;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Example: 48 × 40 bounds give radius 10, with the centre 10 in from the right edge and 10
        // below the top.
        float radius = Math.min(bounds.width(), bounds.height()) / 4f;
        float cx = bounds.right - radius;
        float cy = bounds.top + radius;
        canvas.drawCircle(cx, cy, radius, mBadgePaint);
        // The text is centre-aligned, so x is the circle's centre. The baseline drops by half the
        // measured text height to centre it vertically.
        mTextPaint.getTextBounds(mText, 0, mText.length(), mTextRect);
        canvas.drawText(mText, cx, cy + mTextRect.height() / 2f, mTextPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mBadgePaint.setAlpha(alpha);
        mTextPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mBadgePaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent because everything outside the circle is left unpainted.
        return PixelFormat.TRANSLUCENT;
    }
}
