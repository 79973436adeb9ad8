/*
 * Shows the profile screen. A logged-out user gets login and register buttons. A logged-in user
 * gets a profile layout built from the user cached in SharedPreferences, and the code then either
 * downloads fresh profile data or redisplays the last cached JSON, depending on how old that JSON
 * is. GetUserHistoryTask fetches the profile, stores "lastUpdateTime" and "userJson", and passes
 * the decoded user to populateProfileData, which fills the views and writes the user back as
 * "userString". GetUserKmHistoryByMonthTask runs when the no-car title is tapped and opens a
 * dialog with monthly distance history. Both tasks build their URL from the id of the fragment's
 * user field.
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.android.app.tikenik.CustomViews.CircleTransform;
import com.android.app.tikenik.LoginRegister.Activity_NewEditProfileData;
import com.android.app.tikenik.LoginRegister.Activity_NewLogin;
import com.android.app.tikenik.LoginRegister.Activity_NewRegister_Phone;
import com.android.app.tikenik.Models.ActivityHistory;
import com.android.app.tikenik.Models.ResponseAnswer;
import com.android.app.tikenik.Models.User;
import com.android.app.tikenik.Models.UserBadge;
import com.android.app.tikenik.Models.UserLastThreeMonthKmHistory;
import com.android.app.tikenik.Models.UserScore;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ProfileFragment extends Fragment {
    /**
     * Path segment that GetUserHistoryTask places between the service base address and "/" plus
     * the user id.
     */
    String servicename = "getUserProfileData";
    /**
     * Path segment for GetUserKmHistoryByMonthTask, joined to the URL the same way as servicename.
     */
    String servicename1 = "getUserKmHistoryByMonth";
    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * These hold the latest result of each task: responseAnswer for the profile download and
     * responseAnswer1 for the distance history. Each onPostExecute reads its field, not its
     * parameter. Both refer to the same object, because doInBackground returns the field.
     */
    ResponseAnswer responseAnswer,responseAnswer1;
    /**
     * user is decoded from the cached "userString" in onCreateView and supplies the id for every
     * request. newuser is the copy from the server or from "userJson", and it is the only object
     * populateProfileData displays.
     */
    User user,newuser;
    TextView userEmail;
    SharedPreferences prefs;
    public String userString;
    public String userJson;
    /**
     * Seconds since the epoch of the last successful profile download. onCreateView compares it
     * with the current time to decide whether to fetch again.
     */
    public long lastUpdateTime = 0;
    boolean isLoggedIn;
    /**
     * True until the first logged-in visit starts a download; after that it is stored as false.
     */
    boolean ProfileFirstTime;
    public TextView username;
    public TextView sakooNum;
    public TextView nikoinNum;
    public TextView levelName;
    public ImageView levelBadge;
    public TextView co2Amount;
    public TextView wasteAmount;
    public TextView waterAmount;
    public TextView enageAmount;
    public TextView donateAmount;
    public TextView noCarAmount;
    public TextView earthBadgeCount;
    public TextView engageBadgeCount;
    public TextView donateBadgeCount;
    public TextView noCarBadgeCount;
    public TextView noCarTitle;
    public ImageView earthBadge;
    public ImageView engageBadge;
    public ImageView donateBadge;
    public ImageView noCarBadge;
    public RelativeLayout showBadges;
    ImageView profilePic;
    RelativeLayout activitiesRl;
    RelativeLayout settings;
    /**
     * The tasks are kept in fields so the postDelayed runnables can execute the current instance.
     * An AsyncTask instance can run only once, so a new one is created before each run.
     */
    GetUserHistoryTask getUserHistoryTask;
    GetUserKmHistoryByMonthTask getUserKmHistoryByMonthTask;

    ViewPager viewPager;
    ViewPagerAdapter viewPagerAdapter;
    TextView sum;
    TextView donations;
    TabLayout tabLayout;
    UserScore userScore;
    UserLastThreeMonthKmHistory userLastThreeMonthKmHistory;
    UserLastThreeMonthKmHistoryDialog userLastThreeMonthKmHistoryDialog;
    ActivityHistory[] userHistory;
    /**
     * Reads the login state, cache time, first-visit flag and cached profile JSON from "MyPref",
     * then inflates either the logged-in or the logged-out layout and returns it.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        View view = null;
        // getContext() is non-null here because the fragment is attached while its view is
        // created.
        prefs = getContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        isLoggedIn = prefs.getBoolean("isLoggedIn", false);
        lastUpdateTime = prefs.getLong("lastUpdateTime", 0);
        ProfileFirstTime = prefs.getBoolean("ProfileFirstTime", true);
        // The empty default lets the cached-display branch test the value with equals("") and no
        // null check.
        userJson = prefs.getString("userJson", "");



        if (isLoggedIn) {
            view = inflater.inflate(R.layout.fragment_newprofile_afterlogin, container, false);
            // If "userString" is missing, or decodes to null, the logged-in layout is shown with
            // no views wired and no download started.
            userString = prefs.getString("userString", null);
            if(userString!=null){
                user = new GsonBuilder().serializeNulls().create().fromJson(userString, User.class);
            }
            if(user!=null) {
                username = view.findViewById(R.id.userName);
                username.setText(user.getUserNickName());
                profilePic = view.findViewById(R.id.userImg);
                sakooNum = view.findViewById(R.id.SakooNum);
                nikoinNum = view.findViewById(R.id.NikoinNum);
                levelName = view.findViewById(R.id.descTitle);
                levelBadge = view.findViewById(R.id.levelBadge);
                // Badge slots are numbered in reverse: badge4/count4 is no-car, 3 is earth, 2 is
                // engage and 1 is donate.
                noCarBadge = view.findViewById(R.id.badge4);
                earthBadge = view.findViewById(R.id.badge3);
                engageBadge = view.findViewById(R.id.badge2);
                donateBadge = view.findViewById(R.id.badge1);
                noCarBadgeCount = view.findViewById(R.id.count4);
                earthBadgeCount = view.findViewById(R.id.count3);
                engageBadgeCount = view.findViewById(R.id.count2);
                donateBadgeCount = view.findViewById(R.id.count1);
                noCarAmount = view.findViewById(R.id.noCarValue);
                co2Amount = view.findViewById(R.id.co2Value);
                wasteAmount = view.findViewById(R.id.wasteValue);
                waterAmount = view.findViewById(R.id.waterValue);
                enageAmount = view.findViewById(R.id.engageValue);
                donateAmount = view.findViewById(R.id.donateValue);
                noCarTitle = view.findViewById(R.id.noCarTitle);
                showBadges = view.findViewById(R.id.BadgesRL);
                // Every badge starts dim with its count hidden. populateProfileData later lights
                // only the badges the user actually has.
                noCarBadge.setImageResource(R.drawable.nocar_badge_dim);
                noCarBadgeCount.setVisibility(View.INVISIBLE);
                earthBadge.setImageResource(R.drawable.earth_badge_dim);
                earthBadgeCount.setVisibility(View.INVISIBLE);
                engageBadge.setImageResource(R.drawable.engage_badge_dim);
                engageBadgeCount.setVisibility(View.INVISIBLE);
                donateBadge.setImageResource(R.drawable.donate_badge_dim);
                donateBadgeCount.setVisibility(View.INVISIBLE);


                mSwipeRefreshLayout = view.findViewById(R.id.swiperefresh_items);
                activitiesRl= view.findViewById(R.id.activitiesRL);
                settings = view.findViewById(R.id.editRL);

                settings.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), Activity_Settings.class);
                        // Passing user as an extra requires User to be Serializable or Parcelable,
                        // since those are the object types putExtra accepts.
                        intent.putExtra("user", user);
                        startActivity(intent);
                    }
                });

                viewPager = view.findViewById(R.id.viewpager1);
                // The child fragment manager makes the two pages belong to this fragment rather
                // than to the activity.
                viewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager());
                viewPager.setAdapter(viewPagerAdapter);
                tabLayout = view.findViewById(R.id.tablayout1);
                tabLayout.setupWithViewPager(viewPager);

                getUserHistoryTask = new GetUserHistoryTask();
                // reload from the server when the cached profile is older than 300 seconds or on first visit
                if (((System.currentTimeMillis() / 1000L) - lastUpdateTime) > 300 || ProfileFirstTime) {
                    // The first-visit flag is cleared before the download runs, so a failed first
                    // download does not force another one on the next visit. Example:
                    // lastUpdateTime 1000 and now 1250 give 250, which is not over 300, so the
                    // cached branch is used.
                    if (ProfileFirstTime) {
                        ProfileFirstTime = false;
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("ProfileFirstTime", ProfileFirstTime);
                        editor.apply();
                    }

                    // The 1 ms postDelayed runs execute in a later main-thread message, after
                    // onCreateView has returned and the view exists. The progress dialog therefore
                    // appears over the finished layout.
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getUserHistoryTask.execute(servicename);
                        }
                    }, 1);
                } else {
                    // Cached data is shown only if an earlier download stored "userJson".
                    // Otherwise the screen keeps the nickname and dim badges until a refresh, or
                    // until the 300 seconds have passed on a later visit.
                    if (!userJson.equals("")) {
                        // This date format matches the one GetUserHistoryTask uses when it writes
                        // "userJson", so the stored string parses back the same way.
                        newuser = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson(userJson, User.class);
                        populateProfileData();
                    }
                }


                mSwipeRefreshLayout.setOnRefreshListener(
                        new SwipeRefreshLayout.OnRefreshListener() {

                            @Override
                            public void onRefresh() {
                                // Each pull-to-refresh creates a new task, since the previous
                                // instance may already have run. A task still in progress is not
                                // cancelled and keeps running.
                                getUserHistoryTask = null;
                                getUserHistoryTask = new GetUserHistoryTask();
                                final Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        getUserHistoryTask.execute(servicename);
                                    }
                                }, 1);

                                // The swipe spinner stops at once; the task's own progress dialog
                                // shows the loading state instead.
                                mSwipeRefreshLayout.setRefreshing(false);
                            }
                        }
                );
            }

            // noCarTitle is assigned only inside the user branch above. On a fresh fragment
            // without a decoded user, no distance-history handler is attached, and so user is
            // never null when the task reads it.
            if (noCarTitle != null) noCarTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A new task is created on every tap for the same run-once reason as the
                    // profile task. The 1 ms post defers execute to a later main-thread message.
                    getUserKmHistoryByMonthTask = new GetUserKmHistoryByMonthTask();
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getUserKmHistoryByMonthTask.execute(servicename1);
                        }
                    }, 1);
                }
            });
        } else {
            // Logged-out layout: only the login and registration buttons are wired, and nothing is
            // fetched.
            view = inflater.inflate(R.layout.profile_prelogin, container, false);
            Button login = view.findViewById(R.id.login);
            login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), Activity_NewLogin.class);
                    startActivity(intent);
                }
            });

            Button register = view.findViewById(R.id.register);
            register.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), Activity_NewRegister_Phone.class);
                    startActivity(intent);
                }
            });
        }

        return view;
    }

    /**
     * Any menu item opens MainActivity and reports the selection as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = new Intent(getContext(),MainActivity.class);
        startActivityForResult(intent, 0);
        return true;
    }

    /**
     * Returns true only for an active Wi-Fi or mobile connection. Other connected network types,
     * such as ethernet, return false, and doInBackground then treats the device as offline.
     */
    public boolean isConnected() throws InterruptedException, IOException
    {
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected())
        {
            if(netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            }
            else if(netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fills the view fields from newuser and finally caches newuser as "userString". It needs the
     * views found in onCreateView's user branch and does nothing when newuser is null. It can run
     * more than once, on a cached load and again after each refresh.
     */
    public void populateProfileData() {

        if (newuser != null ){
            // UserImage must be non-null. An empty value shows the bundled placeholder. Any other
            // value is appended to the server address string and loaded by Picasso, cropped to a
            // circle.
            if(newuser.UserImage.equals("")) {
                profilePic.setImageResource(R.drawable.user);
            } else {
                Picasso.with(getContext()).
                        load(getString(R.string.myServerAddress) + newuser.UserImage).
                        placeholder(R.drawable.user).
                        transform(new CircleTransform()).into(profilePic);
            }

            // Displayed values above 1000 are capped: 1500 shows "1000+", while exactly 1000 shows
            // "1000".
            if (newuser.userSakoo > 1000) {
                sakooNum.setText("1000+");
            }
            else {
                sakooNum.setText(String.valueOf(newuser.userSakoo));
            }

            // The int cast applies before the division, so integer division drops the remainder.
            // For example, 12345.6 becomes 12345, then 12345 / 1000 = 12, shown as "12K". A value
            // of 9999.9 shows as "9999".
            if (newuser.getUserFinalScore() >= 10000) {
                nikoinNum.setText(String.valueOf((int)newuser.getUserFinalScore() / 1000) + "K");
            }
            else {

                nikoinNum.setText(String.valueOf((int) newuser.getUserFinalScore()));
            }

            // The level is optional. Without one, the level name and badge keep whatever they
            // showed before.
            if(newuser.userLevel!=null) {
                levelName.setText(String.valueOf(newuser.userLevel.getLevelName()));

                // The level image is loaded only for a non-empty URL, so the layout's default
                // badge stays otherwise.
                if(newuser.userLevel.getLevelMainImageUrl() != null && !newuser.userLevel.getLevelMainImageUrl().equals(""))
                {
                    Picasso.with(getContext()).
                            load(getString(R.string.myServerAddress) + newuser.userLevel.getLevelMainImageUrl()).
                            placeholder(R.drawable.logo2_blackwhite1).
                            transform(new CircleTransform()).
                            into(levelBadge);
                }

            }

            username.setText(newuser.getUserNickName());
            // The nickname and the picture both open the edit-profile screen, started through the
            // context rather than the fragment.
            username.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), Activity_NewEditProfileData.class);
                    getContext().startActivity(intent);
                }
            });
            profilePic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), Activity_NewEditProfileData.class);
                    getContext().startActivity(intent);
                }
            });

            // A positive distance is divided by 1000 and passed through round. Zero or less is
            // divided by 100 and truncated by the int cast. A unit suffix is appended either way.
            if(newuser.noCarInKm > 0) {
                noCarAmount.setText(round((newuser.noCarInKm/1000), 2) + " کیلومتر");
            } else {
                noCarAmount.setText((int)(newuser.noCarInKm/100) + " کیلومتر");
            }
            // Positive impact values keep two decimals through round, so 3.456 shows as 3.45. Zero
            // or negative values are cast to int, which truncates toward zero.
            if(newuser.co2UsageInKg > 0) {
                co2Amount.setText(round(newuser.co2UsageInKg, 2) + " کیلوگرم");
            } else {
                co2Amount.setText((int)newuser.co2UsageInKg + " کیلوگرم");
            }
            if(newuser.wasteReducedInKg > 0) {
                wasteAmount.setText(round(newuser.wasteReducedInKg, 2) + " کیلوگرم");
            } else {
                wasteAmount.setText((int)newuser.wasteReducedInKg + " کیلوگرم");
            }
            if(newuser.waterUsageInLitre > 0) {
                waterAmount.setText(round(newuser.waterUsageInLitre, 2) + " لیتر");
            } else {
                waterAmount.setText((int)newuser.waterUsageInLitre + " لیتر");
            }
            // Engagement and donation values are always truncated to whole numbers before their
            // suffix is added.
            enageAmount.setText((int)newuser.engagementNumbers + " بار");
            donateAmount.setText((int)newuser.amountDonated + " تومان");

            // Each badge whose ImpactTypeEnum string matches a case lights its slot; unmatched
            // strings are ignored. A count label appears only above 1, so 3 shows "x3". A later
            // entry of the same type overwrites the earlier label. Switching on a null
            // ImpactTypeEnum would throw NullPointerException.
            if(newuser.userMainBadges!=null && newuser.userMainBadges.size() > 0) {
                UserBadge thisBadge;
                for (int i=0 ; i<newuser.userMainBadges.size(); i++) {
                    thisBadge = newuser.userMainBadges.get(i);
                    String impactType = thisBadge.badge.ImpactTypeEnum;
                    switch (impactType) {
                        case ("40.0"):
                            noCarBadge.setImageResource(R.drawable.nocar_badge9);
                            if (thisBadge.badgeCount > 1) {
                                noCarBadgeCount.setVisibility(View.VISIBLE);
                                noCarBadgeCount.setText("x" + String.valueOf(thisBadge.badgeCount));
                            }
                            break;
                        case ("100.0"):
                            earthBadge.setImageResource(R.drawable.earth_badge9);
                            if (thisBadge.badgeCount > 1) {
                                earthBadgeCount.setVisibility(View.VISIBLE);
                                earthBadgeCount.setText("x" + String.valueOf(thisBadge.badgeCount));
                            }
                            break;
                        case ("90.0"):
                            engageBadge.setImageResource(R.drawable.engage_badge9);
                            if (thisBadge.badgeCount > 1) {
                                engageBadgeCount.setVisibility(View.VISIBLE);
                                engageBadgeCount.setText("x" + String.valueOf(thisBadge.badgeCount));
                            }
                            break;
                        case ("80.0"):
                            donateBadge.setImageResource(R.drawable.donate_badge9);
                            if (thisBadge.badgeCount > 1) {
                                donateBadgeCount.setVisibility(View.VISIBLE);
                                donateBadgeCount.setText("x" + String.valueOf(thisBadge.badgeCount));
                            }
                            break;
                    }
                }
            }
            else {
                // All four slots are reset here because this method can run again over views that
                // an earlier call had lit. With a non-empty list, slots not in the list keep their
                // previous state.
                noCarBadge.setImageResource(R.drawable.nocar_badge_dim);
                noCarBadgeCount.setVisibility(View.INVISIBLE);
                earthBadge.setImageResource(R.drawable.earth_badge_dim);
                earthBadgeCount.setVisibility(View.INVISIBLE);
                engageBadge.setImageResource(R.drawable.engage_badge_dim);
                engageBadgeCount.setVisibility(View.INVISIBLE);
                donateBadge.setImageResource(R.drawable.donate_badge_dim);
                donateBadgeCount.setVisibility(View.INVISIBLE);
            }


            // The listener reads the newuser field when clicked, so it passes the most recently
            // downloaded user, not the one present when the listener was attached.
            showBadges.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), Activity_ShowUserBadges.class);
                    intent.putExtra("user",newuser);
                    startActivity(intent);
                }
            });

            activitiesRl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), Fragment_MyActivities.class);
                    intent.putExtra("user", newuser);
                    startActivity(intent);
                }
            });

            // Storing newuser as "userString" means the next onCreateView decodes this newer copy
            // into user.
            SharedPreferences.Editor editor = prefs.edit();
            String newUserString = new GsonBuilder().serializeNulls().create().toJson(newuser);
            editor.putString("userString", newUserString);
            editor.apply();
        }

    }

    /**
     * Scales by 10^places, floors and scales back. Example: 2.789 with places 2 gives 278.9, then
     * 278, then 2.78. Because this is a floor, negative input moves away from zero: -1.234 gives
     * -1.24. Every call in this class passes a positive value.
     */
    private static double round(double value, int places) {
        long factor = (long) Math.pow(10, places);
        value = value * factor;
        double tmp = Math.floor(value);
        return tmp / factor;
    }

    /**
     * onPreExecute shows a progress dialog the user cannot cancel. doInBackground requests the
     * profile and parses the body into a ResponseAnswer. onPostExecute then shows a retry dialog,
     * or caches and displays the user.
     */
    public class GetUserHistoryTask extends AsyncTask<String, Void, ResponseAnswer> {

        AlertDialog.Builder builder;
        String mName,mPhone;
        /**
         * client2 is replaced in each doInBackground by a client with 120-second timeouts.
         */
        private OkHttpClient client2 = new OkHttpClient();

        private final OkHttpClient registerClient = new OkHttpClient();
        private ProgressDialog dialog;

        GetUserHistoryTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // getContext() must be non-null when the task starts. Every path through onPostExecute
            // dismisses this dialog.
            dialog = new ProgressDialog(getContext());
            dialog.setMessage("در حال دریافت اطلاعات ...");
            dialog.setCancelable(false);
            dialog.show();

        }

        @Override
        protected ResponseAnswer doInBackground(String... values) {

            // Connect, write and read timeouts are each 120 seconds, so a stalled server keeps the
            // dialog up for up to two minutes per phase.
            OkHttpClient.Builder b = new OkHttpClient.Builder();
            b.connectTimeout(120, TimeUnit.SECONDS);
            b.writeTimeout(120, TimeUnit.SECONDS);
            b.readTimeout(120, TimeUnit.SECONDS);
            client2 = b.build();


            Request.Builder builder = new Request.Builder();
            // The URL is the service base string, then "getUserProfileData/", then the user id.
            // user is read on the background thread and must be non-null.
            builder.url(getContext().getString(R.string.myServerAddressForServiceCall) +
                    servicename + "/" + user.getUserId());
            Request request = builder.build();

            try {
                // No connection leaves the result null, which onPostExecute turns into the
                // connection error dialog.
                if (!isConnected())
                    responseAnswer = null;
                else {
                    Response response = client2.newCall(request).execute();

                    // A non-2xx response is closed and turned into an IOException, so it takes the
                    // same path as a network failure.
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("Unexpected code " + response);
                    }
                    Gson g = new GsonBuilder().serializeNulls().create();
                    // The whole body is read into memory first, then Gson maps it onto
                    // ResponseAnswer.
                    responseAnswer = g.fromJson(new InputStreamReader(new ByteArrayInputStream(response.body().bytes())), ResponseAnswer.class);

                }
            } catch (IOException e) {
                e.printStackTrace();
                // onPostExecute's branch for answer data that is an Exception handles this wrapped
                // failure.
                responseAnswer = new ResponseAnswer(e, "خطا");
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return responseAnswer;
        }

        @Override
        protected void onCancelled() {

        }

        @Override
        protected void onPostExecute(final ResponseAnswer answer) {
            super.onPostExecute(answer);
            // If the fragment detached during the request, only the progress dialog is closed,
            // because the remaining steps need a context.
            if (getContext() == null) {
                dialog.dismiss();
                return;
            }

            // The retry button relaunches MainActivity with the home tab id as an extra. The local
            // Dialog below hides the task's progress dialog field, which was already dismissed.
            if (responseAnswer == null){
                dialog.dismiss();
                builder = new AlertDialog.Builder(getContext());
                builder.setTitle("خطا در اتصال به اینترنت");
                builder.setMessage("لطفا از اتصال دستگاه خود به اینترنت مطمئن شوید.");
                builder.setPositiveButton("تلاش مجدد", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(getContext(), MainActivity.class);
                        intent.putExtra("tab", R.id.navigation_home);
                        startActivity(intent);
                    }
                });
                Dialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
            else if (responseAnswer != null && responseAnswer.getAnswerData() instanceof Exception) {
                dialog.dismiss();
                builder = new AlertDialog.Builder(getContext());
                builder.setTitle("خطا در اتصال به اینترنت");
                builder.setMessage("لطفا از اتصال دستگاه خود به اینترنت مطمئن شوید.");
                builder.setPositiveButton("تلاش مجدد", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(getContext(), MainActivity.class);
                        intent.putExtra("tab", R.id.navigation_home);
                        startActivity(intent);
                    }
                });
                Dialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
            else if (responseAnswer != null && responseAnswer.AnswerData != null && responseAnswer.getAnswerResult() == 10) {
                Gson gson1 = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                // AnswerData is converted back to JSON and parsed as User. The same string is
                // cached as "userJson", so a visit within 300 seconds can rebuild newuser without
                // a request.
                String jsonString = gson1.toJson(responseAnswer.AnswerData);
                newuser = gson1.fromJson(jsonString, User.class);
                // Stored in seconds to match the comparison in onCreateView.
                lastUpdateTime = System.currentTimeMillis() / 1000L;
                prefs = getContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong("lastUpdateTime", lastUpdateTime);
                editor.putString("userJson", jsonString);

                editor.apply();



                populateProfileData();
            }

            // This also runs on paths that already dismissed the dialog; dismissing a dialog that
            // is not showing has no effect.
            dialog.dismiss();
        }

    }

    /**
     * Follows the same flow as GetUserHistoryTask but uses servicename1 and responseAnswer1. On
     * success it opens UserLastThreeMonthKmHistoryDialog with the decoded history.
     */
    public class GetUserKmHistoryByMonthTask extends AsyncTask<String, Void, ResponseAnswer> {

        AlertDialog.Builder builder;
        String mName,mPhone;
        private OkHttpClient client2 = new OkHttpClient();

        private final OkHttpClient registerClient = new OkHttpClient();
        private ProgressDialog dialog;

        GetUserKmHistoryByMonthTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog = new ProgressDialog(getContext());
            dialog.setMessage("در حال دریافت اطلاعات ...");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected ResponseAnswer doInBackground(String... values) {

            OkHttpClient.Builder b = new OkHttpClient.Builder();
            b.connectTimeout(120, TimeUnit.SECONDS);
            b.writeTimeout(120, TimeUnit.SECONDS);
            b.readTimeout(120, TimeUnit.SECONDS);
            // The same 120-second timeouts as the profile task.
            client2 = b.build();


            Request.Builder builder = new Request.Builder();
            // The URL is the service base string, then "getUserKmHistoryByMonth/", then the user
            // id.
            builder.url(getContext().getString(R.string.myServerAddressForServiceCall) +
                    servicename1 + "/" + user.getUserId());
            Request request = builder.build();

            try {
                if (!isConnected())
                    responseAnswer1 = null;
                else {
                    Response response = client2.newCall(request).execute();

                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("Unexpected code " + response);
                    }
                    Gson g = new GsonBuilder().serializeNulls().create();
                    // Writes responseAnswer1 only, so this task never overwrites the profile
                    // task's result.
                    responseAnswer1 = g.fromJson(new InputStreamReader(new ByteArrayInputStream(response.body().bytes())), ResponseAnswer.class);

                }
            } catch (IOException e) {
                e.printStackTrace();
                responseAnswer1 = new ResponseAnswer(e, "خطا");
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return responseAnswer1;
        }

        @Override
        protected void onCancelled() {

        }

        @Override
        protected void onPostExecute(final ResponseAnswer answer) {
            super.onPostExecute(answer);
            if (getContext() == null) {
                dialog.dismiss();
                return;
            }

            if (responseAnswer1 == null){
                dialog.dismiss();
                builder = new AlertDialog.Builder(getContext());
                builder.setTitle("خطا در اتصال به اینترنت");
                builder.setMessage("لطفا از اتصال دستگاه خود به اینترنت مطمئن شوید.");
                builder.setPositiveButton("تلاش مجدد", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(getContext(), MainActivity.class);
                        intent.putExtra("tab", R.id.navigation_home);
                        startActivity(intent);
                    }
                });
                Dialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
            else if (responseAnswer1 != null && responseAnswer1.getAnswerData() instanceof Exception) {
                dialog.dismiss();
                builder = new AlertDialog.Builder(getContext());
                builder.setTitle("خطا در اتصال به اینترنت");
                builder.setMessage("لطفا از اتصال دستگاه خود به اینترنت مطمئن شوید.");
                builder.setPositiveButton("تلاش مجدد", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(getContext(), MainActivity.class);
                        intent.putExtra("tab", R.id.navigation_home);
                        startActivity(intent);
                    }
                });
                Dialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
            else if (responseAnswer1 != null && responseAnswer1.AnswerData != null && responseAnswer1.getAnswerResult() == 10) {
                Gson gson1 = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                String jsonString = gson1.toJson(responseAnswer1.AnswerData);
                userLastThreeMonthKmHistory = gson1.fromJson(jsonString, UserLastThreeMonthKmHistory.class);
                // The dialog is shown only when the re-parsed history is non-null, using the
                // current context.
                userLastThreeMonthKmHistoryDialog = new UserLastThreeMonthKmHistoryDialog();
                if(userLastThreeMonthKmHistory!= null){
                    userLastThreeMonthKmHistoryDialog.showDialog(getContext(), userLastThreeMonthKmHistory);
                }
            }

            dialog.dismiss();
        }

    }

    /**
     * getCount fixes the pager at two pages, so getItem and getPageTitle are asked only for
     * positions 0 and 1.
     */
    public class ViewPagerAdapter extends FragmentPagerAdapter {

        /**
         * FragmentPagerAdapter keeps created pages in the given child manager, so getItem runs
         * only for a page that does not yet exist.
         */
        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            if (i == 0) {
                return new Fragment_MyStatus();
            }
            else if (i == 1) {
                return new Fragment_MyCoupons();
            }
            else
                return null;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0)
                return "دستاوردهای من";
            else if (position == 1)
                return "خریدهای من";
            else if (position == 2)
                return "فعالیت های من";
            else
                return null;
        }
    }

}
