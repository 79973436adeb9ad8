/*
 * Lists the campaigns passed in through the Intent so the user can pick one, handing the sponsors,
 * activity type and activity object to the list adapter. The sender marks "no sponsors" with an
 * empty string, and the "directDonate" type comes with no activity object.
 */
package com.android.app.tikenik;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.app.tikenik.CustomArrayAdapters.CustomArrayAdapterForCampaginSelectList;
import com.android.app.tikenik.Models.ActivityBusinessRelationItem;
import com.android.app.tikenik.Models.ActivityItem;
import com.android.app.tikenik.Models.Campaign;

import java.util.ArrayList;

public class CampaignSelectList extends AppCompatActivity {

    public ListView list;
    ArrayList<Campaign> campaignsList=null;
    ArrayList<ActivityBusinessRelationItem> sponsers = null;
    String activityType;
    ActivityItem activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.campaign_select_list);
        forceRTLIfSupported();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);

        // The campaign list is cast unchecked; a missing "list" extra reaches the adapter as null.
        campaignsList = (ArrayList<Campaign>) getIntent().getSerializableExtra("list");

        // The sender must always include a "sponsers" extra, because this line calls equals on it
        // directly.
        if(getIntent().getSerializableExtra("sponsers").equals("")){
            sponsers = null;
        }else{
           sponsers = (ArrayList<ActivityBusinessRelationItem>) getIntent().getSerializableExtra("sponsers");
        }

        activityType = (String) getIntent().getSerializableExtra("activity");
        // Any type other than "directDonate" must come with an "activityObj" extra; "directDonate"
        // passes a null activity.
        if(activityType.equals("directDonate") == false)
        {
            activity = (ActivityItem) getIntent().getSerializableExtra("activityObj");
        }
        else {
            activity = null;
        }

        list=(ListView)findViewById(R.id.campaignList);
        CustomArrayAdapterForCampaginSelectList adapter = new CustomArrayAdapterForCampaginSelectList(CampaignSelectList.this , campaignsList, sponsers,activityType,activity);
        list.setAdapter(adapter);
    }

    private void forceRTLIfSupported()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item opens MainActivity and finishes this screen.
        Intent intent = new Intent( getApplicationContext(), MainActivity.class );
        startActivityForResult( intent, 0 );
        this.finish();
        return true;
    }
}
