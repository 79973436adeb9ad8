/*
 * Collects a phone number, checks it locally, and asks the server to start password recovery for
 * it. The register button checks the text in order (empty, contains a space, pattern) and shows
 * the first problem under the TextInputLayout. A number that passes starts a ForgetPassword task,
 * which shows a blocking progress dialog and sends a GET with the number as the last path segment.
 * It parses the JSON reply into a ResponseAnswer stored in the activity's responseAnswer field.
 * onPostExecute maps that answer to an error dialog, a field error, or, for result code 10, the
 * login screen.
 */
package com.android.app.tikenik;

import android.app.ProgressDialog;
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
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.app.tikenik.CustomViews.CustomErrorDialog;
import com.android.app.tikenik.LoginRegister.Activity_NewLogin;
import com.android.app.tikenik.Models.ResponseAnswer;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class Activity_ForgetPassword extends AppCompatActivity {


//*********************** variables
    public EditText phone;
    public TextView register;
    /**
     * Service path segment; passed to execute and read back in the task as params[0].
     */
    public String url = "forgetPasswordPhone";
    /**
     * Shared with the task: doInBackground writes it and returns it, so a run that assigns nothing
     * returns whatever an earlier run left here.
     */
    public ResponseAnswer responseAnswer;
    public TextInputLayout phoneInput;
    public ForgetPassword forgetPassword;


//*******************************************************************************************
//                                      onCreate
//*******************************************************************************************

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.forget_password);
        //force RTL if the system language is not RTL
        forceRTLIfSupported();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);

        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);

        phone = (EditText) findViewById(R.id.phoneNum);
        register =(TextView) findViewById(R.id.register);

        phoneInput = (TextInputLayout) findViewById(R.id.phoneNum_inputlayout);
        // Turned on so the watcher's isErrorEnabled check passes and errors are cleared while
        // typing.
        phoneInput.setErrorEnabled(true);

        phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                // Any edit clears the shown error, so an old message does not stay once the user
                // starts correcting the number.
                if (phoneInput.isErrorEnabled()) {
                    phoneInput.setError(null);
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Alpha change from 1 to 0.8 played on the button at each tap; no duration is set on it.
        final android.view.animation.AlphaAnimation buttonClick = new android.view.animation.AlphaAnimation(
                1F, 0.8F);

        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                register.startAnimation(buttonClick);
                phone.setError(null);
                phoneInput.setError(null);
                String ph = phone.getText().toString();


                View focusView = null;
                boolean cancel = false;

                // The else-if chain stops at the first failure, so only one message shows at a
                // time.
                if (TextUtils.isEmpty(ph)) {
                    phoneInput.setError("شماره موبایل خود را وارد نمایید.");
                    focusView = phone;
                    cancel = true;
                }
                else if(containsSpace(ph)){
                    phoneInput.setError("شماره موبایل معتبر نمی باشد.");
                    focusView = phone;
                    cancel = true;
                }
                else if(!isPhoneValid(ph)){
                    phoneInput.setError("شماره موبایل معتبر نمی باشد. در صورتی که از خارج کشور ثبت نام کرده اید نیاز است قبل از کد کشور 00 وارد نمایید.");
                    focusView = phone;
                    cancel = true;
                }

                if (cancel) {
                    focusView.requestFocus();
                } else {
                       forgetPassword = new ForgetPassword(ph);
                    Handler handler = new Handler();
                    // Posting the execute keeps it on the main thread, which AsyncTask requires,
                    // while running it about 1 ms later.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            forgetPassword.execute(url);
                        }
                    }, 1); // delay in milliseconds
                }
            }
        });
    }

//*******************************************************************************************
//                                   go back activity
//*******************************************************************************************

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Activity_ForgetPassword.this.onBackPressed();
        return true;
    }

//*******************************************************************************************
//                                  force RTL
//*******************************************************************************************

    private void forceRTLIfSupported()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

//*******************************************************************************************
//                                    containsSpace
//*******************************************************************************************

    private boolean containsSpace(String phone) {
        // Only the plain space character is checked here; other whitespace is left to
        // isPhoneValid.
        return phone.contains(" ");
    }

