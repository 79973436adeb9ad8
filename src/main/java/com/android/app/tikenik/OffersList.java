/*
 * Fragment that fetches the offer list and shows it in a ListView. onCreateView inflates the
 * layout and starts an OkHttpHandler1 run 1 ms later. The task's onPreExecute shows its own
 * progress dialog, and doInBackground checks reachability by resolving a host name, then downloads
 * a ResponseAnswer. onPostExecute either opens NetworkError or converts the answer data into Offer
 * objects for the adapter. The nested Offers, Persons and Person classes are serializable holders
 * with getters and setters.
 */
package com.android.app.tikenik;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.android.app.tikenik.CustomArrayAdapters.CustomArrayAdapterForOffers;
import com.android.app.tikenik.Models.Offer;
import com.android.app.tikenik.Models.ResponseAnswer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OffersList extends Fragment {
    ListView list;
    public ResponseAnswer responseAnswer;
    Offer[] offers;
    public CustomArrayAdapterForOffers dataAdapter = null;
    public ProgressDialog pdia;
    public OkHttpHandler1 handler;
    /**
     * Service name appended to the service base address resource to form the request URL.
     */
    String serviceName = "getOffersList";


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.offers_list, container, false);
        handler = new OkHttpHandler1();
        pdia = new ProgressDialog(getContext());
        pdia.setMessage("در حال دریافت اطلاعات...");
        list = (ListView) view.findViewById(R.id.offerList);

        // onCreateView runs again each time the view is recreated, creating a new task each time,
        // since one AsyncTask instance executes only once.
        new Handler().postDelayed(new Runnable() {
            public void run() {
               handler.execute(serviceName);

            }
        }, 1);
        return view;
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Reachability here means only that a DNS lookup of a fixed public host name succeeds. It is
     * called from doInBackground, so the lookup stays off the main thread.
     */
    public boolean isConnected() throws InterruptedException, IOException {

        try {
            InetAddress.getByName("www.stackoverflow.com");
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }


    public class OkHttpHandler1 extends AsyncTask<String, Integer, ResponseAnswer> {
        private OkHttpClient client = new OkHttpClient();
        /**
         * Created in onPreExecute, which runs on the main thread before doInBackground, so it is
         * set by the time onPostExecute dismisses it.
         */
        private ProgressDialog dialog;

        @Override
        protected ResponseAnswer doInBackground(String... serviceName) {

            try {
                // Offline path: it starts NetworkError and returns the stored responseAnswer,
                // which is null on a first run, so onPostExecute only closes the dialog.
                if (!isConnected()) {
                    Intent intent = new Intent(getContext(), NetworkError.class);
                    startActivity(intent);
                } else {

                    OkHttpClient.Builder b = new OkHttpClient.Builder();
                    b.connectTimeout(15, TimeUnit.SECONDS);
                    b.writeTimeout(15, TimeUnit.SECONDS);
                    b.readTimeout(15, TimeUnit.SECONDS);
                    client = b.build();

                    Request.Builder builder = new Request.Builder();
                    // The fragment's getString resolves through its host, so the fragment must
                    // still be attached while this background work runs.
                    builder.url(getString(R.string.myServerAddressForServiceCall)+serviceName[0]);
                    Request request = builder.build();
                    try {
                        Response response = client.newCall(request).execute();
                        // A non-success status becomes an IOException, so the catch below turns it
                        // into an error answer.
                        if (!response.isSuccessful()) {
                            response.close();
                            throw new IOException("Unexpected code " + response);
                        }
                        byte[] responseBody = response.body().bytes();
                        Gson gson = new GsonBuilder().serializeNulls().create();
                        InputStreamReader inputStreamReader = new InputStreamReader(new ByteArrayInputStream(responseBody));
                        responseAnswer = gson.fromJson(inputStreamReader, ResponseAnswer.class);

                    } catch (Exception e) {
                        e.printStackTrace();
                        // The wrapped exception ends up in AnswerData, the value onPostExecute
                        // checks to choose the NetworkError screen.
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
        protected void onPostExecute(ResponseAnswer result) {
            super.onPostExecute(result);

            // A detached fragment has no context, so only the dialog is closed and no activity or
            // adapter is touched.
            if (getContext() == null) {
                dialog.dismiss();
                return;
            }

            // This reads the field rather than the result parameter; both are the same object,
            // because doInBackground returns responseAnswer.
            if (responseAnswer != null && responseAnswer.getAnswerData() instanceof Exception) {
                Intent intent = new Intent(getContext(), NetworkError.class);
                startActivity(intent);
            }
            else if (responseAnswer != null && responseAnswer.AnswerData instanceof ArrayList) {
                Gson gson = new GsonBuilder().serializeNulls().create();
                // A round trip through JSON converts Gson's generic list of maps into typed Offer
                // objects.
                String json = gson.toJson(responseAnswer.AnswerData);
                offers = gson.fromJson(json, Offer[].class);
                list.setScrollingCacheEnabled(false);
                    dataAdapter = new CustomArrayAdapterForOffers(getContext(), new ArrayList<Offer>(Arrays.asList(offers)));
                    list.setAdapter(dataAdapter);

            }
            dialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(getContext());
            dialog.setMessage("در حال دریافت اطلاعات ...");
            dialog.show();
        }
    }

    public class Offers implements Serializable {
        public ArrayList<Offer> getOffersListResult;

        /**
         * Starts with an empty list, so the getter returns a non-null list until the setter
         * replaces it.
         */
        public Offers() {
            getOffersListResult = new ArrayList<Offer>();
        }

        public ArrayList<Offer> getGetOffersListResult() {
            return getOffersListResult;
        }

        public void setGetOffersListResult(ArrayList<Offer> getOffersListResult) {
            this.getOffersListResult = getOffersListResult;
        }
    }
    public class Persons implements Serializable {
        /**
         * Starts with an empty list, so getPersons is non-null until setPersons replaces it.
         */
        public Persons() {
            persons=new ArrayList<Person>();
        }

        public ArrayList<Person> persons;

        public ArrayList<Person> getPersons() {
            return persons;
        }

        public void setPersons(ArrayList<Person> persons) {
            this.persons = persons;
        }
    }
    public class Person implements Serializable {
        public String lastName;

        public String getLastName() {
            return lastName;
        }

        public void setLastName(String lastName) {
            this.lastName = lastName;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String name;
    }
}
