/*
 * Shows a list of campaigns for the user to pick from, each row with an image, a name, a
 * description rendered from HTML and a donation total, and routes a row tap by the activity type
 * given at construction. getView builds or reuses a row through a view holder, fills it from the
 * adapter's own copy of the campaigns, and attaches a click listener that maps activityType to a
 * code and starts the matching screen. A direct donation opens the web view with the campaign id.
 * Walk, run and bike open the same intro screen with the campaign, a randomly chosen sponsor, the
 * activity item, deltaTime and a distance threshold for that type.
 */
package com.android.app.tikenik.CustomArrayAdapters;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.app.tikenik.DirectDonate_WebView;
import com.android.app.tikenik.Models.ActivityBusinessRelationItem;
import com.android.app.tikenik.Models.ActivityItem;
import com.android.app.tikenik.Models.Campaign;
import com.android.app.tikenik.R;
import com.android.app.tikenik.RunActivities.ToRunIntro1;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Random;

public class CustomArrayAdapterForCampaginSelectList extends ArrayAdapter<Campaign> {
        String activityType;
        /**
         * Sent as "deltaTime" with every walk, run or bike launch; the value 5000 is fixed here
         * and the same for all three types.
         */
        public int deltaTime=5000;
        /**
         * These three fields are the distance thresholds sent as "distanceTres": walk gets 10, run
         * 30 and bike 100. The value is chosen by the adapter's activity type, not by the tapped
         * campaign.
         */
        public int disTresWalk=10;
        public int disTresRun=30;
        public int distTresBike=100;
         public ActivityItem activity;

        public ArrayList<Campaign> list = new ArrayList<>();
        /**
         * The sponsors from which one is picked at random on each tap. It is never null, because
         * the constructor always creates it and copies sponsors in only when they are given.
         */
        public ArrayList<ActivityBusinessRelationItem> list2;
        private Random randomGenerator;

        public CustomArrayAdapterForCampaginSelectList(Context context, ArrayList<Campaign> list, ArrayList<ActivityBusinessRelationItem> sponsors, String activityType, ActivityItem activity) {
            super(context, 0, list);
            // Rows are read from this copy. getCount is not overridden, so the row count comes
            // from the list handed to super; both hold the same entries when the adapter is built.
            this.list.addAll(list);

            list2=new ArrayList<>();
            // A null sponsors argument leaves list2 empty, and the click handler treats an empty
            // list2 as having no sponsor.
            if(sponsors!=null)
                 list2.addAll(sponsors);
            this.activityType=activityType;
            this.activity=activity;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {


            // Only a new row is inflated and searched; a recycled row brings its holder in the tag
            // set below, which saves the findViewById calls.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.campaign_select_listitem, null);
                holder = new CampaignsViewHolder();
                holder.campaignsMainPic = (ImageView) convertView.findViewById(R.id.campaignImage);
                holder.campaignName = (TextView) convertView.findViewById(R.id.campaignType);
                holder.campaignDescription = (TextView) convertView.findViewById(R.id.address);
                holder.sumOfDonations = (TextView) convertView.findViewById(R.id.sum);
                holder.mainRL=(RelativeLayout) convertView.findViewById(R.id.mainRL);

                convertView.setTag(holder);
            } else {
                holder = (CampaignsViewHolder) convertView.getTag();
            }

            // Assign values if the object is said to be drawn at the position
            holder.position = position;
            // The campaign's image path is appended to the server address resource. The
            // placeholder shows until loading finishes, and the picture is scaled to 400 by 200.
            Picasso.with(getContext()).load(getContext().getString(R.string.myServerAddress) + list.get(position).getCampaignMainImage()).placeholder(R.drawable.logo2_blackwhite1).resize(400, 200).into(holder.campaignsMainPic);
            holder.campaignName.setText(list.get(position).getCampaignName());
            // The description holds HTML markup, which fromHtml turns into styled text instead of
            // showing the tags.
            holder.campaignDescription.setText(Html.fromHtml(list.get(position).getDescription()));

            // The donation total is placed between a fixed prefix text and a currency text.
            holder.sumOfDonations.setText("تا این لحظه: " + String.valueOf(list.get(position).getSumPeymentInCampaign()) + " تومان");
           // A short fade to 80 percent opacity that plays on the tapped row as click feedback.
           final  AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.8F);


