// Stand-in for Google Play services' MapFragment (a framework Fragment): nothing of its own is called; a
// subclass inflates its own view.
package com.google.android.gms.maps;

public class MapFragment extends android.app.Fragment {
}
