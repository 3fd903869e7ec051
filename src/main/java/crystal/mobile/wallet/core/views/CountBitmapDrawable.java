/*
 * Draws a bitmap icon with a count badge over it. The constructor decodes the resource and sets up
 * one paint for the badge and one for its text. setCount stores the value and invalidates the
 * drawable, so the next draw picks it up. draw paints the icon first and then sizes the badge from
 * the current bounds.
 */
package crystal.mobile.wallet.core.views;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

/**
 * The icon with a red badge in its top right corner showing the count; no badge when the count
 * is 0 or less.
 */
public class CountBitmapDrawable extends BitmapDrawable {
    private final Paint badgePaint;
    private final Paint textPaint;
    private final Rect textBounds = new Rect();
    private int count = 0;

    public CountBitmapDrawable(Resources res, int drawableResId) {
        super(res, BitmapFactory.decodeResource(res, drawableResId));
        badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        badgePaint.setColor(Color.RED);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setFakeBoldText(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setCount(int count) {
        this.count = count;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (count <= 0) {
            return;
        }
        Rect bounds = getBounds();
        // The radius is a quarter of the shorter side. For 96x96 bounds it is 24, so the centre
        // lies 24 px in from the right and top edges and the badge fills the top-right quadrant.
        float radius = Math.min(bounds.width(), bounds.height()) / 4f;
        float cx = bounds.right - radius;
        float cy = bounds.top + radius;
        canvas.drawCircle(cx, cy, radius, badgePaint);

        String text = count > 99 ? "99+" : String.valueOf(count);
        // "99+" uses 0.9 of the radius so that three characters still fit. One or two digits use
        // 1.3.
        textPaint.setTextSize(radius * (text.length() > 2 ? 0.9f : 1.3f));
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        // drawText places the baseline at y, so adding half the text height centres the digits on
        // cy.
        canvas.drawText(text, cx, cy + textBounds.height() / 2f, textPaint);
    }
}
