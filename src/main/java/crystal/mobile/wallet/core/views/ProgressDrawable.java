/*
 * Spinner drawable that wraps the search spinner, cast to a RotateDrawable, and animates it by
 * stepping its level. start begins a loop in which run advances the level by 400, wraps it at
 * 10000, redraws, and reschedules itself 50 ms later; stop unschedules it. One full level cycle
 * therefore takes 25 steps, about 1.25 seconds.
 */
package crystal.mobile.wallet.core.views;

import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RotateDrawable;
import android.os.SystemClock;

import crystal.mobile.wallet.core.R;

public class ProgressDrawable extends LayerDrawable
    implements Animatable, Runnable {
    private static final float ONE_ROTATION_IN_LEVEL = 400.0F;
    private static final float MAX_LEVEL = 10000.0F;
    private int currentLevel = 0;
    private boolean running = false;
    public ProgressDrawable(Resources res) {
        super(new Drawable[] {
            res.getDrawable(R.drawable.search_spinner)});
    }
    /**
     * The running check keeps repeated start calls from queuing extra frame loops.
     */
    @Override
    public void start() {
        if (!isRunning()) {
            running = true;
            run();
        }
    }
    @Override
    protected void onBoundsChange(Rect bounds) {
        int N = getNumberOfLayers();
        for (int i = 0; i < N; i++) {
            Drawable d = getDrawable();
            int w = d.getIntrinsicWidth();
            int h = d.getIntrinsicHeight();
            int pw = bounds.width();
            int ph = bounds.height();
            w = w > pw ? pw : w;
            h = h > ph ? ph : h;
            int left = bounds.left + (pw - w) / 2;
            int top = bounds.top + (ph - h) / 2;
            d.setBounds(left, top,  left + w, top + h);
        }
    }
    public RotateDrawable getDrawable() {
        return (RotateDrawable) getDrawable(0);
    }
    @Override
    public void stop() {
        if (isRunning()) {
            unscheduleSelf(this);
            running = false;
        }
    }
    @Override
    public boolean isRunning() {
        return running;
    }
    @Override
    public void run() {
        if (!isRunning()) {
            return;
        }
        currentLevel += ONE_ROTATION_IN_LEVEL;
        if (currentLevel >= MAX_LEVEL) { 
            currentLevel = 0; 
        }
        setLevel(currentLevel);
        invalidateSelf();
        scheduleSelf(this, SystemClock.uptimeMillis() + 50);
    }
    /**
     * Returning -1 means there is no intrinsic size, so the drawable takes whatever bounds its
     * host gives it.
     */
    @Override
    public int getIntrinsicHeight() {
        return -1;
    }
    @Override
    public int getIntrinsicWidth() {
        return -1;
    }
}
