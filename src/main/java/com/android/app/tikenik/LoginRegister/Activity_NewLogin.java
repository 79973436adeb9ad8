/*
 * Runs a login screen that checks the phone and password fields, sends them to a login service on
 * a background task and, when that service returns code 10 with a non-empty token, starts a second
 * task that fetches the user's details with that token. Only after the second call succeeds does
 * it write the login flag, user JSON, token and typed password to the "MyPref" shared preferences
 * and open the main screen on its home tab. The token travels between the two tasks through
 * mobileUserToken, and mypassword is captured at click time so the last step can store it.
 */
package com.android.app.tikenik.LoginRegister;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.app.tikenik.Activity_ForgetPassword;
import com.android.app.tikenik.CustomViews.CustomErrorDialog;
import com.android.app.tikenik.MainActivity;
import com.android.app.tikenik.Models.ResponseAnswer;
import com.android.app.tikenik.Models.User;
import com.android.app.tikenik.R;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Activity_NewLogin extends AppCompatActivity {

    // UI references.
    public EditText userName, password;
    public TextView login, register, forgetPassword;
    public TextInputLayout userNameInputLayout, passwordInputLayout;
    SharedPreferences pref;
    /**
     * Non-null while a login request is in flight; the login click handler returns early in that
     * case, and the task's onPostExecute or onCancelled sets it back to null.
     */
    private Activity_NewLogin.UserLoginTask mAuthTask = null;
    private Activity_NewLogin.UserInfoTask mAuthTask2 = null;
    /**
     * Assigned on the worker thread inside doInBackground, then handed to onPostExecute as its
     * argument.
     */
    public ResponseAnswer responseAnswer, responseAnswer2;
    /**
     * Path segment of the login URL; doInBackground reads this field directly, so the value passed
     * to execute is not what builds the URL.
     */
    public String servicename = "loginUser1";
    /**
     * mobileUserToken is filled from the login answer, used to build the info request and saved to
     * preferences; url2 is the info service path segment.
     */
    public String mobileUserToken, url2 = "GetUserInfo";
    /**
     * Captured when login is clicked, so later edits to the fields do not change what is sent or
     * saved.
     */
    String myphone, mypassword;
    public User user = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_newlogin);
        forceRTLIfSupported();
        // The up arrow is handled by onOptionsItemSelected, which routes it to the same navigation
        // as the back button.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        // Set up the login form.
        userName = (EditText) findViewById(R.id.myphone);
        password = (EditText) findViewById(R.id.mypassword);

        userNameInputLayout = (TextInputLayout) findViewById(R.id.myphoneinput);
        // Error display is enabled up front so the text watchers' isErrorEnabled checks pass and
        // each layout reserves room for its message.
        userNameInputLayout.setErrorEnabled(true);
        passwordInputLayout = (TextInputLayout) findViewById(R.id.mypasswordinput);
        passwordInputLayout.setErrorEnabled(true);

        userName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clears a validation message as soon as the user edits the field, so stale errors
                // do not linger.
                if (userNameInputLayout.isErrorEnabled()) {
                    userNameInputLayout.setError(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (passwordInputLayout.isErrorEnabled()) {
                    passwordInputLayout.setError(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        login = (TextView) findViewById(R.id.mybanklogin);
        // Briefly fades the button from full opacity to 0.8 as click feedback.
        AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.8F);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login.startAnimation(buttonClick);

                // Ignores repeated taps while a login task is still running, so only one request
                // is sent at a time.
                if (mAuthTask != null) {
                    return;
                }

                // Reset errors.
                userName.setError(null);
                password.setError(null);
                userNameInputLayout.setError(null);
                passwordInputLayout.setError(null);
                // Store values at the time of the login attempt.
                myphone = userName.getText().toString();
                mypassword = password.getText().toString();

                boolean cancel = false;
                View focusView = null;

                // Check for a valid password, if the user entered one.
                if (!TextUtils.isEmpty(mypassword) && !isPasswordValid(mypassword)) {
                    passwordInputLayout.setError("کلمه عبور باید حداقل 6 کاراکتر باشد.");
                    focusView = password;
                    cancel = true;

                }

                // Check for a valid phone number.
                if (TextUtils.isEmpty(myphone)) {
                    userNameInputLayout.setError("نام کاربری خود را وارد نمایید.");
                    focusView = userName;
                    cancel = true;
                } else if (!isPhoneValid(myphone)) {
                    userNameInputLayout.setError("فرمت شماره موبایل اشتباه است. در صورتی که از خارج کشور ثبت نام کرده اید 00 را قبل از کد کشور وارد نمایید.");
                    focusView = userName;
                    cancel = true;
                }

                if (cancel) {
                    // There was an error; don't attempt login and focus the first
                    // form field with an error.
                    focusView.requestFocus();
                } else {
                    // Kick off a background task to perform the user login attempt.
                    mAuthTask = new Activity_NewLogin.UserLoginTask(myphone, mypassword);
                    // Posting with a 1 ms delay makes execute run on a later pass of the main
                    // message loop instead of inside the click callback.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mAuthTask.execute(servicename);
                        }
                    }, 1);
                }
            }
        });

        register = (TextView) findViewById(R.id.myregister);
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Activity_NewLogin.this, Activity_NewRegister_Phone.class);
                startActivity(i);
            }
        });

        forgetPassword = (TextView) findViewById(R.id.forgetPassword);
        forgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Activity_NewLogin.this, Activity_ForgetPassword.class);
                startActivity(i);
            }
        });
    }


    /**
     * Accepts an Iranian mobile pattern or a general phone number that starts with 00:
     * "09123456789", "+989123456789" and "9123456789" all match the regex, since the prefix is
     * optional and nine digits follow the 9; "00441234567890" passes through the 00 branch if
     * Patterns.PHONE accepts it.
     */
    private boolean isPhoneValid(String phone) {
        boolean generalPhone = Patterns.PHONE.matcher(phone).matches();
        // Iranian mobile number, or an international number starting with 00
        return phone.matches("(\\+98|0)?9\\d{9}") || (phone.startsWith("00") && generalPhone);
    }

    /**
     * Only length is checked; "123456" passes and "12345" fails.
     */
    private boolean isPasswordValid(String password) {
        return password.length() >= 6;
    }


    /**
     * Every menu item, including the home arrow, is treated as a back press.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this , MainActivity.class);
        intent.putExtra("tab",R.id.navigation_profile);
        startActivity(intent);
        finish();
    }


    private void forceRTLIfSupported()
    {
        // setLayoutDirection exists only from API 17, so older devices keep their default
        // direction.
        if (Build.VERSION.SDK_INT >= 17)
        {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    /**
     * Sends phone and password to the login service off the main thread and decides on the UI
     * thread whether to start the user info request.
     */
    public class UserLoginTask extends AsyncTask<String, Void, ResponseAnswer> {
        private final String mPhone;
        private final String mPassword;
        /**
         * Replaced in doInBackground by a client with 120-second connect, write and read timeouts.
         */
        private OkHttpClient registerClient = new OkHttpClient();

        UserLoginTask(String phone, String password) {
            mPhone = phone;
            mPassword = password;
        }

        @Override
        protected ResponseAnswer doInBackground(String... _params) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(120, TimeUnit.SECONDS);
            builder.writeTimeout(120, TimeUnit.SECONDS);
            builder.readTimeout(120, TimeUnit.SECONDS);
            registerClient = builder.build();
            Request.Builder b = new Request.Builder();
            // Builds base address + servicename + "/" + phone + "/" + encoded password; Uri.encode
            // turns a password such as "a b/c" into "a%20b%2Fc", so it stays one path segment,
            // while the phone is inserted as typed.
            String _url = getBaseContext().getString(R.string.myServerAddressForServiceCall) + servicename + "/" + mPhone + "/"  + Uri.encode(mPassword) ;
            b.url(_url);


            Request request = b.build();

            try {
                Response response = registerClient.newCall(request).execute();

                // A non-2xx response is closed and turned into an IOException, so it takes the
                // same catch path as a network failure.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code " + response);
                }
                Gson gson = new GsonBuilder().serializeNulls().create();

                // Reads the whole body into memory and parses it into ResponseAnswer, keeping
                // nulls during serialization.
                responseAnswer = gson.fromJson(new InputStreamReader(new ByteArrayInputStream(response.body().bytes())), ResponseAnswer.class);
            } catch (IOException e) {
                e.printStackTrace();
                // Failures become a ResponseAnswer built from the exception; onPostExecute tests
                // the answer data for an Exception to choose the error dialog.
                responseAnswer = new ResponseAnswer(e, "خطا");
            }
            return responseAnswer;
        }

        @Override
        protected void onPostExecute(final ResponseAnswer responseAnswer) {
            // Releases the re-entry guard before branching, so the user can try again after any
            // outcome.
            mAuthTask = null;
            if (responseAnswer != null && responseAnswer.getAnswerData() instanceof java.lang.Exception) {
                new CustomErrorDialog().showDialog(Activity_NewLogin.this, responseAnswer.ExceptionData);
            }

            else if (responseAnswer != null && responseAnswer.AnswerResult == 10 && !responseAnswer.getAnswerData().equals( "" )) {
                mobileUserToken = (String) responseAnswer.AnswerData;
                mAuthTask2 = new UserInfoTask(mobileUserToken);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mAuthTask2.execute(url2);
                    }
                }, 1);
            }
            else {
                userNameInputLayout.setError("خطای ورود...نام کاربری و یا کلمه عبور اشتباه است.");
                password.requestFocus();
            }
        }

        @Override
        protected void onCancelled() {
            mAuthTask = null;
        }
    }
    /**
     * Fetches the logged-in user's details with the token and, on success, persists the session
     * and leaves this screen.
     */
    public class UserInfoTask extends AsyncTask<String, Void, ResponseAnswer> {
        private OkHttpClient client = new OkHttpClient();
        private OkHttpClient registerClient = new OkHttpClient();
        private String mTokken = "";
        private ProgressDialog dialog;
        UserInfoTask(String token) {
            mTokken = token;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog is shown on the UI thread before the network call and dismissed
            // first thing in onPostExecute.
            dialog= new ProgressDialog(Activity_NewLogin.this);
            dialog.setMessage("در حال ارسال اطلاعات...");
            dialog.show();
        }

        @Override
        protected ResponseAnswer doInBackground(String... _params) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(120, TimeUnit.SECONDS);
            builder.writeTimeout(120, TimeUnit.SECONDS);
            builder.readTimeout(120, TimeUnit.SECONDS);
            client = builder.build();
            Request.Builder b = new Request.Builder();
            // Uses a second base address resource, followed by url2 and the token as the last path
            // segment.
            String _url = getBaseContext().getString(R.string.myServerAddressForServiceCall2) + url2 + "/" + mTokken; // for userInfo
            b.url(_url);
            Request request = b.build();
            try {
                Response response = client.newCall(request).execute();
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code " + response);
                }
                Gson gson = new GsonBuilder().serializeNulls().create();
                responseAnswer2 = gson.fromJson(new InputStreamReader(new ByteArrayInputStream(response.body().bytes())), ResponseAnswer.class);
            } catch (IOException e) {
                e.printStackTrace();
                responseAnswer2 = new ResponseAnswer(e, "خطا");
            }
            return responseAnswer2;
        }
        @Override
        protected void onPostExecute(final ResponseAnswer responseAnswer2) {
            mAuthTask = null;
            dialog.dismiss();
            // The editor is created before branching, but its changes are applied only in the
            // success branch, so failures leave preferences unchanged.
            pref = getApplicationContext().getSharedPreferences("MyPref", 0);
            SharedPreferences.Editor editor = pref.edit();
            if (responseAnswer2 != null && responseAnswer2.getAnswerData() instanceof java.lang.Exception) {
                new CustomErrorDialog().showDialog(Activity_NewLogin.this, "خطا در برقراری ارتباط با سرور");
            }
            else if (responseAnswer2 !=null && responseAnswer2.getAnswerData() != null && responseAnswer2.getAnswerResult() == 10 ) {

                // Answer data is converted to User by serializing it back to JSON and parsing that
                // as User, with dates read in the "yyyy-MM-dd HH:mm:ss" pattern.
                Gson gson = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                String lstUserJson = gson.toJson(responseAnswer2.AnswerData);
                user  = gson.fromJson(lstUserJson, User.class);


                Toast.makeText(Activity_NewLogin.this, "ورود با موفقیت انجام شد.",
                        Toast.LENGTH_LONG).show();

                // apply writes these values asynchronously; other screens read the session from
                // these keys, such as isLoggedIn and userTokken.
                editor.putBoolean( "isLoggedIn",true);
                editor.putString("userString", new GsonBuilder().serializeNulls().create().toJson(user));
                editor.putString("userTokken", mobileUserToken);
                editor.putString("normalPassword", mypassword);
                editor.putBoolean("HomeFirstTime",true);
                editor.apply();

                // Opens the main screen on the home tab and finishes this activity, so back does
                // not return to the login form.
                Intent j = new Intent(Activity_NewLogin.this, MainActivity.class);
                j.putExtra("tab",R.id.navigation_home);
                startActivity(j);
                finish();
            }
            else {
                new CustomErrorDialog().showDialog(Activity_NewLogin.this, "خطا در دریافت اطلاعات کاربر");
            }

        }

        @Override
        protected void onCancelled() {
            mAuthTask = null;
        }
    }
    /**
     * Resolves a fixed host name through DNS and returns true on success and false on
     * UnknownHostException; the lookup blocks, so it must be called off the main thread.
     */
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
