package com.android.app.tikenik.Models;

import java.io.Serializable;

/**
 * A user of the app, as the backend sends it and the session stores it.
 */
public class User implements Serializable {
    public User() {
    }
}
