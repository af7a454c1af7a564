/*
 * Stand-in for the MPAndroidChart library (com.github.mikephil.charting), which no reachable
 * registry serves: only the members DetailActivity calls.
 */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public interface IAxisValueFormatter {

    String getFormattedValue(float value, AxisBase axis);
}
