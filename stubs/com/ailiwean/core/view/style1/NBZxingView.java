/*
 * Stand-in for NBZxing-Scan's NBZxingView (com.ailiwean.core.view.style1), not served by any
 * registry: a plain scanner view with no camera preview; decoding a picture file finds nothing
 * (resultBackFile(null)). Written from the project's callers; only the members they use.
 */
package com.ailiwean.core.view.style1;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.lifecycle.LifecycleOwner;

import com.ailiwean.core.Result;

import java.util.HashMap;

public abstract class NBZxingView extends FrameLayout {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private HashMap<Integer, View> _$_findViewCache;
    private LifecycleOwner lifecycleOwner;

    public NBZxingView(Context context) {
        this(context, null);
    }

    public NBZxingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NBZxingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** A code was read from the camera. */
    public abstract void resultBack(Result content);

    /** A picture file was decoded; null when no code was found. */
    public void resultBackFile(com.ailiwean.core.zxing.core.Result content) {
    }

    /** Ties the (absent) camera to the activity's lifecycle. */
    public void synchLifeStart(LifecycleOwner owner) {
        lifecycleOwner = owner;
    }

    /** Decodes the picture at path; this stand-in finds no code and says so on the main thread. */
    public void parseFile(String path) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                resultBackFile(null);
            }
        });
    }

    public void onDestroy() {
        mainHandler.removeCallbacksAndMessages(null);
        lifecycleOwner = null;
    }

    public View _$_findCachedViewById(int id) {
        if (_$_findViewCache == null) _$_findViewCache = new HashMap<>();
        View view = _$_findViewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            _$_findViewCache.put(id, view);
        }
        return view;
    }

    public void _$_clearFindViewByIdCache() {
        if (_$_findViewCache != null) _$_findViewCache.clear();
    }
}
