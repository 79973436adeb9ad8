/*
 * Pairs an AgreementContent text with a list of ZarfMehrabaniResturant entries; the list is
 * created empty at construction.
 */
package com.android.app.tikenik.Models;

import java.io.Serializable;
import java.util.ArrayList;

public class ZarfMehrabaniModel implements Serializable {
    public String AgreementContent;
    public ArrayList<ZarfMehrabaniResturant> ResturantsList = new ArrayList<>();
}
