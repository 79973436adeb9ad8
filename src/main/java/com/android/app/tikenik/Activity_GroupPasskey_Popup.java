/*
 * Popup that asks for a group membership code and sends it, with the user and group ids, to the
 * server's addUserToGroup service. The group, the user and a type string come from the launching
 * intent. For type "PublicClubBusiness" the group's club password is submitted at once; otherwise
 * a button tap submits the typed code. Each submit runs an AddUserToGroupTask. Its reply either
 * returns RESULT_OK with the code to the caller and closes the popup, sets an error on the code
 * field, or opens NetworkError on failure.
 */
package com.android.app.tikenik;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.app.tikenik.Models.GroupItem;
import com.android.app.tikenik.Models.ResponseAnswer;
import com.android.app.tikenik.Models.User;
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

public class Activity_GroupPasskey_Popup extends AppCompatActivity {

    public TextView button;
    public EditText code;
    public TextInputLayout codeinput;
    GroupItem group;
    public ResponseAnswer responseAnswer;
    AddUserToGroupTask addUserToGroupTask;
    /**
     * Service path appended to the server address; the task's URL is address + this + "/" + userId
     * + "/" + groupId + "/" + code.
     */
    String url="addUserToGroup";
    User user;
    /**
     * Read from the "type" extra; the value "PublicClubBusiness" makes onCreate submit
     * group.BusinessClubPassword without waiting for input.
     */
    String type;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grouppasskey_popup);

        group = (GroupItem) getIntent().getSerializableExtra("group");
        user = (User) getIntent().getSerializableExtra("user");
        type = getIntent().getStringExtra("type");
        button = (TextView) findViewById(R.id.button);
        code = (EditText) findViewById(R.id.code);
        codeinput = (TextInputLayout) findViewById(R.id.code_inputlayout);
        if(type.equals("PublicClubBusiness"))
        {
            addUserToGroupTask=new AddUserToGroupTask(user.userId,group.GroupId,group.BusinessClubPassword);
            // The 1 ms post runs the task after onCreate returns, once the views above are bound.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    addUserToGroupTask.execute(url);                }
            }, 1);
        }


        // Each non-empty submit builds a new task because an AsyncTask executes only once; an
        // empty code instead sets an error on the input layout and sends nothing.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String mcode=code.getText().toString();
                if (!TextUtils.isEmpty(mcode)) {
                    addUserToGroupTask=new AddUserToGroupTask(user.userId,group.GroupId,mcode);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            addUserToGroupTask.execute(url);                }
                    }, 1);

                }
                else
                {codeinput.setError("فیلد کد عضویت را پر نمایید.");
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.filter_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.cancel) {
            // The cancel item closes the popup with a slide-up exit animation and sets no result,
            // so a caller waiting for a result receives RESULT_CANCELED.
            finish();
        overridePendingTransition(R.anim.stay,R.anim.slide_out_up);
        }

        // Every item is reported as handled, including items other than cancel.
        return true;
    }

    /**
     * Sends one user, group and code combination to the server on a background thread while a
     * non-cancelable progress dialog blocks the popup. The result decides whether the popup
     * returns success or shows an error on the code field.
     */
    public class AddUserToGroupTask extends AsyncTask<String, Void, ResponseAnswer> {
        private OkHttpClient client2 = new OkHttpClient();
        String mgroupId;
        String muserId;
        String mcode;
        private ProgressDialog dialog;

        public AddUserToGroupTask(String userId,String groupId,String code ) {
            mgroupId = groupId;
            muserId= userId;
            mcode = code;
        }

        @Override
        protected ResponseAnswer doInBackground(String... params) {
            try {
                boolean isconnected = isConnected();
                if(!isconnected){
                    // Clearing the result makes onPostExecute do nothing except dismiss the
                    // dialog, while NetworkError is opened here.
                    responseAnswer = null;

                    Intent intent = new Intent(Activity_GroupPasskey_Popup.this, NetworkError.class);
                    startActivity(intent);
                }
                else
                {

                    // The client built here, with 30 second connect, write and read timeouts,
                    // replaces the default one created with the field.
                    OkHttpClient.Builder b = new OkHttpClient.Builder();
                    b.connectTimeout(30, TimeUnit.SECONDS);
                    b.writeTimeout(30, TimeUnit.SECONDS);
                    b.readTimeout(30, TimeUnit.SECONDS);
                    client2 =b.build();
                    Request.Builder builder = new Request.Builder();

                    // The user id comes before the group id in this path; for example, user "42",
                    // group "7" and code "ABC" give addUserToGroup/42/7/ABC.
                    builder.url(getString(R.string.myServerAddressForServiceCall) + params[0] + "/"+ muserId +"/"+ mgroupId
                    +"/"+ mcode);
                    Request request = builder.build();
                    try {
                        Response response = client2.newCall(request).execute();
                        if (!response.isSuccessful()) {
                            response.close();
                            // A non-2xx status is turned into an IOException and wrapped into an
                            // error ResponseAnswer by the catch below.
                            throw new IOException("Unexpected code " + response);
                        } else {
                            byte[] bytes = response.body().bytes();
                            Gson responsegson = new GsonBuilder().serializeNulls()
                                    .setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                            InputStreamReader reader = new InputStreamReader(new ByteArrayInputStream(bytes));
                            responseAnswer = responsegson.fromJson(reader, ResponseAnswer.class);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        responseAnswer = new ResponseAnswer(ex, "خطا");
                    }
                }}
            catch (InterruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return responseAnswer;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog=new ProgressDialog(Activity_GroupPasskey_Popup.this);
            dialog.setMessage("در حال دریافت اطلاعات ...");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(ResponseAnswer result) {
            super.onPostExecute(result);
            // An Exception as answer data sends the user to NetworkError.
            if (result != null && result.getAnswerData() instanceof Exception) {
                Intent intent = new Intent(Activity_GroupPasskey_Popup.this, NetworkError.class);
                startActivity(intent);
            }
            else
            {
                // On AnswerResult 10 the code that was accepted goes back on the launching intent
                // under "code", with RESULT_OK, and the popup closes.
                if (result != null && result.AnswerResult == 10) {
                    GsonBuilder gsonb = new GsonBuilder()
                            .serializeNulls()
                            .setDateFormat("yyyy-MM-dd HH:mm:ss");
                    Gson gson = gsonb.create();
                    String json = gson.toJson(result.getAnswerData());
                    Intent returnIntent = getIntent();
                    returnIntent.putExtra("code",mcode);
                    setResult(RESULT_OK,returnIntent);
                    finish();


                }
                else if (result != null && result.AnswerResult == 15) {
                    // AnswerResult 15 is a rejection. Answer data "1" or "2" picks one of two
                    // error messages for the code field, and any other value shows nothing.
                    if (result.getAnswerData().equals("1")) {
                        codeinput.setError("کد عضویت صحیح نیست. لطفا دوباره امتحان کنید.");
                    } else if (result.getAnswerData().equals("2")) {
                        codeinput.setError("خطا در درج کد عضویت. لطفا دوباره امتحان کنید.");
                    }

                }            }

            // Reached on every path; after a success, finish() has already been requested.
            dialog.dismiss();
        }
    }
    /**
     * Returns true only for a connected active network of Wi-Fi or mobile type; no network or any
     * other type returns false.
     */
    public boolean isConnected() throws InterruptedException, IOException
    {
        ConnectivityManager cm =
                (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            if(activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                return true;

            else if(activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
                return true;
            else
                return false;
        }
        else
            return false;
    }
}
