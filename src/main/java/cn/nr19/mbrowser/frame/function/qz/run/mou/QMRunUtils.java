/*
 * Chooses the module view class from QMItem.type and initializes it with the host and event. It
 * then forwards load, reload, slide checks and the touch listener to that view. Call setQnUiEvent
 * before inin so the header callbacks exist, and inin before setOnTouchListener so there is a view
 * to attach to. An unknown type leaves no view. The forwarders then do nothing, except
 * allowPatentSlide, which returns true.
 */
package cn.nr19.mbrowser.frame.function.qz.run.mou;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import cn.nr19.mbrowser.frame.function.qz.core.QItem;
import cn.nr19.mbrowser.frame.function.qz.core.QUtils;
import cn.nr19.mbrowser.frame.function.qz.core.mou.QMItem;
import cn.nr19.mbrowser.frame.function.qz.mou.fun.web.QMNWeb;
import cn.nr19.mbrowser.frame.function.qz.mou.list.list.QMNList;
import cn.nr19.mbrowser.frame.function.qz.mou.list.slist.QMNSList;
import cn.nr19.mbrowser.frame.function.qz.mou.list.slist2.QMNSList2;
import cn.nr19.mbrowser.frame.function.qz.mou.list.tlist.QMNTList;
import cn.nr19.mbrowser.frame.function.qz.mou.panel.tab.QMNTabPanel;
import cn.nr19.mbrowser.frame.function.qz.mou.panel.vertical.QMNVerticalPanel;
import cn.nr19.mbrowser.frame.function.qz.run.QnHost;
import cn.nr19.mbrowser.frame.function.qz.run.QnState;
import cn.nr19.mbrowser.frame.function.qz.run.event.OnQnPageUiEvent;
import cn.nr19.mbrowser.frame.function.qz.run.event.QRunEvent;
import cn.nr19.mbrowser.frame.function.qz.run.ui.QMNAbs;
import cn.nr19.mbrowser.frame.function.qz.var.QVItem;
import cn.nr19.u.event.OnTouchType;

public class QMRunUtils {

    /**
     * Kept as an Activity because the module views are built from it.
     */
    private Activity ctx;
    /* 具体的Mou实现对象 */
    public QMNAbs mView = null;// 视图
    /* 当前为子承载mou */
    public boolean isMouChildView;

    /**
     * Event passed to the module view on inin.
     */
    public QRunEvent nListener;
    /**
     * Header callbacks; they are used only for types 4 and 8, and only if set before inin.
     */
    public OnQnPageUiEvent nUiListener;
    
    public QMRunUtils(Context ctx){
        // A Context that is not an Activity makes this cast throw ClassCastException.
        this.ctx = (Activity) ctx;
    }

    /**
     * Builds the same item-backed event that QNPage creates inline, for callers that only have a
     * QItem.
     */
    public static QRunEvent getEvent(QItem item){
        return new QRunEvent(){
            @Override
            public int getSqlId() {
                return item.sqlId;
            }
            @Override
            public QItem getItem() {
                return item;
            }
            @Override
            public QMItem getMou(String id) {
                return QUtils.getMou(item.mous,id);
            }
            @Override
            public QVItem getVar(String name) {
                return QUtils.getVar(item.vars,name);
            }
            @Override
            public void stateChange(QnState state) {
                super.stateChange(state);
            }
        };
    }

    /* 初始化Mou并初始化界面 */
    public void inin(QRunEvent listener, QMItem item, QnHost h){
        nListener = listener;
        // Types 1, 2, 5, 24, 23, 8 and 4 map to views; every other type returns early.
        switch (item.type){
            
            case 1 : 
                  mView = new QMNList(ctx);
                  break;
            case 2 :
                mView = new QMNTList(ctx);
                break;
            case 5 :
                mView = new QMNSList(ctx);
                break;
            /* 嵌套工具 */
            case 24:
                mView = new QMNSList2(ctx);
                break;
            case 23:
                mView = new QMNVerticalPanel(ctx);
                break;
            case 8:
                mView = new QMNTabPanel(ctx);
                // 隐藏头部的线
                if(nUiListener != null){
                    // The tab panel hides only the header's line, not the header itself.
                    nUiListener.hideHeadXian(true);
                }
                break;
            // 浏览器
            case 4:
                mView = new QMNWeb(ctx);
                // 隐藏头部
                if(nUiListener != null){
                    // The web module hides the whole header, which also makes the page ignore
                    // header drags.
                    nUiListener.hideHead(true);
                }
                break;
            default:
                // mView is left unchanged, so it stays null on a fresh instance and getChild
                // reports the failure.
                return;

        }

        // Copied before the view's inin, so the flag is already set when initialization runs.
        mView.isMouChildView = isMouChildView;

        mView.inin(item,h,nListener);
        
    }

    /* 获取生成的有效界面 */
    public QMNAbs getChild() {
        // Null when inin met an unknown type or has not run.
        return mView;
    }

    /* 加载数据 */
    public void load(){
        if(mView!=null){
            mView.load();
        }
    }

    /* 重新加载 */
    public void reload(){
        if(mView!=null){
            mView.reload();
        }
    }

    /* 是否允许当前模块禁止外部动作
    * 在类似列表和web中都运行进行上下移动
    * 而在顶部时某些模块允许继续在外部向下移动(例如下拉刷新)
    * 而有些模块不允许
    * 详情查看各模块代码
    * */
    public boolean allowPatentSlide(OnTouchType type){
        // Without a view, outside sliding is allowed.
        if(mView!=null){
            return mView.allowPatentSlide(type);
        }
        return true;
    }

    /* 设置当前模块使用的界面监听器 */
    public void setQnUiEvent(OnQnPageUiEvent listener){
        nUiListener = listener;
    }

    public void setOnTouchListener(View.OnTouchListener l){
        // Before a view exists the listener is dropped, not stored for later.
        if(mView!=null){
            mView.setOnTouchListener(l);
        }
    }

}
