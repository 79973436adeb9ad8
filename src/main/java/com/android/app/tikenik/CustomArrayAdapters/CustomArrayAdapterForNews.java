/*
 * Shows news items as rows with an image, a title, content rendered from HTML and a date, and
 * opens NewsDetail with the tapped item. getView inflates a row only when none is reused and keeps
 * the row's child views in a holder stored in its tag. It then fills them from the adapter's own
 * copy of the list and sets a click listener on the whole row.
 */
package com.android.app.tikenik.CustomArrayAdapters;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.app.tikenik.Models.NewsDocument;
import com.android.app.tikenik.NewsDetail;
import com.android.app.tikenik.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CustomArrayAdapterForNews extends ArrayAdapter<NewsDocument> {

    public ArrayList<NewsDocument> list = new ArrayList<>();

    public CustomArrayAdapterForNews(Context context, ArrayList<NewsDocument> list) {
        super(context, 0, list);
        // Rows read from this copy, while the row count comes from the list passed to super, since
        // getCount is not overridden.
        this.list.addAll(list);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        NewsViewHolder holder;
        // A reused row skips inflation and the lookups by taking its holder from the tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.news_list_item, null);
            holder = new NewsViewHolder();
            holder.newsImage = (ImageView) convertView.findViewById(R.id.newsImage);
            holder.newsTitle = (TextView) convertView.findViewById(R.id.newsTitle1);
            holder.newsDesc= (TextView) convertView.findViewById(R.id.newsDesc1);
            holder.newsDate = (TextView) convertView.findViewById(R.id.newsDate);

            holder.rl= (RelativeLayout) convertView.findViewById(R.id.newsRL);

            convertView.setTag(holder);
        } else {
            holder = (NewsViewHolder) convertView.getTag();
        }

        // Assign values if the object is said to be drawn at the position

        Picasso.with(getContext()).load(getContext().getString(R.string.myServerAddress)+list.get(position).getMainDocumentImage()).placeholder(R.drawable.logo2_blackwhite1).resize(300, 240).into(holder.newsImage);
        holder.newsTitle.setText(list.get(position).getDocumentName());
        // The content markup is rendered as styled text; the date is shown as the item supplies
        // it.
        holder.newsDesc.setText(Html.fromHtml(list.get(position).getDocumentContent()));
        holder.newsDate.setText((list.get(position).getPersianDate()));


        // The listener is replaced on every bind, so a reused row opens the entry it now shows.
        // NEW_TASK lets the start work from a context that is not an Activity.
        holder.rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), NewsDetail.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("news", list.get(position));
                getContext().startActivity(intent);
            }
        });



        return convertView;

    }



    private static class NewsViewHolder {
        ImageView newsImage;
        TextView newsTitle;
        TextView newsDesc;
        TextView newsDate;
        RelativeLayout rl;
     }



}
