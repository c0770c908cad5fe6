/*
 * Stand-in for LoadSir's Callback (com.kingja.loadsir.callback), not served by any registry: one
 * load state (loading, empty, error …) whose view is inflated from onCreateView() and whose taps
 * go to onReloadEvent() and, unless consumed there, to the reload listener. Written from the
 * project's callers.
 */
package com.kingja.loadsir.callback;

import android.content.Context;
import android.view.View;

public abstract class Callback {

    public interface OnReloadListener {
        void onReload(View v);
    }

    private View rootView;
    private Context context;
    private OnReloadListener onReloadListener;

    public Callback() {
    }

    public Callback(View view, Context context, OnReloadListener onReloadListener) {
        this.rootView = view;
        this.context = context;
        this.onReloadListener = onReloadListener;
    }

    public Callback setCallback(View view, Context context, OnReloadListener onReloadListener) {
        this.rootView = view;
        this.context = context;
        this.onReloadListener = onReloadListener;
        return this;
    }

    /** Returns this state's view, inflating onCreateView()'s layout the first time. */
    public View getRootView() {
        if (rootView == null && context != null) {
            rootView = View.inflate(context, onCreateView(), null);
        }
        if (rootView != null) {
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onReloadEvent(context, rootView)) return;
                    if (onReloadListener != null) onReloadListener.onReload(v);
                }
            });
        }
        return rootView;
    }

    protected abstract int onCreateView();

    /** Returns true when the tap is consumed here, so the reload listener does not run. */
    protected boolean onReloadEvent(Context context, View view) {
        return false;
    }
}
