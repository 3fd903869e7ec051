/*
 * Draws a horizontal bar whose filled part shows value as a share of total, with a labelled total
 * figure below it on the left and a labelled value figure on the right. The constructor sets
 * defaults, applies XML attributes and adds four children: the background bar, the filled bar,
 * then the two labels. onMeasure sizes the labels first, derives the meter width from them unless
 * the width is exact, and sizes both bars; onLayout places them using the actual width. The
 * setters for total, value and their captions refresh the text and bar colour and request a new
 * layout.
 */
package crystal.mobile.wallet.core.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import crystal.mobile.wallet.core.R;
import crystal.mobile.wallet.core.util.ScreenHelper;

import java.text.NumberFormat;

public class MeterView extends ViewGroup {

    private static final int DEFAULT_TOTAL = 100;
    private static final int DEFAULT_VALUE = 100;
    private static final String DEFAULT_TOTAL_TEXT = "Opening";
    private static final String DEFAULT_VALUE_TEXT = "Closing";
    private static final float DEFAULT_BAR_HEIGHT = 30;
    private static final float DEFAULT_BAR_HEIGHT_LDPI = 20;
    private static final float DEFAULT_VERTICAL_SPACING = 10;
    /**
     * Pixel values used in onMeasure: the narrowest width the meter takes when not given an exact
     * width, and the gap kept between the two labels.
     */
    private static final int MIN_WIDTH = 100;
    private static final int MIN_SPACING = 10;
    /**
     * Amounts shown in the labels; the fill ratio is mValue / mTotal.
     */
    private double mTotal;
    private double mValue;
    private String mTotalText;
    private String mValueText;
    private float mBarHeight;
    private float mVerticalSpacing;
    private View backBarView;
    private View meterBarView;
    private TextView textTotal;
    private TextView textValue;

    //Methods

    //Constructor
    public MeterView(Context context, AttributeSet attrs) {
        super(context, attrs);

        float defaultBarHeight =DEFAULT_BAR_HEIGHT;
        // Converts the dp defaults to pixels with ScreenHelper, using the 20 dp height only for
        // DENSITY_LOW screens.
        if (getResources().getDisplayMetrics().densityDpi== DisplayMetrics.DENSITY_LOW)
            defaultBarHeight = ScreenHelper.getDPToPixel(getResources().getDisplayMetrics(), (int) DEFAULT_BAR_HEIGHT_LDPI);
        else defaultBarHeight =ScreenHelper.getDPToPixel(getResources().getDisplayMetrics(), (int) DEFAULT_BAR_HEIGHT);
        int defaultVerticalSpacing = ScreenHelper.getDPToPixel(getResources().getDisplayMetrics(), (int) DEFAULT_VERTICAL_SPACING);
        mTotal=DEFAULT_TOTAL;
        mValue=DEFAULT_VALUE;
        mTotalText=DEFAULT_TOTAL_TEXT;
        mValueText=DEFAULT_VALUE_TEXT;

        mBarHeight=defaultBarHeight;
        mVerticalSpacing=defaultVerticalSpacing;
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.MeterView);
            // Total and value are read as integers, so XML cannot give fractional amounts, though
            // the setters accept doubles.
            mTotal=array.getInt(R.styleable.MeterView_total, DEFAULT_TOTAL);
            mValue=array.getInt(R.styleable.MeterView_value, DEFAULT_VALUE);
            mTotalText=array.getString(R.styleable.MeterView_total_text);
            mValueText=array.getString(R.styleable.MeterView_value_text);
            mBarHeight=array.getDimension(R.styleable.MeterView_bar_height, defaultBarHeight);
            mVerticalSpacing=array.getDimension(R.styleable.MeterView_vertical_spacing, defaultVerticalSpacing);

            // Missing caption attributes give null, which falls back to the default captions.
            if (mTotalText==null) mTotalText=DEFAULT_TOTAL_TEXT;
            if (mValueText==null) mValueText=DEFAULT_VALUE_TEXT;

