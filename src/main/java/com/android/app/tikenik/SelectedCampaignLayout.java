/*
 * Shows one campaign passed in through the launching intent, fills its header views, and offers
 * three actions: opening the run setup screen, opening the check-in list, and donating directly.
 * onCreate reads login state, the stored user and its token from the "MyPref" shared preferences,
 * and the donate button depends on them. For a logged-in user it runs ValidateTokenTask, whose
 * onPostExecute opens the payment web view with the token the server returns; other users are sent
 * to the main screen's profile tab. Two description texts toggle between two lines and their full
 * length through animated maxLines changes. System back and any options item both restart the main
 * activity and finish this one.
 */
package com.android.app.tikenik;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.android.app.tikenik.CheckInActivities.CheckInList;
import com.android.app.tikenik.CustomArrayAdapters.CustomArrayAdapterforOtherCampaigns;
import com.android.app.tikenik.CustomViews.CircleTransform;
import com.android.app.tikenik.Models.Campaign;
import com.android.app.tikenik.Models.ResponseAnswer;
import com.android.app.tikenik.Models.User;
import com.android.app.tikenik.RunActivities.RunConfg;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutionException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SelectedCampaignLayout extends AppCompatActivity {

    /**
     * Shared result slot: doInBackground writes it, the donate thread's catch blocks may fill it,
     * and onPostExecute reads this field rather than its own parameter.
     */
    public ResponseAnswer responseAnswer1;//for checking the tokken is validated
    /**
     * Path segment appended to the service base URL in doInBackground; the argument passed to
     * execute is ignored there, so this field alone selects the service.
     */
    public String servicename1="validateTokken";
    boolean isLoggedIn;
    public Campaign selectedCampaign;
    RelativeLayout toCheckIn;
    RelativeLayout toWalk;
    boolean ToRunMoreExpanded;
    TextView toRunDesc;
    ImageButton toRunMore;
    boolean ToCheckInMoreExpanded;
    TextView toCheckInDesc;
    ImageButton toCheckInMore;
    CampaignsViewHolder holder;
    RelativeLayout topView;
    ScrollView scrollView;
    CustomArrayAdapterforOtherCampaigns customArrayAdapterforOtherCampaigns;
    /**
     * Replaced with a new task on every donate click.
     */
    public ValidateTokenTask validateTokenTask = null;
    User user;
    SharedPreferences prefs;
    String tokken;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selected_campaign_layout);

        //set user info if exists
        prefs=getSharedPreferences("MyPref",0);
        // Read only here, so a login made while this screen is open is not seen until the activity
        // is created again.
        isLoggedIn=prefs.getBoolean("isLoggedIn",false);
        if(isLoggedIn)
        {
            // The user stays null when no JSON string is stored, even if the logged-in flag is
            // set.
            String userObject=prefs.getString("userString",null);
            if(userObject!=null) {
                GsonBuilder gsonBuilder = new GsonBuilder().serializeNulls();
                Gson gsonObject = gsonBuilder.create();
                user = gsonObject.fromJson(userObject, User.class);
            }
            // Defaults to the empty string when no token is stored.
            tokken=prefs.getString("userTokken","");
        }


        // Without a campaign extra, onCreate returns after setting the content view, so the action
        // bar, header views and all click listeners are left unset.
        selectedCampaign = (Campaign) getIntent().getSerializableExtra("campaign");
        if (selectedCampaign==null)
            return;
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.my_actionbar);
        // The title and back views belong to the custom action bar layout, so they are looked up
        // by name through getIdentifier.
        TextView t = (TextView) findViewById(getResources().getIdentifier("action_bar_title", "id",getPackageName()));
        //set custom actionbar
        t.setText(selectedCampaign.getCampaignName());

        //back button automatic listener
        ImageView imageView = (ImageView) findViewById(getResources().getIdentifier("back_button", "id", getPackageName()));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        //initialise control and variables------------------------------------------------
        scrollView=(ScrollView) findViewById(R.id.scroll);
        topView=(RelativeLayout) findViewById(R.id.rlheader);
        // Groups the header views so popluateCampaign can fill them from one object.
        holder = new CampaignsViewHolder();
        holder.campaignsMainPic =(ImageView) findViewById(R.id.campaignMainImage1);
        holder.NGOLogo = (ImageView)findViewById(R.id.SponserLogo);
        holder.NGOName = (TextView) findViewById(R.id.NGOName);
        holder.campaignName = (TextView)findViewById(R.id.campaignName1);
        holder.campaignDescription=(TextView)findViewById(R.id.address) ;
        holder.daysRemained =  (TextView)findViewById(R.id.daysRemained) ;
        holder.supportersCount =  (TextView)findViewById(R.id.supportersCount);
        holder.sumOfDonations =  (TextView)findViewById(R.id.sumOfDonations1);
        popluateCampaign(selectedCampaign);


        //Run services
        toWalk=(RelativeLayout) findViewById(R.id.rlWalk);
        // Click feedback that fades the tapped row from full to 30% opacity.
        final AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.3F);
        toWalk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toWalk.startAnimation(buttonClick);
                Intent walkAct=new Intent(SelectedCampaignLayout.this,RunConfg.class);
                startActivity(walkAct);
            }
        });
        toRunDesc=(TextView)findViewById(R.id.toRunDesc);
        toRunMore=(ImageButton)findViewById(R.id.toRunMore);
        // Both expanded flags start false to match the collapsed two-line state that
        // collapseTextView restores.
        ToRunMoreExpanded= false;
        toRunMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ToRunMoreExpanded) {
                    ToRunMoreExpanded= true;
                    expandTextView(toRunDesc);
                    toRunMore.setImageResource(R.drawable.expand_up);
                } else {
                    ToRunMoreExpanded= false;
                    collapseTextView(toRunDesc,2);
                    toRunMore.setImageResource(R.drawable.expand_down);
                }
            }
        });

        //checkin services
        toCheckInDesc=(TextView)findViewById(R.id.toCheckInDesc);
        toCheckInMore=(ImageButton)findViewById(R.id.toCheckInMore);
        ToCheckInMoreExpanded= false;
        toCheckInMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ToCheckInMoreExpanded) {
                    ToCheckInMoreExpanded= true;
                    expandTextView(toCheckInDesc);
                    toCheckInMore.setImageResource(R.drawable.expand_up);
                } else {
                    ToCheckInMoreExpanded= false;
                    collapseTextView(toCheckInDesc,2);
                    toCheckInMore.setImageResource(R.drawable.expand_down);
                }

            }
        });
        toCheckIn=(RelativeLayout)findViewById(R.id.toCheckin);
        final AlphaAnimation buttonClick1 = new AlphaAnimation(1F, 0.3F);
        toCheckIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toCheckIn.startAnimation(buttonClick1);
                Intent checkInActivitiesListAct=new Intent(SelectedCampaignLayout.this,CheckInList.class);
                startActivity(checkInActivitiesListAct);
            }
        });

        //go to direct donate
        final RelativeLayout directDonate=(RelativeLayout)findViewById(R.id.toDonate);
        // The donate row fades only to 80% opacity, a lighter effect than the other two rows.
        final AlphaAnimation buttonClick2 = new AlphaAnimation(1F, 0.8F);
        directDonate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                directDonate.startAnimation(buttonClick2);


                //check if user is logged In
                if(isLoggedIn) {
                    // Runs on a plain thread because get() blocks until doInBackground has
                    // produced its result; the navigation that follows happens in the task's
                    // onPostExecute.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                validateTokenTask = new ValidateTokenTask(
                                        user.userEmail,
                                        user.userPassword,
                                        tokken);
                                try {
                                    responseAnswer1 = validateTokenTask.execute(servicename1).get();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                    // The error answer is built only when nothing is stored yet,
                                    // so a result already written by doInBackground is kept.
                                    if (responseAnswer1 == null)
                                        responseAnswer1 = new ResponseAnswer(e, "خطا");
                                } catch (ExecutionException e) {
                                    e.printStackTrace();
                                    if (responseAnswer1 == null)
                                        responseAnswer1 = new ResponseAnswer(e, "خطا");
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }).start();
                }
                else
                {
                    // A user who is not logged in is sent to MainActivity with the profile tab's
                    // id as the "tab" extra.
                    Intent i=new Intent(SelectedCampaignLayout.this, MainActivity.class).putExtra("tab", R.id.navigation_profile);
                    startActivity(i);
                }
            }
        });
    }
   /**
    * Image paths from the campaign are relative, so each is prefixed with the server address
    * string; the main image shows a placeholder while loading, and the logo is cropped to a circle
    * at 50 by 50. The description is rendered as HTML.
    */
   public void popluateCampaign(final Campaign campaign)
   {
       //populate the views with campaign items
       Picasso.with(this).load(getString(R.string.myServerAddress) + campaign.getCampaignMainImage()).placeholder(R.drawable.logo2_blackwhite1).into(holder.campaignsMainPic);
       Picasso.with(this).load(getString(R.string.myServerAddress) + campaign.getNGOLogo()).transform(new CircleTransform()).resize(50, 50).into(holder.NGOLogo);
       holder.NGOName.setText(campaign.getNGOName());
       holder.campaignName.setText(campaign.getCampaignName());
       holder.campaignDescription.setText(Html.fromHtml(campaign.getDescription()));
       if(campaign.getEndDateForDonate()==null) {
           holder.daysRemained.setText("نامحدود");
       }
       else
       {
           MyDateCalc myDateCalc=new MyDateCalc();
           // daysBetween receives the end date in milliseconds. A positive result shows the count
           // with a suffix, for example 3 gives "3 روز", zero shows the same-day text and a
           // negative value shows the ended text; a null end date shows the unlimited text
           // instead.
           int diffDays=myDateCalc.daysBetween(campaign.getEndDateForDonate().getTime());
           if(diffDays>0)
               holder.daysRemained.setText(String.valueOf(diffDays)+" روز");
           if(diffDays==0)
           {
               holder.daysRemained.setText("فقط همین امروز");
           }
           if(diffDays<0)
           {
               holder.daysRemained.setText("اتمام زمان کمپین");
           }
       }
       // Both totals are shown as raw numbers followed by a unit suffix.
       holder.sumOfDonations.setText(String.valueOf(campaign.getSumPeymentInCampaign()) + " تومان");
       holder.supportersCount.setText(String.valueOf(campaign.getSupportersCountForCampaign()) + " نفر");

       holder.campaignsMainPic.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {

           }
       });
       holder.campaignName.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {

           }
       });
       holder.campaignDescription.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {

           }
       });
       holder.NGOName.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {

           }
       });
       holder.NGOLogo.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {

           }
       });

   }
    /**
     * Rather than returning to whatever screen is below, this always starts a new MainActivity and
     * then finishes this one.
     */
    @Override
    public void onBackPressed() {
        Intent myint=new Intent(SelectedCampaignLayout.this,MainActivity.class);
        startActivity(myint);
        finish();
    }
    /**
     * Every options item, including the home arrow, is routed to onBackPressed and reported as
     * handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }
    /**
     * Holds references to the header views found in onCreate.
     */
    private static class CampaignsViewHolder {
        int position;
        ImageView campaignsMainPic;
        TextView NGOName;
        ImageView  NGOLogo;
        TextView campaignName;
        TextView daysRemained;
        TextView sumOfDonations;
        TextView supportersCount;
        TextView campaignDescription;
    }
    /**
     * Animates maxLines from its current value up to the text's full line count over 200 ms, which
     * reveals the rest of the description.
     */
    private void expandTextView(TextView tv){
        ObjectAnimator animation = ObjectAnimator.ofInt(tv, "maxLines", tv.getLineCount());
        animation.setDuration(200).start();
    }
    /**
     * Animates maxLines down to numLines over the same 200 ms; callers here pass 2.
     */
    private void collapseTextView(TextView tv, int numLines){
        ObjectAnimator animation = ObjectAnimator.ofInt(tv, "maxLines", numLines);
        animation.setDuration(200).start();
    }

    /**
     * Treats a successful DNS lookup of a fixed host name as being online and returns false on
     * UnknownHostException. Only name resolution is tested, not whether the service server
     * answers.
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
    /**
     * Calls the token validation service with the stored credentials. The outcome is written to
     * the activity's responseAnswer1 field, and onPostExecute turns it into navigation.
     */
    public class ValidateTokenTask extends AsyncTask<String,Void,ResponseAnswer> {
        String mEmail;
        String mPassword;
        public String mTokken;
        private final OkHttpClient client1 = new OkHttpClient();

        public ValidateTokenTask(String email, String password, String tokken) {
            this.mEmail = email;
            this.mPassword = password;
            this.mTokken=tokken;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected ResponseAnswer doInBackground(String... strings) {
            Request.Builder builder = new Request.Builder();
            // Builds the URL as base, service name, percent-encoded email, percent-encoded
            // password and token, each joined by a slash; the token is appended without encoding.
            builder.url(getString(R.string.myServerAddressForServiceCall) + servicename1+ "/" + Uri.encode(mEmail) + "/" + Uri.encode(mPassword) + "/" + mTokken);
            Request request = builder.build();
            try {
                if (isConnected()) {
                    try {
                        Response response = client1.newCall(request).execute();
                        // A non-success status closes the response and throws, and the catch below
                        // turns that exception into an error ResponseAnswer.
                        if (!response.isSuccessful()) {
                            response.close();
                            throw new IOException("Unexpected code " + response);
                        }
                        byte[] res = response.body().bytes();
                        System.out.println(res);
                        // Dates in the response body are parsed with this pattern.
                        final GsonBuilder gsonBuilder = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss");
                        final Gson gsonObject = gsonBuilder.create();
                        // The whole body is read into memory first and then parsed from the byte
                        // array.
                        responseAnswer1 = gsonObject.fromJson(new InputStreamReader(new ByteArrayInputStream(res)), ResponseAnswer.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        responseAnswer1 = new ResponseAnswer(e, "خطا");
                    }
                } else {
                    // When the lookup fails, the result is null and a toast is shown;
                    // onPostExecute then takes neither branch, so the screen stays as it is.
                    responseAnswer1 = null;
                    // toasts must be shown from the UI thread
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(SelectedCampaignLayout.this, "دستگاه به اینترنت متصل نمی باشد.", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return responseAnswer1;
        }

        @Override
        protected void onPostExecute(ResponseAnswer i) {
                    // An exception stored as the answer data opens the NetworkError screen. A
                    // result code of 10 with non-null data is read as a fresh token: it replaces
                    // tokken and is passed, together with the campaign id, to
                    // DirectDonate_WebView. Any other result is ignored.
                    if (responseAnswer1 != null && responseAnswer1.getAnswerData() instanceof Exception) {
                        Intent goToNetworkError = new Intent(SelectedCampaignLayout.this, NetworkError.class);
                        startActivity(goToNetworkError);
                    } else if (responseAnswer1 != null && responseAnswer1.getAnswerData() != null && responseAnswer1.getAnswerResult() == 10) {
                        tokken=(String)responseAnswer1.AnswerData;
                        Intent goDirectPeyment=new Intent(SelectedCampaignLayout.this,DirectDonate_WebView.class);
                        goDirectPeyment.putExtra("tokken",tokken);
                        goDirectPeyment.putExtra("campaignId",selectedCampaign.getId());
                        startActivity(goDirectPeyment);
                    }

        }
    }

}
