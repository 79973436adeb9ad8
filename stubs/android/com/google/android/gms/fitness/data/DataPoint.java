// Stand-in for Google Fit's DataPoint: the values of a data type's fields over a time interval.
package com.google.android.gms.fitness.data;

import java.util.List;
import java.util.concurrent.TimeUnit;

public final class DataPoint {
    /**
     * Only the data type is kept, not the data source that the library's points carry.
     */
    private final DataType dataType;
    private final Value[] values;
    private long startMillis;
    private long endMillis;

    private DataPoint(DataType dataType) {
        this.dataType = dataType;
        List<Field> fields = dataType.getFields();
        values = new Value[fields.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = new Value(fields.get(i).getFormat());
        }
    }

    public static Builder builder(DataSource dataSource) {
        return new Builder(dataSource);
    }

    public DataType getDataType() {
        return dataType;
    }

    public Value getValue(Field field) {
        int i = dataType.getFields().indexOf(field);
        if (i < 0) {
            throw new IllegalArgumentException(field + " not a field of " + dataType);
        }
        return values[i];
    }

    public long getStartTime(TimeUnit unit) {
        return unit.convert(startMillis, TimeUnit.MILLISECONDS);
    }

    public long getEndTime(TimeUnit unit) {
        return unit.convert(endMillis, TimeUnit.MILLISECONDS);
    }

    public static final class Builder {
        private final DataPoint point;

        private Builder(DataSource dataSource) {
            point = new DataPoint(dataSource.getDataType());
        }

        public Builder setField(Field field, int value) {
            point.getValue(field).setInt(value);
            return this;
        }

        public Builder setField(Field field, float value) {
            point.getValue(field).setFloat(value);
            return this;
        }

        public Builder setTimeInterval(long startTime, long endTime, TimeUnit unit) {
            point.startMillis = unit.toMillis(startTime);
            point.endMillis = unit.toMillis(endTime);
            return this;
        }

        /**
         * Returns the same point on every call and checks nothing, whereas the library lets build
         * run only once.
         */
        public DataPoint build() {
            return point;
        }
    }
}
