/*
 * onCreate loads the user from MyPref, fills the two fields and lets the submit button validate
 * them and start an EditProfileTask. The task shows a blocking progress dialog and posts the data
 * in the background. onPostExecute then either opens NetworkError, saves the returned user and
 * closes, or shows an error on the name field.
 */
package com.android.app.tikenik.LoginRegister;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.app.tikenik.Models.EditProfilePost;
import com.android.app.tikenik.Models.ResponseAnswer;
import com.android.app.tikenik.Models.User;
import com.android.app.tikenik.NetworkError;
import com.android.app.tikenik.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Edits the session user's name and email (no extras: the user is read from "MyPref" as the other
 * screens read it). The two are posted as an EditProfilePost JSON to editProfile; the server
 * answers with the updated User, which is stored as the session user, and the screen closes.
 */
public class Activity_NewEditProfileData extends AppCompatActivity {
    SharedPreferences prefs;
    boolean isLoggedIn;
    User user;
    EditText name, email;
    /**
     * Non-null while a request is running. The submit button ignores taps until onPostExecute or
     * onCancelled sets it back to null.
     */
    EditProfileTask mEditTask = null;
    /**
     * Path appended to the service base address and passed to the task as params[0].
     */
    public String servicename = "editProfile";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_neweditprofiledata);
        forceRTLIfSupported();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        setTitle("ویرایش پروفایل");

        prefs = getSharedPreferences("MyPref", MODE_PRIVATE);
        isLoggedIn = prefs.getBoolean("isLoggedIn", false);
        // If isLoggedIn is false or userString is missing, user stays null and the screen finishes
        // below before any view is touched.
        if (isLoggedIn) {
            String userString = prefs.getString("userString", null);
            if (userString != null) {
                user = new GsonBuilder().serializeNulls().create().fromJson(userString, User.class);
            }
        }
        if (user == null) {
            finish();
            return;
        }

        name = (EditText) findViewById(R.id.editProfileName);
        email = (EditText) findViewById(R.id.editProfileEmail);
        name.setText(user.getUserNickName());
        // An email stored as the literal text "null" is treated like a real null, and the field
        // stays empty.
        if (user.userEmail != null && !user.userEmail.equals("null")) {
            email.setText(user.userEmail);
        }

        Button submit = (Button) findViewById(R.id.editProfileSubmit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mEditTask != null) {
                    return;
                }
                name.setError(null);
                email.setError(null);
                // Both values are trimmed, so "  x  " is sent as "x" and a name made only of
                // spaces counts as empty.
                String mName = name.getText().toString().trim();
                String mEmail = email.getText().toString().trim();

                if (TextUtils.isEmpty(mName)) {
                    name.setError("نام و نام خانوادگی خود را وارد نمایید.");
                    name.requestFocus();
                    return;
                }
                // Email is optional: an empty value passes, and only a non-empty one must match
                // the platform's email pattern.
                if (!TextUtils.isEmpty(mEmail) && !Patterns.EMAIL_ADDRESS.matcher(mEmail).matches()) {
                    email.setError("ایمیل معتبر نمی باشد.");
                    email.requestFocus();
                    return;
                }

                // Sends the session user's id with the new values. The task is stored before
                // execute, so a second tap is refused.
                mEditTask = new EditProfileTask(user.getUserId(), mName, mEmail);
                mEditTask.execute(servicename);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }

    private void forceRTLIfSupported() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    public boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            // Only Wi-Fi and mobile networks count; any other connected type, or no active
            // network, returns false.
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                return true;
            if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
                return true;
        }
        return false;
    }

    public class EditProfileTask extends AsyncTask<String, Void, ResponseAnswer> {
        /**
         * Shown in onPreExecute and dismissed in onPostExecute. It is not cancelable, so the user
         * waits for the answer.
         */
        private ProgressDialog dialog;
        String mUserId, mName, mEmail;

        EditProfileTask(String userId, String name, String email) {
            mUserId = userId;
            mName = name;
            mEmail = email;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(Activity_NewEditProfileData.this);
            dialog.setMessage("در حال ارسال اطلاعات...");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected ResponseAnswer doInBackground(String... params) {
            // Returning null skips the request, and onPostExecute treats null as a network
            // failure.
            if (!isConnected()) {
                return null;
            }
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // Each phase waits at most 30 seconds, so an unresponsive server ends in the catch
            // below after that time.
            builder.connectTimeout(30, TimeUnit.SECONDS);
            builder.writeTimeout(30, TimeUnit.SECONDS);
            builder.readTimeout(30, TimeUnit.SECONDS);
            OkHttpClient client = builder.build();

            EditProfilePost editProfilePost = new EditProfilePost();
            editProfilePost.userId = mUserId;
            editProfilePost.name = mName;
            editProfilePost.email = mEmail;
            // serializeNulls keeps fields that are still null in the JSON, written as null.
            String json = new GsonBuilder().serializeNulls().create().toJson(editProfilePost);
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), json);
            Request request = new Request.Builder()
                    .url(getString(R.string.myServerAddressForServiceCall) + params[0])
                    .addHeader("Content-Type", "application/json")
                    .post(body)
                    .build();
            try {
                Response response = client.newCall(request).execute();
                // A non-2xx answer closes the body and is turned into an exception, so it takes
                // the same path as a network failure.
                if (!response.isSuccessful()) {
                    response.body().close();
                    throw new IOException("Unexpected code " + response);
                }
                byte[] responseBody = response.body().bytes();
                Gson gson = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                // The body is read fully into bytes and then parsed from memory.
                return gson.fromJson(new InputStreamReader(new ByteArrayInputStream(responseBody)), ResponseAnswer.class);
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, parse errors included, comes back as a ResponseAnswer built from
                // the exception instead of being thrown, so the UI thread decides what to show.
                return new ResponseAnswer(e, "خطا");
            }
        }

        @Override
        protected void onPostExecute(ResponseAnswer result) {
            super.onPostExecute(result);
            // Cleared first so the button works again whatever the outcome.
            mEditTask = null;
            dialog.dismiss();
            if (result == null || result.getAnswerData() instanceof Exception) {
                Intent intent = new Intent(Activity_NewEditProfileData.this, NetworkError.class);
                startActivity(intent);
            } else if (result.getAnswerResult() == 10 && result.getAnswerData() != null) {
                Gson gson = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                // Writing the answer data back to JSON and reading it as a User turns whatever
                // object Gson built for that field into a User.
                user = gson.fromJson(gson.toJson(result.getAnswerData()), User.class);

                SharedPreferences.Editor editor = prefs.edit();
                // Replacing userString lets the screens that read the user from MyPref see the new
                // name and email, and the two flags mark the profile and home screens to load
                // again.
                editor.putString("userString", new GsonBuilder().serializeNulls().create().toJson(user));
                editor.putBoolean("ProfileFirstTime", true);
                editor.putBoolean("HomeFirstTime", true);
                editor.apply();

                Toast.makeText(Activity_NewEditProfileData.this, "ویرایش با موفقیت انجام شد.", Toast.LENGTH_LONG).show();
                finish();
            } else if (result.getAnswerResult() == 15 && result.getExceptionData() != null && !result.getExceptionData().equals("")) {
                name.setError(result.getExceptionData());
            } else {
                name.setError("ویرایش با خطا مواجه شد!");
            }
        }

        @Override
        protected void onCancelled() {
            // Without this reset, a cancelled task would leave the submit button blocked for good.
            mEditTask = null;
        }
    }
}
