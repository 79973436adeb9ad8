// Stand-in for Google Fit's DataSourcesRequest: the data types and source types to look for.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataType;

public final class DataSourcesRequest {
    private final DataType[] dataTypes;
    private final int[] dataSourceTypes;

    private DataSourcesRequest(DataType[] dataTypes, int[] dataSourceTypes) {
        this.dataTypes = dataTypes;
        this.dataSourceTypes = dataSourceTypes;
    }

    public static final class Builder {
        private DataType[] dataTypes = new DataType[0];
        private int[] dataSourceTypes = new int[0];

        public Builder setDataTypes(DataType... dataTypes) {
            this.dataTypes = dataTypes;
            return this;
        }

        public Builder setDataSourceTypes(int... dataSourceTypes) {
            this.dataSourceTypes = dataSourceTypes;
            return this;
        }

        /**
         * Builds with no data types too; Google Fit's build throws unless one is set.
         */
        public DataSourcesRequest build() {
            return new DataSourcesRequest(dataTypes, dataSourceTypes);
        }
    }
}