                // A fresh listener is set on every bind and replaces the one a recycled row had,
                // so a tap always uses the position from the current bind.
                holder.mainRL.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        v.startAnimation(buttonClick);
                        int check;
                        // Maps the type text to a code: bike 3, run 2, walk 1 and directDonate 0.
                        // Any other text gives -1, which matches no case below, so the tap then
                        // only plays the animation.
                        switch (activityType) {
                            case "bike":
                                check = 3;
                                break;
                            case "run":
                                check = 2;
                                break;
                            case "walk":
                                check = 1;
                                break;
                            case "directDonate":
                                check = 0;
                                break;
                            default:
                                check = -1;
                        }


                        switch (check)
                        {
                            case 0:
                                // A direct donation sends only the campaign id, with no sponsor,
                                // threshold or activity extras.
                                Intent intent = new Intent(getContext(), DirectDonate_WebView.class);
                                intent.putExtra("campaignId", list.get(position).Id);
                                getContext().startActivity(intent);
                                break;
                            case 1:
                                Intent intent1 = new Intent(getContext(), ToRunIntro1.class);
                                intent1.putExtra("campaign", list.get(position));
                                // With no sponsors, an empty string goes under "sponser" so the
                                // extra is always present. Otherwise nextInt(size) picks an index
                                // from 0 to size-1, for example 0, 1 or 2 for three sponsors,
                                // chosen anew on each tap.
                                if(list2.size() ==0)
                                    intent1.putExtra("sponser", "");//instead of null
                                else
                                    intent1.putExtra("sponser", list2.get(new Random().nextInt(list2.size())));
                                intent1.putExtra("deltaTime",deltaTime);
                                intent1.putExtra("distanceTres",disTresWalk);
                                intent1.putExtra("activity", activity);
                                getContext().startActivity(intent1);
                                break;
                            // Run differs from walk only in sending disTresRun as the threshold.
                            case 2: //Run
                                Intent intent2 = new Intent(getContext(), ToRunIntro1.class);
                                intent2.putExtra("campaign", list.get(position));


                                if(list2.size() ==0)
                                    intent2.putExtra("sponser", "");//instead of null
                                else
                                    intent2.putExtra("sponser", list2.get(new Random().nextInt(list2.size())));
                                intent2.putExtra("deltaTime",deltaTime);
                                intent2.putExtra("distanceTres",disTresRun);
                                intent2.putExtra("activity", activity);
                                getContext().startActivity(intent2);
                                break;
                            // Bike differs only in sending distTresBike, 100, as the threshold.
                            case 3:
                                Intent intent3 = new Intent(getContext(), ToRunIntro1.class);
                                intent3.putExtra("campaign", list.get(position));
                                if(list2.size() ==0)
                                    intent3.putExtra("sponser", "");//instead of null
                                else
                                    intent3.putExtra("sponser", list2.get(new Random().nextInt(list2.size())));
                                intent3.putExtra("deltaTime",deltaTime);
                                intent3.putExtra("distanceTres",distTresBike);
                                intent3.putExtra("activity", activity);
                                getContext().startActivity(intent3);
                                break;
                        }
                    }
                });


            return convertView;
        }






        /**
         * Keeps a row's child views so that a reused row needs no lookups. getView fills only
         * campaignsMainPic, campaignName, campaignDescription, sumOfDonations and mainRL.
         */
        private static class CampaignsViewHolder {
            int position;
            TextView NGOName;
            TextView campaignName;
            TextView campaignDescription;
            TextView daysRemained;
            TextView supportersCount;
            TextView sumOfDonations;
            ImageView NGOLogo;
            ImageView campaignsMainPic;
            RelativeLayout mainRL;
        }


        /**
         * A single holder field shared by all getView calls. Each call assigns it before reading
         * it, and the click listener does not use it.
         */
        CampaignsViewHolder holder;
    }
