package com.android.app.tikenik;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.MapView;

/**
 * Template MapFragment implementation that attaches a MapView when the view is created
 */
public class ApplicationMapFragment extends MapFragment {
    protected MapView mMapView;

    /**
     * Inflate the layout to use as the content view and get reference to MapView
     * so that is can be managed as the app is moves between different lifecycles.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View ret = inflater.inflate(R.layout.fragment_embedded_map_view, container, false);
        mMapView = (MapView) ret.findViewById(R.id.fragment_embedded_map_view_mapview);
        mMapView.onCreate(savedInstanceState);

        return ret;
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mMapView != null) {
            mMapView.onLowMemory();
        }
    }
}
