// Stand-in for Google Play services' Polyline: one line the stand-in GoogleMap recorded; remove() takes it
// off that map's record.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline {
    private final List<Polyline> owner;
    private final PolylineOptions options;

    public Polyline(List<Polyline> owner, PolylineOptions options) {
        this.owner = owner;
        this.options = options;
    }

    public void remove() {
        owner.remove(this);
    }
}
