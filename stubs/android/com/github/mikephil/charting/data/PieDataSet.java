// Stand-in for MPAndroidChart 2.x's PieDataSet: the slice values, their colours (used in turn), the space
// between slices, how far a selected slice moves out (dp), and how its values are written (formatter, text
// size in dp, colour).
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.PercentFormatter;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet {
    private final List<Entry> entries;
    private final String label;
    private List<Integer> colors = new ArrayList<>();
    private float sliceSpace;
    private float selectionShift = 18f;
    private PercentFormatter valueFormatter;
    private float valueTextSize = 17f;
    private int valueTextColor = 0xff000000;

    public PieDataSet(List<Entry> yVals, String label) {
        this.entries = yVals;
        this.label = label;
        colors.add(0xff8cebff);
    }

    /**
     * Stored as given, unlike the library, which caps the space at 20 and raises a negative value
     * to 0.
     */
    public void setSliceSpace(float degrees) {
        sliceSpace = degrees;
    }

    public void setSelectionShift(float shift) {
        selectionShift = shift;
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    /**
     * These three setters are package-private here, unlike the library's public ones, so the app
     * can set them only through PieData.
     */
    void setValueFormatter(PercentFormatter formatter) {
        valueFormatter = formatter;
    }

    void setValueTextSize(float size) {
        valueTextSize = size;
    }

    void setValueTextColor(int color) {
        valueTextColor = color;
    }

    public int getEntryCount() {
        return entries.size();
    }

    public Entry getEntryForIndex(int index) {
        return entries.get(index);
    }

    public int getColor(int index) {
        return colors.get(index % colors.size());
    }

    public float getSliceSpace() {
        return sliceSpace;
    }

    public float getSelectionShift() {
        return selectionShift;
    }

    public PercentFormatter getValueFormatter() {
        return valueFormatter;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }
}
