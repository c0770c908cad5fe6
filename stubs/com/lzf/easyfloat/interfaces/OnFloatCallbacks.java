/*
 * Stand-in for EasyFloat 2.x's OnFloatCallbacks (com.lzf.easyfloat.interfaces), not served by any
 * registry: events of one float. Written from the project's callers.
 */
package com.lzf.easyfloat.interfaces;

import android.view.MotionEvent;
import android.view.View;

public interface OnFloatCallbacks {
    void createdResult(boolean isCreated, String msg, View view);

    void show(View view);

    void hide(View view);

    void dismiss();

    void touchEvent(View view, MotionEvent event);

    void drag(View view, MotionEvent event);

    void dragEnd(View view);
}
