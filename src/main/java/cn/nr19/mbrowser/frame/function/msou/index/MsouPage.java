/*
 * Page that opens a saved quick-search entry. inin stores the record, and load parses its JSON on
 * a background thread, then on the UI thread adds either the engine result list or the multi-page
 * web view. A missing or unreadable record shows a dialog that leaves the page. Reload, pause,
 * resume, destroy and slide checks are passed to whichever child was built.
 */
package cn.nr19.mbrowser.frame.function.msou.index;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.nr19.mbrowser.core.Manager;
import cn.nr19.mbrowser.core.sql.EngineSql;
import cn.nr19.mbrowser.core.utils.MColor;
import cn.nr19.mbrowser.frame.StateBarView;
import cn.nr19.mbrowser.frame.function.msou.core.MSouItem;
import cn.nr19.mbrowser.frame.page.impl.OnChildPageEvent;
import cn.nr19.mbrowser.frame.page.impl.Page;
import cn.nr19.u.DiaTools;
import cn.nr19.u.event.OnTouchType;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 *  快速搜索视图
 */
public class MsouPage extends Page {

    /**
     * Stored engine record whose value holds the search-set JSON; inin sets it before load.
     */
    private EngineSql nCurEngine;
    private LinearLayout mRoot;
    private MSouwebView mSoWeb;
    private MSoubugView mSobug;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = new LinearLayout(getContext());

        mRoot.setBackgroundColor(MColor.bg());
        new StateBarView(ctx).setBackgroundColor(MColor.fbg());
        mRoot.setOrientation(LinearLayout.VERTICAL);

        return mRoot;
    }


    public void inin(EngineSql item) {
        nCurEngine = item;
    }

    @Override
    protected void load() {
        super.load();
        // Without a record, a dialog is shown whose button goes back and removes this page.
        if (nCurEngine==null){
            DiaTools.text(ctx, "打开项目失败，或项目已损坏。",
                    (dialog, which) -> Manager.goBackAndDel());
            return;
        }
        // Parsing runs off the UI thread, and building the view returns to the UI thread through
        // runOnUiThread.
        new Thread(()->{
            MSouItem item = parseItem(nCurEngine.value);
            if (item == null) {
                ctx.runOnUiThread(()->DiaTools.text(ctx, "打开项目失败，或项目已损坏。",
                        (dialog, which) -> Manager.goBackAndDel()));
                return;
            }
            // Stops if onCreateView has not built the root yet.
            if (mRoot == null) {
                return;
            }
            // Type 0 builds the engine result list and type 1 the web pages; other types show
            // nothing.
            switch (item.type) {
                case 0:
                    ctx.runOnUiThread(()->ininBugs(item));
                    break;
                case 1:
                    ctx.runOnUiThread(()->ininWebs(item));
                    break;
            }
        }).start();
    }

    /**
     * Malformed JSON gives null, which load treats the same as a broken record.
     */
    private static MSouItem parseItem(String value) {
        try {
            return new Gson().fromJson(value, MSouItem.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /**
     * The view is filled and loading starts before the view is added to the root.
     */
    private void ininBugs(MSouItem item) {
        mSobug = new MSoubugView(ctx);
        mSobug.inin(item, nPageItem, nChildViewEvent);
        mSobug.setOnTouchListener(nTouchListener);
        mSobug.load();
        mRoot.addView(mSobug);
    }

    private void ininWebs(MSouItem item) {
        mSoWeb = new MSouwebView(ctx);
        mSoWeb.inin(item, nPageItem,nChildViewEvent);
        mSoWeb.setOnTouchListener(nTouchListener);
        mRoot.addView(mSoWeb);
    }

    /**
     * Empty callbacks given to both child views, which call ready and loadEnd on it.
     */
    private OnChildPageEvent nChildViewEvent = new OnChildPageEvent() {
        @Override
        public void ready() {

        }

        @Override
        public void loadEnd(boolean b, String info) {

        }
    };

    /**
     * Only one child is ever built; the list view is checked first.
     */
    @Override
    public void reload() {
        if (mSobug != null) {
            mSobug.reload();
        } else if (mSoWeb != null) {
            mSoWeb.reload();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mSoWeb != null) {
            mSoWeb.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mSoWeb != null) {
            mSoWeb.resume();
        }
    }

    /**
     * Web views are killed after the root's views are removed, so their pages stop.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mRoot.removeAllViews();
        if (mSoWeb != null) {
            mSoWeb.kill();
        }
    }

    @Override
    public boolean allowPatentSlide(OnTouchType type) {
        // The web view's answer is used first, then the list's; with neither child built, parent
        // sliding is allowed.
        if (mSoWeb != null) {
            return mSoWeb.allowPatentSlide(type);
        } else if (mSobug != null) {
            return mSobug.allowPatentSlide(type);
        }
        return true;
    }

}
