/*
 * Shows the kharid_confirm layout and nothing else; it holds no state or logic of its own.
 */
package com.android.app.tikenik;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class Activity_KharidConfirm extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kharid_confirm);

    }
}
