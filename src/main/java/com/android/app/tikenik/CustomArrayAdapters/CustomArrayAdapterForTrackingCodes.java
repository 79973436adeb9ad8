package com.android.app.tikenik.CustomArrayAdapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.app.tikenik.Models.Offer;
import com.android.app.tikenik.Models.OfferDetail;
import com.android.app.tikenik.OfferDetailLayout;
import com.android.app.tikenik.R;

import java.util.ArrayList;

public class CustomArrayAdapterForTrackingCodes extends ArrayAdapter<String> {
    ArrayList<String> list;
    Offer mOffer;
    OfferDetail mOfferDetail;

    public CustomArrayAdapterForTrackingCodes(Context context, int resource, ArrayList<String> strings,
                                              Offer offer, OfferDetail offerDetail) {
        super(context, resource, strings);
        list = strings;
        mOffer = offer;
        mOfferDetail = offerDetail;
    }

    @Override
    public int getCount() {
        // Counts from the field's list, which is the same instance handed to ArrayAdapter, so the
        // two stay in step.
        return list.size();
    }

    @Override
    public View getView(final int position, View view, final ViewGroup container) {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view1 = inflater.inflate(R.layout.trackincode_list_item, null);
        TextView trackingCode = view1.findViewById(R.id.trackingCode);
        trackingCode.setText(list.get(position));
        view1.findViewById(R.id.openOfferDetail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent1 = new Intent(getContext(), OfferDetailLayout.class);
                intent1.putExtra("offer", mOffer);
                // Marks that the offerDetail extra is supplied along with the offer. Offer and
                // OfferDetail must be Serializable or Parcelable for these putExtra calls to
                // accept them.
                intent1.putExtra("offerDetailReady", true);
                intent1.putExtra("offerDetail", mOfferDetail);
                getContext().startActivity(intent1);
            }
        });
        return view1;
    }
}
