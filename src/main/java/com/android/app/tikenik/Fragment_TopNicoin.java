/*
 * Shows one leaderboard page chosen by the "position" argument (0 to 4). The header has a
 * description, an icon and, when a "user" argument is given, that user's own row with the metric
 * that belongs to the page. showContent starts a GetTopScoreUsers task that asks for the top 10
 * users for the page's type code. On a successful answer the task fills the RecyclerView through
 * an adapter that is also given the position. Because position and topList are set in
 * onCreateView, showContent needs onCreateView to have run first. Connectivity is checked through
 * ConnectivityManager before each request.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.app.tikenik.CustomArrayAdapters.CustomAdapterForTopScoreUsersRecyclerView;
import com.android.app.tikenik.CustomViews.CircleTransform;
import com.android.app.tikenik.CustomViews.CustomLinearLayoutManager;
import com.android.app.tikenik.Models.ResponseAnswer;
import com.android.app.tikenik.Models.User;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class  Fragment_TopNicoin extends Fragment {
    /**
     * Passed to the task as params[0]; the request URL is the service address + url + "/" + count
     * + "/" + type.
     */
    public String url="getTopScoreUsers";
    public ResponseAnswer responseAnswer;
    RecyclerView topList;
    /**
     * Replaced by each successful response; the adapter receives these users copied into an
     * ArrayList.
     */
    public User[] topScoreUsers;
    public User user;
    /**
     * Drives both the header content in onCreateView and the type code chosen in the task
     * constructor.
     */
    int position;
    ImageView scoreImg,userImg;
    TextView desc,userName,scoreNum;
    RelativeLayout rl3;
    public GetTopScoreUsers getTopScoreUsers;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments() must not be null here; a missing "position" key reads as 0, which gives
        // the first page.
        this.position=getArguments().getInt("position");
        // Optional: when "user" is absent, the user row rl3 is hidden.
        user = (User) getArguments().getSerializable("user");
        View view = inflater.inflate(R.layout.fragment_topnicoin, container, false);
        topList=view.findViewById(R.id.topList);
        desc=view.findViewById(R.id.desc);
        userName=view.findViewById(R.id.userName);
        userImg=view.findViewById(R.id.userImg);
        scoreImg=view.findViewById(R.id.scoreIcon);
        scoreNum=view.findViewById(R.id.score);
        rl3=view.findViewById(R.id.rl3);
        // The cases differ only in description, icon and which user field is shown as the score. A
        // position outside 0 to 4 matches no case, leaving the header and the visibility of rl3 as
        // inflated.
        switch (position) {
            case 0:
                desc.setText(" با مشارکت در فعالیت ها و دریافت نیکوین در لیست نیکوینی ترین ها قرار بگیر :)");
                scoreImg.setImageResource(R.drawable.nik_coin);
                if (user!=null) {
                    rl3.setVisibility(View.VISIBLE);
                    userName.setText(user.userNickName);
                    // A null or empty image path leaves userImg as the layout sets it. Otherwise
                    // Picasso loads server address + path, shows the user placeholder while
                    // loading and crops the image to a circle with CircleTransform.
                    if (user.UserImage != null && !user.UserImage.equals("")) {
                        Picasso.with(getContext())
                                .load(getString(R.string.myServerAddress) + user.UserImage)
                                .placeholder(R.drawable.user)
                                .transform(new CircleTransform())
                                .into(userImg);
                    }
                    // The int cast drops the fraction, e.g. a final score of 12.8 shows as 12.
                    scoreNum.setText(String.valueOf((int) user.getUserFinalScore()));
                }else
                    rl3.setVisibility(View.GONE);
                break;
            case 1:
                desc.setText(" با مشارکت در فعالیت های بدون خودرو در لیست بدون خودروترین ها قرار بگیر :)");
                scoreImg.setImageResource(R.drawable.bike_icon);
                if (user!=null) {
                    rl3.setVisibility(View.VISIBLE);
                    userName.setText(user.userNickName);
                    if (user.UserImage != null && !user.UserImage.equals("")) {
                        Picasso.with(getContext())
                                .load(getString(R.string.myServerAddress) + user.UserImage)
                                .placeholder(R.drawable.user)
                                .transform(new CircleTransform())
                                .into(userImg);
                    }
                    // On this page the score number shows noCarInKm, truncated to an int.
                    scoreNum.setText(String.valueOf((int) user.noCarInKm));
                }else
                    rl3.setVisibility(View.GONE);
                break;
            case 2:
                desc.setText(" بااعلام رفتارهای روزمره محیط زیستی خود در لیست حامی زمین ترین ها قرار بگیر :)");
                scoreImg.setImageResource(R.drawable.earth_icon);
                if (user!=null) {
                    rl3.setVisibility(View.VISIBLE);
                    userName.setText(user.userNickName);
                    if (user.UserImage != null && !user.UserImage.equals("")) {
                        Picasso.with(getContext())
                                .load(getString(R.string.myServerAddress) + user.UserImage)
                                .placeholder(R.drawable.user)
                                .transform(new CircleTransform())
                                .into(userImg);
                    }
                    // On this page the score number shows earthProtect, truncated to an int.
                    scoreNum.setText(String.valueOf((int) user.earthProtect));
                }else
                    rl3.setVisibility(View.GONE);
                break;
            case 3:
                desc.setText(" بامشارکت در فعالیت های محتوایی در لیست محتواگردترین ها قرار بگیر :)");
                scoreImg.setImageResource(R.drawable.engage_icon);
                if (user!=null) {
                    rl3.setVisibility(View.VISIBLE);
                    userName.setText(user.userNickName);
                    if (user.UserImage != null && !user.UserImage.equals("")) {
                        Picasso.with(getContext())
                                .load(getString(R.string.myServerAddress) + user.UserImage)
                                .placeholder(R.drawable.user)
                                .transform(new CircleTransform())
                                .into(userImg);
                    }
                    // On this page the score number shows engagementNumbers, truncated to an int.
                    scoreNum.setText(String.valueOf((int) user.engagementNumbers));
                }else
                    rl3.setVisibility(View.GONE);
                break;
            case 4:
                desc.setText(" بامشارکت در فعالیت های نیکوکاری در لیست نیکوکارترین ها قرار بگیر :)");
                scoreImg.setImageResource(R.drawable.donate_icon);
                if (user!=null) {
                    rl3.setVisibility(View.VISIBLE);
                    userName.setText(user.userNickName);
                    if (user.UserImage != null && !user.UserImage.equals("")) {
                        Picasso.with(getContext())
                                .load(getString(R.string.myServerAddress) + user.UserImage)
                                .placeholder(R.drawable.user)
                                .transform(new CircleTransform())
                                .into(userImg);
                    }
                    // On this page the score number shows amountDonated, truncated to an int.
                    scoreNum.setText(String.valueOf((int) user.amountDonated));
                }else
                    rl3.setVisibility(View.GONE);
                break;

        }
        return view;
    }

    public void showContent(){
        // Asks for a fixed 10 users per page and builds a new task on each call, because an
        // AsyncTask instance can be executed only once.
        getTopScoreUsers = new GetTopScoreUsers(10,position);
        // The 1 ms post runs execute on a later pass of the main thread's message loop instead of
        // inside the caller.
        new Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        getTopScoreUsers.execute(url);
                    }
                }, 1);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    /**
     * Returns true only when the active network is connected and is Wi-Fi or mobile; any other
     * network type, or no active network, gives false.
     */
    public boolean isConnected() throws InterruptedException,
            IOException {
        ConnectivityManager connMgr = (ConnectivityManager) getContext().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return true;
            }
        }
        return false;
    }

    public class GetTopScoreUsers extends AsyncTask<String, Void, ResponseAnswer> {
        private OkHttpClient client = new OkHttpClient();
        private ProgressDialog dialog;
        public int count;
        public String type;
        public int mposition;

        public GetTopScoreUsers(int count,int position){
            this.count=count;
            this.mposition=position;
            // Maps the page position to the type code sent in the URL; for a position outside 0 to
            // 4, type stays null and the URL ends in "null".
            switch (position) {
                case 0:
                    type="20";
                    break;
                case 1:
                    type="40";
                    break;
                case 2:
                    type="100";
                    break;
                case 3:
                    type="90";
                    break;
                case 4:
                    type="80";
                    break;
            }
        }

        @Override
        protected ResponseAnswer doInBackground(String... params) {
            try {
                // When offline, NetworkError is started and no request is made; the method then
                // returns the responseAnswer field unchanged, which is null if no earlier run set
                // it.
                if (!isConnected())
                {
                    Intent error= new Intent(getContext(),NetworkError.class);
                    startActivity(error);
                } else {
                    // Replaces the client made at field initialization with one that allows 60
                    // seconds each for connect, write and read.
                    client = new OkHttpClient.Builder()
                            .connectTimeout(60, TimeUnit.SECONDS)
                            .writeTimeout(60, TimeUnit.SECONDS)
                            .readTimeout(60, TimeUnit.SECONDS)
                            .build();
                    Request.Builder builder = new Request.Builder();
                    // For example, url "getTopScoreUsers", count 10 and position 2 give the
                    // service address followed by getTopScoreUsers/10/100.
                    builder.url(getContext().getString(R.string.myServerAddressForServiceCall) + params[0] + "/" + count + "/" + type);
                    Request request = builder.build();
                    try {
                        Response response = client.newCall(request).execute();
                        // A non-success status closes the response and throws into the inner
                        // catch.
                        if (!response.isSuccessful()) {
                            response.close();
                            throw new IOException("Unexpected code " + response);
                        }
                        byte[] responseBody = response.body().bytes();
                        Gson g = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                        responseAnswer = g.fromJson(new InputStreamReader(new ByteArrayInputStream(responseBody)), ResponseAnswer.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        responseAnswer = new ResponseAnswer(e,"خطا");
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
            // Shown on the main thread and not cancelable; it is dismissed at the end of
            // onPostExecute whatever the outcome.
            dialog = new ProgressDialog(getContext());
            dialog.setMessage("در حال دریافت اطلاعات ...");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(final ResponseAnswer result) {
            super.onPostExecute(result);
            // An exception stored as the answer data opens the NetworkError screen and leaves the
            // list as it was.
            if (result!=null && result.getAnswerData() instanceof Exception) {
                Intent error = new Intent(getContext(), NetworkError.class);
                startActivity(error);
            } else if (result != null && result.AnswerData != null && result.getAnswerResult() == 10) {
                Gson gson = new GsonBuilder().serializeNulls().create();
                // The generic parsed data is serialized back to JSON and re-parsed as a User array
                // to get typed objects.
                String str = gson.toJson(result.AnswerData);
                topScoreUsers = gson.fromJson(str, User[].class);
                // A JSON null body parses to a null array, and the list is then left unchanged.
                if (topScoreUsers != null) {
                    CustomLinearLayoutManager customLayoutManager = new CustomLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
                    customLayoutManager.setReverseLayout(false);
                     CustomAdapterForTopScoreUsersRecyclerView adapter =
                            new CustomAdapterForTopScoreUsersRecyclerView(getContext(), new ArrayList<User>(Arrays.asList(topScoreUsers)),mposition);
                    // Each successful load sets a new adapter and layout manager, replacing those
                    // from any earlier load.
                    topList.setAdapter(adapter);
                    topList.setLayoutManager(customLayoutManager);
                }
            }
            dialog.dismiss();
        }

    }
}
