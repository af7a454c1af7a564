/*
 * Stand-in for the MPAndroidChart library (com.github.mikephil.charting), which no reachable
 * registry serves: only the members DetailActivity calls.
 * This stand-in draws no description, so switching it off is all there is to do.
 */
package com.github.mikephil.charting.components;

public class Description {

    public void setEnabled(boolean enabled) {
    }
}
