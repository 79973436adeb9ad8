/*
 * Shows one news item passed in by the launching screen: onCreate reads a serialized NewsDocument
 * under the "news" extra, then fills an image, a title, an HTML body and a Persian date from it.
 * The window is forced right-to-left, and the action bar's up button returns to the previous
 * screen.
 */
package com.android.app.tikenik;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.app.tikenik.Models.NewsDocument;
import com.squareup.picasso.Picasso;

public class NewsDetail extends AppCompatActivity {
    public NewsDocument newsDocument;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_detail);
        forceRTLIfSupported();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        Intent intent = getIntent();
        newsDocument= (NewsDocument) intent.getSerializableExtra("news");

        // When no "news" extra was sent, the guard leaves the screen showing only its empty
        // layout.
        if(newsDocument == null) return;
        ImageView mImageView = findViewById(R.id.newsDetailImage);
        ///دریافت عکس از راه دور
        String path = this.getString(R.string.myServerAddress) + newsDocument.getMainDocumentImage();
        // The placeholder shows until the download finishes, and the image is scaled to 200 by 150
        // pixels.
        Picasso.with(this).
                load(path)
                .placeholder(R.drawable.logo2_blackwhite1)
                .resize(200, 150)
                .into(mImageView);

        TextView textNewsTitle = findViewById(R.id.newsTitle1);
        textNewsTitle.setText((newsDocument.getDocumentName()));

        WebView desc = findViewById(R.id.newsDesc1);
        desc.getSettings().setJavaScriptEnabled(false);
        desc.getSettings().setLoadWithOverviewMode(true);
        // The document content goes between these two fragments, so its HTML renders inside a
        // right-to-left, justified div using a bundled asset font.
        String pish ="<html><head><style type=\"text/css\">@font-face {font-family: MyFont;src: url(\"file:///android_asset/fonts/IRANSans(FaNum)_Medium.ttf\")}body {font-family: MyFont;font-size: medium;text-align: justify;}</style></head><body><div style=\"direction:rtl\">";
        String pas ="</div></body></html>";
        String myHtmlString;
        myHtmlString = pish+ newsDocument.getDocumentContent() +pas;
        desc.loadDataWithBaseURL(null, myHtmlString,
                "text/html", "UTF-8", null);

        TextView newsDate = findViewById(R.id.newsDate1);
        newsDate.setText(newsDocument.getPersianDate());
    }


    /**
     * Any menu item, not only the home button, triggers back navigation and is reported as
     * handled.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;

    }

    private void forceRTLIfSupported() {
        // setLayoutDirection exists only from API 17, so older devices keep their default
        // direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

}
