/*
 * Receives a payment callback URI and forwards its transactionId, trNumber, trAmount and trDonate
 * query parameters, plus the URI itself, as extras to AfterTransactionConfirm.
 */
package com.android.app.tikenik;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class PardakhtCallBack_WebView extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pardakht_callback_webview);
        Uri data = getIntent().getData();
        // Requires the launching intent to carry a data URI; a parameter absent from the URI is
        // forwarded as a null extra.
        String transactionId = data.getQueryParameter("transactionId");
        String trNumber = data.getQueryParameter("trNumber");
        String trAmount = data.getQueryParameter("trAmount");
        String trDonate = data.getQueryParameter("trDonate");
        Intent intent = new Intent(this, AfterTransactionConfirm.class);
        intent.putExtra("transactionId", transactionId);
        intent.putExtra("trAmount", trAmount);
        intent.putExtra("trNumber", trNumber);
        intent.putExtra("trDonate", trDonate);
        intent.setData(data);
        startActivity(intent);
    }
}
