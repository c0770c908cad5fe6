/*
 * Stand-in for EasyFloat 2.x's OnInvokeView (com.lzf.easyfloat.interfaces), not served by any
 * registry: receives the float's inflated layout. Written from the project's callers.
 */
package com.lzf.easyfloat.interfaces;

import android.view.View;

public interface OnInvokeView {
    void invoke(View view);
}
