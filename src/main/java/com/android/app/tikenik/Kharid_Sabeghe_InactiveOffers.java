/*
 * Shows the inactive purchase transactions passed in the fragment arguments as a list sorted by
 * payment date, newest first, using the same layout and adapter as the active-offers screen with
 * the active flag set to false.
 */
package com.android.app.tikenik;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.android.app.tikenik.CustomArrayAdapters.CustomArrayAdapterForSabegheKharid;
import com.android.app.tikenik.Models.UserTransaction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Kharid_Sabeghe_InactiveOffers extends Fragment {
    ListView list;
    ArrayList<UserTransaction> inactiveTransactions;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_sabeghe_active_offers, container, false);
        Bundle bundle=getArguments();
        if(bundle!=null){
            // The list is read only when arguments exist; callers always provide this key.
            inactiveTransactions=bundle.getParcelableArrayList("mInactiveOffersTransactions");
        }
        // Sorting happens in place before the adapter is built; every payment date must be
        // non-null.
        Collections.sort(inactiveTransactions, new CustomComparator());
        list = (ListView) rootView.findViewById(R.id.listView_sabeghekharid);
        CustomArrayAdapterForSabegheKharid adapter = new CustomArrayAdapterForSabegheKharid(getContext(), inactiveTransactions, false);

        list.setAdapter(adapter);
        return rootView;
    }

    // Orders transactions by payment date, newest first
    public class CustomComparator implements Comparator<UserTransaction> {
        @Override
        public int compare(UserTransaction o1, UserTransaction o2) {
            return o2.getPaymentDate().compareTo(o1.getPaymentDate());
        }
    }
}
