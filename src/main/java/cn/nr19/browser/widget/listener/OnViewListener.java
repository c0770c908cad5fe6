/*
 * Callback interface whose one method receives a View together with a text string.
 */
package cn.nr19.browser.widget.listener;

import android.view.View;

public interface OnViewListener {

    void end(View view,String text);

}
