/*
 * Shows the direct-donation transactions passed in the fragment arguments under
 * "mDirectDonateTransactions" as a list sorted by payment date, newest first. The list is sorted
 * in place before it is handed to its adapter.
 */
package com.android.app.tikenik;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.android.app.tikenik.CustomArrayAdapters.CustomArrayAdapterForSabegheDirectDonate;
import com.android.app.tikenik.Models.UserTransaction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Kharid_Sabeghe_DirectDonates extends Fragment {
    ListView list;
    ArrayList<UserTransaction> directDonateTransactions;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_sabeghe_direct_donates, container, false);
        Bundle bundle=getArguments();
        if(bundle!=null){
            // Without arguments the list stays null and the sort below has nothing to work on, so
            // callers always supply this key.
            directDonateTransactions=bundle.getParcelableArrayList("mDirectDonateTransactions");
        }
        list = (ListView) rootView.findViewById(R.id.listView_sabegheDirectDonate);
        // Each transaction needs a non-null payment date for the comparator.
        Collections.sort(directDonateTransactions, new CustomComparator());
        CustomArrayAdapterForSabegheDirectDonate adapter = new CustomArrayAdapterForSabegheDirectDonate(getContext(), directDonateTransactions);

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
