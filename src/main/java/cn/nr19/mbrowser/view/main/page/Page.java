/*
 * Base fragment for browser pages: holds the page's PageItem and the listeners set by the host,
 * and reports page changes to the browser. When the activity is created it fires the creation
 * listener, then onLoad, then onRefresh. onDestroyView drops the PageItem, and getPageItem can
 * rebuild it from the fragment arguments.
 */
package cn.nr19.mbrowser.view.main.page;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.utils.Manager;
import cn.nr19.mbrowser.utils.State;
import cn.nr19.mbrowser.view.activity.BrowserActivity;
import cn.nr19.u.event.OnBooleanEvent;
import cn.nr19.u.utils.Fun;

/**
 * 页面基类
 * 作用：1.对页面进行统一管理
 */
public abstract class Page extends Fragment {

    //页面项
    public PageItem nPageItem;
    //侧滑触摸监听
    protected OnBooleanEvent nTouchSlideStateListener;
    //触摸监听
    protected View.OnTouchListener nTouchListener;
    //Context
    protected AppCompatActivity ctx;
    //状态管理器
    public State nState;
    //实例状态是否保存
    public boolean isStateSaved;
    //完成事件
    private OnBooleanEvent onCreatedCompleteListener;

    public Page() {

    }

    /**
     * Supplies the item directly; getPageItem then leaves it untouched.
     */
    public Page(PageItem item) {
        this.nPageItem = item;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an AppCompatActivity, or this cast throws.
        this.ctx = (AppCompatActivity)context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if ( onCreatedCompleteListener != null ) {
            onCreatedCompleteListener.end(true);
        }

        // onLoad runs before onRefresh so the refresh reports the loaded state.
        onLoad();
        onRefresh();

    }

    protected void onLoad() {

    }

    public void getPageItem() {

        //尝试从参数中获取页面项或 name、url、keyword
        if ( nPageItem != null ) return;

        // Arguments may carry a whole PageItem under pageItem; name, url and keyword are then
        // copied over it, so an absent key leaves that field null even if the stored item had a
        // value.
        if ( getArguments() != null ) {

            if ( getArguments().getSerializable("pageItem") != null ) {
                nPageItem = (PageItem)getArguments().getSerializable("pageItem");
            }

            if ( nPageItem == null ) nPageItem = new PageItem();
            nPageItem.name = getArguments().getString("name");
            nPageItem.url = getArguments().getString("url");
            nPageItem.keyword = getArguments().getString("keyword");

        } else {
            // Without arguments the item gets only a placeholder name.
            nPageItem = new PageItem();
            nPageItem.name = "未知领域";
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * 刷新布局
     */
    public void onLayoutRefresh() {

    }

    public void reload() {

    }

    public void setOnCreatedCompleteListener(OnBooleanEvent onCreatedCompleteListener) {
        this.onCreatedCompleteListener = onCreatedCompleteListener;
    }

    //设置侧滑状态监听器
    public void setOnTouchSlideStateListener( OnBooleanEvent slideStateListener ) {
        this.nTouchSlideStateListener = slideStateListener;
    }

    //设置触摸监听器
    public void setTouchListener( View.OnTouchListener listener ) {
        this.nTouchListener = listener;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // NavView.onChange treats a null item as nothing to show.
        nPageItem = null;
    }

    public void onRefresh() {
        // On the main thread a BrowserActivity host is told directly; from any other thread the
        // call is posted to the UI thread and always goes through Manager.
        if ( Fun.isMainThread() ) {
            if ( ctx instanceof BrowserActivity ) {
                ((BrowserActivity)ctx).nBrowser.onPageChange();
            } else {
                Manager.onPageChange();
            }
        } else {
            App.uiThread(() -> {
                Manager.onPageChange();
            });
        }
    }

    public void addBookmark() {
        // Default for pages that cannot be bookmarked: shows a notice instead.
        App.echo("本页面不支持加入");
    }

}
