/*
 * Receives a parsed view with its cache time, or a failure message.
 */
package cn.nr19.mbrowser.core.nrz;

import android.view.View;

public interface OnNrzViewPaserListener {
    void end(View view, long cacheTime, String msg);
}
