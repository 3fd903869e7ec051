// Replacement for the MPAndroidChart library (ColorTemplate: colour palettes), written for this app.
package com.github.mikephil.charting.utils;

/**
 * Five palettes of five opaque colours each, for chart slices.
 */
public class ColorTemplate {
    /** Soft greens, yellows and blues. */
    public static final int[] VORDIPLOM_COLORS = {
            0xFFB5E48C, 0xFFFFF3A0, 0xFFFFD6A5, 0xFF9BD4F0, 0xFFFFADAD
    };

    /** Bright warm colours. */
    public static final int[] JOYFUL_COLORS = {
            0xFFE6457A, 0xFFF59E2C, 0xFFF7D038, 0xFF4FBF7A, 0xFF2FA8D8
    };

    /** Strong saturated colours. */
    public static final int[] COLORFUL_COLORS = {
            0xFFC0392B, 0xFFF1C40F, 0xFF27AE60, 0xFF2980B9, 0xFF8E44AD
    };

    /** Muted greys, greens and sands. */
    public static final int[] LIBERTY_COLORS = {
            0xFFCFE8E0, 0xFF9FC9BE, 0xFF6E9C94, 0xFFD9C8A9, 0xFFA89F91
    };

    /** Light pastel tones. */
    public static final int[] PASTEL_COLORS = {
            0xFFB39DDB, 0xFFF48FB1, 0xFF80DEEA, 0xFFC5E1A5, 0xFFFFCC80
    };

    private ColorTemplate() {
    }
}
