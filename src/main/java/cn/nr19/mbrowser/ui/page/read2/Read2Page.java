/*
 * Hosts a reader view for a Read2Host. inin picks Read2Qn when the host has a qnItem and Read2Impl
 * otherwise, sets it up, installs it as the page view, loads it and marks the page ready.
 */
package cn.nr19.mbrowser.ui.page.read2;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;

import cn.nr19.mbrowser.MainActivity;
import cn.nr19.mbrowser.fun.read.read2.Read2Host;
import cn.nr19.mbrowser.fun.read.read2.viewr.Read2Impl;
import cn.nr19.mbrowser.fun.read.read2.viewr.Read2Qn;
import cn.nr19.mbrowser.ui.page.core.Page;

@SuppressLint("ViewConstructor")
public class Read2Page extends Page {

    //阅读主体
    private Read2Impl mRead;

    public Read2Page(@NonNull MainActivity context) {
        super(context);
    }

    @SuppressLint("ClickableViewAccessibility")
    public void inin( Read2Host r2Host ){

        // A null host leaves the page without a view, and ready() is never called.
        if( r2Host == null ) return;

        if( r2Host.qnItem != null ) {
            mRead = new Read2Qn( ctx );
        } else {
            mRead = new Read2Impl(ctx);
        }

        mRead.inin( r2Host );

        super.setView( mRead );

        //初始化
        mRead.load();

        mRead.setOnTouchListener(nTouchListener);

        //页面名称
        this.nPageInfo.name = r2Host.name;

        ready();
    }

    @Override
    public void kill() {
        super.kill();
        // mRead is null when inin was skipped or never called, so both kill and pause check it.
        if (mRead != null) mRead.kill();
    }

    @Override
    public void pause() {
        super.pause();
        if (mRead != null) mRead.pause();
    }

    @Override
    protected void onStart() {

    }
}
