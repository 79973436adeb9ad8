/*
 * Lets a logged-in user check in at an offer's location. The offer's coordinates and a transaction
 * id arrive as intent extras, and the map shows a marker and a circle there. A button press
 * measures the device's distance to the offer. If the device is close enough, a token-validation
 * request runs first; only when it returns result code 10 is the new token stored and a check-in
 * request sent with the rating and comment. Both requests are AsyncTasks that the click handler
 * waits on with get(), and each also writes its answer into a shared activity field. offerLocation
 * is set only by onMapReady once a location permission is held, so presses before that do nothing.
 */
package com.android.app.tikenik;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.android.app.tikenik.Models.ResponseAnswer;
import com.android.app.tikenik.Models.User;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Activity_Checkin extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Null until onMapReady runs; the click handler ignores presses while it is unset.
     */
    private GoogleMap googleMap;

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    final int RequestLocationId = 0;

    User user;
    /**
     * Loaded from preferences at login, then replaced by the token that validation returns and
     * written back under "userTokken" before the check-in call uses it.
     */
    String tokken;
    /**
     * Read from the map's my-location layer on each press; it stays null until the map has a fix.
     */
    public Location myLocation;
    /**
     * Built in onMapReady from offerLat/offerLong; the click handler returns early while it is
     * null.
     */
    public Location offerLocation;
    public ValidateTokenTask validateTokenTask = null;
    /**
     * Set inside ValidateTokenTask.doInBackground, which first resets it to null; the click
     * handler fills it with an error answer only when an exception leaves it null.
     */
    public ResponseAnswer responseAnswer1;
    /**
     * Used as the service path segment of the validation URL.
     */
    public String servicename1 = "validateTokken";
    public UserCheckin userCheckinTask = null;
    public ResponseAnswer responseAnswer2;
    public String servicename2 = "userCheckin";
    /**
     * Taken from the "lat"/"long" extras, defaulting to 0 when absent; used both for the map
     * marker and as path segments of the check-in URL.
     */
    public double offerLat;
    public double offerLong;
    /**
     * From the "trId" extra; sent as a path segment of the check-in URL.
     */
    String trId;

    Polyline line;
    private ApplicationMapFragment mapFragment;

    SharedPreferences prefs;

    boolean isLoggedIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.checkin);
        forceRTLIfSupported();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);

        // The extras must be read before getMapAsync, because onMapReady places the marker from
        // these values.
        offerLat = getIntent().getDoubleExtra("lat", 0);
        offerLong = getIntent().getDoubleExtra("long", 0);
        trId = getIntent().getStringExtra("trId");

        SupportMapFragment supportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapFragment1);
        // Map setup continues asynchronously in onMapReady; until then googleMap stays null.
        supportMapFragment.getMapAsync(this);

        final RatingBar rate = (RatingBar) findViewById(R.id.ratingBar);
        final TextView view = (TextView) findViewById(R.id.comment);
        final EditText commentDesc = (EditText) findViewById(R.id.commentDesc);


        prefs = getSharedPreferences("MyPref", MODE_PRIVATE);
        // Gates loading the user and token, and gates the check-in itself: when false, a press
        // that passes the distance and rating checks does nothing.
        isLoggedIn = prefs.getBoolean("isLoggedIn", false);

        if (isLoggedIn) {
            String userString = prefs.getString("userString", null);
            Gson gson = new GsonBuilder().serializeNulls().create();
            if (userString!= null)
                user = gson.fromJson(userString, User.class);
            tokken = prefs.getString("userTokken", "");
        }

        Button tikenik = (Button) findViewById(R.id.tikenik);

        tikenik.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both values come from onMapReady, so presses before the map is ready or before
                // permission is granted are ignored.
                if (googleMap == null || offerLocation == null)
                    return;
                myLocation = googleMap.getMyLocation();
                if (myLocation == null)
                    return;
                // distanceTo returns meters, which the 400 threshold below is compared against.
                float distanceInMeters = myLocation.distanceTo(offerLocation);

                if (line != null){
                    line.remove();
                }
                // Check-in is only allowed within 400 meters of the offer
                if (distanceInMeters <= 400) {
                    // A zero rating skips the requests and shows the toast in the else branch.
                    if (rate.getRating() > 0) {
                        if (isLoggedIn) {
                            // Validation re-sends the stored email and password with the current
                            // token.
                            validateTokenTask = new ValidateTokenTask(user.userEmail,user.userPassword,tokken);

                            try {
                                // get() makes the click handler wait for doInBackground to finish
                                // before reading the answer.
                                responseAnswer1 = validateTokenTask.execute(servicename1).get();

                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                // Keeps an answer the task already stored and only substitutes an
                                // error answer when none exists.
                                if (responseAnswer1 == null)
                                    responseAnswer1 = new ResponseAnswer(e,"خطا");

                            } catch (ExecutionException e) {
                                e.printStackTrace();
                                if (responseAnswer1 == null)
                                    responseAnswer1 = new ResponseAnswer(e,"خطا");
                            }

                            // Both tasks wrap a caught exception as AnswerData, so an Exception
                            // here means the request failed and the NetworkError screen opens.
                            if (responseAnswer1 != null && (responseAnswer1.getAnswerData() instanceof Exception)){
                                Intent intent = new Intent(Activity_Checkin.this, NetworkError.class);
                                startActivity(intent);
                            }
                            else if (responseAnswer1 != null && responseAnswer1.getAnswerData() != null && !responseAnswer1.getAnswerData().equals("")) {
                                // Only result code 10 continues; AnswerData then holds the new
                                // token string, which the cast relies on.
                                if (responseAnswer1.getAnswerResult() == 10) {
                                    tokken = (String) responseAnswer1.AnswerData;

                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putString("userTokken", tokken);
                                    // apply() writes in the background; the in-memory tokken is
                                    // what the check-in call below uses.
                                    editor.apply();

                                    // The float rating is truncated to an int, e.g. 3.5 becomes
                                    // "3"; the comment text is sent as typed and encoded later in
                                    // the URL.
                                    userCheckinTask = new UserCheckin(tokken, String.valueOf((int) rate.getRating()),commentDesc.getText().toString());

                                    try {
                                        responseAnswer2 = userCheckinTask.execute(servicename2).get();

                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                        if (responseAnswer2 == null)
                                            responseAnswer2 = new ResponseAnswer(e, "خطا");

                                    } catch (ExecutionException e) {
                                        e.printStackTrace();
                                        if (responseAnswer2 == null)
                                            responseAnswer2 = new ResponseAnswer(e, "خطا");
                                    }

                                    // Same failure test as for validation: wrapped exceptions send
                                    // the user to NetworkError.
                                    if (responseAnswer2 != null && (responseAnswer2.getAnswerData() instanceof Exception)){
                                        Intent intent = new Intent(Activity_Checkin.this, NetworkError.class);
                                        startActivity(intent);
                                    }
                                    else if (responseAnswer2 != null && responseAnswer2.getAnswerData() != null ) {
                                        // Any result code other than 10 ends the press silently.
                                        if (responseAnswer2.getAnswerResult() == 10) {


                                            AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Checkin.this);
                                            builder.setMessage("تیکِ نیک با موفقیت انجام شد.");
                                            // The dialog cannot be dismissed by back or an outside
                                            // touch; its only button opens MainActivity and
                                            // finishes this activity.
                                            builder.setCancelable(false);
                                            builder.setPositiveButton("تایید", new DialogInterface.OnClickListener() {
                                                public void onClick(final DialogInterface dialog, final int id) {
                                                    dialog.cancel();
                                                    Intent intent = new Intent(Activity_Checkin.this, MainActivity.class);
                                                    startActivity(intent);
                                                    finish();
                                                }
                                            });
                                            builder.create().show();
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // Reached when the device is within range but the rating is zero.
                        Toast.makeText(view.getContext(),"به کسب وکار امتیاز دهید." , Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    // Reached when the device is more than 400 meters away, e.g. 401.2 m.
                    Toast.makeText(view.getContext(),"لطفا به محل کسب وکار نزدیک تر شوید.", Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    // Checks connectivity by the active network's state
    public boolean isConnected() throws InterruptedException, IOException
    {
        // getActiveNetworkInfo returns null when there is no default network, which counts as not
        // connected.
        NetworkInfo activeNetwork = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }


    /**
     * Every menu item, including the home/up arrow set in onCreate, acts as back.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }

    private void forceRTLIfSupported()
    {
        // setLayoutDirection needs API 17 (JELLY_BEAN_MR1), so older devices keep their default
        // direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;

        // When neither fine nor coarse location is held, only coarse is requested and setup stops;
        // onRequestPermissionsResult calls this method again after a grant.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION}, RequestLocationId );
            return;
        } else {
            // The settings prompt only informs the user; setMyLocationEnabled is called only here,
            // after the permission check.
            settingsrequest();
            googleMap.setMyLocationEnabled(true);
        }
        Drawable customMarkerImg = getResources().getDrawable(R.drawable.point);
        Bitmap customMarkerBitmap=((BitmapDrawable) customMarkerImg).getBitmap();
        // Scales the marker image to 50 by 68 pixels without filtering.
        Bitmap customMarkerResized = Bitmap.createScaledBitmap(customMarkerBitmap, 50,68, false);

        // The provider string only labels the Location object; only its latitude and longitude
        // feed distanceTo.
        offerLocation = new Location("پیشنهاد");
        LatLng latLng = new LatLng(offerLat, offerLong);
        offerLocation.setLatitude(offerLat);
        offerLocation.setLongitude(offerLong);

        googleMap.addMarker(new MarkerOptions().position(latLng)
                .icon(BitmapDescriptorFactory.fromBitmap(customMarkerResized)));
        // Centers the camera on the offer at zoom level 15.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng,15));


        // Draws a 200 meter circle around the offer with no outline and a translucent blue ARGB
        // fill.
        CircleOptions circleOptions = new CircleOptions()
                .center(latLng)
                .radius(200)
                .strokeWidth(0)
                .fillColor(0x550000FF);
        googleMap.addCircle(circleOptions);
    }






    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        // Continues only when exactly the coarse-location request came back granted; any other
        // result leaves the map without a marker.
        if (requestCode == RequestLocationId && permissions.length == 1
                && android.Manifest.permission.ACCESS_COARSE_LOCATION.equals(permissions[0])
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Re-checks both permissions before re-running setup, since onMapReady enables the
            // my-location layer.
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // Reuses the map stored by the first onMapReady call, made before the permission
            // request.
            onMapReady(googleMap);
        }
    }

    public void settingsrequest(){
        final LocationManager manager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );
        // Either the GPS or the network provider being off triggers the prompt, whose button opens
        // the system location settings.
        boolean enabled = manager.isProviderEnabled( LocationManager.GPS_PROVIDER );
        boolean enabled2 = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (!enabled || !enabled2) {
            AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Checkin.this);
            builder.setTitle("خطا در یافتن موقعیت جغرافیایی");
            builder.setMessage("لطفا جی پی اس خود را فعال نمایید.");
            builder.setPositiveButton("تایید", new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int id) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }
            });
            Dialog dialog = builder.create();
            // Touching outside does not close this dialog.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }


    /**
     * GETs servicename1/email/password/token from the configured server; email and password are
     * URL-encoded, the token is appended as is.
     */
    public class ValidateTokenTask extends AsyncTask<String, Void, ResponseAnswer> {

        private final OkHttpClient client1 = new OkHttpClient();

        String mEmail;
        String mPassword;
        public String mTokken;

        public ValidateTokenTask(String _mEmail, String _mPassword, String _mTokken) {
            mEmail = _mEmail;
            mPassword = _mPassword;
            mTokken = _mTokken;
        }

        @Override
        protected ResponseAnswer doInBackground(String... params) {
            // Reset so that an offline run returns null rather than an earlier answer.
            responseAnswer1 = null;
            try {
                // When offline, a toast is posted and null is returned, so the click handler takes
                // neither branch and the press ends.
                if(!isConnected()){
                    // Toasts must be shown on the UI thread
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(Activity_Checkin.this, "دستگاه به اینترنت متصل نمی باشد.", Toast.LENGTH_LONG).show();
                        }
                    });
                }
                else
                {
                    Request.Builder builder = new Request.Builder();

                    builder.url(getString(R.string.myServerAddressForServiceCall) + servicename1 + "/" +
                            Uri.encode(mEmail) + "/" +
                            Uri.encode(mPassword) + "/" +
                            mTokken);
                    Request request = builder.build();
                    try {

                        Response response = client1.newCall(request).execute();

                        // A non-2xx status closes the body and throws; the catch below wraps it as
                        // an error answer, which the click handler turns into the NetworkError
                        // screen.
                        if (!response.isSuccessful()) {
                            response.body().close();
                            throw new IOException("Unexpected code " + response);
                        }

                        // bytes() reads the whole body into memory before parsing.
                        byte[] jsonData = response.body().bytes();

                        System.out.println(jsonData);

                        Gson gson = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

                        InputStreamReader reader = new InputStreamReader(new ByteArrayInputStream(jsonData));

                        // Gson fills ResponseAnswer from the JSON; a parse failure is also caught
                        // and wrapped as an error answer.
                        responseAnswer1 = gson.fromJson(reader, ResponseAnswer.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        responseAnswer1 = new ResponseAnswer(e,"خطا");
                    }

                }
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }  catch (IOException e) {
                e.printStackTrace();
            }
            return responseAnswer1;
        }
    }


    /**
     * Sends the check-in as a GET with path segments token, transaction id, latitude, longitude,
     * rank and comment.
     */
    public class UserCheckin extends AsyncTask<String, Void, ResponseAnswer> {

        public OkHttpClient client2;

        public String mTokken;
        public String rank;
        public String desc;


        public UserCheckin(String _mTokken, String _rank, String _desc) {
            mTokken = _mTokken;
            rank = _rank;
            desc = _desc;
        }

        @Override
        protected ResponseAnswer doInBackground(String... params) {

            // A new client is built on each run, with connect, write and read timeouts of five
            // minutes each.
            OkHttpClient.Builder b = new OkHttpClient.Builder();
            b.connectTimeout(5, TimeUnit.MINUTES);
            b.writeTimeout(5, TimeUnit.MINUTES);
            b.readTimeout(5, TimeUnit.MINUTES);
            client2 = b.build();

            Request.Builder builder = new Request.Builder();

            // The free-text comment is encoded so it stays a single path segment
            builder.url(getString(R.string.myServerAddressForServiceCall) + servicename2 + "/" +
                                                     mTokken + "/" +
                                                            trId + "/" +
                                                    String.valueOf(offerLat) + "/" +
                                                   String.valueOf(offerLong) + "/" +
                                                             rank + "/" +
                                                             Uri.encode(desc));
            Request request = builder.build();
            try {

                Response response = client2.newCall(request).execute();

                // Same failure path as validation: the throw is caught below and returned as an
                // error answer.
                if (!response.isSuccessful()) {
                    response.body().close();
                    throw new IOException("Unexpected code " + response);
                }

                byte[] jsonData = response.body().bytes();

                System.out.println(jsonData);

                Gson gson = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

                InputStreamReader reader = new InputStreamReader(new ByteArrayInputStream(jsonData));

                responseAnswer2 = gson.fromJson(reader, ResponseAnswer.class);
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, including a network error or unparseable JSON, becomes an answer
                // whose data is the exception.
                responseAnswer2= new ResponseAnswer(e,"خطا");
            }
            return responseAnswer2;
        }
    }










}
