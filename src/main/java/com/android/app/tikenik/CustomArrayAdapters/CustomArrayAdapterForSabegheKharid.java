/*
 * Binds each purchase-history UserTransaction to a kharid_sabeghe_list_item row. The row shows the
 * transaction mode, order key, start and end dates, the code count, the amounts, and a nested list
 * of tracking codes sized to fit. When isActiveOffers is false, the check-in and screenshot
 * buttons are hidden. Otherwise the check-in button starts Activity_Checkin with the transaction's
 * id and coordinates. The screenshot button renders the row through getBitmapFromView, writes it
 * as a PNG in saveImageToGallery, and has galleryAddPic request a media scan. Recycled rows keep
 * their child views in a SabegheViewHolder stored as the view tag.
 */
package com.android.app.tikenik.CustomArrayAdapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.app.tikenik.Activity_Checkin;
import com.android.app.tikenik.Models.UserTransaction;
import com.android.app.tikenik.R;
import com.android.app.tikenik.Utilities.CalendarTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;

public class CustomArrayAdapterForSabegheKharid extends ArrayAdapter<UserTransaction> {

    /**
     * A separate copy of the constructor's list that getView reads rows from, so items added or
     * removed later through ArrayAdapter's own methods do not reach it.
     */
    private ArrayList<UserTransaction> list = new ArrayList<>();
    /**
     * When false, both the check-in and screenshot buttons are hidden on every row bound.
     */
    boolean isActiveOffers;

    public CustomArrayAdapterForSabegheKharid(Context context, ArrayList<UserTransaction> list, boolean isActiveOffers) {
        super(context, 0, list);
        this.list.addAll(list);
        this.isActiveOffers = isActiveOffers;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup container) {
        final View v;
        final SabegheViewHolder viewHolder;
        // A null view means there is no recycled row, so a fresh row is inflated and its children
        // are looked up once and cached in the tag; otherwise the cached holder is reused.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            viewHolder = new SabegheViewHolder();
            v = inflater.inflate(R.layout.kharid_sabeghe_list_item, null);
            viewHolder.offerMode = v.findViewById(R.id.offerMode);
            viewHolder.offerName = v.findViewById(R.id.offerName);
            viewHolder.sefareshNum = v.findViewById(R.id.sefareshNum);
            viewHolder.offerAddress = v.findViewById(R.id.offerAddress);
            viewHolder.offerPhone = v.findViewById(R.id.offerTelephone);
            viewHolder.offerStartDate = v.findViewById(R.id.startdateforusage);
            viewHolder.offerEndDate = v.findViewById(R.id.enddateforusage);
            viewHolder.offerCount = v.findViewById(R.id.offerCount);
            viewHolder.amount = v.findViewById(R.id.amount);
            viewHolder.donateValue = v.findViewById(R.id.donateValue);
            // checkIn and checkin are both looked up from R.id.checkin, so they name one view; the
            // visibility logic and the click listener below act on that same view.
            viewHolder.checkIn = v.findViewById(R.id.checkin);
            viewHolder.trackingCodeList = v.findViewById(R.id.listView2);
            viewHolder.checkin = v.findViewById(R.id.checkin);
            viewHolder.screenShot = v.findViewById(R.id.takesreenshot);
            v.setTag(viewHolder);
        } else {
            viewHolder = (SabegheViewHolder) view.getTag();
            v = view;
        }
        // Only the exact mode string NormalTransaction gets the first label; any other value gets
        // the second.
        if (list.get(position).getTransactionMode().equals("NormalTransaction")) {
            viewHolder.offerMode.setText("عادی");
        } else viewHolder.offerMode.setText("صرف نظر از تخفیف");
//check if offers are active
        if (!isActiveOffers) {
            viewHolder.screenShot.setVisibility(View.INVISIBLE);
            viewHolder.checkin.setVisibility(View.INVISIBLE);
        } else {
//check is checked in
            if (list.get(position).isCheckedIn) {
                viewHolder.checkIn.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.checkIn.setVisibility(View.VISIBLE);
                viewHolder.checkIn.setEnabled(true);
            }
        }

