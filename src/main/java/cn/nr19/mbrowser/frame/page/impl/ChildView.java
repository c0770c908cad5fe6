/*
 * Base for page views hosted in an Activity: construction casts the context to that Activity and
 * calls the subclass's init(), and inin() later attaches the page record and event callback.
 */
package cn.nr19.mbrowser.frame.page.impl;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.nr19.u.event.OnTouchType;

public abstract class ChildView extends FrameLayout {

    protected Activity ctx;
    protected OnTouchListener nTouchListener;
    public PageItem nPageItem;
    public OnChildPageEvent nEvent;

    public ChildView(@NonNull Context context) {
        super(context);
        ctx = (Activity) context;
        // This runs before any subclass field initializers, so init() must not rely on them.
        init();
    }

    public void inin(PageItem nPageItem, OnChildPageEvent nEvent) {
        this.nPageItem = nPageItem;
        this.nEvent = nEvent;
    }

    public boolean allowPatentSlide(OnTouchType type) {
        return true;
    }

    @Override
    public void setOnTouchListener(@Nullable OnTouchListener l) {
        // The listener is kept so subclasses can reach it.
        nTouchListener = l;
        super.setOnTouchListener(l);
    }

    protected abstract void init();
}
