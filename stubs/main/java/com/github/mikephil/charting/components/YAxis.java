/*
 * Stand-in for the MPAndroidChart library (com.github.mikephil.charting), which no reachable
 * registry serves: only the members DetailActivity calls.
 */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public enum AxisDependency {
        LEFT, RIGHT
    }

    public void setDrawZeroLine(boolean enabled) {
    }
}
