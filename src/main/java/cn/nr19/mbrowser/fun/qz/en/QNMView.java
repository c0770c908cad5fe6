/*
 * Loads a named module into this view, taking lookups either from a caller-supplied OnQnEvent or
 * from an adapter built over a QItem. Both paths store the host first. They then resolve the
 * module by name, and print a message and stop if the source or the module is missing. Otherwise
 * they hand the module to ininView, which creates and attaches the matching child.
 */
package cn.nr19.mbrowser.fun.qz.en;

import android.content.Context;

import cn.nr19.browser.app.m.M;
import cn.nr19.mbrowser.fun.qz.core.QItem;
import cn.nr19.mbrowser.fun.qz.core.QUtils;
import cn.nr19.mbrowser.fun.qz.core.mou.QMItem;
import cn.nr19.mbrowser.fun.qz.en.ui.QMNAbs;
import cn.nr19.mbrowser.fun.qz.var.QVItem;

public class QNMView extends QNMViewImpl {

    public QNMView(Context context) {
        super(context);
    }

    /**
     * inin mou
     * @param name
     */
    public void inin(OnQnEvent qn, String name, QnHost host) {
        // The host is stored before the null check, so it is kept even when loading stops.
        nHost = host;
        if(qn==null) {
            M.echo("QN - ERR\n 感觉你在逗我");
            return;
        }
        this.nEvent = qn;
        QMItem mou = qn.getMou(name);
        if(mou == null) {
            M.echo2("找不到指定模块-"+name);
            return;
        }
        ininView(mou);
    }

    public boolean inin(QItem item, String name, QnHost host) {
        nHost = host;
        if(item==null) {
            M.echo("QN - ERR\n 感觉你在逗我");
            return false;
        }

        // Adapter that answers lookups from the item's own modules and vars, and forwards state
        // and head changes to whichever listeners are set when the call arrives; setColor is
        // ignored.
        nEvent = new OnQnEvent() {

            @Override
            public int getSqlId() {
                return item.sqlId;
            }

            @Override
            public QItem getItem() {
                return item;
            }

            @Override
            public QMItem getMou(String name) {
                return QUtils.getQMItem(item.mous,name);
            }

            @Override
            public QVItem getVar(String name) {
                return QUtils.getVar(item.vars,name);
            }

            @Override
            public void stateChange(QnState state) {
                if(nStateChangeListener !=null) {
                    nStateChangeListener.stateChange(state);
                }
            }

            @Override
            public void setColor(int type, int color) {
            }

            @Override
            public void hideHead(boolean isHide) {
                if(nQnUiEvent !=null) {
                    nQnUiEvent.hideHead(isHide);
                }
            }
        };

        QMItem mou = QUtils.getQMItem(item.mous,name);
        if(mou == null) {
            M.echo2("找不到指定模块-"+name);
            return false;
        }
        ininView(mou);
        return true;
    }



    public QMNAbs getChild() {
        return nM;
    }
}
