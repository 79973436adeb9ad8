package com.android.app.tikenik;

/**
 * Tells the user that the server could not be reached or its answer could not be read, as NetworkError tells
 * of the connection.
 */
public class ExceptionActivity extends NetworkError {

    @Override
    protected int layout() {
        return R.layout.exception_activity;
    }
}
