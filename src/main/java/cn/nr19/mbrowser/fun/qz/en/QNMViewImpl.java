/*
 * FrameLayout that hosts one module view, chosen by the module's type code, and holds the
 * listeners that the module and its parent page exchange. The page, state and UI event setters
 * must run before ininView, because the child takes nEvent and the read module takes the page
 * event when they are created. The touch listener is cached so that a child created later still
 * gets it.
 */
package cn.nr19.mbrowser.fun.qz.en;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.FrameLayout;

import cn.nr19.browser.core.App;
import cn.nr19.mbrowser.MainActivity;
import cn.nr19.mbrowser.fun.qz.core.mou.QMItem;
import cn.nr19.mbrowser.fun.qz.en.event.OnQnPageUiEvent;
import cn.nr19.mbrowser.fun.qz.en.ui.QMNAbs;
import cn.nr19.mbrowser.fun.qz.mou.fun.read.QMNRead;
import cn.nr19.mbrowser.fun.qz.mou.list.list.QMNList;
import cn.nr19.mbrowser.fun.qz.mou.list.slist.QMNSList;
import cn.nr19.mbrowser.fun.qz.mou.list.slist2.QMNSList2;
import cn.nr19.mbrowser.fun.qz.mou.list.tlist.QMNTList;
import cn.nr19.mbrowser.fun.qz.mou.panel.tab.QMNTabPanel;
import cn.nr19.mbrowser.fun.qz.mou.panel.vertical.QMNVerticalPanel;
import cn.nr19.mbrowser.ui.page.core.event.OnPageUiEvent;

public class QNMViewImpl extends FrameLayout {

    //current qnitem view
    public QMNAbs nM = null;

    //host
    public QnHost nHost;
    //event
    public OnQnEvent nEvent;

    public OnQnStateChangeListener nStateChangeListener;

    public OnQnPageUiEvent nQnUiEvent;

    private OnTouchListener nTouchListener;

    //for page name get
    public OnPageUiEvent nPageUiEvent;

    public void setOnStateChangeListener(OnQnStateChangeListener l) {
        this.nStateChangeListener = l;
    }
    //context
    private MainActivity ctx = App.getCtx();

    public void setOnPageUiEvent(OnPageUiEvent e){
        nPageUiEvent = e;
    }

    public void setQnUiEvent(OnQnPageUiEvent l) {
        nQnUiEvent = l;
    }

    public QNMViewImpl(Context context) {
        super(context);
    }

    //mou init, by module type
    protected void ininView(QMItem item) {
        switch (item.type) {
            case 1:
                nM = new QMNList(ctx);
                break;
            case 3:
                nM = new QMNRead(ctx);
                QMNRead read = (QMNRead) nM;
                read.setOnPageUiEvent(nPageUiEvent);
                break;
            case 5:
                nM = new QMNSList(ctx);
                break;
                case 24:
                    nM = new QMNSList2(ctx);
                    break;
            case 2:
                nM = new QMNTList(ctx);
                break;
            case 8:
                nM = new QMNTabPanel(ctx);
                nQnUiEvent.hideHeadXian(true);
                break;
            case 23:
                nM = new QMNVerticalPanel(ctx);
                nQnUiEvent.hideHead(true);
                break;
        }
        // The child is added to the layout before its inin runs, then given the cached touch
        // listener.
        if(nM!=null) {
            addView(nM);
            nM.inin(item, nHost, nEvent);
            if(nTouchListener!=null)nM.setOnTouchListener(nTouchListener);
        }
    }
    //load
    public void load() {
        if(nM!=null)
        nM.load();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void setOnTouchListener(OnTouchListener l) {
        // The listener is stored as well as applied so that ininView can pass it to a child
        // created afterwards.
        super.setOnTouchListener(l);
        nTouchListener = l;
        if(nM!=null)nM.setOnTouchListener(l);
    }

}
