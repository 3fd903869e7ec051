package crystal.mobile.wallet.core.views;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

import java.util.Date;

/**
 * Hooks into each cell's drawing on the UI thread. The canvas is clipped to the cell, and which is
 * the cell drawable.
 */
public interface OnCalendarDrawListener {
    /**
     * invoked before drawing background
     * @return whether to cancel drawing background
     */
    boolean onPreDraw(Canvas canvas, Drawable which, Date date);
    /**
     * invoked after the background step
     */
    void onDraw(Canvas canvas, Drawable which, Date date);
    /**
     * invoked before drawing number
     * @return true to cancel drawing number
     */
    boolean onDrawDate(Canvas canvas, Drawable which, Date date, TextPaint textPaint, int x, int y);
    /**
     * invoked after drawing number and event count
     */
    void onPostDraw(Canvas canvas, Drawable which, Date date);
}
