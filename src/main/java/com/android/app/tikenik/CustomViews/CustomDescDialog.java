package com.android.app.tikenik.CustomViews;

import com.android.app.tikenik.R;

/**
 * Shows an explanation text in a dialog that closes with its button.
 */
public class CustomDescDialog extends CustomErrorDialog {

    @Override
    protected int layout() {
        return R.layout.dialog_custom_desc;
    }
}
