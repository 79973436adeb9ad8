// Stand-in for MPAndroidChart 2.x's PieChart (the library is not served): a View that draws plain slices
// of its data in the data set's colours, starting at the rotation angle and going clockwise, a white hole
// when enabled, and on each slice its value (as a share of the total when percent values are on) and its
// x label. It does not animate, rotate or select on touch, and draws no legend or description.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public class PieChart extends View {
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private PieData data;
    private boolean usePercentValues;
    private String description = "Description";
    private boolean drawHole = true;
    private float holeRadiusPercent = 50f;
    private float transparentCircleRadiusPercent = 55f;
    private float rotationAngle = 270f;
    private boolean rotationEnabled = true;
    private Highlight[] highlighted;
    private OnChartValueSelectedListener selectionListener;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public Legend getLegend() {
        return legend;
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public void setHoleRadius(float percent) {
        holeRadiusPercent = percent;
    }

    /**
     * Stored only: the stub draws no translucent ring around the hole, unlike MPAndroidChart,
     * which draws it at this radius.
     */
    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadiusPercent = percent;
    }

    // The stand-in draws the final state at once.
    public void animateY(int durationMillis) {
        invalidate();
    }

    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    /**
     * Stored only; onDraw always starts from rotationAngle.
     */
    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    /**
     * Kept but never called here, since the stub reacts to no touch; in MPAndroidChart a tap on a
     * slice reports it to this listener.
     */
    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectionListener = listener;
    }

    /**
     * Stored and redrawn, but onDraw ignores it, so highlighted slices are not pushed out as
     * MPAndroidChart draws them.
     */
    public void highlightValues(Highlight[] highs) {
        highlighted = highs;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) {
            return;
        }
        PieDataSet set = data.getDataSet();
        float total = 0;
        for (int i = 0; i < set.getEntryCount(); i++) {
            total += set.getEntryForIndex(i).getVal();
        }
        float density = getResources().getDisplayMetrics().density;
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = Math.min(width, height) / 2f - set.getSelectionShift() * density;
        if (total <= 0 || radius <= 0) {
            return;
        }
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);

        paint.setStyle(Paint.Style.FILL);
        float angle = rotationAngle;
        for (int i = 0; i < set.getEntryCount(); i++) {
            float sweep = set.getEntryForIndex(i).getVal() / total * 360f;
            float space = sweep > set.getSliceSpace() ? set.getSliceSpace() : 0;
            paint.setColor(set.getColor(i));
            canvas.drawArc(oval, angle + space / 2f, sweep - space, true, paint);
            angle += sweep;
        }
        float holeRadius = drawHole ? radius * holeRadiusPercent / 100f : 0;
        if (drawHole) {
            paint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, holeRadius, paint);
        }

        paint.setColor(set.getValueTextColor());
        paint.setTextSize(set.getValueTextSize() * density);
        paint.setTextAlign(Paint.Align.CENTER);
        float lineHeight = paint.getFontSpacing();
        float labelRadius = drawHole ? (radius + holeRadius) / 2f : radius * 0.64f;
        angle = rotationAngle;
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry entry = set.getEntryForIndex(i);
            float sweep = entry.getVal() / total * 360f;
            if (entry.getVal() != 0) {
                double middle = Math.toRadians(angle + sweep / 2f);
                float x = cx + labelRadius * (float) Math.cos(middle);
                float y = cy + labelRadius * (float) Math.sin(middle);
                float value = usePercentValues ? entry.getVal() / total * 100f : entry.getVal();
                String text = set.getValueFormatter() != null ? set.getValueFormatter().format(value) : String.valueOf(value);
                canvas.drawText(text, x, y, paint);
                int xIndex = entry.getXIndex();
                if (xIndex >= 0 && xIndex < data.getXVals().size()) {
                    canvas.drawText(data.getXVals().get(xIndex), x, y + lineHeight, paint);
                }
            }
            angle += sweep;
        }
    }
}
