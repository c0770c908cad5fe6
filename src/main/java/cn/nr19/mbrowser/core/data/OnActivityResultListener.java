/*
 * Callback that receives an activity result's request code, result code and returned intent.
 */
package cn.nr19.mbrowser.core.data;

import android.content.Intent;

public interface OnActivityResultListener {
    void r(int requestCode, int resultCode, Intent data);
}
