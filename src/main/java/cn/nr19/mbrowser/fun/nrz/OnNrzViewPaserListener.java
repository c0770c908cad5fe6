/*
 * Receives the built view, its data time, or an error message.
 */
package cn.nr19.mbrowser.fun.nrz;

import android.view.View;

public interface OnNrzViewPaserListener {
    void end(View view,long time,String msg);
}