            array.recycle();
        }

        backBarView = new View(context);
        meterBarView = new View(context);
        textTotal = new TextView(context);
        textValue = new TextView(context);

        textTotal.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

        textTotal.setTextColor(getResources().getColor(R.color.primary_text));
        textValue.setTextColor(getResources().getColor(R.color.primary_text));

        textTotal.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
        textValue.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));

        // The initial label concatenates the double directly, giving for example "Opening(100.0)",
        // while later refreshes use NumberFormat and give "Opening(100)".
        textTotal.setText(mTotalText + "(" + mTotal + ")");
        textValue.setText(mValueText + "(" + mValue + ")");

        backBarView.setBackgroundResource(R.drawable.meterview_transparent);
        meterBarView.setBackgroundResource(getBackgroundForValue(mValue));

        // Order matters: children added later are drawn on top, so the filled bar covers the
        // background bar.
        this.addView(backBarView);
        this.addView(meterBarView);
        this.addView(textTotal);
        this.addView(textValue);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        //Text View Section
        int textForcedWidth = MeasureSpec.getSize(widthMeasureSpec) / 2;
        int textForcedHeight = MeasureSpec.getSize(heightMeasureSpec) - ((int) mVerticalSpacing + (int) mBarHeight);
        int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(textForcedWidth, MeasureSpec.AT_MOST);
        int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(textForcedHeight, MeasureSpec.AT_MOST);
        textTotal.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        textValue.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        int measuredTotalTextWidth = textTotal.getMeasuredWidth();
        int measuredValueTextWidth = textValue.getMeasuredWidth();
        int textMeasuredHeight = textTotal.getMeasuredHeight();
        // The text row is as tall as the taller label.
        if (textMeasuredHeight < textValue.getMeasuredHeight())
            textMeasuredHeight = textValue.getMeasuredHeight();

        //Meter view section
        int width = 0;
        int sizeWidth = MIN_WIDTH;
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        if (modeWidth == MeasureSpec.EXACTLY) {
            // Must be this size
            width = MeasureSpec.getSize(widthMeasureSpec);
            sizeWidth = width;
        } else {
            // Both labels side by side, but never narrower than the minimum width
            sizeWidth = measuredTotalTextWidth + MIN_SPACING + measuredValueTextWidth;
            // Example: labels 60 and 50 px wide give 60 + 10 + 50 = 120. Labels 30 and 40 px wide
            // give 80, which is raised to MIN_WIDTH of 100.
            if (sizeWidth >= MIN_WIDTH) {
                width = sizeWidth;
            } else {
                width = MIN_WIDTH;
            }
        }

        // Filled width is the value's share of the width, truncated. For example, width 200, value
        // 50 and total 100 give 100. A value above total gives a fill wider than the background
        // bar.
        int widthValue = (int) ((float) width * ((float) mValue / (float) mTotal));

        int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec((int) mBarHeight, MeasureSpec.EXACTLY);
        backBarView.measure(childWidth, childHeight);
        int childValuedWidth = MeasureSpec.makeMeasureSpec(widthValue, MeasureSpec.EXACTLY);
        meterBarView.measure(childValuedWidth, childHeight);

        //Height
        int height = ((int) mBarHeight + (int) mVerticalSpacing + textMeasuredHeight);
        // The natural height stacks bar, spacing and text row; an exact height spec overrides it.
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        if (modeHeight == MeasureSpec.EXACTLY) {
            // Must be this size
            height = MeasureSpec.getSize(heightMeasureSpec);
        }

        // Sets this view's size directly, replacing what super.onMeasure recorded.
        setMeasuredDimension(width, height);
    }

    /**
     * Picks the bar colour from two thresholds at 25% and 50% of total, each truncated to int.
     * With total 100, a value up to 25 is green, up to 50 yellow, and above 50 orange; the default
     * value of 100 is orange.
     */
    private int getBackgroundForValue(double value) {
        int backgroundResourceId = R.drawable.meterview_bar_green;
        int LOW_VALUE_STOP = (int) ((float) mTotal * 0.25);
        int MIDDLE_VALUE_STOP = (int) ((float) mTotal * 0.50);
        if (value <= LOW_VALUE_STOP)
            backgroundResourceId = R.drawable.meterview_bar_green;
        else if (value <= MIDDLE_VALUE_STOP)
            backgroundResourceId = R.drawable.meterview_bar_yellow;
        else {
            backgroundResourceId = R.drawable.meterview_bar_orange;
        }
        return backgroundResourceId;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Uses the laid-out width rather than the measured one, and recomputes the fill with the
        // same ratio as onMeasure.
        int sizeWidth = this.getWidth();
        backBarView.layout(
                0, 0,
                sizeWidth, (int) mBarHeight);

        int measureValueBarWidth = (int) ((float) sizeWidth * ((float) mValue / (float) mTotal));
        meterBarView.layout(
                0, 0,
                measureValueBarWidth, (int) mBarHeight);

        // Labels start below the bar plus spacing. The total label is aligned to the left edge and
        // the value label to the right edge.
        int textLayoutTop = (int) (mBarHeight + mVerticalSpacing);
        textTotal.layout(
                0,
                textLayoutTop,
                textTotal.getMeasuredWidth(),
                textLayoutTop + textTotal.getMeasuredHeight()
        );
        textValue.layout(
                sizeWidth - textValue.getMeasuredWidth(),
                textLayoutTop,
                sizeWidth,
                textLayoutTop + textValue.getMeasuredHeight()
        );
    }

    //Properties
    public double getTotal() {
        return mTotal;
    }

    public void setTotal(double total) {
        this.mTotal = total;
        refreshTotal();
    }

    /**
     * Also recolours the bar, because the colour thresholds are fractions of total.
     */
    private void refreshTotal() {
        textTotal.setText(mTotalText + "(" + NumberFormat.getInstance().format(mTotal) + ")");
        //Refresh the bar color, as it depends on the total
        meterBarView.setBackgroundResource(getBackgroundForValue(mValue));
        this.requestLayout();
    }

    public double getValue() {
        return mValue;
    }

    public void setValue(double value) {
        this.mValue = value;
        refreshValue();
    }

    public String getTotalText() {
        return mTotalText;
    }

    public void setTotalText(String totalText) {
        this.mTotalText = totalText;
        refreshTotal();
    }

    public String getValueText() {
        return mValueText;
    }

    public void setValueText(String valueText) {
        this.mValueText = valueText;
        refreshValue();
    }

    /**
     * Recolours the bar, rewrites the value label and requests layout, so the fill width and label
     * size are recalculated.
     */
    private void refreshValue() {
        //refresh field color
        meterBarView.setBackgroundResource(getBackgroundForValue(mValue));
        textValue.setText(mValueText + "(" + NumberFormat.getInstance().format(mValue) + ")");
        this.requestLayout();
    }

    public float getVerticalSpacing() {
        return mVerticalSpacing;
    }

    public void setVerticalSpacing(float verticalSpacing) {
        // Only stores the spacing and requests no layout, so the change shows at the next measure
        // and layout pass.
        this.mVerticalSpacing = verticalSpacing;
    }
}
