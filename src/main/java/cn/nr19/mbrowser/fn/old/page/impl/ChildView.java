/*
 * Base for frame-layout pages. The constructor casts the context to an Activity and calls the
 * subclass's init(). inin later attaches the page item and the event sink. onPause and onResume
 * toggle isPause for subclasses to check.
 */
package cn.nr19.mbrowser.fn.old.page.impl;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import cn.nr19.mbrowser.view.main.page.PageItem;

public abstract class ChildView extends FrameLayout {
    public Activity ctx;
    public PageItem nPageItem;
    public OnChildPageEvent nEvent;
    protected boolean isPause;
    public ChildView(Context context){
        super(context);
        // Throws ClassCastException unless the context is an Activity.
        ctx = (Activity) context;
        // Runs before inin, so init must not rely on nPageItem or nEvent.
        init();
    }
    public void inin(PageItem pageItem,OnChildPageEvent onChildPageEvent){
        nPageItem = pageItem;
        nEvent = onChildPageEvent;
    }
    protected abstract void init();

    protected View.OnTouchListener nTouchListener;
    /**
     * 设置触摸监听
     * */
    @Override
    public void setOnTouchListener(OnTouchListener onTouchListener) {
        nTouchListener = onTouchListener;
        super.setOnTouchListener(onTouchListener);
    }

    public void onPause(){
        isPause = true;
    }
    public void onResume(){
        isPause = false;
    }

    /**
     * 销毁时触发
     * */
    public void onKill(){

    }
}
