/*
 * Lets the user edit the nickname and phone of a User passed in the launching intent, then sends
 * the change to the server and stores it locally. onCreate fills two fields from that user and
 * wires the edit button, which checks both fields and starts one UserUpdateTask at a time, tracked
 * by mAuthTask. The task sends a GET whose path carries the user id and both new values, and reads
 * a JSON boolean reply. Back on the main thread, a false reply puts an error on the name field. A
 * true reply saves the updated user as JSON in shared preferences and returns to the main screen.
 */
package com.android.app.tikenik;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.app.tikenik.Models.User;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.ExecutionException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class Activity_EditProfileData extends AppCompatActivity {


    /**
     * Set from the intent in onCreate; the task reads its id for the URL and, on success,
     * overwrites its nickname and phone before saving it.
     */
    User user;
    public EditText editname, editphone;
    /**
     * Non-null while an update is running; the click handler returns early on it, and
     * onPostExecute and onCancelled clear it so a later tap can start a new task.
     */
    private UserUpdateTask mAuthTask = null;
    /**
     * Path segment of the update call; doInBackground reads this field directly rather than its
     * params argument.
     */
    public String servicename = "updateUser";

//*******************************************************************************************
//                                      onCreate
//*******************************************************************************************

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editprofiledata);
        //force RTL if the system language is not RTL
        forceRTLIfSupported();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);

        // When the extra is missing, no fields are filled and no click listener is set, so the
        // screen cannot submit anything.
        user =(User)getIntent().getSerializableExtra("user");
        if (user != null) {
            editname = (EditText) findViewById(R.id.nickName);
            editname.setText(user.getUserNickName());
            editphone = (EditText) findViewById(R.id.phoneNum);
            editphone.setText(user.getUserPhone());
            TextView editView = (TextView) findViewById(R.id.edit);
            editView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mAuthTask != null) {
                        return;
                    }
                    editname.setError(null);
                    editphone.setError(null);

                    String na = editname.getText().toString();
                    String ph = editphone.getText().toString();

                    View focusView = null;
                    boolean cancel = false;

                    // Both checks run, so when both fields are empty both show errors and focus
                    // lands on the phone field, the last one assigned.
                    if (TextUtils.isEmpty(na)) {
                        editname.setError("نام و نام خانوادگی خود را وارد نمایید.");
                        focusView = editname;
                        cancel = true;
                    }
                    if (TextUtils.isEmpty(ph)) {
                        editphone.setError("شماره موبایل خود را وارد نمایید.");
                        focusView = editphone;
                        cancel = true;
                    }

                    if (cancel) {
                        focusView.requestFocus();
                        return;
                    }

                    // AsyncTask runs doInBackground off the main thread and then onPostExecute
                    // back on it.
                    mAuthTask = new UserUpdateTask(na, ph);
                    mAuthTask.execute(servicename);
                }
            });
        }
    }

//*******************************************************************************************
//                                   go back activity
//*******************************************************************************************

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Every menu item, including the home-as-up arrow, ends up in onBackPressed, which just
        // finishes this screen.
        Activity_EditProfileData.this.onBackPressed();
        return true;
    }

//*******************************************************************************************
//                                   go back event
//*******************************************************************************************

    @Override
    public void onBackPressed() {
        finish();
    }

//*******************************************************************************************
//                                  force RTL
//*******************************************************************************************

    private void forceRTLIfSupported()
    {
        // View.setLayoutDirection exists from API 17; on older versions the layout keeps its
        // default direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

//*******************************************************************************************
//                                    Check Internet
//*******************************************************************************************

    public boolean isConnected() throws InterruptedException, IOException {
        // Only an active network that is connected and of Wi-Fi or mobile type counts; any other
        // type, or no active network, gives false.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if (null != activeNetwork) {
            if (activeNetwork.isConnected()) {
                if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                    return true;

                if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
                    return true;
            }
        }
        return false;
    }

//*******************************************************************************************
//                                      U S E R   U P D A T E
//*******************************************************************************************

    public class UserUpdateTask extends AsyncTask<String, Void, Boolean> {

        private final OkHttpClient registerClient = new OkHttpClient();
        String mName, mPhone;

        UserUpdateTask(String name, String phone) {
            this.mName = name;
            this.mPhone = phone;

        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Cleared first, on both outcomes, so the edit button works again.
            mAuthTask = null;
            if (!result) {
                editname.setError("ویرایش با خطا مواجه شد!");
            } else {
                // The whole user, with null fields written out, replaces the stored userString
                // value; apply writes to disk asynchronously.
                SharedPreferences preferences = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
                Gson gson = new GsonBuilder().serializeNulls().create();
                SharedPreferences.Editor editor = preferences.edit();
                user.setUserNickName(mName);
                user.setUserPhone(mPhone);
                String json = gson.toJson(user);
                editor.putString("userString", json);
                editor.apply();

                Intent intent = new Intent(Activity_EditProfileData.this, MainActivity.class);
                // Passes the profile navigation id under the tab key for MainActivity to read.
                intent.putExtra("tab", R.id.navigation_profile);
                startActivity(intent);
                finish();
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {

            ResponseBody referrerBody = null;
            boolean result = false;

            Request.Builder builder = new Request.Builder();
            // For example, nickname "Ali Reza" becomes the segment Ali%20Reza, since Uri.encode
            // escapes spaces and any slash that would otherwise split the path.
            builder.url(getBaseContext().getString(R.string.myServerAddressForServiceCall) + servicename + "/" + user.getUserId() + "/" + Uri.encode(mName)  + "/" + Uri.encode(mPhone));
            Request buildGetRequest = builder.build();

            try {
                // Without a network the error screen is opened and result stays false, so
                // onPostExecute also marks the name field.
                if (!isConnected()) {
                    Intent intent = new Intent(Activity_EditProfileData.this, NetworkError.class);
                    startActivity(intent);
                } else {
                    Response response = registerClient.newCall(buildGetRequest).execute();
                    // A non-2xx status closes the response and throws, landing in the IOException
                    // catch with result still false.
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("Unexpected code " + response);
                    }
                    referrerBody = response.body();
                    Gson gson = new GsonBuilder().serializeNulls().create();
                    // The body is read fully into memory and parsed as a JSON boolean such as true
                    // or false.
                    result = gson.fromJson(new InputStreamReader(new ByteArrayInputStream(referrerBody.bytes())), Boolean.class);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
           return result;
        }

        @Override
        protected void onCancelled() {
            // Clearing here lets a new update start if this one is cancelled.
            mAuthTask = null;
        }
    }

//*******************************************************************************************
}
