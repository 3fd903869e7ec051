// Replacement for the MPAndroidChart library (PercentFormatter), written for this app.
package com.github.mikephil.charting.formatter;

import java.text.DecimalFormat;

/**
 * Writes a slice value as a percentage: 75 gives "75%", 33.333 gives "33.3%".
 */
public class PercentFormatter {
    private final DecimalFormat format = new DecimalFormat("0.#");

    public PercentFormatter() {
    }

    public String getFormattedValue(float value) {
        return format.format(value) + "%";
    }
}
