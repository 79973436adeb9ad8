/*
 * Shows one group's activity wall as a paged RecyclerView list and lets the user report, like, or
 * list the likes of each item. onCreate reads the GroupItem from the intent and the logged-in user
 * from shared preferences, then posts a GetUserHistoryTask for page 0. Each task sends a GET
 * request whose path is built from a service name and its arguments, and its onPostExecute either
 * builds the adapter and its listeners on the first load or inserts the page at index*20. Adapter
 * callbacks lead back into loadNextDataFromApi, reportActivityResult, likeActivityResult and
 * likeListActivityResult, each of which starts a fresh AsyncTask through a main-thread Handler.
 * Tasks pass results through the activity fields responseAnswer to responseAnswer3, which they
 * write in doInBackground and read in onPostExecute, while isFirstLoad and myPageIndex tie paging
 * and swipe-to-refresh together.
 */
package com.android.app.tikenik;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.app.tikenik.CustomArrayAdapters.CustomArrayAdapterForActivityResultsFeed;
import com.android.app.tikenik.CustomViews.CustomErrorDialog;
import com.android.app.tikenik.CustomViews.CustomLinearLayoutManager;
import com.android.app.tikenik.Models.ActivityHistory;
import com.android.app.tikenik.Models.GroupItem;
import com.android.app.tikenik.Models.ResponseAnswer;
import com.android.app.tikenik.Models.User;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Owns the shared state that the inner AsyncTask classes read and write, so those tasks are
 * non-static inner classes bound to this activity.
 */
public class Activity_Group_ResultFeed extends AppCompatActivity {
    /**
     * Request code passed to startActivityForResult when the like-list popup is opened.
     */
    public static final int REQUEST_CODE = 1;
    SharedPreferences prefs;
    /**
     * Read once in onCreate; when it is false, a report sends the literal string "null" as the
     * user id.
     */
    boolean isLoggedIn;
    CustomLinearLayoutManager layoutManager;

    RecyclerView resultList;
    /**
     * Last wall-page answer, written by GetUserHistoryTask.doInBackground and read by its
     * onPostExecute; null means isConnected() found no usable network.
     */
    ResponseAnswer responseAnswer;
    /**
     * Answer of the last report request, shared the same way between ReportActivityResultByUser's
     * background and UI steps.
     */
    ResponseAnswer responseAnswer1;

