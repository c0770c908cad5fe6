/*
 * Shows an ElWebView for picking elements, either inside a given container or, when the container
 * is null, in a CnDialog. In the dialog case the view's own result is ignored: its callback passes
 * the original data object to event.end and then closes the dialog. In the container case the
 * event goes straight to ElWebView and its header bar is hidden.
 */
package cn.nr19.mbrowser.fun.elweb;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import cn.m.cn.CnDialog;
import cn.nr19.mbrowser.R;

public class ElWebUtils {

    // 在目标顶层视图上添加内容的视图
    private      FrameLayout mRoot;
    
    private      ElWebView   mWeb;

    private      Activity ctx;

    /**
     * @param root  容器，如果目标容器为空则弹出
     * @param data  元素e2数据
     * @param event 交互回调事件
     */
    public static void show(Activity ctx, FrameLayout root, ElWebItem data, ElWebEvent event) {
        new ElWebUtils(ctx, root, data, event);
    }

    public ElWebUtils(Activity ctx, FrameLayout mRoot, ElWebItem data, ElWebEvent event) {
        this.ctx = ctx;
        this.mRoot = mRoot;
        if (this.mRoot == null) {       //目标容器为空，使用弹窗显示

            FrameLayout frame = new FrameLayout(ctx);
            CnDialog dialog = new CnDialog(ctx);

            mWeb = new ElWebView(ctx, data, codeAll -> {
                event.end(data);
                dialog.dismiss();
            });
            frame.addView(mWeb);

            dialog.show(frame, 0, -1, -2);

        } else {
            mWeb = new ElWebView(ctx, data, event);
            mWeb.findViewById(R.id.headbar).setVisibility(View.GONE);
            mRoot.addView(mWeb);
        }
    }

    public void close() {
        mWeb.kill();
        mWeb = null;
        // Every child of mRoot is removed, not only the web view; in the dialog case mRoot is null
        // and only the web view is killed.
        if (mRoot != null) mRoot.removeAllViews();
    }


}
