// Replacement for the MPAndroidChart library (Description: a chart's caption), written for this app.
package com.github.mikephil.charting.components;

/**
 * Caption drawn in the bottom right corner of a chart while it is enabled.
 */
public class Description {
    private String text = "";
    private boolean enabled = true;

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
