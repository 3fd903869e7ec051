/*
 * Draws a row of three dots that advances one step every 300 ms. Attaching to a window restarts
 * the clock and sets running. Each onDraw picks the active dot from the time since the start and,
 * while running, schedules the next draw for the next step boundary. Detaching clears running, so
 * the chain of delayed redraws ends after at most one more frame.
 */
package crystal.mobile.wallet.utils.dotprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A "typing" indicator: a row of dots in which one dot at a time grows and darkens, moving left
 * to right. It animates by itself from the moment it is attached to a window until it is detached.
 */
public class DotProgressBar extends View {
    private static final int DOTS_COUNT = 3;
    private static final long STEP_MS = 300;
    private static final int ACTIVE_COLOR = Color.rgb(117, 117, 117);
    private static final int INACTIVE_COLOR = Color.rgb(189, 189, 189);

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dotRadius;
    private final float activeDotRadius;
    private final float spacing;
    private boolean running;
    private long animationStart;

    public DotProgressBar(Context context) {
        this(context, null);
    }

    public DotProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DotProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dotRadius = dp(3f);
        activeDotRadius = dp(4.5f);
        spacing = dp(6f);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        running = true;
        animationStart = SystemClock.uptimeMillis();
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cleared before the superclass detaches; a draw that happens after this schedules no
        // further frame.
        running = false;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Every dot is given the active dot's width, so the measured size holds whichever dot is
        // enlarged.
        int width = (int) Math.ceil(DOTS_COUNT * 2 * activeDotRadius + (DOTS_COUNT - 1) * spacing);
        int height = (int) Math.ceil(2 * activeDotRadius);
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        long elapsed = SystemClock.uptimeMillis() - animationStart;
        // Example: 1000 ms elapsed is step 3 (1000 / 300), and 3 % 3 = 0 selects the first dot.
        int activeDot = (int) ((elapsed / STEP_MS) % DOTS_COUNT);
        float rowWidth = DOTS_COUNT * 2 * activeDotRadius + (DOTS_COUNT - 1) * spacing;
        // Centres the row inside the padded area and starts at the first dot's centre.
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2f + activeDotRadius;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < DOTS_COUNT; i++) {
            boolean active = i == activeDot;
            paint.setColor(active ? ACTIVE_COLOR : INACTIVE_COLOR);
            canvas.drawCircle(x, y, active ? activeDotRadius : dotRadius, paint);
            // The step uses the active diameter for every dot, so the dots keep their places as
            // the enlarged one moves.
            x += 2 * activeDotRadius + spacing;
        }
        if (running) {
            // Waits only until the next step boundary. For example, at 1000 ms elapsed the delay
            // is 300 - 100 = 200 ms, which keeps the steps aligned to the start time.
            postInvalidateDelayed(STEP_MS - elapsed % STEP_MS);
        }
    }
}
