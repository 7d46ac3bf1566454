/*
 * Shows the second registration step by inflating its layout; no listeners or state are set up
 * here.
 */
package com.ibm.de.ish.app.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ibm.de.ish.app.R;

public class FragmentStep2Registration extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View v = inflater.inflate(R.layout.registrierung_step2, container, false);

        return v;
    }
}
