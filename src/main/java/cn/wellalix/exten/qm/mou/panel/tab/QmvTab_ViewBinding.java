/*
 * Fills the mTab and mPager fields of a QmvTab by looking up the qn_tab and qn_pager views in the
 * given view, and throws during construction if either view is missing or has the wrong class.
 * unbind does nothing, so both fields stay set after it.
 */
package cn.wellalix.exten.qm.mou.panel.tab;

import android.view.View;

import butterknife.Unbinder;

import cn.wellalix.widget.slidingtab.SlidingTabLayout;
import cn.wellalix.widget.vp.MViewPager;
import cn.nr19.mbrowser.R;

import butterknife.internal.Utils;

public final class QmvTab_ViewBinding implements Unbinder {
    public QmvTab_ViewBinding(QmvTab tab, View view) {
        tab.mTab = Utils.castView(Utils.findRequiredView(view, R.id.qn_tab, "field 'mTab'"), R.id.qn_tab, "field 'mTab'", SlidingTabLayout.class);
        tab.mPager = Utils.castView(Utils.findRequiredView(view, R.id.qn_pager, "field 'mPager'"), R.id.qn_pager, "field 'mPager'", MViewPager.class);
    }

    @Override
    public void unbind() {
    }
}
