// Stand-in for Google Fit's SensorRequest: the source or type of live data wanted, and its sampling rate.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;

import java.util.concurrent.TimeUnit;

public final class SensorRequest {
    private final DataSource dataSource;
    private final DataType dataType;
    private final long samplingMillis;

    private SensorRequest(Builder b) {
        dataSource = b.dataSource;
        dataType = b.dataType;
        samplingMillis = b.samplingMillis;
    }

    public static final class Builder {
        private DataSource dataSource;
        private DataType dataType;
        private long samplingMillis;

        public Builder setDataSource(DataSource dataSource) {
            this.dataSource = dataSource;
            return this;
        }

        public Builder setDataType(DataType dataType) {
            this.dataType = dataType;
            return this;
        }

        public Builder setSamplingRate(long interval, TimeUnit unit) {
            samplingMillis = unit.toMillis(interval);
            return this;
        }

        /**
         * Builds with neither source nor type set; Google Fit's build throws then, and when the
         * two disagree.
         */
        public SensorRequest build() {
            return new SensorRequest(this);
        }
    }
}
