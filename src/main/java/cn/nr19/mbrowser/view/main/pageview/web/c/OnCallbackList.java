/*
 * Declares a single callback that is handed a list of E values.
 */
package cn.nr19.mbrowser.view.main.pageview.web.c;

import com.umeng.commonsdk.debug.E;

import java.util.List;

public interface OnCallbackList {
    void call(List<E> list);
}
