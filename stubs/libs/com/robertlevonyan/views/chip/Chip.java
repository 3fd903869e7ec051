// Replacement for the MaterialChipView library (Chip), written for this app.
package com.robertlevonyan.views.chip;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A clickable text chip: one line of text on a rounded grey background that darkens while it
 * is pressed. Its text is set and read as a TextView's (android:text in layouts).
 */
public class Chip extends TextView {

    public Chip(Context context) {
        this(context, null);
    }

    public Chip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Chip(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int horizontal = dp(12);
        int vertical = dp(6);
        setPadding(horizontal, vertical, horizontal, vertical);
        setMinHeight(dp(32));
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        setTextColor(Color.argb(222, 0, 0, 0));

        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        background.setCornerRadius(dp(16));
        background.setColor(new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{}},
                new int[]{0xFFBDBDBD, 0xFFE0E0E0}));
        setBackground(background);

        setClickable(true);
        setFocusable(true);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
