/*
 * Movie link, name and id, with the int reqWatchTime value attached to it.
 */
package com.android.app.tikenik.Models;

import java.io.Serializable;

public class Activity_WatchMovie implements Serializable {
    public String movieURL;
    public int reqWatchTime;
    public String Id;
    public String movieName;
}
