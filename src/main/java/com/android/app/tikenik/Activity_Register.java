/*
 * Runs a sign-up form: it validates the entered name, email, phone and password, then talks to the
 * server in two background steps. UserRegisterTask first asks whether the email is unique and,
 * only if so, sends the registration request, which returns a token under result code 10. That
 * token starts UserInfoTask, which fetches the user record, saves the login state and user data to
 * SharedPreferences, and opens MainActivity. Network failures on either step open NetworkError,
 * while other failures show an error on the email field.
 */
package com.android.app.tikenik;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import java.net.InetAddress;
import java.net.UnknownHostException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Activity_Register extends AppCompatActivity {
    // UI reference
    public EditText name, code;
    public EditText email;
    public EditText phone;
    public EditText password;
    public EditText passwordRetry;
    /**
     * Non-null while a registration is in flight; the register click handler returns early on it,
     * so repeated taps do not start a second request. onPostExecute and onCancelled reset it to
     * null.
     */
    private UserRegisterTask mAuthTask = null;
    private UserInfoTask mAuthTask2 = null;
    public TextView register;
    public TextView hasCod;
    /**
     * Shared with UserRegisterTask.doInBackground, which clears it and then fills it; it stays
     * null when the email check does not return true.
     */
    public ResponseAnswer responseAnswer;
    public ResponseAnswer responseAnswer2;
    private User user = null;
    /**
     * The server paths url1, url and url2 are appended to a base address string resource, followed
     * by "/"-separated arguments.
     */
    public String url1 = "isUniqueEmail";
    public String url = "registerUserEmail";
    public String url2 = "GetUserInfo";
    public String mobileUserToken;
    boolean hasCode = false;
    /**
     * Kept as a field rather than a local so that UserInfoTask can save it to preferences after
     * registration succeeds.
     */
    String mypassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity__register);
        forceRTLIfSupported();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        name = findViewById(R.id.nickName);
        email = findViewById(R.id.emailadress);
        phone = findViewById(R.id.phoneNum);
        password = findViewById(R.id.pass);
        passwordRetry = findViewById(R.id.passrepeat);
        code = findViewById(R.id.code);
        register = findViewById(R.id.register);
        hasCod = findViewById(R.id.hasCode);
        // Revealing the code field is optional; when it stays empty, the code sent to the server
        // becomes the literal text "null".
        hasCod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hasCod.setVisibility(View.INVISIBLE);
                code.setVisibility(View.VISIBLE);
                hasCode = true;
            }
        });


       final AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.8F);
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks below do not stop at the first failure; each one overwrites
                // focusView, so focus lands on the last invalid field. For example, an empty name
                // plus a bad email puts focus on email, with both errors shown.
                register.startAnimation(buttonClick);
                if (mAuthTask != null) {
                    return;
                }

                // Reset errors.
                name.setError(null);
                email.setError(null);
                phone.setError(null);
                password.setError(null);
                passwordRetry.setError(null);

// Store values at the time of the register attempt.
                String mname = name.getText().toString();
                String memail = email.getText().toString();
                String mphone = phone.getText().toString();
                mypassword = password.getText().toString();
                String mypassword2 = passwordRetry.getText().toString();
                String mycode = code.getText().toString();

                boolean cancel = false;
                View focusView = null;

