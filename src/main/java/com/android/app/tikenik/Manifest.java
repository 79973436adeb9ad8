/*
 * Holds the package's map-receive permission name as a string constant for use in code.
 */
package com.android.app.tikenik;

public final class Manifest {
    public Manifest() {
    }

    public static final class permission {
        public static final String MAPS_RECEIVE = "com.android.app.tikenik.permission.MAPS_RECEIVE";

        public permission() {
        }
    }
}
