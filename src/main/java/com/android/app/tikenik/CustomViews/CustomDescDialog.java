package com.android.app.tikenik.CustomViews;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.android.app.tikenik.R;

/**
 * Shows an explanation text in a dialog that closes with its button.
 */
public class CustomDescDialog {

    public void showDialog(Context activity, String msg) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_custom_desc);

        TextView text = (TextView) dialog.findViewById(R.id.customDescText);
        text.setText(msg);

        TextView ok = (TextView) dialog.findViewById(R.id.customDescOk);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
