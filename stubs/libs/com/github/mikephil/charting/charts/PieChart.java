// Replacement for the MPAndroidChart library (PieChart view), written for this app.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Draws a pie of the slices in its PieData, clockwise from the top, each slice in its data
 * set's colour. The value of each slice (or its share of the total, in percent, when percent
 * values are used) is written in the slice with the data's formatter, text size and colour,
 * with the entry's label below it. A hole with a translucent ring around it can be drawn in
 * the middle.
 */
public class PieChart extends View {
    private static final float HOLE_RADIUS = 0.5f;
    private static final float TRANSPARENT_CIRCLE_RADIUS = 0.55f;

    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final DecimalFormat plainFormat = new DecimalFormat("0.#");

    private PieData data;
    private Description description = new Description();
    private boolean usePercentValues;
    private boolean drawHoleEnabled = true;
    private int holeColor = Color.WHITE;
    private int transparentCircleColor = Color.WHITE;
    private int transparentCircleAlpha = 100;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public void setDescription(Description description) {
        this.description = description;
        invalidate();
    }

    public void setUsePercentValues(boolean usePercentValues) {
        this.usePercentValues = usePercentValues;
        invalidate();
    }

    public void setDrawHoleEnabled(boolean drawHoleEnabled) {
        this.drawHoleEnabled = drawHoleEnabled;
        invalidate();
    }

    public void setHoleColor(int holeColor) {
        this.holeColor = holeColor;
        invalidate();
    }

    public void setTransparentCircleColor(int transparentCircleColor) {
        this.transparentCircleColor = transparentCircleColor;
        invalidate();
    }

    public void setTransparentCircleAlpha(int transparentCircleAlpha) {
        this.transparentCircleAlpha = transparentCircleAlpha;
        invalidate();
    }

    /**
     * The app only clears highlights (null), and slices are never drawn highlighted, so this only
     * redraws.
     */
    public void highlightValues(int[] indices) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float descriptionHeight = drawDescription(canvas);

        if (data == null || data.getDataSet() == null) {
            return;
        }
        PieDataSet dataSet = data.getDataSet();
        List<PieEntry> entries = dataSet.getEntries();
        float sum = dataSet.getValueSum();
        if (entries.isEmpty() || sum <= 0f) {
            return;
        }

        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom() - descriptionHeight;
        float radius = Math.min(width, height) / 2f - dp(8);
        if (radius <= 0f) {
            return;
        }
        float cx = left + width / 2f;
        float cy = top + height / 2f;

        // Slices, clockwise from twelve o'clock.
        slicePaint.setStyle(Paint.Style.FILL);
        float angle = -90f;
        for (int i = 0; i < entries.size(); i++) {
            float sweep = entries.get(i).getValue() / sum * 360f;
            if (sweep > 0f) {
                oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
                slicePaint.setColor(dataSet.getColor(i));
                slicePaint.setAlpha(255);
                canvas.drawArc(oval, angle, sweep, true, slicePaint);
            }
            angle += sweep;
        }

        // The translucent ring first, then the opaque hole over its inner part.
        if (drawHoleEnabled) {
            slicePaint.setColor(transparentCircleColor);
            slicePaint.setAlpha(transparentCircleAlpha);
            canvas.drawCircle(cx, cy, radius * TRANSPARENT_CIRCLE_RADIUS, slicePaint);
            slicePaint.setColor(holeColor);
            slicePaint.setAlpha(Color.alpha(holeColor));
            canvas.drawCircle(cx, cy, radius * HOLE_RADIUS, slicePaint);
        }

        // Values and labels in the middle of each slice's ring.
        float labelRadius = drawHoleEnabled ? radius * (1f + TRANSPARENT_CIRCLE_RADIUS) / 2f : radius * 0.65f;
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(data.getValueTextColor());
        textPaint.setTextSize(dp(data.getValueTextSize()));
        float lineHeight = textPaint.getFontSpacing();
        angle = -90f;
        for (int i = 0; i < entries.size(); i++) {
            PieEntry entry = entries.get(i);
            float sweep = entry.getValue() / sum * 360f;
            double mid = Math.toRadians(angle + sweep / 2f);
            float x = cx + (float) Math.cos(mid) * labelRadius;
            float y = cy + (float) Math.sin(mid) * labelRadius;

            float shown = usePercentValues ? entry.getValue() / sum * 100f : entry.getValue();
            String valueText = data.getValueFormatter() != null
                    ? data.getValueFormatter().getFormattedValue(shown) : plainFormat.format(shown);
            String label = entry.getLabel();
            if (label != null && label.length() > 0) {
                canvas.drawText(valueText, x, y, textPaint);
                canvas.drawText(label, x, y + lineHeight, textPaint);
            } else {
                canvas.drawText(valueText, x, y + lineHeight / 3f, textPaint);
            }
            angle += sweep;
        }
    }

    /**
     * Draws the enabled description in the bottom right corner and returns the height it takes.
     */
    private float drawDescription(Canvas canvas) {
        if (description == null || !description.isEnabled() || description.getText() == null
                || description.getText().length() == 0) {
            return 0f;
        }
        textPaint.setTextAlign(Paint.Align.RIGHT);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(dp(12));
        float x = getWidth() - getPaddingRight() - dp(4);
        float y = getHeight() - getPaddingBottom() - textPaint.descent();
        canvas.drawText(description.getText(), x, y, textPaint);
        return textPaint.getFontSpacing();
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
