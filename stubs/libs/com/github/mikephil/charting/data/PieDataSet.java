// Replacement for the MPAndroidChart library (PieDataSet: slices and their colours), written for this app.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The slices of one pie with the colours they are drawn in. Slice i takes colour i, and the
 * colours repeat from the start when there are more slices than colours.
 */
public class PieDataSet {
    private final List<PieEntry> entries;
    private final List<Integer> colors = new ArrayList<Integer>();

    public PieDataSet(List<PieEntry> entries, String label) {
        this.entries = entries;
    }

    public void setColors(List<Integer> colors) {
        this.colors.clear();
        if (colors != null) {
            this.colors.addAll(colors);
        }
    }

    public List<PieEntry> getEntries() {
        return entries;
    }

    public int getColor(int index) {
        if (colors.isEmpty()) {
            return 0xFF8CC8E6;
        }
        return colors.get(index % colors.size());
    }

    /**
     * Sum of all slice values; each slice covers its share of this total.
     */
    public float getValueSum() {
        float sum = 0f;
        for (PieEntry entry : entries) {
            sum += entry.getValue();
        }
        return sum;
    }
}