    /**
     * Answer of the last like request.
     */
    ResponseAnswer responseAnswer2;
    /**
     * Answer of the last like-list request; on success its data becomes likeListusers.
     */
    ResponseAnswer responseAnswer3;
    LikeActivityResultByUser likeActivityResultByUser;
    ReportActivityResultByUser reportActivityResultByUser;
    GetListofLikeActivityResultByUser getListofLikeActivityResultByUser;
    /**
     * The page most recently decoded from responseAnswer, either used to build the adapter or
     * appended to it.
     */
    ActivityHistory[] history;
    GetUserHistoryTask getUserHistoryTask;
    User user;
    User[] likeListusers;
    Toolbar toolbar;
    TextView toolbarTitle;
    ImageView back_button;
    CustomArrayAdapterForActivityResultsFeed customArrayAdapterForActivityResultsFeed;
    public SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Path segments appended to the server base address: the wall page, the report, the like and
     * the like-list services, in that order.
     */
    String servicename = "getWallActivitiesOfGroupByIndexforLoggedInUserId";
    String servicename1 = "reportActivityResultByUser";
    String servicename2 = "clikLikeByUser";
    String servicename3 = "getListofLikes";
    /**
     * Zero-based page number: the load-more listener increments it, a refresh resets it to 0, and
     * the retry buttons request it again.
     */
    public int myPageIndex = 0;
    /**
     * Stays true until a page arrives with code 10; it decides whether the progress dialog is
     * shown and whether onPostExecute builds a new adapter or appends to the current one.
     */
    public boolean isFirstLoad = true;
    GroupItem group;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_resultfeed);
        // Every wall request below reads group.GroupId, so this extra has to be present when the
        // activity starts.
        group = (GroupItem) getIntent().getSerializableExtra("group");
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh_items);
        prefs = getSharedPreferences("MyPref", MODE_PRIVATE);
        isLoggedIn = prefs.getBoolean("isLoggedIn", false);
        // A logged-in user whose JSON is missing keeps user null, so wall requests then send
        // "null" in place of a user id.
        if (isLoggedIn) {
            String myJsonString = prefs.getString("userString", null);
            if (myJsonString != null) {
                Gson gson = new GsonBuilder().serializeNulls().create();
                user = gson.fromJson(myJsonString, User.class);
            }
        } else {
            user = null;
        }
        resultList = (RecyclerView) findViewById(R.id.activitiesList);
        toolbar = (Toolbar) findViewById(R.id.toolbar_top);
        toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText("دیوار نیکی گروه");
        back_button = (ImageView) toolbar.findViewById(R.id.back_button);
        // SRC_ATOP tints the back icon's drawable with the gray color resource.
        back_button.getDrawable().setColorFilter(getResources().getColor(R.color.arianGray), PorterDuff.Mode.SRC_ATOP);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // A task instance can execute only once, so every request in this class builds a new one.
        getUserHistoryTask = new GetUserHistoryTask(0, group.GroupId);
        Handler handler = new Handler();
        // Posting with a 1 ms delay runs execute on the main looper after onCreate returns, and
        // AsyncTask.execute must be called on the UI thread.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                getUserHistoryTask.execute(new String[]{servicename});
            }
        }, 1);
        // A refresh discards the adapter and rebuilds it from page 0, because onPostExecute
        // creates a new adapter and fresh listeners only while isFirstLoad is true.
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {

                        if (customArrayAdapterForActivityResultsFeed != null) {
                            customArrayAdapterForActivityResultsFeed.list.clear();
                            customArrayAdapterForActivityResultsFeed.notifyDataSetChanged();
                            // The load-more listener is removed before the adapter is dropped so
                            // it cannot ask for another page of the discarded list.
                            customArrayAdapterForActivityResultsFeed.removeLoadMoreListener();
                            if (getUserHistoryTask != null) {
                                // Cancelling stops onPostExecute from appending an old page to the
                                // list that replaces this one.
                                getUserHistoryTask.cancel(true);
                            }
                            customArrayAdapterForActivityResultsFeed = null;
                            isFirstLoad = true;
                            layoutManager = null;
                        }
                        getUserHistoryTask = null;
                        myPageIndex = 0;
                        // A new instance for page 0; the cancelled task cannot be executed again.
                        getUserHistoryTask = new GetUserHistoryTask(0, group.GroupId);
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                getUserHistoryTask.execute(new String[]{servicename});
                            }
                        }, 1);
                        // The swipe spinner hides at once; while isFirstLoad is true, the task's
                        // progress dialog shows that loading is under way.
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
        );
    }

    /**
     * offset is a page number, not an item count: the task sends it in the URL and inserts the
     * results at offset*20.
     */
    public void loadNextDataFromApi(int offset) {
        // Requests the given page of the group's wall; the result is appended to the adapter
        getUserHistoryTask = new GetUserHistoryTask(offset, group.GroupId);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                getUserHistoryTask.execute(new String[]{servicename});
            }
        }, 1);
    }

    /**
     * UserId can be the literal "null" for a guest, as passed by the report listener; the 5 ms
     * post moves execute onto the main looper.
     */
    public void reportActivityResult(String UserId, String ActivityResultId) {
        reportActivityResultByUser = new ReportActivityResultByUser(UserId, ActivityResultId);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                reportActivityResultByUser.execute(new String[]{servicename1});
            }
        }, 5);

    }

    /**
     * Sends a like for the item; the response changes nothing on screen in this class.
     */
    public void likeActivityResult(String UserId, String ActivityResultId) {
        likeActivityResultByUser = new LikeActivityResultByUser(UserId, ActivityResultId);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                likeActivityResultByUser.execute(new String[]{servicename2});
            }
        }, 3);

    }

    /**
     * Requests the users who liked the item; on success the task opens
     * LikeListActivityResult_Popup.
     */
    public void likeListActivityResult(String UserId, String ActivityResultId) {
        getListofLikeActivityResultByUser = new GetListofLikeActivityResultByUser(UserId, ActivityResultId);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                getListofLikeActivityResultByUser.execute(new String[]{servicename3});
            }
        }, 3);

    }

    /**
     * Returns true only for an active network that is both connected and of type WIFI or MOBILE;
     * any other type returns false, and each task then skips its request.
     */
    public boolean isConnected() throws InterruptedException, IOException {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            //WiFi
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                return true;
                //MobileData
            else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
                return true;
        }
        return false;
    }

    /**
     * Loads one page of the group wall for index and mGroupId, and creates or extends the adapter
     * on the UI thread.
     */
    public class GetUserHistoryTask extends AsyncTask<String, Void, ResponseAnswer> {
        /**
         * Replaced in doInBackground by a client with 120-second timeouts.
         */
        private OkHttpClient client2 = new OkHttpClient();
        AlertDialog.Builder builder;
        /**
         * Page number sent to the server and used to compute the insert position index*20.
         */
        int index;
        String mName, mPhone, mGroupId;
        /**
         * Created only on the first load; on later pages it stays null and the dismiss calls skip
         * it.
         */
        private ProgressDialog dialog;

        GetUserHistoryTask(int index, String mGroupId) {
            this.index = index;
            this.mGroupId = mGroupId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A progress dialog that cannot be cancelled blocks the screen only until the first
            // page arrives; later pages load without one.
            if (isFirstLoad) {
                dialog = new ProgressDialog(Activity_Group_ResultFeed.this);
                dialog.setMessage("در حال دریافت اطلاعات ...");
                dialog.setCancelable(false);
                dialog.show();
            }
        }

        @Override
        protected void onPostExecute(ResponseAnswer result) {
            super.onPostExecute(result); //Status OK : 10
            // A null answer shows an alert whose retry button calls
            // loadNextDataFromApi(myPageIndex), asking again for the current page with a new task.
            if (responseAnswer == null) {
                // The progress dialog only exists on the first load
                if (dialog != null) {
                    dialog.dismiss();
                }
                builder = new AlertDialog.Builder(Activity_Group_ResultFeed.this);
                builder.setTitle("خطا در اتصال به اینترنت");
                builder.setMessage("لطفا از اتصال دستگاه خود به اینترنت مطمئن شوید.");

                builder.setPositiveButton("تلاش مجدد", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        loadNextDataFromApi(myPageIndex);
                    }
                });
                // This local AlertDialog hides the progress-dialog field only inside this block,
                // so the later dismiss calls still reach the field.
                AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
            // An exception as AnswerData comes from the IOException catch in doInBackground, which
            // also covers non-2xx replies, and it shows the same retry alert.
            if ((responseAnswer != null && responseAnswer.getAnswerData() instanceof Exception)) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                builder = new AlertDialog.Builder(Activity_Group_ResultFeed.this);
                builder.setTitle("خطا در اتصال به اینترنت");
                builder.setMessage("لطفا از اتصال دستگاه خود به اینترنت مطمئن شوید.");

                builder.setPositiveButton("تلاش مجدد", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        loadNextDataFromApi(myPageIndex);
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            } else if (responseAnswer != null && responseAnswer.AnswerData != null && responseAnswer.getAnswerResult() == 10) {
                GsonBuilder gsonb = new GsonBuilder();
                gsonb.serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss");
                Gson gson = gsonb.create();
                // Gson decoded AnswerData as a generic object, so it is serialized back to JSON
                // and decoded again as ActivityHistory[], with dates in yyyy-MM-dd HH:mm:ss.
                String json = gson.toJson(responseAnswer.AnswerData);
                history = gson.fromJson(json, ActivityHistory[].class);

                if (history != null) {
                    // The first page builds the layout manager, the adapter and all four
                    // listeners; clearing isFirstLoad first sends later pages down the append
                    // path.
                    if (isFirstLoad) {
                        isFirstLoad = false;
                        layoutManager = new CustomLinearLayoutManager(Activity_Group_ResultFeed.this, LinearLayoutManager.VERTICAL, false);
                        customArrayAdapterForActivityResultsFeed = new CustomArrayAdapterForActivityResultsFeed(user, Activity_Group_ResultFeed.this, new ArrayList<ActivityHistory>(Arrays.asList(history)), 0);
                        resultList.setLayoutManager(layoutManager);
                        //region Report Listener
                        customArrayAdapterForActivityResultsFeed.setReportListener(new CustomArrayAdapterForActivityResultsFeed.OnReportListener() {
                            @Override
                            public void OnReport(final String resultId) {
                                // Each listener posts to resultList so the request starts on the
                                // UI thread after the adapter's callback has returned.
                                resultList.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Guests report with the literal "null" instead of a user
                                        // id.
                                        if (isLoggedIn) {
                                            reportActivityResult(user.userId, resultId);
                                        } else {
                                            reportActivityResult("null", resultId);
                                        }
                                    }
                                });
                            }
                        });
                        //endregion

                        //region Like Listener
                        customArrayAdapterForActivityResultsFeed.setLikeListener(new CustomArrayAdapterForActivityResultsFeed.OnLikeListener() {
                            @Override
                            public void OnLike(final String userId, final String resultId) {

                                resultList.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The adapter supplies the user id, so the like request
                                        // does not read isLoggedIn here.
                                        likeActivityResult(userId, resultId);
                                    }
                                });
                            }
                        });
                        //endregion
                        //Region Like List Listener
                        customArrayAdapterForActivityResultsFeed.setLikedListListener(new CustomArrayAdapterForActivityResultsFeed.OnLikedListListener() {
                            @Override
                            public void OnLikedList(final String userId, final String resultId) {
                                resultList.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        likeListActivityResult(userId, resultId);
                                    }
                                });
                            }
                        });
                        //endRegion
                        // A page holds 20 items; a shorter page is the last one
                        if (history.length > 0) {
                            // With a 20-item page, more data stays available and scrolling can
                            // trigger load-more; with, for example, 7 items, loading is marked
                            // complete and no further page is requested.
                            if (history.length < 20) {
                                customArrayAdapterForActivityResultsFeed.loadingCompeleted = true;
                                customArrayAdapterForActivityResultsFeed.setMoreDataAvailable(false);
                            } else {
                                customArrayAdapterForActivityResultsFeed.loadingCompeleted = false;
                                customArrayAdapterForActivityResultsFeed.setMoreDataAvailable(true);
                            }

                        } else {
                            // An empty first page still installs the adapter, but with paging
                            // turned off.
                            customArrayAdapterForActivityResultsFeed.loadingCompeleted = true;
                            customArrayAdapterForActivityResultsFeed.setMoreDataAvailable(false);
                        }
                        // The listener increments myPageIndex before the request, so after page 0
                        // it asks for page 1, then page 2, and so on.
                        customArrayAdapterForActivityResultsFeed.setLoadMoreListener(new CustomArrayAdapterForActivityResultsFeed.OnLoadMoreListener() {
                            @Override
                            public void onLoadMore() {
                                resultList.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        myPageIndex++;
                                        loadNextDataFromApi(myPageIndex);
                                    }
                                });

                            }
                        });
                        resultList.setAdapter(customArrayAdapterForActivityResultsFeed);
                    } else {
                        if (history.length > 0) {
                            // Each earlier page counts as exactly 20 rows, because only a full
                            // page turns on more data; page 2 with 20 items fills positions 40 to
                            // 59.
                            customArrayAdapterForActivityResultsFeed.list.addAll((index * 20), new ArrayList<ActivityHistory>(Arrays.asList(history)));
                            customArrayAdapterForActivityResultsFeed.notifyItemRangeInserted(index * 20, history.length);
                            // After the range insert, the adapter's own notifyDataChanged is also
                            // called so it can update its loading state.
                            customArrayAdapterForActivityResultsFeed.notifyDataChanged();
                            if (history.length < 20) {
                                customArrayAdapterForActivityResultsFeed.loadingCompeleted = true;
                                customArrayAdapterForActivityResultsFeed.setMoreDataAvailable(false);
                            } else {
                                customArrayAdapterForActivityResultsFeed.loadingCompeleted = false;
                                customArrayAdapterForActivityResultsFeed.setMoreDataAvailable(true);
                            }
                        } else {
                            // An empty later page ends paging, and a full refresh lets the adapter
                            // drop its loading row.
                            customArrayAdapterForActivityResultsFeed.loadingCompeleted = true;
                            customArrayAdapterForActivityResultsFeed.setMoreDataAvailable(false);
                            customArrayAdapterForActivityResultsFeed.notifyDataSetChanged();
                        }
                    }
                }

            }
            // Reached on every path, so the first-load progress dialog also closes after a
            // successful result.
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        @Override
        protected ResponseAnswer doInBackground(String... params) {
            // Every wall request builds a new client with 120-second connect, write and read
            // timeouts and stores it in client2.
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(120, TimeUnit.SECONDS);
            builder.writeTimeout(120, TimeUnit.SECONDS);
            builder.readTimeout(120, TimeUnit.SECONDS);
            client2 = builder.build();
            Request.Builder builder4 = new Request.Builder();
            // The URL is base + servicename + "/" + groupId + "/" + page + "/" + userId, so a
            // guest asking for page 1 of group 5 ends in .../5/1/null.
            if (user == null) {
                builder4.url(getString(R.string.myServerAddressForServiceCall) + servicename + "/" + mGroupId + "/" + String.valueOf(index) + "/" + "null");
            } else {
                builder4.url(getString(R.string.myServerAddressForServiceCall) + servicename + "/" + mGroupId + "/" + String.valueOf(index) + "/" + user.userId);
            }
            final Request request = builder4.build();
            try {
                // Without WiFi or mobile data no request is sent, and the null answer leads
                // onPostExecute to the retry alert.
                if (!isConnected()) {
                    responseAnswer = null;
                } else {
                    final Response response4 = client2.newCall(request).execute();
                    // A non-2xx reply is closed and turned into an IOException, so the catch below
                    // wraps it like any network failure.
                    if (!response4.isSuccessful()) {
                        response4.close();
                        throw new IOException("Unexpected code " + response4);
                    }
                    // The body is read fully into memory before Gson parses it into
                    // ResponseAnswer.
                    Reader reader = new InputStreamReader(new ByteArrayInputStream(response4.body().bytes()));
                    GsonBuilder gsonb = new GsonBuilder();
                    Gson gson = gsonb.serializeNulls().create();
                    responseAnswer = gson.fromJson(reader, ResponseAnswer.class);
                }
            } catch (IOException e) {
                e.printStackTrace();
                // Wrapping the exception as answer data is how onPostExecute tells a failed
                // request apart from "no network" (null).
                responseAnswer = new ResponseAnswer(e, "خطا");
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return responseAnswer;
        }


        /**
         * Does nothing; AsyncTask calls this in place of onPostExecute for a cancelled task, so a
         * cancelled page is never added to the list.
         */
        @Override
        protected void onCancelled() {

        }
    }

    /**
     * Sends one report for an item with 10-second timeouts, showing a progress dialog during the
     * request and a confirmation or error dialog afterwards.
     */
    public class ReportActivityResultByUser extends AsyncTask<String, Void, ResponseAnswer> {
        private OkHttpClient client2 = new OkHttpClient();
        AlertDialog.Builder builder;
        int index;
        String mName, mPhone, UserId, ActivityResultId;
        private ProgressDialog dialog;

        ReportActivityResultByUser(String UserId, String ActivityResultId) {
            this.UserId = UserId;
            this.ActivityResultId = ActivityResultId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Unlike the wall task, the report task shows its progress dialog on every run.
            dialog = new ProgressDialog(Activity_Group_ResultFeed.this);
            dialog.setMessage("در حال دریافت اطلاعات ...");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(ResponseAnswer result) {
            super.onPostExecute(result); //Status OK : 10
            // No network shows CustomErrorDialog after the progress dialog is dismissed.
            if (responseAnswer1 == null) {
                dialog.dismiss();
                CustomErrorDialog customError = new CustomErrorDialog();
                customError.showDialog(Activity_Group_ResultFeed.this, "خطا در برقراری ارتباط با سرور");
            }
            // Network failures and non-2xx replies show the same CustomErrorDialog.
            if ((responseAnswer1 != null && responseAnswer1.getAnswerData() instanceof Exception)) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                CustomErrorDialog customError = new CustomErrorDialog();
                customError.showDialog(Activity_Group_ResultFeed.this, "خطا در برقراری ارتباط با سرور");

            } else if (responseAnswer1 != null && responseAnswer1.AnswerData != null && responseAnswer1.getAnswerResult() == 10) {
                GsonBuilder gsonb = new GsonBuilder();
                gsonb.serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss");
                Gson gson = gsonb.create();
                String json = gson.toJson(responseAnswer1.AnswerData);
                builder = new AlertDialog.Builder(Activity_Group_ResultFeed.this);
                builder.setTitle("گزارش تخلف ارسال شد");
                builder.setMessage("ممنونیم از شما! ارسال گزارش با موفقیت انجام شد و پیگیری های لازم توسط تیکِ نیکی ها انجام خواهد شد!");

                builder.setPositiveButton("باشه", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                // This local Dialog hides the progress field only within this block, so the
                // dismiss at the end still closes the progress dialog.
                Dialog dialog = builder.create();

                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        @Override
        protected ResponseAnswer doInBackground(String... params) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(10, TimeUnit.SECONDS);
            builder.writeTimeout(10, TimeUnit.SECONDS);
            builder.readTimeout(10, TimeUnit.SECONDS);
            client2 = builder.build();
            Request.Builder builder4 = new Request.Builder();
            // The URL is base + servicename1 + "/" + UserId + "/" + ActivityResultId, where UserId
            // may be the literal "null".
            builder4.url(getString(R.string.myServerAddressForServiceCall) + servicename1 + "/" + UserId + "/" + ActivityResultId);
            final Request request = builder4.build();
            try {
                if (!isConnected()) {
                    responseAnswer1 = null;
                } else {
                    final Response response41 = client2.newCall(request).execute();
                    // A non-2xx reply becomes an IOException and is stored as an exception answer
                    // by the catch below.
                    if (!response41.isSuccessful()) {
                        response41.close();
                        throw new IOException("Unexpected code " + response41);
                    }
                    Reader reader1 = new InputStreamReader(new ByteArrayInputStream(response41.body().bytes()));
                    GsonBuilder gsonb1 = new GsonBuilder();
                    Gson gson1 = gsonb1.serializeNulls().create();
                    responseAnswer1 = gson1.fromJson(reader1, ResponseAnswer.class);
                }
            } catch (IOException e) {
                e.printStackTrace();
                responseAnswer1 = new ResponseAnswer(e, "خطا");
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return responseAnswer1;
        }


        /**
         * Nothing to clean up; the progress dialog is dismissed only in onPostExecute.
         */
        @Override
        protected void onCancelled() {

        }
    }

    /**
     * Sends a like with 10-second timeouts and shows no dialog while the request runs.
     */
    public class LikeActivityResultByUser extends AsyncTask<String, Void, ResponseAnswer> {
        private OkHttpClient client2 = new OkHttpClient();
        int index;
        AlertDialog.Builder builder;
        String mName, mPhone, UserId, ActivityResultId;
        private ProgressDialog dialog;

        LikeActivityResultByUser(String UserId, String ActivityResultId) {
            this.UserId = UserId;
            this.ActivityResultId = ActivityResultId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(ResponseAnswer result) {
            super.onPostExecute(result); //Status OK : 10
            // A missing network or a failed request is dropped without showing any message.
            if (responseAnswer2 == null || responseAnswer2.getAnswerData() instanceof Exception) {

            } else if (responseAnswer2 != null && responseAnswer2.AnswerData != null && responseAnswer2.getAnswerResult() == 10) {
                GsonBuilder gsonb2 = new GsonBuilder();
                gsonb2.serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss");
                Gson gson2 = gsonb2.create();
                String json = gson2.toJson(responseAnswer2.AnswerData);
            }
        }

        @Override
        protected ResponseAnswer doInBackground(String... params) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(10, TimeUnit.SECONDS);
            builder.writeTimeout(10, TimeUnit.SECONDS);
            builder.readTimeout(10, TimeUnit.SECONDS);
            client2 = builder.build();
            Request.Builder builder4 = new Request.Builder();
            // The URL is base + servicename2 + "/" + UserId + "/" + ActivityResultId.
            builder4.url(getString(R.string.myServerAddressForServiceCall) + servicename2 + "/" + UserId + "/" + ActivityResultId);
            final Request request = builder4.build();
            try {
                if (!isConnected()) {
                    responseAnswer2 = null;
                } else {
                    final Response response42 = client2.newCall(request).execute();
                    // A non-2xx reply becomes an IOException, which the catch stores as an
                    // exception answer.
                    if (!response42.isSuccessful()) {
                        response42.close();
                        throw new IOException("Unexpected code " + response42);
                    }
                    Reader reader2 = new InputStreamReader(new ByteArrayInputStream(response42.body().bytes()));
                    GsonBuilder gsonb2 = new GsonBuilder();
                    Gson gson2 = gsonb2.serializeNulls().create();
                    responseAnswer2 = gson2.fromJson(reader2, ResponseAnswer.class);
                }
            } catch (IOException e) {
                e.printStackTrace();
                responseAnswer2 = new ResponseAnswer(e, "خطا");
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
     * Fetches the users who liked an item and, on success, opens them in a popup activity.
     */
    public class GetListofLikeActivityResultByUser extends AsyncTask<String, Void, ResponseAnswer> {
        private OkHttpClient client2 = new OkHttpClient();
        int index;
        AlertDialog.Builder builder;
        String mName, mPhone, UserId, ActivityResultId;
        private ProgressDialog dialog;

        GetListofLikeActivityResultByUser(String UserId, String ActivityResultId) {
            this.UserId = UserId;
            this.ActivityResultId = ActivityResultId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(ResponseAnswer result) {
            super.onPostExecute(result); //Status OK : 10
            // Failures are ignored, so no popup opens and no message is shown.
            if (responseAnswer3 == null || responseAnswer3.getAnswerData() instanceof Exception) {

            } else if (responseAnswer3 != null && responseAnswer3.AnswerData != null && responseAnswer3.getAnswerResult() == 10) {
                GsonBuilder gsonb3 = new GsonBuilder();
                gsonb3.serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss");
                Gson gson3 = gsonb3.create();
                String json = gson3.toJson(responseAnswer3.AnswerData);
                // AnswerData is serialized back to JSON and decoded as User[], the same two-step
                // conversion the wall task uses.
                likeListusers = gson3.fromJson(json, User[].class);
                if (likeListusers != null) {
                    Intent intent = new Intent(Activity_Group_ResultFeed.this, LikeListActivityResult_Popup.class);
                    // The array is wrapped in an ArrayList so it can travel as a Serializable
                    // extra under "likeList".
                    intent.putExtra("likeList", new ArrayList<User>(Arrays.asList(likeListusers)));
                    startActivityForResult(intent, REQUEST_CODE);
                    // Called right after startActivityForResult, so the popup slides up while this
                    // screen stays in place.
                    overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
                }
            }
        }

        @Override
        protected ResponseAnswer doInBackground(String... params) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(10, TimeUnit.SECONDS);
            builder.writeTimeout(10, TimeUnit.SECONDS);
            builder.readTimeout(10, TimeUnit.SECONDS);
            client2 = builder.build();
            Request.Builder builder4 = new Request.Builder();
            // The URL is base + servicename3 + "/" + UserId + "/" + ActivityResultId.
            builder4.url(getString(R.string.myServerAddressForServiceCall) + servicename3 + "/" + UserId + "/" + ActivityResultId);
            final Request request = builder4.build();
            try {
                if (!isConnected()) {
                    responseAnswer3 = null;
                } else {
                    final Response response43 = client2.newCall(request).execute();
                    // A non-2xx reply is closed and thrown as an IOException, so the caller sees
                    // it as a failed request.
                    if (!response43.isSuccessful()) {
                        response43.close();
                        throw new IOException("Unexpected code " + response43);
                    }
                    Reader reader3 = new InputStreamReader(new ByteArrayInputStream(response43.body().bytes()));
                    GsonBuilder gsonb3 = new GsonBuilder();
                    Gson gson3 = gsonb3.serializeNulls().create();
                    responseAnswer3 = gson3.fromJson(reader3, ResponseAnswer.class);
                }
            } catch (IOException e) {
                e.printStackTrace();
                responseAnswer3 = new ResponseAnswer(e, "خطا");
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return responseAnswer3;
        }


        /**
         * Does nothing; a cancelled like-list task never reaches onPostExecute, so no popup opens.
         */
        @Override
        protected void onCancelled() {

        }
    }
}
