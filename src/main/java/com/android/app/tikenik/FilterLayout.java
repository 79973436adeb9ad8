/*
 * onCreate merges candidates from the three cached JSON sources into campaigns and groups,
 * dropping duplicates by Id. It then builds the two spinners, each with a no-change entry at
 * position 0 in front of its list. The confirm button maps the selected positions back to list
 * items by subtracting one, so the spinners and lists must keep the same order. Each source is
 * parsed in its own try block, so a missing or unreadable cache drops only that source's entries.
 */
package com.android.app.tikenik;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.app.tikenik.Models.ActivitiesListRow;
import com.android.app.tikenik.Models.ActivityGroup;
import com.android.app.tikenik.Models.Campaign;
import com.android.app.tikenik.Models.EngageInActivitiesData;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Slide-up picker of a campaign and/or an activity group. It returns RESULT_OK with the String
 * extras "campaignId", "activityGroupId" and "activityGroupName" ("" for no change). The choices
 * come from what the app has already fetched and stored in MyPref: the engage tab's data
 * (engageInActivitiesDataJson), the campaign list (campaigns) and the home page (newHomePageDataJson).
 * For NewCampaignDetail (extra "referFather") the campaign is fixed, so only the group is asked.
 */
public class FilterLayout extends AppCompatActivity {

    Spinner campaignSpinner, groupSpinner;
    TextView campaignLabel, noData, confirm;
    /**
     * Hold the deduplicated choices in spinner order, shifted by one. addCampaigns and addGroup
     * are the only methods that add to them.
     */
    ArrayList<Campaign> campaigns = new ArrayList<>();
    ArrayList<ActivityGroup> groups = new ArrayList<>();
    String referFather;
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_layout);
        referFather = getIntent().getStringExtra("referFather");

        campaignLabel = (TextView) findViewById(R.id.filterCampaignLabel);
        campaignSpinner = (Spinner) findViewById(R.id.filterCampaign);
        groupSpinner = (Spinner) findViewById(R.id.filterGroup);
        noData = (TextView) findViewById(R.id.filterNoData);
        confirm = (TextView) findViewById(R.id.filterConfirm);

        prefs = getSharedPreferences("MyPref", MODE_PRIVATE);
        // A single Gson with this date format reads all three caches.
        Gson gson = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        String engageJson = prefs.getString("engageInActivitiesDataJson", "");
        // The engage data is read first, so when an Id also appears in a later source, the object
        // from the engage data, and its name, is the one kept.
        if (!engageJson.equals("")) {
            try {
                EngageInActivitiesData data = gson.fromJson(engageJson, EngageInActivitiesData.class);
                if (data != null) {
                    addCampaigns(data.AllCampaigns);
                    addCampaigns(data.TempCampaigns);
                    if (data.OrderedActivitiesList != null) {
                        for (ActivitiesListRow row : data.OrderedActivitiesList) {
                            // Only each row's group is taken; the rows themselves are not offered
                            // as choices.
                            if (row != null) addGroup(row.activityGroup);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String campaignsJson = prefs.getString("campaigns", "");
        if (!campaignsJson.equals("")) {
            try {
                Campaign[] list = gson.fromJson(campaignsJson, Campaign[].class);
                if (list != null) addCampaigns(Arrays.asList(list));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String homeJson = prefs.getString("newHomePageDataJson", "");
        if (!homeJson.equals("")) {
            try {
                // The home cache is parsed as a generic tree and only its "activityGroups" array
                // is converted, so the rest of that JSON needs no matching model.
                JsonElement home = new JsonParser().parse(homeJson);
                if (home.isJsonObject() && home.getAsJsonObject().has("activityGroups")) {
                    ActivityGroup[] list = gson.fromJson(home.getAsJsonObject().get("activityGroups"), ActivityGroup[].class);
                    if (list != null) {
                        for (ActivityGroup group : list) addGroup(group);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        ArrayList<String> campaignNames = new ArrayList<>();
        // Position 0 stands for no change and is present even when the list after it is empty.
        campaignNames.add("بدون تغییر");
        for (Campaign campaign : campaigns) campaignNames.add(campaign.CampaignName);
        ArrayAdapter<String> campaignAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, campaignNames);
        campaignAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        campaignSpinner.setAdapter(campaignAdapter);

        ArrayList<String> groupNames = new ArrayList<>();
        groupNames.add("بدون تغییر");
        // PersianName is shown when present, otherwise Name. This displayed text is also what
        // confirm returns as activityGroupName.
        for (ActivityGroup group : groups) groupNames.add(group.PersianName != null ? group.PersianName : group.Name);
        ArrayAdapter<String> groupAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, groupNames);
        groupAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        groupSpinner.setAdapter(groupAdapter);

        // Hiding the campaign row leaves its spinner at position 0, so for this caller confirm
        // always returns "" as campaignId.
        if ("NewCampaignDetail".equals(referFather)) {
            campaignLabel.setVisibility(View.GONE);
            campaignSpinner.setVisibility(View.GONE);
        }
        // The no-data notice is only informative. Confirm still works and then returns "" for both
        // ids.
        if (campaigns.size() == 0 && groups.size() == 0) {
            noData.setVisibility(View.VISIBLE);
        }

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int c = campaignSpinner.getSelectedItemPosition();
                int g = groupSpinner.getSelectedItemPosition();
                Intent data = new Intent();
                // Positions are shifted by one for the no-change entry: spinner position 2 selects
                // campaigns.get(1), and position 0 sends "".
                data.putExtra("campaignId", c > 0 ? campaigns.get(c - 1).Id : "");
                data.putExtra("activityGroupId", g > 0 ? groups.get(g - 1).Id : "");
                data.putExtra("activityGroupName", g > 0 ? groupSpinner.getSelectedItem().toString() : "");
                setResult(RESULT_OK, data);
                finish();
                // Called after finish() so that this screen slides up out of view while the screen
                // below stays in place.
                overridePendingTransition(R.anim.stay, R.anim.slide_out_up);
            }
        });
    }

    /**
     * Skips null campaigns, campaigns without an Id and any whose Id is already in the list. A
     * null list adds nothing.
     */
    void addCampaigns(List<Campaign> list) {
        if (list == null) return;
        for (Campaign campaign : list) {
            if (campaign == null || campaign.Id == null) continue;
            boolean found = false;
            for (Campaign c : campaigns) {
                if (c.Id.equals(campaign.Id)) found = true;
            }
            if (!found) campaigns.add(campaign);
        }
    }

    /**
     * Same rule as addCampaigns for a single group: null, Id-less or already present groups are
     * ignored, so the first occurrence wins.
     */
    void addGroup(ActivityGroup group) {
        if (group == null || group.Id == null) return;
        for (ActivityGroup g : groups) {
            if (g.Id.equals(group.Id)) return;
        }
        groups.add(group);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.filter_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the cancel item closes the screen, without a result, so the caller gets
        // RESULT_CANCELED; every item still returns true.
        if (item.getItemId() == R.id.cancel) {
            finish();
            overridePendingTransition(R.anim.stay, R.anim.slide_out_up);
        }
        return true;
    }
}
