/*
 * Hosts the three tab fragments. onCreate picks the starting tab from the intent, marks it in the
 * navigation bar and shows its fragment. Each later tap on the bar goes through showTab, which
 * swaps a fresh fragment into the placeholder.
 */
package com.android.app.tikenik;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * The main screen: a bottom navigation of three tabs (home, activities, profile) over the
 * fragment container your_placeholder. The int extra "tab" names the tab to open; 0 or absent
 * opens home.
 */
public class MainActivity extends AppCompatActivity {
    public BottomNavigationView navigation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        navigation = (BottomNavigationView) findViewById(R.id.navigation);
        int tab = getIntent().getIntExtra("tab", 0);
        if (tab == 0)
            tab = R.id.navigation_home;
        // The selection is set before the listener is attached, so no listener runs here and
        // showTab is called once directly for the first tab.
        navigation.setSelectedItemId(tab);
        showTab(tab);
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                showTab(item.getItemId());
                return true;
            }
        });
    }

    /**
     * Any id other than activities or profile falls back to the home fragment, including an
     * unknown value in the extra. Each call builds a new fragment instance.
     */
    void showTab(int tab) {
        Fragment fragment;
        if (tab == R.id.navigation_activities)
            fragment = new EngageInActivities();
        else if (tab == R.id.navigation_profile)
            fragment = new ProfileFragment();
        else
            fragment = new HomePageNewVersion();
        getSupportFragmentManager().beginTransaction().replace(R.id.your_placeholder, fragment).commit();
    }
}
