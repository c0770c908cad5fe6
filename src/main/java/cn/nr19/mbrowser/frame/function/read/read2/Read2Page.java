/*
 * Page that shows one reading session. inin must be called with a host before the view is created,
 * because without a host onCreateView goes back and removes the page. The host's qnItem decides
 * between Read2Qn and Read2Impl. The reader is started and wired for touch when the view is
 * created, and killed in onDestroyView.
 */
package cn.nr19.mbrowser.frame.function.read.read2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.core.Manager;
import cn.nr19.mbrowser.frame.function.read.read2.viewr.Read2Impl;
import cn.nr19.mbrowser.frame.function.read.read2.viewr.Read2Qn;
import cn.nr19.mbrowser.frame.page.impl.Page;

public class Read2Page extends Page {
    private Read2Host mHost;

    private Read2Impl mRead;

    public Read2Page() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning null after goBackAndDel means a page without host data never shows a view.
        if (mHost == null) {
            App.echo2("数据已损坏");
            Manager.goBackAndDel();
            return null;
        }
        if (mHost.qnItem != null) {
            mRead = new Read2Qn(ctx);
        } else {
            mRead = new Read2Impl(ctx);
        }
        // inin has to run before load so the reader knows its host when loading starts.
        mRead.inin(mHost);
        mRead.load();
        mRead.setOnTouchListener(nTouchListener);
        nPageItem.name = mHost.name;
        onRefresh();
        return mRead;
    }

    public void inin(Read2Host host) {
        mHost = host;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mRead != null)
        mRead.kill();
    }

    public void pause() {
        if (mRead!=null)
        mRead.pause();
    }
}
