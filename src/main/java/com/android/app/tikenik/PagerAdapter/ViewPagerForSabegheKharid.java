/*
 * Splits a user's transactions across three ViewPager tabs: offers still running, expired offers
 * and direct donations. The constructor sorts the list once into three lists, and getItem hands
 * each list to a new fragment as Bundle arguments. getPageTitle and getCount describe the same
 * three positions, 0 to 2. Because sorting happens at construction, whether an offer counts as
 * active is fixed then, not when its page is shown.
 */
package com.android.app.tikenik.PagerAdapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.android.app.tikenik.Kharid_Sabeghe_ActiveOffers;
import com.android.app.tikenik.Kharid_Sabeghe_DirectDonates;
import com.android.app.tikenik.Models.UserTransaction;
import com.android.app.tikenik.MyDateCalc;

import java.util.ArrayList;
import java.util.Locale;

public class ViewPagerForSabegheKharid extends FragmentPagerAdapter {
    ArrayList<UserTransaction> mActiveOffersTransactions;
    ArrayList<UserTransaction> mInactiveOffersTransactions;
    ArrayList<UserTransaction> mDirectDonateTransactions;
    MyDateCalc dateCalc;

    public ViewPagerForSabegheKharid(FragmentManager fm, ArrayList<UserTransaction> uTrans) {
        super(fm);
        mActiveOffersTransactions=new ArrayList<>();
        mInactiveOffersTransactions= new ArrayList<>();
        mDirectDonateTransactions= new ArrayList<>();
        dateCalc=new MyDateCalc();
        // Transactions with no offer id go to the direct-donate tab, offers to the active tab until
        // they expire and to the inactive tab after; uTrans must not be null.
        for (int i=0;i<uTrans.size();i++)
        {
            // An offer whose expiry equals the current millisecond goes to the inactive list,
            // because the comparison is strictly greater; getExpireTime must be non-null for any
            // transaction with an offer id.
            UserTransaction t= uTrans.get(i);

            if (t.getOfferId()==null)//is direct donate
                mDirectDonateTransactions.add(t);
            else if (t.getExpireTime().getTime() > System.currentTimeMillis())
                mActiveOffersTransactions.add(t);
            else
                mInactiveOffersTransactions.add(t);
        }

    }

    @Override
    public Fragment getItem(int position) {

        // Positions 0 and 1 build the same fragment class, and the isActiveOffers flag plus a
        // different Bundle key for each list tells that fragment which set it received.
        switch (position) {
            case 0:
                Fragment kharidSabegheActiveOffersFragment=new Kharid_Sabeghe_ActiveOffers();
                Bundle b= new Bundle();
                b.putParcelableArrayList("mActiveOffersTransactions", mActiveOffersTransactions);
                b.putBoolean("isActiveOffers",true);
                kharidSabegheActiveOffersFragment.setArguments(b);
                return kharidSabegheActiveOffersFragment;
            case 1:
                Fragment kharidSabegheInactiveOffersFragment=new Kharid_Sabeghe_ActiveOffers();
                Bundle b1= new Bundle();
                b1.putParcelableArrayList("mInactiveOffersTransactions", mInactiveOffersTransactions);
                b1.putBoolean("isActiveOffers",false);
                kharidSabegheInactiveOffersFragment.setArguments(b1);
                return kharidSabegheInactiveOffersFragment;
            case 2:
                Fragment kharidSabegheDirectDonatesFragment=new Kharid_Sabeghe_DirectDonates();
                Bundle b2= new Bundle();
                b2.putParcelableArrayList("mDirectDonateTransactions", mDirectDonateTransactions);
                kharidSabegheDirectDonatesFragment.setArguments(b2);
                return kharidSabegheDirectDonatesFragment;


            // Any position outside 0 to 2 yields null; getCount keeps the pager from asking for
            // one.
            default:
                break;
        }
        return null;
    }
    @Override
    public CharSequence getPageTitle(int position) {

        final Locale l = Locale.getDefault();

        // Titles follow the same positions as getItem, and any other position returns null.
        switch (position) {
            case 0:
                return "فعال";
            case 1:
                return "غیرفعال";

            case 2:
                return "حمایت مستقیم";

        }
        return null;
    }
    @Override
    public int getCount() {
        // Must stay equal to the number of positions handled in getItem and getPageTitle.
        return 3;
    }


}
