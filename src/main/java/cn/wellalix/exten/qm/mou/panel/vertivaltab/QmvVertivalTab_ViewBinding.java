/*
 * Looks up the listLeft and frameFrame views in the given view and assigns them to the mTabList
 * and mFrame fields of a QmvVertivalTab, throwing during construction if either is missing or has
 * the wrong class. unbind is empty, so those fields are never cleared.
 */
package cn.wellalix.exten.qm.mou.panel.vertivaltab;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;

import cn.wellalix.widget.listview.ListView;
import cn.nr19.mbrowser.R;

import butterknife.internal.Utils;

public final class QmvVertivalTab_ViewBinding implements Unbinder {

   public QmvVertivalTab_ViewBinding(QmvVertivalTab tab, View view) {
      tab.mTabList = Utils.castView(Utils.findRequiredView(view, R.id.listLeft, "field 'mTabList'"), R.id.listLeft, "field 'mTabList'", ListView.class);
      tab.mFrame = Utils.castView(Utils.findRequiredView(view, R.id.frameFrame, "field 'mFrame'"), R.id.frameFrame, "field 'mFrame'", FrameLayout.class);
   }

    @Override
    public void unbind() {
    }
}
