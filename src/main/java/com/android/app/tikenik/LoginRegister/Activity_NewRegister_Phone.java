/*
 * Collects a mobile number for registration, checks it on the device, then asks the server whether
 * it is accepted. A valid click builds a fresh RegisterPhone task, which shows a blocking progress
 * dialog and sends a GET to the server base address plus "validatePhone/" plus the number. The
 * JSON reply is parsed into ResponseAnswer and stored in the shared responseAnswer field, which
 * onPostExecute reads to choose an outcome. Result 10 opens the activation screen with the number;
 * result 15 shows the server's message under the field. Back and the toolbar arrow both return to
 * MainActivity on the profile tab.
 */
package com.android.app.tikenik.LoginRegister;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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

import androidx.appcompat.app.AppCompatActivity;

import com.android.app.tikenik.CustomViews.CustomErrorDialog;
import com.android.app.tikenik.MainActivity;
import com.android.app.tikenik.Models.ResponseAnswer;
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

public class Activity_NewRegister_Phone extends AppCompatActivity {
    public EditText phone;
    public TextView register;
    public TextInputLayout phoneInputLayout;
    /**
     * Replaced on every valid click, because an AsyncTask instance can be executed only once.
     */
    public RegisterPhone registerPhone;
    /**
     * Written by doInBackground on the worker thread and read by onPostExecute on the main thread;
     * it keeps the previous attempt's value until the next doInBackground overwrites it.
     */
    public ResponseAnswer responseAnswer;
    /**
     * Path segment joined as base + url + "/" + number, e.g. base + "validatePhone/09123456789".
     */
    public String url = "validatePhone";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newregister_phone);

        forceRTLIfSupported();
        // Assumes the theme supplies an action bar; the up arrow it enables is handled by
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);

        phone = (EditText) findViewById(R.id.phoneNum);
        register = (TextView) findViewById(R.id.register);
        phoneInputLayout = (TextInputLayout) findViewById(R.id.phoneNum_inputlayout);
        // Enabling errors up front also makes the isErrorEnabled check in the watcher below true,
        // so any edit clears a shown error.
        phoneInputLayout.setErrorEnabled(true);

        phone.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (phoneInputLayout.isErrorEnabled()) {
                    phoneInputLayout.setError(null);
                }
            }
        });

        // Fades the button from full to 80% opacity as click feedback.
        AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.8F);


        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                register.startAnimation(buttonClick);
                // Reset errors.
                phone.setError(null);
                // Both the EditText error and the TextInputLayout error are cleared, so a message
                // from an earlier attempt never stays next to a new one.
                phoneInputLayout.setError(null);

                // Store values at the time of the registration attempt.
                String phoneNum = phone.getText().toString();

                // Only the first failing check sets the message; the checks run in the order
                // empty, space, pattern.
                boolean cancel = false;
                View focusView = null;

                // Check for a valid phone number
                if (TextUtils.isEmpty(phoneNum)) {
                    phoneInputLayout.setError("شماره موبایل خود را وارد نمایید.");
                    focusView = phone;
                    cancel = true;
                } else if (containsSpace(phoneNum)) {
                    phoneInputLayout.setError("شماره موبایل معتبر نمی باشد.");
                    focusView = phone;
                    cancel = true;
                } else if (!isPhoneValid(phoneNum)) {
                    phoneInputLayout.setError("شماره موبایل معتبر نمی باشد. در صورتی که از خارج کشور ثبت نام میکنید نیاز است قبل از کد کشور 00 وارد نمایید.");
                    focusView = phone;
                    cancel = true;
                }

                if (cancel) {
                    // There was an error; don't submit and focus the first
                    // form field with an error.
                    focusView.requestFocus();
                } else {

                    // The number is captured here, so edits made while the request runs do not
                    // change what is sent or passed on to activation.
                    registerPhone = new RegisterPhone(phoneNum);
                    Handler handler = new Handler();

                    // A no-argument Handler posts to this thread's looper, so execute, and with it
                    // onPreExecute, runs on a later main-loop turn after this click handler
                    // returns.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            registerPhone.execute(url);
                        }
                    }, 1);


                }
            }
        });

    }

    private boolean containsSpace(String phone) {
        // Only the literal space character is checked; tabs and other whitespace reach the pattern
        // check.
        return phone.contains(" ");
    }

    private boolean isPhoneValid(String phone) {
        // Computed for every number but used only for the 00 branch; a number like "+441234567890"
        // fails both branches, which is why the long message asks for 00 before the country code.
        boolean generalPhone = Patterns.PHONE.matcher(phone).matches();

        // Accepts an optional "+98" or "0" prefix, then 9 and nine more digits, so "09123456789",
        // "+989123456789" and "9123456789" pass. A string starting with "00" passes if it also
        // matches the general phone pattern.
        return phone.matches("(\\+98|0)?9\\d{9}") || (phone.startsWith("00") && generalPhone);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every menu item, not only the home arrow, is treated as back.
        onBackPressed();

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

    @Override
    public void onBackPressed() {
        // Back does not pop to the previous screen: it starts MainActivity with "tab" set to the
        // profile item id and finishes this screen.
        Intent intent = new Intent(Activity_NewRegister_Phone.this, MainActivity.class);
        intent.putExtra("tab", R.id.navigation_profile);
        startActivity(intent);
        finish();
    }

    /**
     * Runs onPreExecute on the main thread, doInBackground on a worker thread, then onPostExecute
     * on the main thread, which always ends by dismissing the dialog.
     */
    public class RegisterPhone extends AsyncTask<String, Void, ResponseAnswer> {

        private ProgressDialog dialog;
        /**
         * Replaced in doInBackground by a client built with longer timeouts, so this default
         * instance never sends the request.
         */
        private OkHttpClient registerClient = new OkHttpClient();
        String mPhone;

        RegisterPhone(String phone) {
            mPhone = phone;
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            dialog = new ProgressDialog(Activity_NewRegister_Phone.this);
            dialog.setMessage("در حال دریافت اطلاعات ...");
            // Not cancelable, so the user cannot dismiss it; only the dismiss at the end of
            // onPostExecute removes it.
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(ResponseAnswer responseAnswer) {
            super.onPostExecute(responseAnswer);

            // doInBackground writes the outer field and also returns it, so the outer field is
            // read here. A null answer (offline) shows this dialog.
            if (Activity_NewRegister_Phone.this.responseAnswer == null){
                new CustomErrorDialog().showDialog(Activity_NewRegister_Phone.this,"خطا در برقراری ارتباط با سرور");
            }
            else if(Activity_NewRegister_Phone.this.responseAnswer != null && Activity_NewRegister_Phone.this.responseAnswer.getAnswerData() instanceof Exception){
                new CustomErrorDialog().showDialog(Activity_NewRegister_Phone.this,"خطا در برقراری ارتباط با سرور");
            }else if(Activity_NewRegister_Phone.this.responseAnswer != null && Activity_NewRegister_Phone.this.responseAnswer.AnswerData != null && Activity_NewRegister_Phone.this.responseAnswer.getAnswerResult() == 10) {

                new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                Intent intent = new Intent(Activity_NewRegister_Phone.this, Activity_NewRegister_Activation.class);
                intent.putExtra("phone", mPhone);
                startActivity(intent);

            }else if(Activity_NewRegister_Phone.this.responseAnswer != null && Activity_NewRegister_Phone.this.responseAnswer.AnswerData != null && Activity_NewRegister_Phone.this.responseAnswer.getAnswerResult() == 15) {

                // Result 15 shows whatever text the server put in ExceptionData under the field.
                phoneInputLayout.setError(Activity_NewRegister_Phone.this.responseAnswer.ExceptionData);
                phone.requestFocus();

            }else{

                // Reached for any other result code, or when AnswerData is null.
                phoneInputLayout.setError("خطا در ثبت شماره موبایل. لطفا دوباره امتحان کنید.");
                phone.requestFocus();

            }
            // Runs after every branch, so the dialog closes whatever the outcome.
            dialog.dismiss();
        }


        @Override
        protected ResponseAnswer doInBackground(String... params) {

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // Connect, write and read each get 120 seconds, so a stalled server keeps the dialog
            // up for up to several minutes.
            builder.connectTimeout(120, TimeUnit.SECONDS);
            builder.writeTimeout(120, TimeUnit.SECONDS);
            builder.readTimeout(120, TimeUnit.SECONDS);
            this.registerClient = builder.build();

            Request.Builder rb = new Request.Builder();
            rb.url(getString(R.string.myServerAddressForServiceCall) + params[0] + "/" + mPhone);
            Request r = rb.build();

            try {

                // Offline sets the answer to null without a request, which onPostExecute reports
                // as a connection error.
                if (!isConnected()) {
                    responseAnswer = null;
                } else {
                    Response response = registerClient.newCall(r).execute();
                    // A non-2xx response is closed and turned into an IOException, so it ends in
                    // the same catch as a network failure.
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("Unexpected code " + response);

                    } else {
                        Gson gson = new GsonBuilder().serializeNulls().create();
                        // The whole body is read into memory before Gson parses it.
                        InputStream inputStream = new ByteArrayInputStream(response.body().bytes());
                        InputStreamReader isr = new InputStreamReader(inputStream);
                        responseAnswer = gson.fromJson(isr,ResponseAnswer.class);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                // The exception is wrapped in an answer, so onPostExecute sees an Exception as
                // AnswerData and shows the connection error.
                responseAnswer = new ResponseAnswer(e, "خطا");
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return responseAnswer;
        }

        @Override
        protected void onCancelled() {

        }

    }

    /**
     * True only when the active network is connected and is Wi-Fi or mobile; any other type
     * returns false and the request is treated as offline. Callers must handle the declared
     * checked exceptions.
     */
    public boolean isConnected() throws InterruptedException, IOException {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                return true;
            else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
                return true;
            else
                return false;
        } else
            return false;
    }

}
