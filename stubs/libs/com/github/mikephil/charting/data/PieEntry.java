// Replacement for the MPAndroidChart library (PieEntry: one slice of a pie), written for this app.
package com.github.mikephil.charting.data;

/**
 * One slice: its value and the label drawn under the value.
 */
public class PieEntry {
    private final float value;
    private final String label;

    public PieEntry(float value, String label) {
        this.value = value;
        this.label = label;
    }

    public float getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }
}
