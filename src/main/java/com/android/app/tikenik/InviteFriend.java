/*
 * Shows the logged-in user's referral code from the user JSON cached in "MyPref" preferences and
 * lets them share an invitation text that contains it through the system share chooser. The layout
 * is forced right-to-left, and both the back key and any options-menu item, the home-up arrow
 * included, return to MainActivity and close this screen.
 */
package com.android.app.tikenik;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.app.tikenik.Models.User;
import com.google.gson.GsonBuilder;

import java.io.IOException;

public class InviteFriend extends AppCompatActivity {

    TextView code;
    ImageView share;
    SharedPreferences prefs;
    /**
     * Both fields keep their defaults when the user is not logged in, so the code view stays empty
     * and sharing is disabled.
     */
    Boolean isLoggedIn=false;
    User user=null;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitefriend);
        forceRTLIfSupported();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        code=(TextView)findViewById(R.id.code);
        share=(ImageView) findViewById(R.id.share);
        prefs = getSharedPreferences("MyPref",  MODE_PRIVATE);
        isLoggedIn=prefs.getBoolean("isLoggedIn", false);

        if(isLoggedIn){

            String userString = prefs.getString("userString", null);
            if (userString != null)
                user= new GsonBuilder().serializeNulls().create().fromJson(userString, User.class);

            // The user object is used as soon as the login flag is set, so a logged-in session is
            // expected to have "userString" stored.
            code.setText(user.getReagentCode());
        }

        share.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
                // Logged-out users get no response from the share button.
                if(isLoggedIn){
                    String shareBody="اپ تیکِ نیک رو میتونی از طریق لینک زیر نصب کنی و با کد معرف "
                            + user.getReagentCode()
                            +" ثبت نام کنی و امتیاز بگیری"+"\n"+
                            "http://www.app.example/download";

                    // ACTION_SEND with a text/plain type lets any app that accepts plain text
                    // receive the message; createChooser always shows the picker instead of a
                    // remembered default.
                    Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                    //Type of sharing data (MIME Type)
                    sharingIntent.setType("text/plain");
                    //Subject of the share
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "شما هم تیکِ نیکی بشو!");
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    startActivity(Intent.createChooser(sharingIntent,"اشتراک گذاری در..."));


                }

            }
        });
    }


    /**
     * Same rule as the home fragment: only a connected Wi-Fi or mobile network counts as online.
     */
    public boolean isConnected() throws InterruptedException, IOException {
        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        if (activeNetwork != null && activeNetwork.isConnected())
        {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
            {
                return true;
            }
            if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Every menu item, the home-up arrow included, opens MainActivity with request code 0 and
     * finishes this activity, so its result is never delivered here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        Intent intent = new Intent(getApplicationContext(),MainActivity.class);
        startActivityForResult(intent,0);
        finish();
        return true;
    }
    private void forceRTLIfSupported()
    {
        // setLayoutDirection exists only from API 17, so older devices keep the default direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }
    /**
     * Back starts MainActivity explicitly and finishes, instead of returning to whatever screen
     * came before.
     */
    @Override
    public void onBackPressed() {
        Intent inp = new Intent(this, MainActivity.class);
        startActivity(inp);
        finish();
    }
}
