/*
 * Draws progress as a line of three parts from left to right: the reached part, the percentage
 * text and the unreached remainder. setMax and setProgress keep max above 0 and progress within
 * 0..max, so the divisions in onDraw are always by a positive number. Both setters request a
 * redraw. onDraw subtracts the text width and two gaps from the padded width, and splits what
 * remains in proportion to progress.
 */
package crystal.mobile.wallet.utils.numberprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A thin horizontal progress bar with the percentage written at the end of the filled part:
 * filled line, "NN%", then the remaining line.
 */
public class NumberProgressBar extends View {
    private static final int REACHED_COLOR = Color.rgb(66, 145, 241);
    private static final int UNREACHED_COLOR = Color.rgb(204, 204, 204);

    private int max = 100;
    private int progress = 0;
    private final Paint reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float reachedHeight;
    private final float unreachedHeight;
    private final float textOffset;

    public NumberProgressBar(Context context) {
        this(context, null);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        reachedHeight = dp(1.5f);
        unreachedHeight = dp(1f);
        textOffset = dp(3f);
        reachedPaint.setColor(REACHED_COLOR);
        unreachedPaint.setColor(UNREACHED_COLOR);
        textPaint.setColor(REACHED_COLOR);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Values of 0 or less are ignored.
     */
    public void setMax(int max) {
        // Keeps max positive, since onDraw divides by it.
        if (max > 0) {
            this.max = max;
            // Lowering max pulls the current progress down with it.
            if (progress > max) {
                progress = max;
            }
            invalidate();
        }
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Clamped to 0..max.
     */
    public void setProgress(int progress) {
        // Example: with max 100, setProgress(150) stores 100 and setProgress(-3) stores 0.
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height of one line of text, from the top of the ascent to the bottom of the descent.
        int textHeight = (int) Math.ceil(textPaint.descent() - textPaint.ascent());
        int height = Math.max(textHeight, (int) Math.ceil(Math.max(reachedHeight, unreachedHeight)));
        // There is no natural width; the bar takes the width the parent offers.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Integer division truncates the percentage. For example, progress 1 of max 3 shows "33%".
        String text = (progress * 100 / max) + "%";
        float textWidth = textPaint.measureText(text);
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        // Width left for the two lines after the text and the gap on each side of it.
        float available = right - left - textWidth - 2 * textOffset;
        float centerY = getHeight() / 2f;

        // Example: a 300 px view with no padding, 20 px of text and 3 px gaps leaves 274 px, so 50
        // of 100 puts the reached end at 137.
        float reachedEnd = left + available * progress / max;
        if (progress > 0) {
            canvas.drawRect(left, centerY - reachedHeight / 2f, reachedEnd, centerY + reachedHeight / 2f, reachedPaint);
        }
        // At 0 there is no reached line, and the text starts at the left edge.
        float textStart = progress > 0 ? reachedEnd + textOffset : left;
        // The ascent is negative, so this baseline centres the text's height on centerY.
        float textBaseline = centerY - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, textStart, textBaseline, textPaint);
        float unreachedStart = textStart + textWidth + textOffset;
        // At full progress the unreached start works out to exactly right, so no remainder is
        // drawn.
        if (unreachedStart < right) {
            canvas.drawRect(unreachedStart, centerY - unreachedHeight / 2f, right, centerY + unreachedHeight / 2f, unreachedPaint);
        }
    }
}
