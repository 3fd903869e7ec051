// Replacement for the MPAndroidChart library (PieData: a data set with its value text style), written for this app.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.PercentFormatter;

/**
 * The data shown by a PieChart: one data set, and how the value of each slice is written.
 * The text size is in dp.
 */
public class PieData {
    private final PieDataSet dataSet;
    private PercentFormatter valueFormatter;
    private float valueTextSize = 13f;
    private int valueTextColor = Color.BLACK;

    public PieData(PieDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public PieDataSet getDataSet() {
        return dataSet;
    }

    public void setValueFormatter(PercentFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }

    public PercentFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setValueTextSize(float valueTextSize) {
        this.valueTextSize = valueTextSize;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    public void setValueTextColor(int valueTextColor) {
        this.valueTextColor = valueTextColor;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }
}
