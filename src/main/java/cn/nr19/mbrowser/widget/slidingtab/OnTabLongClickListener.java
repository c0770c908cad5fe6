/*
 * Callback for a long press on a sliding tab, given the tab's view and position.
 */
package cn.nr19.mbrowser.widget.slidingtab;

import android.view.View;

public interface OnTabLongClickListener {
    public void click(View view, int position);
}
