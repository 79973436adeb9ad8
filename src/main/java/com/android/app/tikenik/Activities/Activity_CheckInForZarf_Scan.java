/*
 * Reads a code with ZXingScannerView and looks up which restaurant in the passed-in
 * ZarfMehrabaniModel has that TrackingCode. On a match it opens Activity_CheckInForZarfUserData
 * with the activity, the model, the chosen restaurant and the tab. Otherwise it shows a toast and
 * resumes scanning. The scanner view is added to content_frame only once the camera permission is
 * granted. The camera runs between onResume and onPause, and the result handler is set again on
 * every resume.
 */
package com.android.app.tikenik.Activities;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.android.app.tikenik.Models.ActivityItem;
import com.android.app.tikenik.Models.User;
import com.android.app.tikenik.Models.ZarfMehrabaniModel;
import com.android.app.tikenik.Models.ZarfMehrabaniResturant;
import com.android.app.tikenik.R;
import com.google.android.gms.vision.CameraSource;
import com.google.gson.GsonBuilder;
import com.google.zxing.Result;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class Activity_CheckInForZarf_Scan extends AppCompatActivity implements ZXingScannerView.ResultHandler {

    SurfaceView cameraView;
    CameraSource cameraSource;
    TextView barcodeInfo;
    private TextView barcodeValue;
    private TextView statusMessage;
    private static final int RC_BARCODE_CAPTURE = 9001;
    private static final String TAG = "BarcodeMain";
    SharedPreferences prefs;
    boolean isLoggedIn;
    int tab;
    ZarfMehrabaniModel zarfMehrabaniModel;
    ActivityItem activity;
    String tokken;
    User user;

    private ZXingScannerView mScannerView;
    ViewGroup contentFrame;

    /**
     * Request code for the camera permission, matched in onRequestPermissionsResult.
     */
    private static final int REQUEST =  112;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.scanner_view);
        forceRTLIfSupported();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        prefs = getSharedPreferences("MyPref", MODE_PRIVATE);
        isLoggedIn = prefs.getBoolean("isLoggedIn", false);
        activity = (ActivityItem) getIntent().getSerializableExtra("activity");
        if (activity == null) {
            finish();
        }
        zarfMehrabaniModel = (ZarfMehrabaniModel) getIntent().getSerializableExtra("zarfMehrabaniModel");
        // Required, because handleResult searches this model's ResturantsList for the scanned
        // code.
        if (zarfMehrabaniModel == null) {
            finish();
        }
        tab = getIntent().getIntExtra("tab", 0);
        if (isLoggedIn) {
            String userString = prefs.getString("userString", null);
            if (userString != null) {
                user = new GsonBuilder()
                        .serializeNulls()
                        .create().fromJson(userString, User.class);
            }
            // Token and user are restored exactly as in the detail screen; both stay unset when
            // not logged in.
            tokken = prefs.getString("userTokken", "");
        }

        contentFrame = (ViewGroup) findViewById(R.id.content_frame);
        // Created on every start so onResume and onPause can always call it. It is only attached
        // to the layout once the camera permission is granted.
        mScannerView = new ZXingScannerView(this);
        String[] PERMISSIONS = {Manifest.permission.CAMERA};
        // ask for the camera permission if it is not granted yet
        if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST);
        } else {
            contentFrame.addView(mScannerView);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {


        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST) {

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Attaches the scanner only after the user grants the camera. On denial the frame
                // stays empty and a toast is shown.
                contentFrame.addView(mScannerView);
            } else {
                Toast.makeText(this, "The app was not allowed to write in your storage", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The result handler is set again before each camera start, pairing with stopCamera in
        // onPause.
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();

        mScannerView.stopCamera();
    }

    @Override
    public void handleResult(Result result) {

        // Shows the raw scanned text and barcode format before matching.
        Toast.makeText(this, "Contents = " + result.getText() + ", Format = " + result.getBarcodeFormat().toString(), Toast.LENGTH_SHORT).show();
        String resultCode = result.getText();
        ZarfMehrabaniResturant selectedResturant = null;
        // Compares the scanned text with every restaurant's TrackingCode without stopping early.
        // If two restaurants share a code, the later one in the list is chosen.
        for (int i = 0; i < zarfMehrabaniModel.ResturantsList.size(); i++) {
            if (zarfMehrabaniModel.ResturantsList.get(i).TrackingCode.equals(result.getText())) {
                selectedResturant = zarfMehrabaniModel.ResturantsList.get(i);
            }
        }
        if (selectedResturant != null) {
            Intent intent = new Intent(Activity_CheckInForZarf_Scan.this, Activity_CheckInForZarfUserData.class);
            intent.putExtra("activity", activity);
            intent.putExtra("zarfMehrabaniModel", zarfMehrabaniModel);
            // The receiving screen must read the restaurant under this exact key spelling.
            intent.putExtra("selectedRestauranat", selectedResturant);
            intent.putExtra("tab", tab);
            startActivity(intent);
        } else {
            Toast.makeText(Activity_CheckInForZarf_Scan.this, "کد اسکن شده معتبر نمی باشد.", Toast.LENGTH_SHORT).show();
            // The scanner stops delivering results after handleResult, so the preview is resumed
            // to allow another scan. After a match it is left paused.
            mScannerView.resumeCameraPreview(this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Releases the camera before leaving through the up arrow, and only then goes back.
        mScannerView.stopCamera();
        onBackPressed();
        return true;
    }

    private void forceRTLIfSupported() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }
    public boolean isConnected() throws InterruptedException, IOException {

        try {
            InetAddress.getByName("www.stackoverflow.com");
            return true;
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return false;
        }
    }
}
