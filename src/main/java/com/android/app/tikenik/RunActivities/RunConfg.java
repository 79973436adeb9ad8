/*
 * Collects three integer run settings from text fields and passes them, with the Campaign received
 * from the launching intent, on to ToRunIntro1. A campaign is required: when the "campaign" extra
 * is missing, onCreate returns right after inflating the layout, so the OK button never gets a
 * click listener.
 */
package com.android.app.tikenik.RunActivities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.android.app.tikenik.Models.Campaign;
import com.android.app.tikenik.R;

public class RunConfg extends AppCompatActivity {
    EditText deltaTimeText;
    EditText disTrehText;
    EditText providerText;
    Campaign campaign;
    Button ok;
    /**
     * These start at zero and are overwritten on each accepted click, so they keep the last
     * accepted values between clicks.
     */
    int deltaTime=0;
    int disTres=0;
    int provider=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_run_confg);
        campaign = (Campaign)getIntent().getSerializableExtra("campaign");
        if(campaign==null)
        {
            return;
        }
        deltaTimeText = findViewById(R.id.time);
        disTrehText = findViewById(R.id.dis);
        providerText = findViewById(R.id.provider);
        ok = findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Time and distance are required, so an empty one makes the click do nothing; an
                // empty provider field instead falls back to 0.
                if(deltaTimeText.getText().toString().equals("") || disTrehText.getText().toString().equals(""))
                {
                    return;
                }
                try {
                    deltaTime = Integer.parseInt(deltaTimeText.getText().toString());
                    disTres= Integer.parseInt(disTrehText.getText().toString());
                    provider= providerText.getText().toString().equals("") ? 0 : Integer.parseInt(providerText.getText().toString());
                } catch (NumberFormatException e) {
                    return;
                }
                Intent intent = new Intent(RunConfg.this, ToRunIntro1.class);
                intent.putExtra("deltaTime",deltaTime);
                intent.putExtra("distanceTres",disTres);
                intent.putExtra("provider",provider);
                intent.putExtra("campaign",campaign);
                startActivity(intent);
            }
        });
    }
}
