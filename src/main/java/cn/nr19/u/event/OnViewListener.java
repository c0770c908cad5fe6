/*
 * A callback that reports a finished action with its view and a string.
 */
package cn.nr19.u.event;

import android.view.View;

public interface OnViewListener {
    void end(View view , String e);
}
