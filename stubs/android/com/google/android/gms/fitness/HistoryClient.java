// Stand-in for Google Fit's HistoryClient. The Fit history is an in-memory store of data points for the
// process: insertData adds the points of a data set to it (nothing in the app records into it; a test or
// run does, in Google Fit's own shape). readData answers an aggregate request from that store: the time
// range is cut into buckets of the request's length (the last one ends at the range's end), and each
// bucket holds, per aggregate, a data set with one point of the output type whose fields are the sums
// (ints or floats, by field format) of the stored points of the input type that end inside the bucket,
// or an empty data set when there are none. Its Tasks are complete at once.
package com.google.android.gms.fitness;

import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class HistoryClient {
    private static final List<DataPoint> history = new ArrayList<>();

    HistoryClient() {
    }

    public Task<Void> insertData(DataSet dataSet) {
        synchronized (history) {
            history.addAll(dataSet.getDataPoints());
        }
        return new Task<>(null);
    }

    public Task<DataReadResponse> readData(DataReadRequest request) {
        long start = request.getStartTime(TimeUnit.MILLISECONDS);
        long end = request.getEndTime(TimeUnit.MILLISECONDS);
        long length = request.getBucketDuration(TimeUnit.MILLISECONDS);
        if (length <= 0) {
            length = Math.max(end - start, 1);
        }
        List<Bucket> buckets = new ArrayList<>();
        for (long bucketStart = start; bucketStart < end || buckets.isEmpty(); bucketStart += length) {
            long bucketEnd = Math.min(bucketStart + length, end);
            boolean last = bucketEnd >= end;
            List<DataSet> dataSets = new ArrayList<>();
            for (int i = 0; i < request.getAggregatedDataTypes().size(); i++) {
                dataSets.add(aggregate(request.getAggregatedDataTypes().get(i),
                        request.getAggregatedOutputTypes().get(i), bucketStart, bucketEnd, last));
            }
            buckets.add(new Bucket(dataSets));
        }
        return new Task<>(new DataReadResponse(buckets));
    }

    private static DataSet aggregate(DataType input, DataType output, long bucketStart, long bucketEnd, boolean last) {
        List<Field> fields = output.getFields();
        long[] intSums = new long[fields.size()];
        double[] floatSums = new double[fields.size()];
        boolean any = false;
        synchronized (history) {
            for (DataPoint point : history) {
                long pointEnd = point.getEndTime(TimeUnit.MILLISECONDS);
                boolean inside = pointEnd >= bucketStart && (pointEnd < bucketEnd || (last && pointEnd == bucketEnd));
                if (!inside || !point.getDataType().equals(input)) {
                    continue;
                }
                any = true;
                for (int f = 0; f < fields.size(); f++) {
                    if (fields.get(f).getFormat() == Field.FORMAT_INT32) {
                        intSums[f] += point.getValue(fields.get(f)).asInt();
                    } else {
                        floatSums[f] += point.getValue(fields.get(f)).asFloat();
                    }
                }
            }
        }
        DataSource source = new DataSource.Builder().setDataType(output).setType(DataSource.TYPE_DERIVED).build();
        DataSet.Builder dataSet = DataSet.builder(source);
        if (any) {
            DataPoint.Builder point = DataPoint.builder(source)
                    .setTimeInterval(bucketStart, bucketEnd, TimeUnit.MILLISECONDS);
            for (int f = 0; f < fields.size(); f++) {
                if (fields.get(f).getFormat() == Field.FORMAT_INT32) {
                    point.setField(fields.get(f), (int) intSums[f]);
                } else {
                    point.setField(fields.get(f), (float) floatSums[f]);
                }
            }
            dataSet.add(point.build());
        }
        return dataSet.build();
    }
}

