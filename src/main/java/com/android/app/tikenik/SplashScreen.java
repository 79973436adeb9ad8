/*
 * Shows a splash layout, resets the per-screen first-time flags in the "MyPref" preferences, and
 * after a two-second delay asks a server for the latest app version on a background task. The task
 * stores its outcome in the activity's responseAnswer field and passes it to onPostExecute on the
 * UI thread. There, one of three paths is taken: a retry dialog when there is no network or the
 * request failed, an update dialog when the server reports an update, or a jump to the intro or
 * main screen. Back presses are ignored, so the user can only leave through these paths.
 */
package com.android.app.tikenik;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.app.tikenik.Models.AppVersion;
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

public class SplashScreen extends AppCompatActivity {

    /**
     * Backed by the private "MyPref" file; onCreate reads the login and download flags from it.
     */
    SharedPreferences prefs;
    Boolean isLoggedIn = false;
    /**
     * Read with a default of true, so an install that never stored the key goes to Activity_Intro
     * rather than MainActivity on every exit path.
     */
    public boolean newDownloaded;
    public boolean isFirstTime;
    User user = null;

    /**
     * Created once per activity instance. An AsyncTask can be executed only once, so a retry
     * starts a fresh SplashScreen instead of reusing this task.
     */
    private GetLastAppVersion getLastAppVersion = null;
    public String servicename = "getLastAppVersion";
    /**
     * Written by doInBackground on a worker thread and returned from it. onPostExecute receives
     * the same object as its parameter, which shadows this field.
     */
    public ResponseAnswer responseAnswer;
    /**
     * Kept as a field so the update button's click handler can still read installURL after
     * onPostExecute has returned.
     */
    AppVersion appVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash_screen);

        prefs = getSharedPreferences(
                "MyPref", MODE_PRIVATE);

        isLoggedIn = prefs.getBoolean("isLoggedIn",false);
        newDownloaded = prefs.getBoolean("newDownloaded",true);

        // Writes to the same "MyPref" file through the application context. The five flags are set
        // to true on every launch, whatever earlier runs stored.
        SharedPreferences settings = getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("HomeFirstTime", true);
        editor.putBoolean("CampaignFirstTime", true);
        editor.putBoolean("activitiesFirstTime", true);
        editor.putBoolean("EngageFirstTime", true);
        editor.putBoolean("ProfileFirstTime", true);
        editor.apply();

        // With these arguments the request path ends in "getLastAppVersion/android/2.14" after the
        // server base address.
        getLastAppVersion = new GetLastAppVersion("android", "2.14");
        // The Handler is bound to the main looper, so the task starts from the UI thread after at
        // least 2000 ms of splash display.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getLastAppVersion.execute(servicename);
            }
        }, 2000);

    }

    /**
     * Only WIFI and MOBILE network types count as connected. A connected network of any other
     * type, or no active network, returns false.
     */
    public boolean isConnected() throws InterruptedException, IOException {
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {

            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return true;
            }
        }
        return false;
    }

    public class GetLastAppVersion extends AsyncTask<String, Void, ResponseAnswer> {

        private ProgressDialog dialog;
        private String device = "";
        private String version = "";
        private OkHttpClient registerClient1 = new OkHttpClient();
        AlertDialog.Builder builder;

        GetLastAppVersion(String device, String version) {
            this.device = device;
            this.version = version;
        }

        /**
         * A false isConnected leaves responseAnswer null, which onPostExecute turns into the retry
         * dialog. Any I/O failure inside the request instead produces a ResponseAnswer that
         * carries the exception.
         */
        protected ResponseAnswer doInBackground(String... message) {
            try {
                if (!isConnected()) //no Internet connection
                {
                    responseAnswer = null;
                } else {
                    Request.Builder builder =
                            new Request.Builder();
                    // Example: for base address B this requests B +
                    // "getLastAppVersion/android/2.14".
                    builder.url(getBaseContext().getString(R.string.myServerAddressForServiceCall) + servicename + "/" + device + "/" + version);

                    Request request = builder.build();
                    try {
                        Response response = registerClient1.newCall(request).execute();

                        // A non-2xx status closes the response and throws. The catch below turns
                        // that into the same error answer as a network failure.
                        if (!response.isSuccessful()) {
                            response.close();
                            throw new IOException("Unexpected code " + response);
                        }

                        Gson gson = new GsonBuilder().serializeNulls().create();
                        // The whole body is read into memory before Gson parses it, and nulls are
                        // kept during serialization.
                        responseAnswer = gson.fromJson(new InputStreamReader(new ByteArrayInputStream(response.body().bytes())), ResponseAnswer.class);

                    } catch (IOException e) {

                        e.printStackTrace();
                        // Wrapping the exception as AnswerData is what makes onPostExecute's
                        // instanceof Exception branch show the retry dialog.
                        responseAnswer = new ResponseAnswer(e, "خطا");

                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return responseAnswer;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(final ResponseAnswer responseAnswer) {
            super.onPostExecute(responseAnswer);

            // Both error branches build the same non-cancellable dialog. isFinishing guards
            // against showing a dialog on an activity that is already closing.
            if (responseAnswer == null) {
                builder = new AlertDialog.Builder(SplashScreen.this);
                builder.setTitle("خطا در اتصال به اینترنت");
                builder.setMessage("لطفا از اتصال دستگاه خود به اینترنت و قطع بودن فیلترشکن مطمئن شوید.");
                builder.setPositiveButton("تلاش مجدد", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Retry launches a new SplashScreen, which runs onCreate again with a new
                        // delayed version check.
                        Intent main = new Intent(SplashScreen.this, SplashScreen.class);
                        startActivity(main);
                    }
                });
                Dialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                if(!SplashScreen.this.isFinishing())
                    dialog.show();

            } else if (responseAnswer != null && responseAnswer.getAnswerData() instanceof Exception ) {

                builder = new AlertDialog.Builder(SplashScreen.this);
                builder.setTitle("خطا در اتصال به اینترنت");
                builder.setMessage("لطفا از اتصال دستگاه خود به اینترنت و قطع بودن فیلترشکن مطمئن شوید.");
                builder.setPositiveButton("تلاش مجدد", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent main = new Intent(SplashScreen.this, SplashScreen.class);
                        startActivity(main);
                    }
                });
                Dialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                if(!SplashScreen.this.isFinishing())
                    dialog.show();

            } else if (responseAnswer != null && responseAnswer.getAnswerResult() == 10)//successful operation
            {
                Gson gson = new GsonBuilder().serializeNulls().create();
                // AnswerData arrives in a generic form, so it is serialized back to JSON and
                // parsed again to obtain a typed AppVersion.
                String json = gson.toJson(responseAnswer.AnswerData);
                appVersion = gson.fromJson(json, AppVersion.class);

                if(appVersion != null && appVersion.hasUpdate) {
                    builder = new AlertDialog.Builder(SplashScreen.this);
                    builder.setTitle("به روز رسانی اپلیکیشن");
                    builder.setMessage("نسخه جدیدی از اپلیکیشن موجود است و لطفا به روزرسانی نمایید.");
                    builder.setPositiveButton("به روز رسانی", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appVersion.installURL));
                            startActivity(intent);
                        }
                    });

                    // For a forced update no negative button is added. Touching outside and back
                    // are both ignored, so the only action opens installURL.
                    if (!appVersion.updateIsForce)
                        builder.setNegativeButton("باشه برای بعد", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Choosing "later" continues exactly as when there is no update.
                                if (newDownloaded)
                                    startActivity(new Intent(SplashScreen.this, com.android.app.tikenik.Activity_Intro.class));
                                else
                                    startActivity(new Intent(SplashScreen.this, com.android.app.tikenik.MainActivity.class));
                            }
                        });
                    Dialog dialog = builder.create();
                    dialog.setCanceledOnTouchOutside(false);
                    if(!SplashScreen.this.isFinishing())
                        dialog.show();
                }
                else {
                    if (newDownloaded)
                        startActivity(new Intent(SplashScreen.this, com.android.app.tikenik.Activity_Intro.class));
                    else
                       startActivity(new Intent(SplashScreen.this, com.android.app.tikenik.MainActivity.class));
                }
            }
            else if (responseAnswer != null && responseAnswer.getAnswerResult() == 15) {
                if (newDownloaded)
                    startActivity(new Intent(SplashScreen.this, com.android.app.tikenik.Activity_Intro.class));
                else
                    startActivity(new Intent(SplashScreen.this, com.android.app.tikenik.MainActivity.class));
            }
        }

        @Override
        protected void onCancelled() {
            // Drops the activity's reference to the cancelled task.
            getLastAppVersion = null;
        }

    }

    /**
     * Because super is not called, the activity is not finished and the pending version check
     * still runs.
     */
    @Override
    public void onBackPressed() {
        // back navigation is disabled on the splash screen
    }

}
