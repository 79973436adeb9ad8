/*
 * Holds the name, email and user id for a profile edit.
 */
package com.android.app.tikenik.Models;

import java.io.Serializable;

public class EditProfilePost implements Serializable {
    public String name;
    public String email;
    public String userId;
}
