/*
 * Screen that lets a user set a new password and then refreshes the stored user data. A button
 * click validates the two fields and starts ChangePasswordTask, which sends the user id and
 * encoded password to the server and reads back a boolean. On success its onPostExecute reads the
 * saved token from the "MyPref" preferences and starts UserInfoTask. UserInfoTask fetches the user
 * info, writes the user and login flags back to the same preferences, and opens MainActivity. The
 * pref and mobileUserToken fields are set in ChangePasswordTask's onPostExecute before
 * UserInfoTask uses them, so that order must be kept.
 */
package com.android.app.tikenik;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.app.tikenik.Models.ResponseAnswer;
import com.android.app.tikenik.Models.User;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Activity_ChangePassword extends AppCompatActivity {

    /**
     * Non-null while a change request is running, so further clicks are ignored; it is cleared in
     * onPostExecute and onCancelled.
     */
    ChangePasswordTask mAuthTask;
    EditText newPass,newPassRep;
    TextInputLayout newPass_input,newPassRep_input;
    /**
     * Supplied by the caller as the "user" extra; its id goes into the change URL, and it is
     * replaced by the refreshed user after the info fetch.
     */
    User user;
    /**
     * Path segment appended to the service base address to form the change-password URL.
     */
    String servicename = "changePassword";

    // UserInfoTask
    UserInfoTask mAuthTask2;
    /**
     * Path segment for the user-info request, followed by "/" and the token.
     */
    public String url2 = "GetUserInfo";
    /**
     * Assigned in ChangePasswordTask.onPostExecute; UserInfoTask.onPostExecute edits it, so it
     * must be set before that task finishes.
     */
    SharedPreferences pref;
    public String mobileUserToken;
    /**
     * Holds the last parsed info reply; on an IOException it is replaced by an answer carrying the
     * exception and the marker string that onPostExecute checks for.
     */
    public ResponseAnswer responseAnswer2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        forceRTLIfSupported();
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        // The screen needs the user passed by the caller; without it the activity is asked to
        // close.
        user = (User) getIntent().getSerializableExtra("user");
        if (user == null) {
            finish();
        }

        // Find the views
        newPass = (EditText) findViewById(R.id.nickName);
        newPassRep = (EditText) findViewById(R.id.phoneNum);
        newPass_input = (TextInputLayout)  findViewById(R.id.nickName_inputlayout);
        newPass_input.setErrorEnabled(true);
        newPassRep_input = (TextInputLayout)  findViewById(R.id.phoneNum_inputlayout);
        newPassRep_input.setErrorEnabled(true);





        // Both watchers clear the layout's error as soon as the text changes, so an old message
        // doesn't stay after the user starts correcting.
        newPass.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {  }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (newPass_input.isErrorEnabled()) {
                    newPass_input.setError(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {  }
        });

        newPassRep.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {  }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (newPassRep_input.isErrorEnabled()) {
                    newPassRep_input.setError(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        TextView changeBut = (TextView)findViewById(R.id.changePass);
        changeBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A request is already in flight; starting a second task here would overlap it.
                if (mAuthTask != null) {
                    return;
                }

                // Reset errors.
                newPass.setError(null);newPassRep.setError(null);newPass_input.setError(null);newPassRep_input.setError(null);

                // Store values at the time of the change attempt.
                String password = newPass.getText().toString();
                String passwordRep = newPassRep.getText().toString();

                // Every check runs even after one fails, so each field shows its own error; later
                // checks on newPass_input overwrite earlier ones. Example: "abc" and "abd" first
                // set the mismatch message, then the length check replaces it.
                boolean cancel = false;;

                // Check the new password and its repetition.
                if (TextUtils.isEmpty(password)) {
                    newPass_input.setError("پسورد جدید را وارد نمایید.");
                    cancel = true;
                }
                if (TextUtils.isEmpty(passwordRep)) {
                    newPassRep_input.setError("تکرار پسورد جدید را وارد نمایید.");
                    cancel = true;
                }

                if (!TextUtils.equals(password, passwordRep))
                {
                    newPass_input.setError("رمز جدید با تکرار آن برابر نیست. لطفا دوباره وارد نمایید.");
                    cancel = true;
                }

                if (!isPasswordValid(password)) {
                    newPass_input.setError(" کلمه عبور باید حداقل 6 کاراکتر باشد.");
                    cancel = true;
                }

                // The task starts only when no check set cancel.
                if (!cancel) {
                    mAuthTask = new ChangePasswordTask(password);
                    mAuthTask.execute();
                }
            }
        });

    }

    /**
     * Valid means at least 6 characters and no space; "abc def" has 7 characters but fails because
     * of the space.
     */
    private boolean isPasswordValid(String password) {
        return (password.length() >= 6 && !containsSpace(password));
    }

    private boolean containsSpace(String string)
    {
        if(string.contains(" ")){
            return true;
        }
        return false;
    }

    /**
     * Every menu item, including the home-up arrow, behaves like back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }

    /**
     * setLayoutDirection exists from API 17, so older devices keep the default direction.
     */
    private void forceRTLIfSupported()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    /**
     * Returns true only for an active, connected network of Wi-Fi or mobile type; any other type,
     * or no network, gives false.
     */
    public boolean isConnected() throws InterruptedException, IOException {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected())
            if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI)
                return true;
            else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
                return true;
            else
                return false;
        else
            return false;
    }

    /**
     * Back simply closes this screen.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Runs the change request off the UI thread; execute() is called with no arguments, so the
     * password comes in through the constructor.
     */
    public class ChangePasswordTask extends AsyncTask<String, Void, Boolean> {
        private final OkHttpClient registerClient = new OkHttpClient();
        String pass;
        ChangePasswordTask(String password) {
            pass = password;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
            mAuthTask = null;
            if (success) {
                pref = getApplicationContext().getSharedPreferences("MyPref", 0); // 0 - for private mode
                mobileUserToken = pref.getString("userTokken", "");
                mAuthTask2 = new UserInfoTask(mobileUserToken);
                mAuthTask2.execute();
            } else {
                newPass.setError("تغییر رمز عبور با خطا مواجه شد.");
            }
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            // Stays false when there is no network, the server returns a non-2xx code or an IO
            // error occurs, so all of these show the failure message.
            boolean returnBool = false;
            try {
                if (isConnected() == false) {
                    // With no usable network, the NetworkError screen is opened and the task
                    // returns false.
                    Intent intent = new Intent(Activity_ChangePassword.this, NetworkError.class);
                    startActivity(intent);
                } else {
                    Request.Builder builder = new Request.Builder();
                    // URL is base + "changePassword/" + user id + "/" + password; Uri.encode
                    // escapes reserved characters, so "a/b" is sent as "a%2Fb" and stays one path
                    // segment.
                    builder.url(getBaseContext().getString(R.string.myServerAddressForServiceCall) + servicename + "/" + user.getUserId() + "/" + Uri.encode(pass) );
                    Request request = builder.build();
                    try {
                        Response response = registerClient.newCall(request).execute();
                        // A non-2xx reply is closed and turned into an IOException, caught just
                        // below, leaving the result false.
                        if (!response.isSuccessful()) {
                            response.close();
                            throw new IOException("Unexpected code " + response);
                        }
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        gsonBuilder.serializeNulls();
                        Gson gson = gsonBuilder.create();
                        // The body is read in full and parsed as a JSON boolean such as true.
                        returnBool = gson.fromJson(new InputStreamReader(new ByteArrayInputStream(response.body().bytes())), Boolean.class);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return returnBool;
        }
        @Override
        protected void onCancelled() {
            // Clearing the guard lets a later click start a new request.
            mAuthTask = null;
        }
    }

    /**
     * Fetches the current user data with the stored token and, on a valid reply, saves it and
     * moves to the main screen.
     */
    public class UserInfoTask extends AsyncTask<Void, Void, ResponseAnswer> {

        private String mTokken="";
        private OkHttpClient registerClient1 = new OkHttpClient();

        UserInfoTask(String tokken) { mTokken = tokken; }

        @Override
        protected ResponseAnswer doInBackground(Void... params) {
            Request.Builder builder = new Request.Builder();
            // The URL is built from the second base address before the connectivity check: base +
            // "GetUserInfo/" + token.
            builder.url(getBaseContext().getString(R.string.myServerAddressForServiceCall2) + url2 + "/" + mTokken);
            Request request = builder.build();
            try {
                if (isConnected() == false) {
                    Intent intent = new Intent(Activity_ChangePassword.this, NetworkError.class);
                    startActivity(intent);
                } else {
                    Response response = registerClient1.newCall(request).execute();
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("Unexpected code " + response);
                    }
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.serializeNulls();
                    Gson gson = gsonBuilder.create();
                    responseAnswer2 = gson.fromJson(new InputStreamReader(new ByteArrayInputStream(response.body().bytes())), ResponseAnswer.class);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                // The marker string lets onPostExecute treat an IO failure as an error reply.
                responseAnswer2 = new ResponseAnswer(e, "خطا");
            }
            // With no network or on InterruptedException, whatever responseAnswer2 already holds
            // is returned, which may be null.
            return responseAnswer2;
        }

        @Override
        protected void onPostExecute(final ResponseAnswer success) {
            mAuthTask = null;
            // Accepted only when the result code is 10, the exception data is not the failure
            // marker and the answer data is not empty.
            if (success != null && success.AnswerResult == 10 && !success.getExceptionData().equals("خطا") && !success.getAnswerData().equals("")) {
                // user info loaded, store it and go to the profile tab
                SharedPreferences.Editor editor = pref.edit();

                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.serializeNulls();
                gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm:ss");
                Gson gson = gsonBuilder.create();
                // AnswerData is turned into a User by writing it out as JSON and parsing that as
                // User, with dates read in the pattern set above.
                String tempData = gson.toJson(success.AnswerData);
                user = gson.fromJson(tempData, User.class);

                editor.putBoolean("isLoggedIn", true);
                // A second Gson without the date pattern writes the user string that is stored.
                gsonBuilder = new GsonBuilder();
                gsonBuilder.serializeNulls();
                gson = gsonBuilder.create();
                String userString = gson.toJson(user);
                editor.putString("userString", userString);
                // The token is stored back unchanged, next to the refreshed user and the two
                // first-time flags.
                editor.putString("userTokken", mobileUserToken);
                editor.putBoolean("ProfileFirstTime", true);
                editor.putBoolean("HomeFirstTime", true);
                editor.apply();

                // Opens the main screen on the profile tab through the "tab" extra and closes this
                // one so back doesn't return here.
                Intent intent = new Intent(Activity_ChangePassword.this, MainActivity.class);
                intent.putExtra("tab", R.id.navigation_profile);
                startActivity(intent);
                finish();
            } else {
                // Any rejected or missing reply leaves the user here with the error shown on the
                // password layout.
                newPass_input.setError("تغییر رمز عبور با خطا مواجه شد.");
            }
        }
        @Override
        protected void onCancelled() {
            // Clears the change-request guard so the button works again.
            mAuthTask = null;
        }
    }
}
