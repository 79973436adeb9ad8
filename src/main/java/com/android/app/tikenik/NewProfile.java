/*
 * A fragment with no logic of its own that inflates the post-login profile layout into its
 * container without attaching it.
 */
package com.android.app.tikenik;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class NewProfile  extends Fragment {

    public NewProfile() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_newprofile_afterlogin, container, false);
    }
}
