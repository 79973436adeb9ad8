/*
 * Holds one result as public fields: string ids, names, phone and time, an int ZarfCount, a
 * TrackingCode, and ResturantLat and ResturantLong as doubles.
 */
package com.android.app.tikenik.Models;

import java.io.Serializable;

public class ZarfMehrabaniResult implements Serializable {
    public String Id;
    public String DeviceId;
    public String ResturantName;
    public String Name;
    public String Phone;
    /**
     * A String, not a date type, so comparing two values by time needs parsing first.
     */
    public String time;
    public int ZarfCount;
    public String TrackingCode;
    public double ResturantLat;
    public double ResturantLong;
}
