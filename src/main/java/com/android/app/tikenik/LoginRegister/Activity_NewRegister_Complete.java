/*
 * Finishes a new user's registration for a user passed in the launching intent. It collects a
 * name, an optional email, a password with its confirmation and an optional code, and checks them
 * on the UI thread. The inner CompleteRegister AsyncTask then sends them to the server as URL path
 * segments. The task writes the parsed reply into the activity's responseAnswer field, which
 * onPostExecute reads to choose an outcome. On result 10 the returned user is saved to the
 * "MyPref" shared preferences and MainActivity opens; other outcomes show an error dialog or an
 * error under the code field.
 */
package com.android.app.tikenik.LoginRegister;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Activity_NewRegister_Complete extends AppCompatActivity {

    public EditText name;
    public EditText email;
    public EditText password;
    public EditText passwordRetry;
    public EditText code;
    public TextView hasCod;
    public TextView register;

    public TextInputLayout codeInputLayout;
    public TextInputLayout nameInputLayout;
    public TextInputLayout emailInputLayout;
    public TextInputLayout passwordInputLayout;
    public TextInputLayout passwordRetryInputLayout;

    ////////////////  VALUES  //////////////////////////////
    String mypassword;
    /**
     * Set from the "user" intent extra in onCreate, and replaced by the user parsed from the
     * server reply on a successful registration.
     */
    private User user = null;
    /**
     * Shared between the background task and the UI thread: doInBackground writes it and
     * onPostExecute reads it; null means the device was offline.
     */
    public ResponseAnswer responseAnswer;
    /**
     * Token copied from the user returned by the server, then saved under "userTokken".
     */
    String mobileUserToken;
    /**
     * Endpoint segment passed to execute; doInBackground places it right after the server base
     * address.
     */
    public String url = "updateUserInRegister1";
    boolean hasCode = false;

    ////////////////  PREF  //////////////////////////////
    SharedPreferences prefs;

    ///////////////  BACKGROUND TASK  ///////////////////////
    CompleteRegister completeRegister;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newregister_complete);

        // Forces right-to-left layout on the whole window so the form lays out in that direction.
        forceRTLIfSupported();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The up arrow leads to onOptionsItemSelected, which behaves like the back button.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);

        name = findViewById(R.id.nickName);
        email = findViewById(R.id.email);
        password = findViewById(R.id.pass);
        passwordRetry = findViewById(R.id.passrepeat);
        code = findViewById(R.id.code);

        nameInputLayout = findViewById(R.id.nickName_inputlayout);
        nameInputLayout.setErrorEnabled(true);
        emailInputLayout = findViewById(R.id.email_inputlayout);
        emailInputLayout.setErrorEnabled(true);
        passwordInputLayout = findViewById(R.id.pass_inputlayout);
        passwordInputLayout.setErrorEnabled(true);
        passwordRetryInputLayout = findViewById(R.id.passrepeat_inputlayout);
        passwordRetryInputLayout.setErrorEnabled(true);
        codeInputLayout = findViewById(R.id.code_inputlayout);
        codeInputLayout.setErrorEnabled(true);

        register = findViewById(R.id.register);
        hasCod = findViewById(R.id.hasCode);

        // finish() only schedules closing, so the rest of onCreate, including the click listener
        // setup, still runs when the extra is missing.
        user = (User) getIntent().getSerializableExtra("user");
        if (user == null)
            finish();

        final AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.8F);
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register.startAnimation(buttonClick);
                // Reset errors.
                name.setError(null);
                email.setError(null);
                password.setError(null);
                passwordRetry.setError(null);
                // Errors are shown on the TextInputLayouts, so these are cleared as well as the
                // EditTexts, leaving no message from an earlier attempt.
                nameInputLayout.setError(null);
                emailInputLayout.setError(null);
                passwordInputLayout.setError(null);
                passwordRetryInputLayout.setError(null);
                codeInputLayout.setError(null);

                // Store values at the time of the register attempt.
                String mName = name.getText().toString();
                String mEmail = email.getText().toString();
                // Kept in a field rather than a local because onPostExecute later stores it under
                // "normalPassword".
                mypassword = password.getText().toString();
                String mPasswordRetry = passwordRetry.getText().toString();
                String mCode = code.getText().toString();

                boolean cancel = false;
                View focusView = null;

                // The checks don't stop at the first failure, so every invalid field shows its
                // error at once, and each failing check overwrites focusView.
                if (TextUtils.isEmpty(mName)) {
                    nameInputLayout.setError("نام و نام خانوادگی خود را وارد نمایید.");
                    cancel = true;
                    focusView = name;
                }

                // Email is optional; when empty it becomes the literal text "null" so the request
                // URL still has a segment in that position.
                if (!TextUtils.isEmpty(mEmail)) {
                    if (!isEmailValid(mEmail)) {
                        emailInputLayout.setError("ایمیل معتبر نمی باشد.");
                        focusView = email;
                        cancel = true;
                    }
                } else mEmail = "null";

                // Only the first failing password rule is reported: for "abc" the length error
                // shows and the confirmation is never compared; the mismatch check runs only for a
                // valid password.
                if (TextUtils.isEmpty(mypassword)) {
                    passwordInputLayout.setError("کلمه عبور باید حداقل 6 کاراکتر باشد.");
                    focusView = password;
                    cancel = true;
                } else if (!isPasswordValid(mypassword)) {
                    passwordInputLayout.setError("کلمه عبور باید حداقل 6 کاراکتر باشد.");
                    focusView = password;
                    cancel = true;
                } else if (!mypassword.equals(mPasswordRetry)) {
                    passwordRetryInputLayout.setError("تکرار کلمه عبور با کلمه عبور یکسان نیست.");
                    focusView = passwordRetry;
                    cancel = true;
                }

                // The code is optional and is replaced the same way as an empty email.
                if (TextUtils.isEmpty(mCode))
                    mCode = "null";

                if (cancel) {
                    // There was an error; don't attempt to register and focus the
                    // last form field with an error.
                    focusView.requestFocus();
                } else {
                    // Each click builds a new task, because an AsyncTask instance can be executed
                    // only once.
                    completeRegister = new CompleteRegister(user.userId, mName, mEmail, mypassword, mCode);
                    // Posting with a 1 ms delay starts the task on a later pass of the main loop,
                    // after the click handler and its animation start have returned.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            completeRegister.execute(url);
                        }
                    }, 1);
                }
            }
        });
    }

    // check password contain spaces
    private boolean containsSpace(String s) {
        return s.contains(" ");
    }

    private boolean isPasswordValid(String password) {
        // Requires at least 6 characters and no space: "abcdef" passes, while "abc 123" fails
        // despite its length of 7.
        return password.length() >= 6 && !containsSpace(password);
    }

    private boolean isEmailValid(String email) {
        // Uses the platform's email pattern, which must match the whole string.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    //// CALL BACKGROUND TASK COMPLETE REGISTER  /////////////
    public class CompleteRegister extends AsyncTask<String, Void, ResponseAnswer> {
        String mUserId, mName, email, mPassword, mCode;
        boolean isConnected = true;
        private ProgressDialog dialog;

        /**
         * Replaced inside doInBackground by a client built with 120-second timeouts, and that
         * client sends the request.
         */
        private OkHttpClient client2 = new OkHttpClient();
        private final OkHttpClient registerClient = new OkHttpClient();

        CompleteRegister(String mUserId, String mName, String email, String mPassword, String mCode) {
            this.mUserId = mUserId;
            this.mName = mName;
            this.email = email;
            this.mPassword = mPassword;
            this.mCode = mCode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A non-cancelable dialog blocks input until onPostExecute dismisses it.
            dialog = new ProgressDialog(Activity_NewRegister_Complete.this);
            dialog.setMessage("در حال دریافت اطلاعات ...");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(ResponseAnswer success) {
            super.onPostExecute(success);

            // Reads the shared field rather than the parameter; doInBackground returns that same
            // field, so both hold the same value. A null value means the device was offline.
            if (responseAnswer == null) {
                CustomErrorDialog dlg = new CustomErrorDialog();
                dlg.showDialog(Activity_NewRegister_Complete.this, "خطا در برقراری ارتباط با سرور");
            }

            // A failed request is wrapped as an Exception in AnswerData, so this case is tested
            // before the result codes.
            if (responseAnswer != null && responseAnswer.getAnswerData() instanceof Exception) {
                CustomErrorDialog dlg = new CustomErrorDialog();
                dlg.showDialog(Activity_NewRegister_Complete.this, "خطا در ثبت اطلاعات. لطفا دوباره امتحان کنید.");
            } else if (responseAnswer != null && responseAnswer.AnswerData != null && responseAnswer.getAnswerResult() == 10) {
                // Serializing AnswerData back to JSON and parsing it again turns whatever Gson
                // produced for it into a User; date fields use the given pattern.
                Gson gson = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                String a = gson.toJson(responseAnswer.AnswerData);
                user = gson.fromJson(a, User.class);

                if (user != null) {
                    mobileUserToken = user.UserTokken;

                    // Saves the login state, the user as JSON, the token and the typed password;
                    // apply writes asynchronously without blocking the UI thread.
                    SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE).edit();
                    editor.putBoolean("isLoggedIn", true);
                    Gson gson2 = new GsonBuilder().serializeNulls().create();
                    String json = gson2.toJson(user);
                    editor.putString("userString", json);
                    editor.putString("userTokken", mobileUserToken);
                    editor.putString("normalPassword", mypassword);
                    editor.putBoolean("HomeFirstTime", true);
                    editor.apply();

                    Intent i = new Intent(Activity_NewRegister_Complete.this, MainActivity.class);
                    // The "tab" extra selects the home navigation item in MainActivity.
                    i.putExtra("tab", R.id.navigation_home);
                    startActivity(i);
                    finish();
                }
            } else if (responseAnswer != null && responseAnswer.AnswerData != null && responseAnswer.getAnswerResult() == 15) {
                // Result 15 and any other non-null reply show the same error under the code field
                // and focus it.
                codeInputLayout.setError("خطا در ثبت اطلاعات. لطفا دوباره امتحان کنید.");
                code.requestFocus();
            } else if (responseAnswer != null) {
                codeInputLayout.setError("خطا در ثبت اطلاعات. لطفا دوباره امتحان کنید.");
                code.requestFocus();
            }
            // Runs on every path, so the progress dialog closes whatever the outcome.
            dialog.dismiss();
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected ResponseAnswer doInBackground(String... strings) {

            // build client2 with longer timeouts
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // One value, in seconds, is used for the connect, write and read timeouts.
            int timeOut = 120;
            builder.connectTimeout(timeOut, TimeUnit.SECONDS);
            builder.writeTimeout(timeOut, TimeUnit.SECONDS);
            builder.readTimeout(timeOut, TimeUnit.SECONDS);
            client2 = builder.build();

            // The URL is the base address, then the endpoint, user id, name, email, password and
            // code, each joined by "/"; the user id is the only value not passed through
            // Uri.encode.
            Request.Builder builder1 = new Request.Builder();
            // user input is encoded so characters like '/', '?' or '#' stay inside their path segment
            builder1.url(getString(R.string.myServerAddressForServiceCall) + strings[0] + "/" + mUserId + "/" + Uri.encode(mName) + "/" + Uri.encode(email) + "/" + Uri.encode(mPassword) + "/" + Uri.encode(mCode));
            Request request = builder1.build();

            try {
                InputStream input;
                // get connectivity status
                boolean isConnected = isConnected();

                // When offline no request is made and responseAnswer stays null, which leads to
                // the error dialog.
                if (!isConnected) {
                    responseAnswer = null;
                } else {
                    Response response = client2.newCall(request).execute();
                    // A non-2xx status closes the response and throws, so the catch below wraps it
                    // like a network failure.
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("Unexpected code " + response);
                    }

                    // The whole body is read into memory before Gson parses it.
                    input = new ByteArrayInputStream(response.body().bytes());
                    Gson gsonBuilder = new GsonBuilder().serializeNulls().create();
                    responseAnswer = gsonBuilder.fromJson(new InputStreamReader(input), ResponseAnswer.class);
                }

            } catch (IOException e) {
                e.printStackTrace();
                // The exception is wrapped in a ResponseAnswer so onPostExecute can tell a failed
                // request from an offline device.
                responseAnswer = new ResponseAnswer(e, "خطا");
            } catch (InterruptedException e) {
                // On interruption responseAnswer keeps whatever value it held before.
                e.printStackTrace();
            }
            return responseAnswer;
        }
    }

    /////////////////////////////////////////////////////////////////
    ///////////////// METHODS ///////////////////////////////////
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the up arrow, is handled as back.
        this.onBackPressed();
        return true;
    }

    private void forceRTLIfSupported() {
        // The layout direction API exists only from API 17 on, so older devices keep their default
        // direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    @Override
    public void onBackPressed() {
        // Back opens Activity_NewRegister_Phone as a new activity and finishes this one instead of
        // returning to whatever came before.
        startActivity(new Intent(this, Activity_NewRegister_Phone.class));
        finish();
    }

    /////////////////////////////////////////////////////////////////////////////////////
    ////////////////// CHECK INTERNET CONNECTION ///////////////////////////////
    public boolean isConnected() throws InterruptedException, IOException {
        // Only an active network reporting a connected state counts here.
        ConnectivityManager connMgr = (ConnectivityManager) this.getSystemService(Activity.CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();

        if (activeInfo != null && activeInfo.isConnected()) {
            // Only Wi-Fi or mobile counts as connected; any other network type falls through to
            // false.
            if (activeInfo.getType() == ConnectivityManager.TYPE_WIFI)
                return true;
            else if (activeInfo.getType() == ConnectivityManager.TYPE_MOBILE)
                return true;
        }
        return false;
    }

}
