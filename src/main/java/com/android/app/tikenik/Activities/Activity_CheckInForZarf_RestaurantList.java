/*
 * Lists the restaurants of a ZarfMehrabaniModel twice: as RecyclerView rows and as map markers.
 * The list is built in onCreate. Markers are drawn once the map is ready, but only with a location
 * permission: directly in onMapReady if one is already granted, or in onRequestPermissionsResult
 * after the user grants it. Both paths run the same steps in order: a location-provider check, the
 * my-location layer, one scaled marker per restaurant, and a camera move to the first restaurant.
 * The layout is forced right-to-left.
 */
package com.android.app.tikenik.Activities;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.app.tikenik.CustomArrayAdapters.CustomAdapterForRestauarantListRecycleView;
import com.android.app.tikenik.CustomViews.CustomLinearLayoutManager;
import com.android.app.tikenik.Models.ActivityItem;
import com.android.app.tikenik.Models.ZarfMehrabaniModel;
import com.android.app.tikenik.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class Activity_CheckInForZarf_RestaurantList extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Set in onMapReady and read in onRequestPermissionsResult. The permission request is only
     * made from onMapReady, so the map is already stored when the result arrives.
     */
    private GoogleMap googleMap;
    /**
     * Request code for the camera permission. onRequestPermissionsResult acts only on REQUEST, so
     * a result for this code is ignored.
     */
    final int RequestCameraId = 0;
    /**
     * Request code for the location permission, matched in onRequestPermissionsResult.
     */
    private static final int REQUEST = 112;
    int tab;
    ZarfMehrabaniModel zarfMehrabaniModel;
    ActivityItem activity;
    CustomAdapterForRestauarantListRecycleView customAdapterForRestauarantListRecycleView;
    RecyclerView restauantListRV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activityy_restaurant_list);
        forceRTLIfSupported();

        // The up arrow uses a custom back drawable; taps on it reach onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        activity = (ActivityItem) getIntent().getSerializableExtra("activity");
        if (activity == null) {
            finish();
        }
        // The model must be passed in by the caller. Both the adapter and the markers read its
        // ResturantsList.
        zarfMehrabaniModel = (ZarfMehrabaniModel) getIntent().getSerializableExtra("zarfMehrabaniModel");
        if (zarfMehrabaniModel == null) {
            finish();
        }
        tab = getIntent().getIntExtra("tab", 0);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapFragment1);
        // The map loads asynchronously and calls onMapReady on this activity when it is ready.
        mapFragment.getMapAsync(this);


        restauantListRV = findViewById(R.id.RestauantListRV);
        CustomLinearLayoutManager llm = new CustomLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // The adapter receives the restaurant list and the tab index.
        customAdapterForRestauarantListRecycleView = new CustomAdapterForRestauarantListRecycleView(this,
                zarfMehrabaniModel.ResturantsList, tab);
        restauantListRV.setLayoutManager(llm);
        restauantListRV.setAdapter(customAdapterForRestauarantListRecycleView);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;


        // When neither fine nor coarse location is granted, coarse location is requested with code
        // 112 (REQUEST) and the camera with code 0. Markers are drawn later only from the result for code
        // 112 (REQUEST) in onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            String[] PERMISSIONS = {Manifest.permission.ACCESS_COARSE_LOCATION};
            ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST);

            String[] PERMISSIONS_CAMERA = {Manifest.permission.CAMERA};
            ActivityCompat.requestPermissions(this, PERMISSIONS_CAMERA, RequestCameraId);
        } else {
            // Warns about disabled location providers before the my-location layer is enabled.
            settingsrequest();
            // Allowed here because the check above confirmed that fine or coarse location is
            // granted.
            googleMap.setMyLocationEnabled(true);
            BitmapDrawable bitmapdraw = (BitmapDrawable) getResources().getDrawable(R.drawable.point);
            Bitmap b = bitmapdraw.getBitmap();


            // Scales the marker icon to 50x68 px with filtering off, and reuses that one bitmap
            // for every marker.
            Bitmap smallMarker = Bitmap.createScaledBitmap(b, 50, 68, false);
            // One marker per restaurant, placed at its stored latitude and longitude and titled
            // with its name.
            for (int i = 0; i < zarfMehrabaniModel.ResturantsList.size(); i++) {
                googleMap.addMarker(new MarkerOptions()
                        .position(new LatLng(zarfMehrabaniModel.ResturantsList.get(i).ResturantLat,
                                zarfMehrabaniModel.ResturantsList.get(i).ResturantLong))
                        .title(zarfMehrabaniModel.ResturantsList.get(i).ResturantName)
                        .icon(BitmapDescriptorFactory.fromBitmap(smallMarker)));
            }
            // The camera centers on the first restaurant at zoom 10. It is not moved
            // when the list is empty.
            if (!zarfMehrabaniModel.ResturantsList.isEmpty())
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(zarfMehrabaniModel.ResturantsList.get(0).ResturantLat,
                    zarfMehrabaniModel.ResturantsList.get(0).ResturantLong), 10f));
        }
    }

    /**
     * Shows the dialog unless both the GPS and the network providers are enabled; one of them off
     * is enough to trigger it. The confirm button opens the system location settings. Nothing
     * re-checks the providers after the user returns.
     */
    public void settingsrequest() {

        LocationManager manager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || !manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("خطا در یافتن موقعیت جغرافیایی");
            builder.setMessage("لطفا جی پی اس خود را فعال نمایید.");

            builder.setPositiveButton("تایید", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int id) {
                    Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(myIntent);
                }
            });
            Dialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {


        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST) {

            // Only coarse location is requested under REQUEST, so grantResults[0] is that
            // permission's result.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                settingsrequest();
                // Repeats the granted branch of onMapReady: provider check, my-location layer,
                // markers and camera move.
                googleMap.setMyLocationEnabled(true);
                BitmapDrawable bitmapdraw = (BitmapDrawable) getResources().getDrawable(R.drawable.point);
                Bitmap b = bitmapdraw.getBitmap();


                Bitmap smallMarker = Bitmap.createScaledBitmap(b, 50, 68, false);
                for (int i = 0; i < zarfMehrabaniModel.ResturantsList.size(); i++) {
                    googleMap.addMarker(new MarkerOptions()
                            .position(new LatLng(zarfMehrabaniModel.ResturantsList.get(i).ResturantLat,
                                    zarfMehrabaniModel.ResturantsList.get(i).ResturantLong))
                            .title(zarfMehrabaniModel.ResturantsList.get(i).ResturantName)
                            .icon(BitmapDescriptorFactory.fromBitmap(smallMarker)));
                }
                if (!zarfMehrabaniModel.ResturantsList.isEmpty())
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(zarfMehrabaniModel.ResturantsList.get(0).ResturantLat,
                        zarfMehrabaniModel.ResturantsList.get(0).ResturantLong), 10f));
            } else {
                Toast.makeText(this, "The app was not allowed to write in your storage", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the up arrow, leads to onBackPressed. Returning true marks
        // the event as handled.
        onBackPressed();
        return true;
    }

    private void forceRTLIfSupported() {
        // setLayoutDirection exists only from API 17 (JELLY_BEAN_MR1), so older devices keep the
        // default direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

}