//*******************************************************************************************
//                                      PhoneValid
//*******************************************************************************************

    private boolean isPhoneValid(String phone) {
        boolean phone1 = Patterns.PHONE.matcher(phone).matches();
        // Accepts an optional +98 or 0, then 9 and nine more digits, e.g. 09123456789,
        // +989123456789 or 9123456789. Any other number must start with 00 and match Android's
        // general PHONE pattern, e.g. 00441234567890.
        return  phone.matches("(\\+98|0)?9\\d{9}") || (phone.startsWith("00") && phone1);
    }

    @Override
    public void onBackPressed() {
        // Back always opens MainActivity with the profile tab id and closes this screen, both for
        // the device key and through onOptionsItemSelected.
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("tab", R.id.navigation_profile);
        startActivity(intent);
        finish();
    }

//*******************************************************************************************
//                                    Check Internet
//*******************************************************************************************

    public boolean isConnected() throws InterruptedException, IOException {
        // Only an active network that is connected and of Wi-Fi or mobile type counts; anything
        // else gives false.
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
//                                   Forget Password
//*******************************************************************************************

    public class ForgetPassword extends AsyncTask<String, Void, ResponseAnswer> {

        String mPhone;
        private final OkHttpClient registerClient = new OkHttpClient();
        /**
         * Created in onPreExecute and dismissed in onPostExecute; not cancelable, so the back key
         * cannot close it while the request runs.
         */
        private ProgressDialog dialog;

        ForgetPassword(String p) {
            mPhone = p;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(Activity_ForgetPassword.this);
            dialog.setMessage("در حال دریافت اطلاعات ...");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(ResponseAnswer responseAnswer) {
            super.onPostExecute(responseAnswer);
            dialog.dismiss();


            // A null answer, as when no network was found, shows this dialog; the chain below then
            // falls through to its final else and also sets the field error.
            if (responseAnswer == null) {
                new CustomErrorDialog().showDialog(Activity_ForgetPassword.this,"خطا در برقراری ارتباط با سرور");
            }

            // An answer whose data is an Exception shows its ExceptionData text in a dialog.
            if ((responseAnswer != null)&&(responseAnswer.getAnswerData() instanceof Exception)) {
                new CustomErrorDialog().showDialog(Activity_ForgetPassword.this, responseAnswer.ExceptionData);
            } else if ((responseAnswer != null)&&(responseAnswer.AnswerData!=null) && (responseAnswer.getAnswerResult() == 10)) {

               new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
               // Result code 10 with non-null data opens the login screen; this screen is not
               // finished.
               Intent intent = new Intent(Activity_ForgetPassword.this, Activity_NewLogin.class);
               startActivity(intent);

            } else if ((responseAnswer != null)&&(responseAnswer.AnswerData!=null) && (responseAnswer.getAnswerResult() == 15)) {
                // Code 15 shows the server's ExceptionData message under the phone field and
                // returns focus there.
                phoneInput.setError(responseAnswer.ExceptionData);
                phone.requestFocus();
            } else {
                // Any other answer, including other codes or null data, gets a generic retry
                // message.
                phoneInput.setError("خطا در بازیابی شماره موبایل. لطفا دوباره امتحان کنید.");
                phone.requestFocus();
            }
        }

        @Override
        protected ResponseAnswer doInBackground(String... params) {
            ResponseBody referrerBody = null;
            Request.Builder builder = new Request.Builder();
            // The number is appended as typed; for 09123456789 the URL ends in
            // forgetPasswordPhone/09123456789.
            builder.url(getString(R.string.myServerAddressForServiceCall)+ params[0] + "/" + mPhone);
            Request buildGetRequest = builder.build();

            try {
                if (!isConnected()) {
                    // No network gives a null answer, which onPostExecute reports as a connection
                    // error.
                    responseAnswer = null;

                } else {

                    Response response = registerClient.newCall(buildGetRequest).execute();
                    // A non-2xx status closes the response and throws into the IOException catch
                    // below.
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("Unexpected code " + response);
                    }
                    referrerBody = response.body();
                    Gson gson = new GsonBuilder().serializeNulls().create();
                    responseAnswer = gson.fromJson(new InputStreamReader(new ByteArrayInputStream(referrerBody.bytes())), ResponseAnswer.class);
                }

            } catch (IOException e) {
                e.printStackTrace();
                // The caught exception is wrapped in a new ResponseAnswer so onPostExecute can
                // report it in a dialog instead of receiving null.
                responseAnswer = new ResponseAnswer(e,"خطا");
            } catch (InterruptedException e) {
                // Here responseAnswer is left as it was, so the returned value may come from an
                // earlier run.
                e.printStackTrace();
            }
            return responseAnswer;
        }


        @Override
        protected void onCancelled() {

        }
    }

//*******************************************************************************************
}
