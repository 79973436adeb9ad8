// Stand-in for Google Play services' OnMapReadyCallback: gets the stand-in GoogleMap.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
