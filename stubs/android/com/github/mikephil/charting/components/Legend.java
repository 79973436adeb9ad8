// Stand-in for MPAndroidChart 2.x's Legend: whether the chart's legend is shown (the stand-in PieChart
// draws no legend).
package com.github.mikephil.charting.components;

public class Legend {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
