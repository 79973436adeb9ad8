// Stand-in for MPAndroidChart 2.x's Highlight: a highlighted entry (the app passes none).
package com.github.mikephil.charting.highlight;

public class Highlight {
}
