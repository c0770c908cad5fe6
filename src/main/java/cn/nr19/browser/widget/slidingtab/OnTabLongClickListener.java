/*
 * Callback interface whose one method receives a View and an int index.
 */
package cn.nr19.browser.widget.slidingtab;

import android.view.View;

public interface OnTabLongClickListener {

    void click(View view, int index);

}
