/*
 * onCreate reads the list of likers, sets the title from its size and hands the list to the
 * adapter in a vertical list. The cancel menu item closes the popup with the same slide-up
 * animation that FilterLayout uses.
 */
package com.android.app.tikenik;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.app.tikenik.CustomArrayAdapters.CustomAdapterForLikeListRecyclerView;
import com.android.app.tikenik.CustomViews.CustomLinearLayoutManager;
import com.android.app.tikenik.Models.User;

import java.util.ArrayList;

/**
 * Popup listing the users who liked a result (extra "likeList"), opened from the result walls.
 */
public class LikeListActivityResult_Popup extends AppCompatActivity {

    ArrayList<User> likeList;
    RecyclerView likeListRV;
    TextView likeListTitle;
    CustomAdapterForLikeListRecyclerView customAdapterForLikeListRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_likelistresult_popup);

        likeList = (ArrayList<User>) getIntent().getSerializableExtra("likeList");
        // A missing extra becomes an empty list, so neither size() nor the adapter ever sees null.
        if (likeList == null) {
            likeList = new ArrayList<>();
        }
        likeListTitle = (TextView) findViewById(R.id.likeListTitle);
        likeListRV = (RecyclerView) findViewById(R.id.likeListRV);

        if (likeList.size() == 0) {
            likeListTitle.setText("هنوز کسی این فعالیت را نپسندیده است.");
        } else {
            // With three likers, the title starts with 3 followed by the fixed phrase.
            likeListTitle.setText(likeList.size() + " نفر این فعالیت را پسندیدند:");
        }
        customAdapterForLikeListRecyclerView = new CustomAdapterForLikeListRecyclerView(this, likeList);
        // The list scrolls vertically in normal order.
        likeListRV.setLayoutManager(new CustomLinearLayoutManager(this, RecyclerView.VERTICAL, false));
        likeListRV.setAdapter(customAdapterForLikeListRecyclerView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.filter_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.cancel) {
            // Finishes without setResult, so nothing is returned to the screen that opened the
            // popup.
            finish();
            overridePendingTransition(R.anim.stay, R.anim.slide_out_up);
        }
        return true;
    }
}
