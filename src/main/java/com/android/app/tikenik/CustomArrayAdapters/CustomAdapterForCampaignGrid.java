/*
 * Fills a grid with the campaigns of an Offer's campaign slider, in one of two modes chosen by
 * isOfferDetail. In detail mode each cell toggles: a tap flips checkList at that position, shows
 * or hides a check mark and adjusts CheckedTimes, which callers read through getCheckedTimes and
 * getSelectedCampain. In the other mode, tapping a campaign name starts a GetCampaign AsyncTask.
 * It fetches that campaign from the server by table id, parses the reply with Gson and opens
 * CampaignDetail with it. The task and its callback share the responseAnswer and campaign fields.
 */
package com.android.app.tikenik.CustomArrayAdapters;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.app.tikenik.CampaignDetail;
import com.android.app.tikenik.Models.Campaign;
import com.android.app.tikenik.Models.CampaignSliderItem;
import com.android.app.tikenik.Models.Offer;
import com.android.app.tikenik.Models.ResponseAnswer;
import com.android.app.tikenik.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class CustomAdapterForCampaignGrid extends BaseAdapter {

    private Context mContext;
    /**
     * Chooses the cell layout and behavior: checkable cells when true, clickable names that open
     * the detail screen when false.
     */
    boolean isOfferDetail;
    public ArrayList<Boolean> checkList;
    /**
     * Running count of checked cells; because the toggle handler always updates it together with
     * checkList, it matches the number of true entries there.
     */
    public int CheckedTimes = 0;
    Offer mOffer;
    int pos = 0;


    /**
     * Service path segment; requests go to the service base string, then this, then "/" and the
     * campaign id.
     */
    String url = "getCampaign";
    /**
     * Shared by GetCampaign.doInBackground, which sets it, and the onPostExecute callback, which
     * reads it.
     */
    public ResponseAnswer responseAnswer;
    public GetCampaign getCampaign = null;
    public Campaign campaign = null;
    public CampaignSliderItem selectedCampaign = null;


    /**
     * mOffer must be non-null with a non-null campaign slider, since its size is read at once.
     */
    public CustomAdapterForCampaignGrid(Context c,boolean isOfferDetail,Offer mOffer) {
        checkList = new ArrayList<Boolean>();
        mContext = c;
        this.isOfferDetail = isOfferDetail;
        this.mOffer = mOffer;
        // checkList starts with one unchecked entry per campaign. The toggle handler indexes it by
        // grid position.
        for (int i = 0; i < mOffer.getCampaignSlider().size(); i++)
            checkList.add(false);

    }

    @Override
    public int getCount() {
        // The row count is read from the slider on each call, while checkList is sized only at
        // construction.
        return mOffer.getCampaignSlider().size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    /**
     * Precondition: at least one cell is checked, since indexOf returns -1 otherwise and get(-1)
     * throws. With several checked, the lowest position wins, e.g. [false, true, true] selects
     * index 1. The result is also stored in selectedCampaign.
     */
    public CampaignSliderItem getSelectedCampain(){

        int pos = checkList.indexOf(true);
        selectedCampaign =mOffer.getCampaignSlider().get(pos);
        return selectedCampaign;
    }

    /**
     * Returns the count kept by the toggle handler, not a fresh count of checkList.
     */
    public int getCheckedTimes(){
        return CheckedTimes ;
    }


    @Override
    public View getView(final int position,
                        View view,
                        ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Replaced by whichever layout the mode below inflates.
        View gridView = new View(mContext);


        if(isOfferDetail) {

            gridView = layoutInflater.inflate(R.layout.campaign_hgrid_item_for_check, null);
            TextView name = (TextView) gridView.findViewById(R.id.campaignName1);
            // The campaign name is shown with a "#" prefix.
            name.setText("#"+mOffer.getCampaignSlider().get(position).campaignName);

            ImageView campaignMainImage = (ImageView) gridView.findViewById(R.id.campaignImage1);
            // The relative image path is appended to the server address and resized to 100x100
            // pixels.
            Picasso.with(mContext)
                    .load(mContext.getString(R.string.myServerAddress)+mOffer.getCampaignSlider().get(position).campaignMainImage)
                    .placeholder(R.drawable.logo2_blackwhite1)
                    .resize(100, 100)
                    .into(campaignMainImage);


            final RelativeLayout rl = (RelativeLayout) gridView.findViewById(R.id.rl);
            final ImageView checked = (ImageView) gridView.findViewById(R.id.checked);
            final CheckBox checkBox = (CheckBox) gridView.findViewById(R.id.checkBox1);
            // The view is inflated anew on every call, so the check mark is restored from
            // checkList to keep toggles across grid redraws.
            checked.setVisibility(checkList.get(position) ? View.VISIBLE : View.INVISIBLE);
            // A brief fade from full to 0.8 alpha, played on each tap as touch feedback.
            final AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.8F);

            rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    rl.startAnimation(buttonClick);

                    // Example: position 2 unchecked with CheckedTimes 0; a tap sets it true and
                    // CheckedTimes to 1, and a second tap returns both.
                    if(checkList.get(position)==true){
                        checked.setVisibility(View.INVISIBLE);
                        CheckedTimes--;
                        checkList.set(position,false);

                    }else {
                        checked.setVisibility(View.VISIBLE);
                        CheckedTimes++;
                        checkList.set(position, true);
                    }

                }
            });

            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });

        }else{


            gridView = layoutInflater.inflate(R.layout.campaign_hgrid_item, null);
            TextView name_fa = (TextView) gridView.findViewById(R.id.campaignName1);
            name_fa.setText("#"+mOffer.getCampaignSlider().get(position).campaignName);

            name_fa.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // An anonymous subclass of GetCampaign adds the main-thread callback; the id
                    // comes from the tapped campaign's table id.
                    getCampaign = new GetCampaign(String.valueOf(mOffer.getCampaignSlider().get(position).campaignTableId)) {
                        @Override
                        protected void onPostExecute(ResponseAnswer result) {
                    // The result is handled on the main thread once the background request finishes.
                    responseAnswer = result;
                    // The detail screen opens only for a non-null response with data and the
                    // success code; every other outcome does nothing.
                    if (responseAnswer != null) {
                        if ((responseAnswer.getAnswerData() != null)) {
                            if ((responseAnswer.getAnswerResult() == 10)) { // 10: Successful Operation!


                                GsonBuilder gsonb = new GsonBuilder();
                                gsonb.serializeNulls();
                                gsonb.setDateFormat("yyyy-MM-dd HH:mm:ss");
                                Gson gson = gsonb.create();

                                // AnswerData is serialized back to JSON and parsed as Campaign,
                                // turning the untyped field into the typed model with the same
                                // date format.
                                String mJson = gson.toJson(responseAnswer.AnswerData);
                                campaign = gson.fromJson(mJson, Campaign.class);

                                Intent intent = new Intent(mContext,CampaignDetail.class);
                                // FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext is
                                // not an Activity.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("campaign",campaign);
                                mContext.startActivity(intent);
                            }
                        }

                    }
                        }
                    };
                    // The url argument is passed, but doInBackground builds its address from the
                    // url field and id, not from params.
                    getCampaign.execute(url);
                }
            });

        }



        return  gridView;
    }

    /**
     * Each task creates its own OkHttpClient and runs the request synchronously on the AsyncTask
     * background thread.
     */
    public class GetCampaign extends AsyncTask<String, Void, ResponseAnswer> {

        private final OkHttpClient client1 = new OkHttpClient();
        String id;

        public GetCampaign(String id){
            this.id=id;
        }

        @Override
        protected ResponseAnswer doInBackground(String... params) {
            Request.Builder builder = new Request.Builder();
            // Example: with id "42" the address is the service base string followed by
            // "getCampaign/42".
            builder.url(mContext.getString(R.string.myServerAddressForServiceCall)+url+"/" + id );
            Request request = builder.build();
            // The shared field is cleared first so that any failure below leaves null to return.
            responseAnswer = null;
            try {
                Response response = client1.newCall(request).execute();

                // A non-2xx response throws here and is caught below. The method then returns
                // null.
                if (!response.isSuccessful()) {
                    response.body().close();
                    throw new IOException("Unexpected code " + response);
                } else {
                    try {
                        // The whole body is read as bytes and parsed into ResponseAnswer with the
                        // date format yyyy-MM-dd HH:mm:ss; a parse error is printed and leaves the
                        // field null.
                        byte[] body = response.body().bytes();
                        System.out.println(body);
                        Gson gson = new GsonBuilder()
                                .serializeNulls()
                                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                                .create();

                        responseAnswer = gson.fromJson(new InputStreamReader(new ByteArrayInputStream(body)), ResponseAnswer.class);

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }catch (Exception e ){
                e.printStackTrace();
            }
            // Null here means a failed request, a non-2xx status or an unparsable body;
            // onPostExecute then skips navigation.
            return responseAnswer;
        }

    }


}
