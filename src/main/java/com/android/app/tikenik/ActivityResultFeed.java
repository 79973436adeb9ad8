/*
 * Shows a paged feed of activity results for the signed-in or anonymous user in a RecyclerView,
 * and sends report, like and like-list requests for single results. Each request runs in its own
 * AsyncTask that builds an OkHttp client, calls a service path with slash-separated arguments and
 * parses a ResponseAnswer with Gson. Each task stores its answer in a fragment field
 * (responseAnswer to responseAnswer3), and its onPostExecute reads that field back on the main
 * thread. The first successful page creates the adapter and wires its callbacks; later pages are
 * inserted at index * 20, and a swipe refresh clears everything so the next page 0 builds a new
 * adapter.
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
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.app.tikenik.CustomArrayAdapters.CustomArrayAdapterForActivityResultsFeed;
import com.android.app.tikenik.CustomViews.CustomErrorDialog;
import com.android.app.tikenik.CustomViews.CustomLinearLayoutManager;
import com.android.app.tikenik.Models.ActivityHistory;
import com.android.app.tikenik.Models.ResponseAnswer;
import com.android.app.tikenik.Models.User;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ActivityResultFeed extends Fragment {

    /**
     * Opened in onCreateView from the private "MyPref" file; supplies the login flag and the
     * stored user JSON.
     */
    SharedPreferences prefs;
    public String feedDataJson;
    RecyclerView resultList;
    CustomLinearLayoutManager layoutManager;
    /**
     * Marks whether the next successful page creates the adapter and wires its listeners (true) or
     * appends to the existing list (false); swipe refresh sets it back to true.
     */
    boolean FeedFirstTime;
    boolean isLoggedIn;
    /**
     * Parsed from the stored "userString" only when logged in; when null, feed requests send the
     * literal text "null" in place of a user id.
     */
    User user;
    /**
     * Result of the last feed task, written by GetUserHistoryTask.doInBackground and read in its
     * onPostExecute; null means no Wi-Fi or mobile connection was found.
     */
    ResponseAnswer responseAnswer;
    ActivityHistory[] history;
    /**
     * responseAnswer1 holds report results, responseAnswer2 like results and responseAnswer3
     * like-list results, each written by its own task type.
     */
    ResponseAnswer responseAnswer1;
    ResponseAnswer responseAnswer2;
    ResponseAnswer responseAnswer3;
    /**
     * getUserHistoryTask is replaced on every page load, because an AsyncTask instance can be
     * executed only once.
     */
    GetUserHistoryTask mAuthTask;
    String servicename = "getWallActivitiesByIndexforLoggedInUserId";
    String servicename1 = "reportActivityResultByUser";
    String servicename2 = "clikLikeByUser";
    String servicename3 = "getListofLikes";
    /**
     * Zero-based page number of the feed; the load-more callback raises it and the retry button in
     * the error dialog requests this page again.
     */
    public int myPageIndex = 0;
    public boolean isFirstLoad = true;
    public static final int REQUEST_CODE = 1;
    GetUserHistoryTask getUserHistoryTask;
    LikeActivityResultByUser likeActivityResultByUser;
    ReportActivityResultByUser reportActivityResultByUser;
    CustomArrayAdapterForActivityResultsFeed customArrayAdapterForActivityResultsFeed;
    GetListofLikeActivityResultByUser getListofLikeActivityResultByUser;

    public SwipeRefreshLayout mSwipeRefreshLayout;
    public long lastUpdateTime = 0;
    /**
     * Users returned by the like-list service, passed on to LikeListActivityResult_Popup.
     */
    User[] likeListusers;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout, reads the login state, starts loading page 0 and installs the
        // swipe-to-refresh handler.
        View rootView = inflater.inflate(R.layout.fragment_activityresult_feed, container, false);
        resultList = (RecyclerView) rootView.findViewById(R.id.activitiesList);
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh_items);
        prefs = getContext().getSharedPreferences("MyPref", getContext().MODE_PRIVATE);
        isLoggedIn = prefs.getBoolean("isLoggedIn", false);
        // When the flag is set but no user string is stored, user keeps its current value, which
        // is null on a new fragment.
        if (isLoggedIn) {
            String tmp = prefs.getString("userString", null);
            if (tmp != null) {
                GsonBuilder gsonBldr = new GsonBuilder().serializeNulls();
                Gson gson = gsonBldr.create();
                user = gson.fromJson(tmp, User.class);
            }
        } else {
            user = null;
        }

        getUserHistoryTask = new GetUserHistoryTask(0);
        // Starts the task through a Handler on the main looper, since execute must be called on
        // the UI thread; the 1 ms delay runs it after onCreateView returns.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getUserHistoryTask.execute(servicename);
            }
        }, 1);

        // Refresh tears down the current feed so the next page 0 goes through the first-load
        // branch and builds a fresh adapter.
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        if (customArrayAdapterForActivityResultsFeed != null) {
                            // Empties the list shown on screen and detaches load-more, so
                            // scrolling the cleared list can't ask for further pages of the old
                            // feed.
                            customArrayAdapterForActivityResultsFeed.list.clear();
                            customArrayAdapterForActivityResultsFeed.notifyDataSetChanged();
                            customArrayAdapterForActivityResultsFeed.removeLoadMoreListener();
                            customArrayAdapterForActivityResultsFeed = null;
                            isFirstLoad = true;
                            layoutManager = null;
                        }
                        // A page still loading would otherwise land in the emptied list first.
                        if (getUserHistoryTask != null)
                            getUserHistoryTask.cancel(true);
                        getUserHistoryTask = null;
                        myPageIndex = 0;
                        getUserHistoryTask = new GetUserHistoryTask(0);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getUserHistoryTask.execute(servicename);
                            }
                        }, 1);
                        // Hides the swipe spinner right away; the progress dialog opened for the
                        // first load shows that loading continues.
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
        );
        return rootView;
    }

    /**
     * Used both for paging and for retrying after a network error: each call makes a new task for
     * the given page, because an AsyncTask can run only once.
     */
    public void loadNextDataFromApi(int offset) {
        getUserHistoryTask = new GetUserHistoryTask(offset);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getUserHistoryTask.execute(servicename);
            }
        }, 1);
    }

    /**
     * Sends a report for one result; this task shows a blocking progress dialog while it runs and
     * a confirmation or error dialog after.
     */
    public void reportActivityResult(String userId, String resultId) {
        reportActivityResultByUser = new ReportActivityResultByUser(userId, resultId);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                reportActivityResultByUser.execute(servicename1);
            }
        }, 5);
    }

    /**
     * Sends a like for one result; nothing is shown to the user for success or failure.
     */
    public void likeActivityResult(String userId, String resultId) {
        likeActivityResultByUser = new LikeActivityResultByUser(userId, resultId);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                likeActivityResultByUser.execute(servicename2);
            }
        }, 3);
    }

    /**
     * Fetches the users who liked a result and, on success, opens the like-list popup.
     */
    public void likeListActivityResult(String userId, String resultId) {
        getListofLikeActivityResultByUser = new GetListofLikeActivityResultByUser(userId, resultId);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getListofLikeActivityResultByUser.execute(servicename3);
            }
        }, 3);
    }

    /**
     * Fetches the users who liked a result from servicename3/userId/resultId and opens the popup
     * with them.
     */
    public class GetListofLikeActivityResultByUser extends AsyncTask<String, Void, ResponseAnswer> {

        private OkHttpClient client2 = new OkHttpClient();
        String UserId;
        String ActivityResultId;
        String mName;
        String mPhone;
        int index;
        private ProgressDialog dialog;
        AlertDialog.Builder builder;

        GetListofLikeActivityResultByUser(String userId, String resultId) {
            this.UserId = userId;
            this.ActivityResultId = resultId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(ResponseAnswer s) {
            super.onPostExecute(s);
            // A missing connection or a failed request ends silently; only an answer with a result
            // code of 10 and non-null data goes on.
            if (responseAnswer3 == null || responseAnswer3.getAnswerData() instanceof Exception) {
            } else if (responseAnswer3 != null && responseAnswer3.AnswerData != null && responseAnswer3.getAnswerResult() == 10) {
                GsonBuilder gsonBldr = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss");
                Gson gson2 = gsonBldr.create();
                // Serializes AnswerData back to JSON and parses it again as User[], turning the
                // generic value that Gson built into typed User objects.
                String jsonstr = gson2.toJson(responseAnswer3.AnswerData);
                likeListusers = gson2.fromJson(jsonstr, User[].class);
                if(likeListusers != null){
                    Intent intent = new Intent(getContext(), LikeListActivityResult_Popup.class);
                    // The raw ArrayList selects the Serializable overload of putExtra.
                    intent.putExtra("likeList", new ArrayList(Arrays.asList(likeListusers)));
                    startActivityForResult(intent, REQUEST_CODE);
                    getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
                }
                return;
            }
        }

        @Override
        protected ResponseAnswer doInBackground(String... params) {
            // A new client with 10-second connect, write and read timeouts replaces the one made
            // in the field initializer, on every run.
            OkHttpClient.Builder b = new OkHttpClient.Builder();
            b.connectTimeout(10, TimeUnit.SECONDS);
            b.writeTimeout(10, TimeUnit.SECONDS);
            b.readTimeout(10, TimeUnit.SECONDS);
            client2 = b.build();

            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder
                    .url(getString(R.string.myServerAddressForServiceCall) + servicename3 + '/' + UserId + '/' + ActivityResultId
                    );
            Request request = requestBuilder.build();
            try {
                // With no Wi-Fi or mobile network, returns null without trying the request;
                // onPostExecute then does nothing.
                if (!isConnected()) {
                    return responseAnswer3 = null;
                } else {
                    Response response = client2.newCall(request).execute();
                    // Closes the response before throwing, so an error status reaches the
                    // IOException handler as a failure answer.
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("Unexpected code " + response);
                    }
                    GsonBuilder gsonBldr = new GsonBuilder().serializeNulls();
                    Gson gson = gsonBldr.create();
                    // bytes() reads the whole body into memory, and the answer is both stored in
                    // the shared field and returned.
                    return responseAnswer3 = gson.fromJson(new InputStreamReader(new ByteArrayInputStream(response.body().bytes())), ResponseAnswer.class);
                }
            } catch (IOException e) {
                e.printStackTrace();
                // Wraps the exception in a ResponseAnswer, so onPostExecute sees an Exception as
                // AnswerData and tells it apart from a missing connection.
                return responseAnswer3 = new ResponseAnswer(e, "خطا");
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return responseAnswer3;
        }

        @Override
        protected void onCancelled() {

        }

    }


    /**
     * Sends a like to servicename2/userId/resultId; the request and error handling follow the same
     * pattern as the like-list task.
     */
    public class LikeActivityResultByUser extends AsyncTask<String, Void, ResponseAnswer> {

        private OkHttpClient client2 = new OkHttpClient();
        String UserId;
        String ActivityResultId;
        String mName;
        String mPhone;
        int index;
        private ProgressDialog dialog;
        AlertDialog.Builder builder;

        LikeActivityResultByUser(String userId, String resultId) {
            this.UserId = userId;
            this.ActivityResultId = resultId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(ResponseAnswer s) {
            super.onPostExecute(s);
            // Only the successful branch does any work, turning AnswerData back into JSON; the
            // result changes nothing on screen.
            if (responseAnswer2 == null || responseAnswer2.getAnswerData() instanceof Exception) {
            } else if (responseAnswer2 != null && responseAnswer2.AnswerData != null && responseAnswer2.getAnswerResult() == 10) {
                GsonBuilder gsonBldr = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss");
                Gson gson2 = gsonBldr.create();
                String jsonstr = gson2.toJson(responseAnswer2.AnswerData);
            }
        }

        @Override
        protected ResponseAnswer doInBackground(String... params) {
            OkHttpClient.Builder b = new OkHttpClient.Builder();
            b.connectTimeout(10, TimeUnit.SECONDS);
            b.writeTimeout(10, TimeUnit.SECONDS);
            b.readTimeout(10, TimeUnit.SECONDS);
            client2 = b.build();

            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder
                    .url(getString(R.string.myServerAddressForServiceCall) + servicename2 + '/' + UserId + '/' + ActivityResultId
                    );
            Request request = requestBuilder.build();
            try {
                if (!isConnected()) {
                    return responseAnswer2 = null;
                } else {
                    Response response = client2.newCall(request).execute();
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("Unexpected code " + response);
                    }
                    GsonBuilder gsonBldr = new GsonBuilder().serializeNulls();
                    Gson gson = gsonBldr.create();
                    return responseAnswer2 = gson.fromJson(new InputStreamReader(new ByteArrayInputStream(response.body().bytes())), ResponseAnswer.class);
                }
            } catch (IOException e) {
                e.printStackTrace();
                return responseAnswer2 = new ResponseAnswer(e, "خطا");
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
     * Reports a result to servicename1/userId/resultId behind a non-cancelable progress dialog.
     */
    public class ReportActivityResultByUser extends AsyncTask<String, Void, ResponseAnswer> {

        private OkHttpClient client2 = new OkHttpClient();
        String UserId;
        String ActivityResultId;
        String mName;
        String mPhone;
        int index;
        private ProgressDialog dialog;
        AlertDialog.Builder builder;

        ReportActivityResultByUser(String userId, String resultId) {
            this.UserId = userId;
            this.ActivityResultId = resultId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog can't be cancelled, so the user waits until onPostExecute dismisses it.
            dialog = new ProgressDialog(getContext());
            dialog.setMessage("در حال دریافت اطلاعات ...");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(ResponseAnswer s) {
            super.onPostExecute(s);
            // Null means isConnected found no Wi-Fi or mobile network; the user sees an error
            // dialog.
            if (responseAnswer1 == null) {
                dialog.dismiss();
                new CustomErrorDialog().showDialog(getContext(), "خطا در برقراری ارتباط با سرور");
            }
            // An Exception in AnswerData means the request failed or returned an error status, and
            // the same error dialog is shown.
            if (responseAnswer1 != null && responseAnswer1.getAnswerData() instanceof Exception) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                new CustomErrorDialog().showDialog(getContext(), "خطا در برقراری ارتباط با سرور");
            } else if (responseAnswer1 != null && responseAnswer1.AnswerData != null && responseAnswer1.getAnswerResult() == 10) {
                GsonBuilder gsonBldr = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss");
                Gson gson2 = gsonBldr.create();
                String jsonstr = gson2.toJson(responseAnswer1.AnswerData);

                // On result code 10, a confirmation dialog with a single button is shown; the
                // button's listener is empty, so pressing it just closes the dialog.
                builder = new AlertDialog.Builder(getContext());
                builder.setTitle("گزارش تخلف ارسال شد");
                builder.setMessage("ممنونیم از شما! ارسال گزارش با موفقیت انجام شد و پیگیری های لازم توسط تیکِ نیکی ها انجام خواهد شد!");
                builder.setPositiveButton("باشه", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                Dialog d = builder.create();
                d.setCanceledOnTouchOutside(false);
                d.show();
            }
            // Closes the progress dialog on every path, including answers with a code other than
            // 10, which show nothing else.
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        @Override
        protected ResponseAnswer doInBackground(String... params) {
            OkHttpClient.Builder b = new OkHttpClient.Builder();
            b.connectTimeout(10, TimeUnit.SECONDS);
            b.writeTimeout(10, TimeUnit.SECONDS);
            b.readTimeout(10, TimeUnit.SECONDS);
            client2 = b.build();

            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder
                    .url(getString(R.string.myServerAddressForServiceCall) + servicename1 + '/' + UserId + '/' + ActivityResultId
                    );
            Request request = requestBuilder.build();
            try {
                if (!isConnected()) {
                    return responseAnswer1 = null;
                } else {
                    Response response = client2.newCall(request).execute();
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("Unexpected code " + response);
                    }
                    GsonBuilder gsonBldr = new GsonBuilder().serializeNulls();
                    Gson gson = gsonBldr.create();
                    return responseAnswer1 = gson.fromJson(new InputStreamReader(new ByteArrayInputStream(response.body().bytes())), ResponseAnswer.class);
                }
            } catch (IOException e) {
                e.printStackTrace();
                return responseAnswer1 = new ResponseAnswer(e, "خطا");
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return responseAnswer1;
        }

        @Override
        protected void onCancelled() {

        }

    }

    /**
     * Loads one page of the wall feed; the page index passed to the constructor decides whether
     * the list is built or added to.
     */
    public class GetUserHistoryTask extends AsyncTask<String, Void, ResponseAnswer> {

        private OkHttpClient client2 = new OkHttpClient();
        String mName;
        String mPhone;
        int index;
        private ProgressDialog dialog;
        AlertDialog.Builder builder;

        GetUserHistoryTask(int index) {
            this.index = index;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only the first load of a feed blocks the screen with a progress dialog; later pages
            // load with no dialog.
            if (isFirstLoad) {
                dialog = new ProgressDialog(getContext());
                dialog.setMessage("در حال دریافت اطلاعات ...");
                dialog.setCancelable(false);
                dialog.show();
            }
        }

        @Override
        protected void onPostExecute(ResponseAnswer s) {
            super.onPostExecute(s);
            // No connection: offers a retry dialog that can't be dismissed by touching outside;
            // retry requests myPageIndex again through loadNextDataFromApi.
            if (responseAnswer == null) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                builder = new AlertDialog.Builder(getContext());
                builder.setTitle("خطا در اتصال به اینترنت");
                builder.setMessage("لطفا از اتصال دستگاه خود به اینترنت مطمئن شوید.");
                builder.setPositiveButton("تلاش مجدد", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        loadNextDataFromApi(myPageIndex);
                    }
                });
                Dialog d = builder.create();
                d.setCanceledOnTouchOutside(false);
                d.show();
            }
            // A failed request shows the same retry dialog; the else-if means this branch and the
            // success branch never both run for one answer.
            if (responseAnswer != null && responseAnswer.getAnswerData() instanceof Exception) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                builder = new AlertDialog.Builder(getContext());
                builder.setTitle("خطا در اتصال به اینترنت");
                builder.setMessage("لطفا از اتصال دستگاه خود به اینترنت مطمئن شوید.");
                builder.setPositiveButton("تلاش مجدد", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        loadNextDataFromApi(myPageIndex);
                    }
                });
                Dialog d = builder.create();
                d.setCanceledOnTouchOutside(false);
                d.show();
            } else if (responseAnswer != null && responseAnswer.AnswerData != null && responseAnswer.getAnswerResult() == 10) {
                GsonBuilder gsonBldr = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss");
                Gson gson2 = gsonBldr.create();
                String jsonstr = gson2.toJson(responseAnswer.AnswerData);
                // AnswerData goes through a JSON round trip to become typed ActivityHistory
                // objects; dates are read in the yyyy-MM-dd HH:mm:ss pattern.
                history = gson2.fromJson(jsonstr, ActivityHistory[].class);
                if (history != null) {
                    if (isFirstLoad) {
                        isFirstLoad = false;
                        // First load: makes the layout manager and adapter from this page, wires
                        // the adapter callbacks, sets paging state and attaches the adapter last.
                        layoutManager = new CustomLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
                        customArrayAdapterForActivityResultsFeed = new CustomArrayAdapterForActivityResultsFeed(user, getContext(), new ArrayList<ActivityHistory>(Arrays.asList(history)), 0);
                        resultList.setLayoutManager(layoutManager);
                        customArrayAdapterForActivityResultsFeed.setReportListener(new CustomArrayAdapterForActivityResultsFeed.OnReportListener() {
                            @Override
                            public void OnReport(final String resultId) {

                                // The request starts through the RecyclerView's message queue, not
                                // inside the adapter callback; an anonymous user's report sends
                                // "null" as the user id.
                                resultList.post(new Runnable() {
                                    public void run() {
                                        if (isLoggedIn) {
                                            reportActivityResult(user.userId, resultId);
                                        } else {
                                            reportActivityResult("null", resultId);
                                        }
                                    }
                                });

                            }
                        });
                        customArrayAdapterForActivityResultsFeed.setLikeListener(new CustomArrayAdapterForActivityResultsFeed.OnLikeListener() {
                            @Override
                            public void OnLike(final String userId, final String resultId) {

                                resultList.post(new Runnable() {
                                    public void run() {
                                        likeActivityResult(userId, resultId);
                                    }
                                });
                            }
                        });

                        customArrayAdapterForActivityResultsFeed.setLikedListListener(new CustomArrayAdapterForActivityResultsFeed.OnLikedListListener() {
                            @Override
                            public void OnLikedList(final String userId, final String resultId) {

                                resultList.post(new Runnable() {
                                    public void run() {
                                        likeListActivityResult(userId, resultId);
                                    }
                                });
                            }
                        });

                        // Page size is 20: a full page of 20 leaves more data available, while
                        // fewer than 20, or an empty page, marks loading complete and stops
                        // load-more.
                        if (history.length > 0) {
                            if (history.length < 20) {
                                customArrayAdapterForActivityResultsFeed.loadingCompeleted = true;
                                customArrayAdapterForActivityResultsFeed.setMoreDataAvailable(false);
                            } else {
                                customArrayAdapterForActivityResultsFeed.loadingCompeleted = false;
                                customArrayAdapterForActivityResultsFeed.setMoreDataAvailable(true);
                            }
                        } else {
                            customArrayAdapterForActivityResultsFeed.loadingCompeleted = true;
                            customArrayAdapterForActivityResultsFeed.setMoreDataAvailable(false);
                        }
                        customArrayAdapterForActivityResultsFeed.setLoadMoreListener(new CustomArrayAdapterForActivityResultsFeed.OnLoadMoreListener() {
                            @Override
                            public void onLoadMore() {
                                // Deferred through the view's queue, the increment and the request
                                // happen after the adapter's callback returns; page 0 then leads
                                // to page 1, and so on.
                                resultList.post(new Runnable() {
                                    public void run() {
                                        myPageIndex++;
                                        loadNextDataFromApi(myPageIndex);
                                    }
                                });
                            }
                        });
                        // The adapter is attached only after its listeners and paging flags are
                        // set, so it is complete when the list first binds it.
                        resultList.setAdapter(customArrayAdapterForActivityResultsFeed);
                    } else {
                        if (history.length > 0) {
                            // Inserts the page at index * 20; for example, page 2 with 20 items
                            // goes into positions 40 to 59 and is announced as a range of 20 from
                            // 40.
                            customArrayAdapterForActivityResultsFeed.list.addAll((index * 20), new ArrayList<ActivityHistory>(Arrays.asList(history)));
                            customArrayAdapterForActivityResultsFeed.notifyItemRangeInserted((index * 20), history.length);
                            customArrayAdapterForActivityResultsFeed.notifyDataChanged();
                            // A short page such as 7 items ends paging; a full page of 20 keeps it
                            // open for the next load-more.
                            if (history.length < 20) {
                                customArrayAdapterForActivityResultsFeed.loadingCompeleted = true;
                                customArrayAdapterForActivityResultsFeed.setMoreDataAvailable(false);
                            } else {
                                customArrayAdapterForActivityResultsFeed.loadingCompeleted = false;
                                customArrayAdapterForActivityResultsFeed.setMoreDataAvailable(true);
                            }
                        } else {
                            // An empty later page just closes paging and refreshes the adapter so
                            // its end-of-list state updates.
                            customArrayAdapterForActivityResultsFeed.loadingCompeleted = true;
                            customArrayAdapterForActivityResultsFeed.setMoreDataAvailable(false);
                            customArrayAdapterForActivityResultsFeed.notifyDataSetChanged();
                        }
                    }
                }
            }
            // Runs on every path; dialog is null for pages after the first, since onPreExecute
            // created it only on the first load.
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        @Override
        protected ResponseAnswer doInBackground(String... params) {
            OkHttpClient.Builder b = new OkHttpClient.Builder();
            // Feed requests get 120-second timeouts, far longer than the 10 seconds used for
            // report and like calls.
            b.connectTimeout(120, TimeUnit.SECONDS);
            b.writeTimeout(120, TimeUnit.SECONDS);
            b.readTimeout(120, TimeUnit.SECONDS);
            client2 = b.build();

            Request.Builder requestBuilder = new Request.Builder();
            // The path is servicename/pageIndex/userId, with the literal "null" when no user is
            // loaded, as on the first call for a logged-out user.
            if (user == null) {
                requestBuilder
                        .url(getString(R.string.myServerAddressForServiceCall) + servicename + '/' + String.valueOf(index) + '/' + "null"
                        );
            } else {
                requestBuilder
                        .url(getString(R.string.myServerAddressForServiceCall) + servicename + '/' + String.valueOf(index) + '/' + user.userId
                        );
            }
            Request request = requestBuilder.build();
            try {
                if (!isConnected()) {
                    return responseAnswer = null;
                } else {
                    Response response = client2.newCall(request).execute();
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("Unexpected code " + response);
                    }
                    GsonBuilder gsonBldr = new GsonBuilder().serializeNulls();
                    Gson gson = gsonBldr.create();
                    return responseAnswer = gson.fromJson(new InputStreamReader(new ByteArrayInputStream(response.body().bytes())), ResponseAnswer.class);
                }
            } catch (IOException e) {
                e.printStackTrace();
                return responseAnswer = new ResponseAnswer(e, "خطا");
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
     * Returns true only when an active network is connected and is Wi-Fi or mobile; no network, a
     * disconnected one or any other type returns false. Its declared exceptions let the callers'
     * catch blocks compile, though this body throws neither.
     */
    public boolean isConnected() throws InterruptedException, IOException {
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                return true;
            else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
                return true;
        }
        return false;
    }
}
