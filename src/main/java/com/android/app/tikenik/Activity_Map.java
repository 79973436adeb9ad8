/*
 * Shows check-in offers as markers on a Google map. onCreate only requests the map asynchronously.
 * When onMapReady delivers it, the camera is set to a fixed start view and GetOffersTask is
 * started, so the task never runs before googleMap is assigned. The task fetches the offer list
 * and stores it in offers and the shared responseAnswer field. It then adds one titled marker per
 * offer and recentres on the first. An offline or failed fetch opens NetworkError instead.
 */
package com.android.app.tikenik;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.android.app.tikenik.Models.Offer;
import com.android.app.tikenik.Models.ResponseAnswer;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The check-in offers (getOffersList) as markers on a map; opened from CheckInList's map item.
 */
public class Activity_Map extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Assigned only in onMapReady. GetOffersTask's onPostExecute draws markers on it.
     */
    private GoogleMap googleMap;
    Offer[] offers;
    String serviceName = "getOffersList";
    public ResponseAnswer responseAnswer;
    public GetOffersTask getOffersTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("نقشه");
        }
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.offersMap);
        // The map arrives later through onMapReady on the main thread, and all loading starts
        // there.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // Fixed start view at zoom 10, shown until offers arrive or when the list is empty.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(35.729524, 51.392544), 10f));
        getOffersTask = new GetOffersTask();
        // The fetch is posted with a 1 ms delay, so execute is called on a later turn of the main
        // looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getOffersTask.execute(serviceName);
            }
        }, 1);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the up arrow, closes the screen with the slide-out-up
        // transition.
        finish();
        overridePendingTransition(R.anim.stay, R.anim.slide_out_up);
        return true;
    }

    /**
     * Reports online when a DNS lookup of a fixed public host name succeeds, and a failed lookup
     * returns false. The lookup is a network call, so it is made from doInBackground.
     */
    public boolean isConnected() {
        try {
            InetAddress ipAddr = InetAddress.getByName("www.stackoverflow.com");
            return ipAddr != null;
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return false;
    }

    public class GetOffersTask extends AsyncTask<String, Integer, ResponseAnswer> {

        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(Activity_Map.this);
            dialog.setMessage("در حال دریافت اطلاعات ...");
            dialog.show();
        }

        @Override
        protected ResponseAnswer doInBackground(String... params) {
            if (!isConnected()) {
                responseAnswer = null;
                // Clearing responseAnswer makes onPostExecute open NetworkError.
                return null;
            }
            // A new client is built per fetch, with a 15-second limit on each of connect, write
            // and read.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .build();
            Request request = new Request.Builder().url(getString(R.string.myServerAddressForServiceCall) + params[0]).build();
            try {
                Response response = client.newCall(request).execute();
                if (!response.isSuccessful()) {
                    response.close();
                    // A non-2xx response is closed before throwing. The catch below turns it into
                    // an error answer, like any other failure.
                    throw new IOException("Unexpected code " + response);
                }
                byte[] body = response.body().bytes();
                Gson gson = new GsonBuilder().serializeNulls().create();
                responseAnswer = gson.fromJson(new InputStreamReader(new ByteArrayInputStream(body)), ResponseAnswer.class);
            } catch (Exception e) {
                e.printStackTrace();
                responseAnswer = new ResponseAnswer(e, "خطا");
            }
            return responseAnswer;
        }

        @Override
        protected void onPostExecute(ResponseAnswer result) {
            dialog.dismiss();
            if (responseAnswer == null || responseAnswer.getAnswerData() instanceof Exception) {
                Intent intent = new Intent(Activity_Map.this, NetworkError.class);
                startActivity(intent);
            } else if (responseAnswer.AnswerData instanceof ArrayList) {
                Gson gson = new GsonBuilder().serializeNulls().create();
                offers = gson.fromJson(gson.toJson(responseAnswer.AnswerData), Offer[].class);
                for (Offer offer : offers) {
                    googleMap.addMarker(new MarkerOptions()
                            .position(new LatLng(offer.getLat(), offer.getLong()))
                            .title(offer.getOfferName()));
                }
                // An empty list keeps the fixed start view. Otherwise the camera centres on the
                // first offer at zoom 10.
                if (offers.length > 0) {
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(offers[0].getLat(), offers[0].getLong()), 10f));
                }
            }
        }
    }
}
