/*
 * Declares one callback, end, which receives a view, a long tag and a result string.
 */
package cn.nr19.mbrowser.fn.nrz;

import android.view.View;

public interface NrzCallback {
    /**
    * 当一个列表处理完毕后
    * */
    void end(View view, long tag, String result);
}
