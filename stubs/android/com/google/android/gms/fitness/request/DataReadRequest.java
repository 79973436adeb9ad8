// Stand-in for Google Fit's DataReadRequest: the aggregates to read (input type, output type), the bucket
// length and the time range.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class DataReadRequest {
    private final List<DataType> inputTypes;
    private final List<DataType> outputTypes;
    private final long bucketMillis;
    private final long startMillis;
    private final long endMillis;

    private DataReadRequest(Builder b) {
        inputTypes = Collections.unmodifiableList(b.inputTypes);
        outputTypes = Collections.unmodifiableList(b.outputTypes);
        bucketMillis = b.bucketMillis;
        startMillis = b.startMillis;
        endMillis = b.endMillis;
    }

    public List<DataType> getAggregatedDataTypes() {
        return inputTypes;
    }

    // The output type of each aggregate, in the order of getAggregatedDataTypes().
    public List<DataType> getAggregatedOutputTypes() {
        return outputTypes;
    }

    public long getBucketDuration(TimeUnit unit) {
        return unit.convert(bucketMillis, TimeUnit.MILLISECONDS);
    }

    public long getStartTime(TimeUnit unit) {
        return unit.convert(startMillis, TimeUnit.MILLISECONDS);
    }

    public long getEndTime(TimeUnit unit) {
        return unit.convert(endMillis, TimeUnit.MILLISECONDS);
    }

    public static final class Builder {
        private final List<DataType> inputTypes = new ArrayList<>();
        private final List<DataType> outputTypes = new ArrayList<>();
        private long bucketMillis;
        private long startMillis;
        private long endMillis;

        public Builder aggregate(DataType inputDataType, DataType outputDataType) {
            inputTypes.add(inputDataType);
            outputTypes.add(outputDataType);
            return this;
        }

        public Builder bucketByTime(int duration, TimeUnit unit) {
            bucketMillis = unit.toMillis(duration);
            return this;
        }

        /**
         * Keeps any range; Google Fit rejects a start of zero or less, or an end not after it.
         */
        public Builder setTimeRange(long start, long end, TimeUnit unit) {
            startMillis = unit.toMillis(start);
            endMillis = unit.toMillis(end);
            return this;
        }

        /**
         * Checks nothing; Google Fit throws when nothing was requested or no time range set.
         */
        public DataReadRequest build() {
            return new DataReadRequest(this);
        }
    }
}