// Check that a name was entered.
                if (TextUtils.isEmpty(mname)) {
                    name.setError("نام و نام خانوادگی خود را وارد نمایید.");
                    focusView = name;
                    cancel = true;
                }


                // Check for a valid email address.
                if (TextUtils.isEmpty(memail)) {
                    email.setError("ایمیل خود را وارد نمایید.");
                    focusView = email;
                    cancel = true;
                } else if (!isEmailValid(memail)) {
                    email.setError("ایمیل معتبر نمی باشد.");
                    focusView = email;
                    cancel = true;
                }
                if (TextUtils.isEmpty(mphone)) {
                    phone.setError("شماره موبایل خود را وارد نمایید.");
                    focusView = phone;
                    cancel = true;
                } else if (containsSpace(mphone)) {
                    phone.setError("شماره موبایل معتبر نمی باشد.");
                    focusView = phone;
                    cancel = true;

                }

                // Check for a valid password, if the user entered one.
                if (!TextUtils.isEmpty(mypassword) && !isPasswordValid(mypassword)) {

                    password.setError("کلمه عبور باید حداقل 6 کاراکتر باشد.");

                    focusView = password;
                    cancel = true;
                }

                if (!TextUtils.isEmpty(mypassword2) && !isPasswordValid(mypassword2)) {

                    passwordRetry.setError("تکرار کلمه عبور باید حداقل 6 کاراکتر باشد.");

                    focusView = passwordRetry;
                    cancel = true;
                }

                // This runs even when both fields failed the length check, so passwordRetry may
                // receive this message instead of its length message.
                if (!mypassword.equals(mypassword2)) {
                    passwordRetry.setError("تکرار کلمه عبور با کلمه عبور یکسان نیست");
                    focusView = passwordRetry;
                    cancel = true;
                }
                if (TextUtils.isEmpty(mycode)) {
                    mycode = "null";
                }

                if (cancel) {

                    // There was an error; don't attempt to register and focus the

                    // form field with an error.

                    focusView.requestFocus();

                } else {
                    mAuthTask = new UserRegisterTask(mname, memail, mphone, mypassword, mycode);
                    // The task is executed from a Handler posted on the UI thread after 1 ms,
                    // because AsyncTask.execute must be called from the main thread.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            // This method will be executed once the timer is over
                            mAuthTask.execute(url);

                        }

                    }, 1);
                }
            }
        });
    }

    private boolean containsSpace(String mphone) {
        return mphone.contains(" ");
    }


    private boolean isEmailValid(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();

    }

    private boolean isPasswordValid(String password) {
        // A password needs at least 6 characters and no space: "abc 123" has 7 characters but
        // still fails.
        return password.length() >= 6 && !containsSpace(password);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //Closing the activity
        onBackPressed();
        return true;
    }

    private void forceRTLIfSupported() {
        // Layout direction on views exists from API 17 (JELLY_BEAN_MR1) onward, so older devices
        // keep their default direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    public class UserRegisterTask extends AsyncTask<String, Void, ResponseAnswer> {
        /**
         * Performs the uniqueness check and the registration. Each instance is used once, since an
         * AsyncTask can be executed only once.
         */
        private final OkHttpClient registerClient = new OkHttpClient();
        String mName;
        String mEmail;
        String mPhone;
        String mPasswrod;
        String mCode;

        UserRegisterTask(String name, String email, String phone,String password,String code) {
            mName = name;
            mEmail = email;
            mPhone = phone;
            mPasswrod = password;
            mCode = code;
        }

        protected ResponseAnswer doInBackground(String... urls) {

            // Check first that the email is not registered yet

            Request.Builder builder = new Request.Builder();
            // Step one asks the isUniqueEmail path whether the email is free; the email is
            // appended without Uri.encode here.
            builder.url(getBaseContext().getString(R.string.myServerAddressForServiceCall) + url1 + "/" + mEmail);
            Request request = builder.build();
            boolean result = false;
            responseAnswer = null;
            try {
                Response response = registerClient.newCall(request).execute();

                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code " + response);
                }
                Gson gson = new GsonBuilder().serializeNulls().create();

                // Gson turns the body into a Boolean. A null body value throws when unboxed into
                // result, and the catch below handles it like any other failure.
                result = gson.fromJson(new InputStreamReader(new ByteArrayInputStream(response.body().bytes())), Boolean.class);

            } catch (Exception e) {

                e.printStackTrace();
                // The answer is built from the exception; onPostExecute sends answers whose data
                // is an Exception to NetworkError.
                responseAnswer = new ResponseAnswer(e, "خطا");
                result = false;

            }

            // Registration runs only when the server answered true. A false answer leaves
            // responseAnswer null, and onPostExecute shows the email error for that case.
            if (result) {
                //urls[0] = url
                builder = new Request.Builder();
                // The email and password are percent-encoded with Uri.encode, while the name,
                // phone and code are inserted into the path as typed.
                builder.url(getBaseContext().getString(R.string.myServerAddressForServiceCall) + urls[0] + "/" + mName + "/" + Uri.encode(mEmail) + "/" + mPhone + "/" + Uri.encode(mPasswrod) + "/" + mCode);
                request = builder.build();

                try {
                    Response response = registerClient.newCall(request).execute();

                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("Unexpected code " + response);
                    }
                    byte[] responseByte = response.body().bytes();
                    System.out.println(responseByte);
                    Gson gson = new GsonBuilder().serializeNulls().create();
                    responseAnswer = gson.fromJson(new InputStreamReader(new ByteArrayInputStream(responseByte)), ResponseAnswer.class);

                } catch (Exception e) {

                    e.printStackTrace();
                    responseAnswer = new ResponseAnswer(e, "خطا");
                }
            }
            return responseAnswer;
        }

        @Override
        protected void onPostExecute(final ResponseAnswer responseAnswer) {
            // Cleared first so that the form can be submitted again whatever the outcome.
            mAuthTask = null;
            if (responseAnswer != null && responseAnswer.getAnswerData() instanceof Exception) {
                final Intent i = new Intent(Activity_Register.this, NetworkError.class);
                startActivity(i);
            } else {
                // Success requires non-empty answer data and result code 10; the data is then used
                // as the token string for the next request.
                if (responseAnswer != null && (responseAnswer.getAnswerData() != null && !responseAnswer.getAnswerData().equals("")) && responseAnswer.getAnswerResult() == 10) {
                    mobileUserToken = (String) responseAnswer.AnswerData;


                    mAuthTask2 = new UserInfoTask(mobileUserToken);
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            // This method will be executed once the timer is over
                            mAuthTask2.execute(url2);

                        }

                    }, 1);


                } else {
                    // A null answer comes only from the uniqueness check not returning true, so it
                    // gets the already-registered message; any other answer gets the generic
                    // registration error.
                    if (responseAnswer == null) {
                        email.setError("این ایمیل قبلا در سیستم ثبت شده است.");

                        password.requestFocus();
                    } else {
                        email.setError("خطا در ثبت نام...");

                        password.requestFocus();
                    }
                }


            }
        }

        @Override
        protected void onCancelled() {
            mAuthTask = null;
        }
    }

    public class UserInfoTask extends AsyncTask<String, Void, ResponseAnswer> {
        /**
         * Fetches the user record for the token returned by registration and persists the
         * logged-in state.
         */
        private final OkHttpClient registerClient = new OkHttpClient();
        String mTokken;

        UserInfoTask(String tokken) {
            mTokken = tokken;
        }

        protected ResponseAnswer doInBackground(String... urls) {

            Request.Builder builder = new Request.Builder();
            // The path comes from the url2 field rather than urls[0], and the base address comes
            // from a second string resource, myServerAddressForServiceCall2.
            builder.url(getBaseContext().getString(R.string.myServerAddressForServiceCall2) + url2 + "/" + mTokken);
            Request request = builder.build();
            try {
                Response response = registerClient.newCall(request).execute();

                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code " + response);
                }
                Gson gson = new GsonBuilder().serializeNulls().create();

                responseAnswer2 = gson.fromJson(new InputStreamReader(new ByteArrayInputStream(response.body().bytes())), ResponseAnswer.class);

            } catch (Exception e) {

                e.printStackTrace();
                responseAnswer2 = new ResponseAnswer(e, "خطا");


            }

            return responseAnswer2;
        }

        @Override
        protected void onPostExecute(final ResponseAnswer responseAnswer2) {
            if (responseAnswer2 != null && responseAnswer2.getAnswerData() instanceof Exception) {
                final Intent i = new Intent(Activity_Register.this, NetworkError.class);
                startActivity(i);
            } else {
                SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", 0); // 0 - for private mode
                SharedPreferences.Editor editor = pref.edit();
                // The user is saved only for non-null data with result code 10; any other answer
                // shows the registration error on the email field.
                if (responseAnswer2 != null && responseAnswer2.getAnswerData() != null && responseAnswer2.getAnswerResult() == 10) {

                    // Gson parses the untyped AnswerData without knowing it is a User, so it is
                    // written back to JSON and read again as User. The date format must match the
                    // server's date strings for Date fields to parse.
                    Gson gsonUser = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                    String userInfoString = gsonUser.toJson(responseAnswer2.AnswerData);
                    user = gsonUser.fromJson(userInfoString, User.class);
                    editor.putBoolean("isLoggedIn", true);
                    // Preferences use mode 0 (private), and apply() writes them asynchronously.
                    // The keys isLoggedIn, userString, userTokken and normalPassword are written
                    // together, with userTokken being the token from registration.
                    editor.putString("userString", new GsonBuilder().serializeNulls().create().toJson(user));
                    editor.putString("userTokken", mobileUserToken);
                    editor.putString("normalPassword", mypassword);
                    editor.apply();
                    final Intent i = new Intent(Activity_Register.this, MainActivity.class);
                    startActivity(i);
                    // finish() removes the register screen, so back navigation from MainActivity
                    // does not return to the filled form.
                    finish();


                } else {
                    email.setError("خطا در ثبت نام...");

                    password.requestFocus();
                }


            }
        }

        @Override
        protected void onCancelled() {
            mAuthTask2 = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back always goes to MainActivity with the "tab" extra set to the profile navigation
        // item, instead of popping the back stack, and then closes this screen.
        Intent intent= new Intent(this,MainActivity.class);
        intent.putExtra("tab",R.id.navigation_profile);
        startActivity(intent);
        finish();

    }

    public boolean isConnected() throws InterruptedException, IOException {
        try {
            // Connectivity is tested by resolving a host name through DNS; no connection to the
            // host is opened.
            InetAddress.getByName("www.stackoverflow.com");

            return true;
        } catch (UnknownHostException e) {

            e.printStackTrace();
            return false;
        }
    }
}
