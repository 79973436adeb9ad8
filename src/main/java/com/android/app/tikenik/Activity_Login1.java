/*
 * Runs a two-step login screen. A click on the login button checks the fields, then UserLoginTask
 * sends the email and password to the first service and gets back a token. On success it starts
 * UserInfoTask, which fetches the user record with that token, saves it with the token and the
 * typed password in the "MyPref" preferences, and opens MainActivity. The activity fields
 * mAuthTask, mobileUserToken and mypassword carry state between the click handler and the two
 * tasks, so the steps must run in that order.
 */
package com.android.app.tikenik;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.app.tikenik.Models.ResponseAnswer;
import com.android.app.tikenik.Models.User;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Activity_Login1 extends AppCompatActivity {
    public EditText userName;
    public EditText password;
    public TextView login;
    public TextView register;
    /**
     * Non-null while a login request is in flight, so the click handler ignores repeat taps;
     * cleared in the login task's onPostExecute and onCancelled.
     */
    private UserLoginTask mAuthTask = null;
    private UserInfoTask mAuthTask2 = null;
    public ResponseAnswer responseAnswer;
    public ResponseAnswer responseAnswer2;
    /**
     * Path segment of the login service, appended to the server address before the encoded email
     * and password.
     */
    public String servicename = "loginUser";
    String myemail;
    String mypassword;
    SharedPreferences pref;
    public User user = null;
    public String mobileUserToken;
    /**
     * Path segment of the user-info service, followed by the token from the login answer.
     */
    public String url2 = "GetUserInfo";
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login1);

        forceRTLIfSupported();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        userName=(EditText)findViewById(R.id.myemail);
        password=(EditText)findViewById(R.id.mypassword);

        login=(TextView)findViewById(R.id.mybanklogin);
        //Add some animation
        final AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.8F);

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login.startAnimation(buttonClick);
                // A login task is already running, so a second tap does nothing rather than
                // starting a parallel request.
                if (mAuthTask != null) {
                    return;
                }
                boolean cancel = false;
                View focusView = null;
                userName.setError(null);
                password.setError(null);
                myemail=userName.getText().toString();
                mypassword=password.getText().toString();

                // Password length is checked only when something was typed, so an empty password
                // passes validation and is sent as an empty path segment.
                if (!TextUtils.isEmpty(mypassword) && !isPasswordValid(mypassword)) {
                    password.setError("کلمه عبور باید حداقل 6 کاراکتر باشد.");
                    focusView = password;
                    cancel = true;
                }
                // The username is checked after the password, so when both fail the username field
                // is the one that receives focus.
                if (TextUtils.isEmpty(myemail)) {
                    userName.setError("نام کاربری خود را وارد نمایید.");
                    focusView = userName;
                    cancel = true;
                } else if (!isEmailValid(myemail)) {
                    userName.setError("نام کاربری اشتباه است");
                    focusView = userName;
                    cancel = true;
                }
                if (cancel) {
                    focusView.requestFocus();
                }else{
                    // The task is stored before it is posted, which arms the double-tap guard at
                    // once, even before the request starts.
                    mAuthTask = new UserLoginTask(myemail,mypassword);
                    new android.os.Handler().postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    // Call rest service for web login
                                    mAuthTask.execute(servicename);

                                }
                            }, 1);
                }

            }
        });

        register=(TextView)findViewById(R.id.myregister);
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Activity_Login1.this, Activity_Register.class);
                startActivity(intent);

            }
        });
    }
    /**
     * Usernames must be email addresses, so a plain name like "ali" is rejected.
     */
    private boolean isEmailValid(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();

    }

    private boolean isPasswordValid(String password) {
        return password.length() >= 6;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back always returns to MainActivity on the profile tab and closes this screen, instead
        // of popping the back stack.
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("tab", R.id.navigation_profile);
        startActivity(intent);
        finish();
    }

    /**
     * Check network connectivity*/
    public boolean isConnected() throws InterruptedException, IOException {
        // Reports true only for an active, connected Wi-Fi or mobile network; other network types
        // and no network give false.
        ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(getApplicationContext().CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                return true; //connected
            else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
                return true; //connected
        }
        return false;//not connected
    }
    private void forceRTLIfSupported()
    {
        // Layout direction APIs exist only from API 17, so older devices keep the default
        // direction.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
    }
    /**
     * Represents an asynchronous login task used to authenticate
     * the user.
     */
    public class UserLoginTask extends AsyncTask<String, Void, ResponseAnswer> {

        /**
         * Each task builds its own OkHttpClient, so nothing is shared between the two requests.
         */
        private final OkHttpClient registerClient1 = new OkHttpClient();
        private final String mEmail;
        private final String mPassword;
        UserLoginTask(String email,String  password) {
            mEmail = email;
            mPassword = password;
        }
        @Override
        protected ResponseAnswer doInBackground(String... params) {
            Request.Builder builder = new Request.Builder();
            builder.url(getBaseContext().getString(R.string.myServerAddressForServiceCall) + servicename + "/" + Uri.encode(mEmail) + "/" + Uri.encode(mPassword));
            Request request = builder.build();
            try {
                Response response = registerClient1.newCall(request).execute();
                // A non-2xx status is closed and turned into an IOException so that it takes the
                // same error path as a network failure.
                if (!response.isSuccessful()) { response.close(); throw new IOException("Unexpected code " + response); }
                Gson gson = new GsonBuilder()
                        .serializeNulls()
                        .create();
                // The body is read completely into memory before Gson parses it into a
                // ResponseAnswer; nulls are kept when serializing.
                responseAnswer = gson.fromJson(new InputStreamReader(new ByteArrayInputStream(response.body().bytes())), ResponseAnswer.class);
            } catch (IOException e) {
                e.printStackTrace();
                // On any I/O or HTTP failure an error answer is built from the exception, and
                // onPostExecute then routes it to the network error screen.
                responseAnswer = new ResponseAnswer(e,"خطا");
            }
            return responseAnswer;

        }
        @Override
        protected void onPostExecute(final ResponseAnswer sucess) {
            // Clearing the guard first lets the user tap login again whatever the outcome.
            mAuthTask = null;
            // An answer whose data is an Exception means the request itself failed, so the network
            // error screen is shown instead of a credential error.
            if ((sucess != null) && (sucess.getAnswerData() instanceof Exception)){
                Intent intent = new Intent(Activity_Login1.this, NetworkError.class);
                startActivity(intent);
            }else if ((sucess != null) && (sucess.AnswerResult == 10) && (!sucess.getAnswerData().equals("")))
            {
                // The token is kept in the activity field because UserInfoTask's onPostExecute
                // saves it to preferences later.
                mobileUserToken = (String)sucess.AnswerData;
                mAuthTask2 = new UserInfoTask(mobileUserToken);
                new android.os.Handler().postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                // Fetch the user info with the received token
                                mAuthTask2.execute(url2);

                            }
                        }, 1);

            }else{
                // Any other answer is treated as wrong email or password.
                userName.setError("خطای ورود...ایمیل و یا کلمه عبور اشتباه است.");
                password.requestFocus();
            }

        }
        @Override
        protected void onCancelled() {
            mAuthTask = null;
        }

    }
    public class UserInfoTask extends AsyncTask<String, Void, ResponseAnswer> {

        private OkHttpClient registerClient1 = new OkHttpClient();
        private String mTokken="";
        UserInfoTask(String tokken) {
             mTokken = tokken;
        }
        @Override
        protected ResponseAnswer doInBackground(String... params) {
            Request.Builder builder = new Request.Builder();
            // The token is appended as is, without encoding, after the second base address and
            // "GetUserInfo/".
            builder.url(getBaseContext().getString(R.string.myServerAddressForServiceCall2) + url2 + "/" + mTokken);
            Request request = builder.build();
            try {
                Response response = registerClient1.newCall(request).execute();
                if (!response.isSuccessful()) { response.close(); throw new IOException("Unexpected code " + response); }
                Gson gson = new GsonBuilder()
                        .serializeNulls()
                        .create();
                // Parsed into the separate responseAnswer2 field, so the login answer stays
                // untouched.
                responseAnswer2 = gson.fromJson(new InputStreamReader(new ByteArrayInputStream(response.body().bytes())), ResponseAnswer.class);
            } catch (IOException e) {
                e.printStackTrace();
                responseAnswer2 = new ResponseAnswer(e,"خطا");
            }
            return responseAnswer2;
        }
        @Override
        protected void onPostExecute(final ResponseAnswer sucess) {
            mAuthTask = null;
            // Preferences are opened on each completion; the editor's changes are written only in
            // the success branch.
            pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE); // 0 - for private mode
            SharedPreferences.Editor editor = pref.edit();
            if ((sucess != null) && (sucess.getAnswerData() instanceof Exception)){
                Intent intent = new Intent(Activity_Login1.this, NetworkError.class);
                startActivity(intent);
            }else if ((sucess != null) && (sucess.getAnswerData() != null) && (sucess.getAnswerResult() == 10))
            {
                Gson gson = new GsonBuilder()
                        .serializeNulls()
                        .setDateFormat("yyyy-MM-dd HH:mm:ss")
                        .create();
                // Gson parsed AnswerData without a target type, so it is written back to JSON and
                // read again as a User; the date format lets date fields written as "2020-01-31
                // 08:15:00" parse.
                String tmp = gson.toJson(sucess.AnswerData);
                user = gson.fromJson(tmp, User.class);
                editor.putBoolean("isLoggedIn", true);
                Gson gson2 = new GsonBuilder()
                        .serializeNulls()
                        .create();
                // The user is stored as JSON under "userString" so other screens can rebuild it
                // with Gson.
                String json = gson2.toJson(user);
                editor.putString("userString", json);
                editor.putString("userTokken", mobileUserToken);
                // The password typed in the click handler is read here from the activity field, so
                // it must not change between the two tasks.
                editor.putString("normalPassword", mypassword);
                // apply writes asynchronously, so MainActivity starts before the write is
                // guaranteed to reach disk; reads through the same preferences object already see
                // the new values.
                editor.apply();
                Intent intent = new Intent(Activity_Login1.this, MainActivity.class);
                startActivity(intent);
                // Finishing removes the login screen, so back from MainActivity does not return
                // here.
                finish();
            }else{
                // A reply that is neither a network failure nor code 10 with data leaves the user
                // logged out, and an error is shown on the username field.
                userName.setError("خطا");
                userName.requestFocus();
            }
        }
        @Override
        protected void onCancelled() {
            mAuthTask = null;
        }

    }
}
