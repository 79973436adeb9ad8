/*
 * Plain holder pairing a text to read with its id.
 */
package com.android.app.tikenik.Models;

import java.io.Serializable;

public class Activity_ReadText implements Serializable {
    public String Text;
    public String id;
}
