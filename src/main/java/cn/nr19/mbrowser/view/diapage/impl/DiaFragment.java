/*
 * A DialogFragment that keeps its host as an Activity when it attaches, and otherwise leaves
 * creating its view to the base dialog fragment.
 */
package cn.nr19.mbrowser.view.diapage.impl;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

public class DiaFragment extends DialogFragment {

    private Activity ctx;
    private View mRoot;

    @Override
    public void onAttach(@NonNull Context context) {
        // The cast throws ClassCastException if the host is not an Activity, and because it runs
        // before super.onAttach, the base attach step is then skipped.
        ctx = (Activity) context;
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
