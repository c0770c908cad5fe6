/*
 * A DialogFragment that keeps the Context it is attached to, cast to Activity, and otherwise
 * builds its view the way DialogFragment does.
 */
package cn.nr19.mbrowser.frame.diapage.impl;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

public class DiaFragment extends DialogFragment {

    private Activity ctx;
    private View mRoot;

    @Override
    public void onAttach(Context context) {
        // The cast throws if the host context is not an Activity.
        ctx = (Activity) context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
