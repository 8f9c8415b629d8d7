// Stand-in for MPAndroidChart's ValueFormatter (not served by any registry): turns a value into its label.
package com.github.mikephil.charting.utils;

public interface ValueFormatter {
    String getFormattedValue(float value);
}
