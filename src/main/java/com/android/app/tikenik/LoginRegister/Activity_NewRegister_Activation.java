/*
 * Runs the activation step of a phone-number sign-up: the user types the code sent by SMS and can
 * ask for the SMS to be sent again. Both actions start an AsyncTask that sends a GET request to
 * the server, built from a base address resource, an endpoint name, the phone number and, for
 * confirmation, the code. Each task stores the parsed reply in a shared activity field in
 * doInBackground and reads that field back in onPostExecute on the UI thread. A successful
 * confirmation passes the returned user to the completion screen, and the back action returns to
 * the phone-entry screen.
 */
package com.android.app.tikenik.LoginRegister;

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
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.app.tikenik.CustomViews.CustomErrorDialog;
import com.android.app.tikenik.Models.ResponseAnswer;
import com.android.app.tikenik.Models.User;
import com.android.app.tikenik.R;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Activity_NewRegister_Activation extends AppCompatActivity {
    /**
     * Endpoint names appended to the server address, with url used by ConfirmCode and url1 by
     * RegisterPhone.
     */
    public String url="confirmActivationCode";
    public String url1="validatePhone";
    /**
     * Written by the background tasks and read in their onPostExecute: responseAnswer belongs to
     * ConfirmCode and responseAnswer2 to RegisterPhone, so each flow keeps its own reply.
     */
    public ResponseAnswer responseAnswer,responseAnswer2;
    public EditText code;
    public TextInputLayout code_inputLayout;
    public TextView register,again;
    public String myPhone;
    public ConfirmCode confirmCode;
    public RegisterPhone registerPhone;
    public User user;

    /**
     * Rate-limit state for the resend link, holding the last allowed click time in seconds since
     * the epoch and the clicks counted since that reset.
     */
    public boolean clickIsAllowed = true;
    public long lastAgainClickTime = 0;
    public int againClickCount = 0;

    //Allow 3 clicks in 300 seconds.

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newregister_activation);

        forceRTLIfSupported();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        Intent i = getIntent();
        // The phone number comes from the launching intent's "phone" extra and is reused by both
        // tasks; if the extra is missing it is null and is placed into the URL as it is.
        myPhone=i.getStringExtra("phone");
        code = (EditText) findViewById(R.id.activateCode);
        code_inputLayout = (TextInputLayout) findViewById(R.id.activateCode_inputlayout);
        code_inputLayout.setErrorEnabled(true);
        register=(TextView) findViewById(R.id.register);
        again=(TextView) findViewById(R.id.again);
        // Clears any error shown on the code field as soon as the user edits it.
        code.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (code_inputLayout.isErrorEnabled()) {
                    code_inputLayout.setError(null);
                }
            }
            public void afterTextChanged(Editable s) {
            }

        });

        again.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The count goes up before the window check, so blocked clicks also count. Trace
                // from the start: click 1 sees now minus 0 greater than 300, so it resets the
                // count to 0 and is allowed. Clicks 2 and 3 inside the window reach counts 1 and 2
                // and are allowed. Click 4 reaches 3 and is blocked, showing the limit toast.
                againClickCount++;

                // The 300-second window is measured from the last allowed click, because only
                // allowed clicks update lastAgainClickTime. The first click after the window ends
                // resets everything.
                if (((System.currentTimeMillis() / 1000) - lastAgainClickTime) > 300) {
                    lastAgainClickTime = System.currentTimeMillis()/1000;
                    againClickCount = 0;
                    clickIsAllowed =true;
                }
                else{
                    if(againClickCount>2) {
                        clickIsAllowed = false;
                    }
                    else {
                        clickIsAllowed=true;
                        lastAgainClickTime = System.currentTimeMillis()/1000;

                    }

                }

                if(clickIsAllowed) {
                    registerPhone = new RegisterPhone(myPhone);
                    // A fresh RegisterPhone is created for each click because an AsyncTask
                    // instance can be executed only once. Execution is posted through a Handler
                    // with a 1 ms delay, so it starts after this click handler returns.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                                registerPhone.execute(url1);
                            }
                        }, 1);
                }
                else{
                    Toast.makeText(Activity_NewRegister_Activation.this, "شما به سقف تعداد درخواست رسیده اید. دقایقی دیگر مجددا امتحان کنید.", Toast.LENGTH_LONG).show();
                }


            }
        });

        // Briefly fades the register button to 80% opacity as visual feedback on each press.
        final AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.8F);
        register.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                register.startAnimation(buttonClick);
                code.setError(null);
                code_inputLayout.setError(null);
                String mcode = code.getText().toString();
                String valid_message;
                View focusView = null;
                boolean check_validation = false;
                // Checks run in order and stop at the first failure: empty input, then any space
                // character, then a length under 4. For example "12 3" fails on the space, "123"
                // fails on length and "1234" passes.
                if(TextUtils.isEmpty(mcode))
                {
                    valid_message = "کد فعال سازی خود را وارد نمایید.";
                    code_inputLayout.setError(valid_message);
                    focusView = code;
                    check_validation = true;
                }
                else if (containsSpace(mcode))
                {
                    valid_message = "کد فعال سازی معتبر نمی باشد.";
                    code_inputLayout.setError(valid_message);
                    focusView = code;
                    check_validation = true;
                }
                else if(!isCodeValid(mcode))
                {
                    valid_message = "کد فعال سازی معتبر نمی باشد.";
                    code_inputLayout.setError(valid_message);
                    focusView = code;
                    check_validation = true;
                }
                // On failure, focusView is always set by the branch that failed, so focus moves to
                // the code field and no request is sent.
                if (check_validation) {
                    // there was an error ... do not send ...
                    focusView.requestFocus();
                }
                else {
                    confirmCode=new ConfirmCode(myPhone,mcode);
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            confirmCode.execute(url);
                        }
                    }, 1);

                }

            }
        });


    }
    /**
     * Only the plain space character counts here, so tabs or other whitespace pass this check.
     */
    private boolean containsSpace(String text)
    {
        return (text.contains(" "));
    }

    /**
     * Only the minimum length is checked, with no upper bound and no digit check.
     */
    private boolean isCodeValid(String mcode)
    {
        return (mcode.length()>=4);

    }



    /**
     * Treats every menu item as the up/home button and routes it through the custom back
     * behaviour.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }



    /**
     * Right-to-left layout direction is only available from API 17, so older devices keep the
     * default direction.
     */
    private void forceRTLIfSupported()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    /**
     * Goes back by explicitly starting the phone-entry screen and finishing this one, rather than
     * popping the back stack.
     */
    @Override
    public void onBackPressed() {
        Intent x = new Intent(this, Activity_NewRegister_Phone.class);
        startActivity(x);
        finish();
    }


    /**
     * Asks the server to send the activation SMS again. It uses the default OkHttpClient timeouts,
     * unlike ConfirmCode.
     */
    public class RegisterPhone extends AsyncTask<String, Void, ResponseAnswer> {
        private final OkHttpClient registerClient = new OkHttpClient();
        String mPhone;
        private ProgressDialog dialog;

        RegisterPhone(String ph) {
            mPhone=ph;

        }

        @Override
        protected void onPreExecute () {
            super.onPreExecute();
            // The dialog cannot be cancelled, so the user waits until onPostExecute dismisses it.
            dialog = new ProgressDialog(Activity_NewRegister_Activation.this);
            dialog.setMessage("در حال دریافت اطلاعات ...");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(ResponseAnswer responseAnswer) {
            super.onPostExecute(responseAnswer);

            // These branches read the shared field responseAnswer2 set in doInBackground. A null
            // field means there was no network or no parsed reply. If the reply data is an
            // Exception, its exception text is shown in an error dialog. Result 10 shows a success
            // toast, and result 15 shows the server's exception text as a toast.
            if (responseAnswer2 == null)
            {
                CustomErrorDialog customErrorDialog = new CustomErrorDialog();
                customErrorDialog.showDialog(Activity_NewRegister_Activation.this,
                        "خطا در برقراری ارتباط با سرور");
            }
            else if (responseAnswer2 != null && responseAnswer2.getAnswerData() instanceof Exception)
            {
                CustomErrorDialog customErrorDialog = new CustomErrorDialog();
                customErrorDialog.showDialog(Activity_NewRegister_Activation.this, responseAnswer2.ExceptionData);
            }
            else if (responseAnswer2 != null && responseAnswer2.AnswerData != null
                    && responseAnswer2.getAnswerResult() == 10)
            {
                Gson gson = new GsonBuilder()
                        .serializeNulls()
                        .setDateFormat("yyyy-MM-dd HH:mm:ss")
                        .create();

                Toast.makeText(Activity_NewRegister_Activation.this, "پیامک با موفقیت ارسال شد.", Toast.LENGTH_LONG).show();

            } else if (responseAnswer2 != null && responseAnswer2.AnswerData != null
                    && responseAnswer2.getAnswerResult() == 15){
                Toast.makeText(Activity_NewRegister_Activation.this, responseAnswer2.ExceptionData, Toast.LENGTH_LONG).show();

            }
            else {
                Toast.makeText(Activity_NewRegister_Activation.this, "خطا در ثبت شماره موبایل. لطفا دوباره امتحان کنید.", Toast.LENGTH_LONG).show();

            }



            // Dismissed after every branch, so the blocking dialog is closed whatever the outcome.
            dialog.dismiss();
        }

        @Override
        protected ResponseAnswer doInBackground(String... urls) {

            Request.Builder builder = new Request.Builder();
            // Builds a URL of the form base address + endpoint + "/" + phone, where the base
            // address comes from a string resource.
            builder.url( getString(R.string.myServerAddressForServiceCall) +  urls[0] + "/" + mPhone);
            Request request = builder.build();

            try {
                // With no Wi-Fi or mobile connection, no request is made and the null result leads
                // to the connection error dialog.
                if ( ! isConnected()) { //Check internet connectivity
                    responseAnswer2 = null;
                }
                else{

                    Response resp = registerClient.newCall(request).execute();
                    // A non-2xx status closes the response and is turned into an IOException, so
                    // it takes the same path as a network failure.
                    if (!resp.isSuccessful()) {
                        resp.close();
                        throw new IOException("Unexpected code " + resp);
                    }
                    Gson gson = new GsonBuilder()
                            .serializeNulls()
                            .create();

                    // The whole body is read into memory and then parsed with Gson. Mapping to
                    // fields depends on ResponseAnswer's field names.
                    responseAnswer2 = gson.fromJson(new InputStreamReader(new ByteArrayInputStream(resp.body().bytes())), ResponseAnswer.class);
                }


            } catch (IOException e) {e.printStackTrace();
                // Any IOException, including the non-2xx case above, is wrapped in a
                // ResponseAnswer built from the exception. InterruptedException only comes from
                // isConnected's declared signature and leaves the field as it was.
                responseAnswer2 = new ResponseAnswer(e,"خطا");
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return responseAnswer2;

        }
        @Override
        protected void onCancelled() {

        }


    }






    /**
     * Sends the phone and the entered code. On result 10 it opens the completion screen with the
     * returned user; no answer or a failed call shows an error dialog; any other answer marks the
     * code field with an error.
     */
    public class ConfirmCode extends AsyncTask<String, Void, ResponseAnswer> {
        /**
         * Replaced in doInBackground by a client with 120-second connect, write and read timeouts
         * before any request is made.
         */
        private OkHttpClient registerClient = new OkHttpClient();
        String mPhone, mCode;
        private ProgressDialog dialog;

        ConfirmCode(String ph, String code) {
            mPhone=ph;
            mCode=code;

        }

        @Override
        protected void onPreExecute () {
            super.onPreExecute();
            dialog = new ProgressDialog(Activity_NewRegister_Activation.this);
            dialog.setMessage("در حال دریافت اطلاعات ...");
            dialog.setCancelable(false);
            // The dialog is shown only while the activity is not finishing, and a
            // BadTokenException from a window that is no longer valid is logged instead of
            // crashing.
            if (!Activity_NewRegister_Activation.this.isFinishing()){
                try {
                    dialog.show();
                }
                catch (WindowManager.BadTokenException ex){
                    Log.e("WindowManagerBad ", ex.toString());

                }
            }
        }

        @Override
        protected void onPostExecute(ResponseAnswer responseAnswer) {
            super.onPostExecute(responseAnswer);
            // The parameter named responseAnswer hides the outer field, so the outer field set in
            // doInBackground is read through its qualified name.
            if (Activity_NewRegister_Activation.this.responseAnswer == null)
            {
                CustomErrorDialog customErrorDialog = new CustomErrorDialog();
                customErrorDialog.showDialog(Activity_NewRegister_Activation.this,
                        "خطا در برقراری ارتباط با سرور");
            }
            else if (Activity_NewRegister_Activation.this.responseAnswer != null && Activity_NewRegister_Activation.this.responseAnswer.getAnswerData() instanceof Exception)
            {
                CustomErrorDialog customErrorDialog = new CustomErrorDialog();
                customErrorDialog.showDialog(Activity_NewRegister_Activation.this, "خطا در فعال سازی. لطفا دوباره امتحان کنید.");
            }
            else if (Activity_NewRegister_Activation.this.responseAnswer != null && Activity_NewRegister_Activation.this.responseAnswer.AnswerData != null
                    && Activity_NewRegister_Activation.this.responseAnswer.getAnswerResult() == 10)
            {
                Gson gson = new GsonBuilder()
                        .serializeNulls()
                        .setDateFormat("yyyy-MM-dd HH:mm:ss")
                        .create();

                // AnswerData is turned back into JSON and then parsed as User, which converts the
                // generic parsed data into the User type. The date format given here applies to
                // date fields during that conversion.
                String s = gson.toJson(Activity_NewRegister_Activation.this.responseAnswer.AnswerData);
                user = gson.fromJson(s, User.class);
                // The completion screen opens only when a user was parsed. This activity is not
                // finished, so it stays on the back stack.
                if (user!=null){
                    Intent x=new Intent(Activity_NewRegister_Activation.this,Activity_NewRegister_Complete.class);
                    x.putExtra("user", user);
                    startActivity(x);
                }


            } else if (Activity_NewRegister_Activation.this.responseAnswer != null && Activity_NewRegister_Activation.this.responseAnswer.AnswerData != null
                    && Activity_NewRegister_Activation.this.responseAnswer.getAnswerResult() == 15){
                // Both result 15 and any other result show the same error on the code field and
                // focus it for re-entry.
                code_inputLayout.setError("خطا در فعال سازی. لطفا دوباره امتحان کنید.");
                code.requestFocus();

            }
            else {
                code_inputLayout.setError("خطا در فعال سازی. لطفا دوباره امتحان کنید.");
                code.requestFocus();

            }



            // Called after every branch. If show was skipped or failed in onPreExecute, this
            // dismisses a dialog that was never shown.
            dialog.dismiss();
        }

        @Override
        protected ResponseAnswer doInBackground(String... urls) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(120, TimeUnit.SECONDS );
            builder.writeTimeout(120, TimeUnit.SECONDS );
            builder.readTimeout(120, TimeUnit.SECONDS );

            registerClient = builder.build();
            Request.Builder build = new Request.Builder();
            // Same URL scheme as the resend request, with the entered code added as an extra path
            // segment.
            build.url( getString(R.string.myServerAddressForServiceCall) +  urls[0] + "/" + mPhone + "/" + mCode);
            Request request = build.build();
            try {
                if ( ! isConnected()) { //Check internet connectivity
                    responseAnswer = null;
                }
                else{
                    Response resp = registerClient.newCall(request).execute();
                    if (!resp.isSuccessful()) {
                        resp.close();
                        throw new IOException("Unexpected code " + resp);
                    }
                    Gson gson = new GsonBuilder()
                            .serializeNulls()
                            .create();
                    responseAnswer = gson.fromJson(new InputStreamReader(new ByteArrayInputStream(resp.body().bytes())), ResponseAnswer.class);
                }

            } catch (IOException e) {e.printStackTrace();
                // Network failures and non-2xx replies end up here and lead to the activation
                // error dialog in onPostExecute.
                responseAnswer = new ResponseAnswer(e,"خطا");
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
     * Returns true only for an active connected network of Wi-Fi or mobile type. Any other
     * connected type, or no active network at all, returns false. The declared checked exceptions
     * are never thrown by this body.
     */
    public boolean isConnected() throws InterruptedException, IOException
    {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            }
            else if(activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE){
                return true;
            }
        }

        return false;
    }
}
