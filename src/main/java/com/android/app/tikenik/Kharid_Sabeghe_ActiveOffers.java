/*
 * Lists either the active or the inactive purchase transactions passed in the fragment arguments,
 * chosen by the "isActiveOffers" flag, sorted newest payment first. The adapter receives the same
 * flag so it can show each row in the matching style. A progress dialog is shown and dismissed
 * within onCreateView, around the sort and adapter setup.
 */
package com.android.app.tikenik;

import android.app.ProgressDialog;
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

public class Kharid_Sabeghe_ActiveOffers extends Fragment {
    ListView list;
    ArrayList<UserTransaction> activeTransactions,inactiveTransactions;
    /**
     * Defaults to false, so a fragment created without arguments takes the inactive branch.
     */
    boolean isActiveOffers=false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_sabeghe_active_offers, container, false);
        Bundle bundle=getArguments();
        if(bundle!=null){
            // The active list is read here whatever the flag, then read again or replaced by the
            // inactive list just below.
            activeTransactions=bundle.getParcelableArrayList("mActiveOffersTransactions");
            // getBoolean returns false when the key is missing, which also selects the inactive
            // list.
            isActiveOffers=bundle.getBoolean("isActiveOffers");
            if (isActiveOffers)
                activeTransactions=bundle.getParcelableArrayList("mActiveOffersTransactions");
            else
                inactiveTransactions=bundle.getParcelableArrayList("mInactiveOffersTransactions");

        }

        ProgressDialog prgDialog;

        prgDialog=new ProgressDialog(getContext());
        prgDialog.setTitle("Loading");
        prgDialog.setMessage("Wait while loading...");
        prgDialog.setCancelable(false);
        prgDialog.show();

        list = (ListView) rootView.findViewById(R.id.listView_sabeghekharid);

        CustomArrayAdapterForSabegheKharid adapter;
        // Only the list that matches the flag is loaded from the arguments, so the other one is
        // never sorted or shown.
        if(isActiveOffers){
            // Sorts the list in place; every transaction needs a non-null payment date for the
            // comparison.
            Collections.sort(activeTransactions, new CustomComparator());
            adapter=new CustomArrayAdapterForSabegheKharid(getContext(), activeTransactions, true);
        }
        else{
            Collections.sort(inactiveTransactions, new CustomComparator());
            adapter=new CustomArrayAdapterForSabegheKharid(getContext(), inactiveTransactions, false);
        }



        list.setAdapter(adapter);
        prgDialog.dismiss();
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
