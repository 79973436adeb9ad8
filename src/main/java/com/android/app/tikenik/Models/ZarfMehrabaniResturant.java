/*
 * Holds one ZarfMehrabaniResturant entry as public fields. These are sixteen strings such as
 * ResturantName, ResturantAddress and TrackingCode, the flag IsResturantAccept, and ResturantLat
 * and ResturantLong as doubles.
 */
package com.android.app.tikenik.Models;

import java.io.Serializable;

public class ZarfMehrabaniResturant implements Serializable {
    public String TrackingCode;
    public String ResturantName;
    public String Id;
    public String ResturantLogo;
    public String PersianResturantType;
    /**
     * A String, so sorting by it compares text: "10" sorts before "9".
     */
    public String ResturantOrder;
    public String ResturantAddress;
    public String ResturantArea;
    public String ResturantPhoneNumber;
    public String ResturantMobileNumber;
    public String ResturantEmail;
    public String InstagramAddress;
    public String ResturantQuarter;
    public boolean IsResturantAccept;
    public String ResturantWebSite;
    public String RegisterPersonName;
    public String PositionInResturant;

    public double ResturantLong;
    public double ResturantLat;
}
