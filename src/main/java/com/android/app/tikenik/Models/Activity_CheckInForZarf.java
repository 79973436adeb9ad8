/*
 * Empty serializable type with no fields or methods.
 */
package com.android.app.tikenik.Models;

import java.io.Serializable;

public class Activity_CheckInForZarf implements Serializable {
}