        viewHolder.sefareshNum.setText(list.get(position).getBankKey2());
        // Calendar.MONTH is zero-based, so +1 gives 1..12 for CalendarTool. The offer is usable
        // from its payment date until its expiry.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(list.get(position).getPaymentDate());
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int year = calendar.get(Calendar.YEAR);
        CalendarTool calendarTool = new CalendarTool(year, month, day);
        viewHolder.offerStartDate.setText(calendarTool.getIranianDate());
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(list.get(position).getExpireTime());
        int month1 = calendar1.get(Calendar.MONTH) + 1;
        int day1 = calendar1.get(Calendar.DAY_OF_MONTH);
        int year1 = calendar1.get(Calendar.YEAR);
        CalendarTool calendarTool1 = new CalendarTool(year1, month1, day1);
        viewHolder.offerEndDate.setText(calendarTool1.getIranianDate());
        // The count shown is the number of tracking codes in the transaction.
        viewHolder.offerCount.setText(String.valueOf(list.get(position).getTrackingCodeList().size()));
        viewHolder.amount.setText(String.valueOf(list.get(position).getPaymentAmount()) + " تومان");
        viewHolder.donateValue.setText(String.valueOf(list.get(position).getDonateValue()) + " تومان");
        ViewGroup.LayoutParams layoutParams = viewHolder.trackingCodeList.getLayoutParams();
        // The nested ListView gets a fixed height of 52dp per tracking code. The cast truncates
        // 52*density before the multiply, so density 1.5 gives 78px per code: 3 codes give 234px,
        // and an empty list gives height 0.
        layoutParams.height = list.get(position).getTrackingCodeList().size() * (int) (52*Resources.getSystem().getDisplayMetrics().density);
        viewHolder.trackingCodeList.setLayoutParams(layoutParams);
        // A new adapter is attached on each bind, so a recycled row always shows the current
        // transaction's codes.
        viewHolder.trackingCodeList.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, list.get(position).getTrackingCodeList()));
        // Listeners are replaced on every bind, so the captured position and row always match the
        // transaction being shown.
        viewHolder.screenShot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                // save the whole list row, not the clicked button
                saveImageToGallery(v, position);
                Toast.makeText(getContext(), "تصویر این سفارش در گالری شما ذخیره شد.", Toast.LENGTH_LONG).show();
            }
        });
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.8f);
        viewHolder.checkin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                Intent intent = new Intent(getContext(), Activity_Checkin.class);
                // The id is sent as a String extra, while Lat and Long go out as the model's own
                // field values.
                intent.putExtra("trId", String.valueOf(list.get(position).getTransactionId()));
                intent.putExtra("lat", list.get(position).Lat);
                intent.putExtra("long", list.get(position).Long);
                clicked.getContext().startActivity(intent);
            }
        });
        return v;
    }

    private static class SabegheViewHolder {
        TextView offerMode;
        TextView sefareshNum;
        TextView offerName;
        TextView offerAddress;
        TextView offerPhone;
        TextView offerStartDate;
        TextView offerEndDate;
        TextView checkIn;
        TextView offerCount;
        TextView amount;
        TextView donateValue;
        ListView trackingCodeList;
        Button screenShot;
        Button checkin;
    }

    /**
     * Writes the view's pixels to Pictures/Tikenik/<transactionId>.png on shared external storage;
     * saving the same transaction again overwrites the earlier file. Any exception while writing
     * is only printed, and the media scan is then skipped.
     */
    public void saveImageToGallery(View view, int pst) {
        Bitmap bitmap = getBitmapFromView(view);
        File file = null;
        file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/Tikenik/");
        // mkdirs creates the folder and any missing parents; if the folder already exists it does
        // nothing, and writing goes ahead.
        file.mkdirs();
        File file2 = new File(file, list.get(pst).getTransactionId() + ".png");
        try {
            OutputStream outputStream = new FileOutputStream(file2);
            // The quality value of 100 is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
            galleryAddPic(file2.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Bitmap getBitmapFromView(View view) {
        // The bitmap takes the view's measured size, so the view must already have been measured
        // with a non-zero width and height.
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable drawable = view.getBackground();
        // The background, or white when there is none, is painted first so transparent parts of
        // the row are not see-through in the PNG.
        if (drawable != null)
            drawable.draw(canvas);
        else
            canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }


    /**
     * Asks the media scanner to index the single file so gallery apps can list the new image.
     */
    private void galleryAddPic(String mCurrentPhotoPath) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(mCurrentPhotoPath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        getContext().sendBroadcast(mediaScanIntent);
    }
}
