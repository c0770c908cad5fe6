/*
 * Creates the module view for a QmMou according to its numeric type, then passes it the item, host
 * and listener through inin. Type 8 also asks the UI listener to hide the head line, so
 * setQnUiEvent has to be called before inin for that to take effect. getChild returns the created
 * view, and onKill forwards to it.
 */
package cn.nr19.mbrowser.utils.qm

import android.content.Context
import android.view.View

import cn.nr19.mbrowser.fn.qm.item.QmHost
import cn.nr19.mbrowser.fn.qm.mou.QoVue
import cn.nr19.mbrowser.fn.qm.mou.`fun`.web.QvWeb
import cn.nr19.mbrowser.fn.qm.mou.impl.QmMou
import cn.nr19.mbrowser.fn.qm.mou.list.list.QvList
import cn.nr19.mbrowser.fn.qm.mou.list.slist.QvSList
import cn.nr19.mbrowser.fn.qm.mou.list.slist2.QvSList2
import cn.nr19.mbrowser.fn.qm.mou.list.tlist.QvTList
import cn.nr19.mbrowser.fn.qm.mou.panel.tab.QvTab
import cn.nr19.mbrowser.fn.qm.mou.panel.vertical.QoVertical
import cn.nr19.mbrowser.fn.qm.utils.OnQmRunListener
import cn.nr19.mbrowser.fn.qm.utils.QmUiChangeListener

class QoHelper(content: Context) {
    var ctx: Context
    var mVue: QoVue? = null
    private var nUiListener: QmUiChangeListener? = null

    init {
        ctx = content
    }

    fun inin(isChileView: Boolean, item: QmMou, host: QmHost, event: OnQmRunListener) {
        // For example, type 2 creates a QvTList. A type not listed leaves mVue as it was, so on a
        // first call the !! below throws.
        when(item.type) {
            1->{
                mVue = QvList(ctx)
            }
            2->{
                mVue = QvTList(ctx)
            }
            4->{
                mVue = QvWeb(ctx)
            }
            5->{
                mVue = QvSList(ctx)
            }
            24->{
                mVue = QvSList2(ctx)
            }
            23->{
                mVue = QoVertical(ctx)
            }
            8->{
                mVue = QvTab(ctx)
                // This takes effect only if setQnUiEvent was called earlier.
                if ( nUiListener != null ) {
                    nUiListener?.hideHeadXian(true);
                }
            }
        }
        mVue!!.inin(isChileView,item,host,event);
    }

    fun onReload() {

    }

    fun getChild(): View? {
        return mVue;
    }

    fun setQnUiEvent(event: QmUiChangeListener) {
        nUiListener = event;
    }

    fun onKill() {
        // Requires inin to have run first; otherwise mVue is null and !! throws.
        mVue!!.onKill();
    }


}
