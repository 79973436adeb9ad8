package com.android.app.tikenik.Models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Reply of getOfferDetail/{offerTableId}: the details of one offer shown on its detail page.
 * The json keys are the field names.
 */
public class OfferDetail implements Serializable {
    public ArrayList<String> OfferImages;
    public String ShareText;
    public String Description;
    public String Address;
    public String Telephone;
    public java.sql.Date EndDateForShowInApp;
    public double Lat;
    public double Long;

    public ArrayList<String> getOfferImages() {
        return OfferImages;
    }

    public String getShareText() {
        return ShareText;
    }

    public String getDescription() {
        return Description;
    }

    public String getAddress() {
        return Address;
    }

    public String getTelephone() {
        return Telephone;
    }

    public java.sql.Date getEndDateForShowInApp() {
        return EndDateForShowInApp;
    }

    public double getLat() {
        return Lat;
    }

    public double getLong() {
        return Long;
    }
}
