/*
 * Fragment whose only job is to inflate the favoffer_fragment_page layout without attaching it,
 * leaving the caller to add it; it keeps no state.
 */
package com.android.app.tikenik;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class FavOffersFragment extends Fragment {

    public FavOffersFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.favoffer_fragment_page,container, false);
    }
}
