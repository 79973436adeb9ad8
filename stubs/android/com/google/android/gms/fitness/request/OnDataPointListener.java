// Stand-in for Google Fit's OnDataPointListener: gets live data points (the stand-in SensorsClient has none).
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataPoint;

public interface OnDataPointListener {
    void onDataPoint(DataPoint dataPoint);
}
