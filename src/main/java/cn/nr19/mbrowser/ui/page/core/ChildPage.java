/*
 * Base for child views tied to the main activity. The constructor calls onStart before a
 * subclass's field initializers and constructor body run, so a field initializer overwrites
 * anything onStart set on that field. inin later attaches the host and the event callbacks.
 */
package cn.nr19.mbrowser.ui.page.core;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import cn.nr19.mbrowser.MainActivity;

/**
 * 子页面
 */

public abstract class ChildPage extends FrameLayout {

    public MainActivity ctx;
    public PageHost mPageHost;
    public OnChildPageEvent mEvent;

    public ChildPage(@NonNull MainActivity context) {
        super(context);
        ctx = context;
        onStart();
    }

    public void inin(PageHost host, OnChildPageEvent event) {
        mPageHost = host;
        mEvent = event;
    }

    protected abstract void onStart();


}
