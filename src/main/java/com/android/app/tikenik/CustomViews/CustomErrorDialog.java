/*
 * showDialog builds a new Dialog on each call from the layout returned by layout(), which
 * CustomDescDialog overrides. That layout must contain customDialogText and customDialogOk.
 */
package com.android.app.tikenik.CustomViews;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.android.app.tikenik.R;

/**
 * Shows an error message in a dialog that closes with its button.
 */
public class CustomErrorDialog {

    public void showDialog(Context activity, String msg) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so back presses and taps outside are ignored and the ok button is the
        // only way to close the dialog.
        dialog.setCancelable(false);
        dialog.setContentView(layout());

        TextView text = (TextView) dialog.findViewById(R.id.customDialogText);
        text.setText(msg);

        TextView ok = (TextView) dialog.findViewById(R.id.customDialogOk);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    protected int layout() {
        return R.layout.dialog_custom_error;
    }
}
