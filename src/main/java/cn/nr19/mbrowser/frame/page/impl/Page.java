/*
 * Base fragment for a browser page: it keeps the host UiActivity from onAttach and a PageItem
 * describing the page. Once the activity is created, it fires the creation listener, supplies a
 * default PageItem if none was given, and calls load() for the subclass. It then reports the item
 * to the activity through onRefresh().
 */
package cn.nr19.mbrowser.frame.page.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.frame.main.UiActivity;
import cn.nr19.u.event.OnBooleanEvent;
import cn.nr19.u.event.OnTouchType;

public abstract class Page extends Fragment {

    public PageItem nPageItem;
    public UiActivity ctx;
    private OnBooleanEvent onCreatedCompleteListener;
    public boolean isStateSaved;
    public View.OnTouchListener nTouchListener;
    public Page() {

    }

    @SuppressLint("ValidFragment")
    public Page(PageItem pageItem) {
        this.nPageItem = pageItem;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be a UiActivity, otherwise this cast throws ClassCastException.
        ctx = (UiActivity) context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only the first page to reach this point while App.aty is null fills it.
        if(App.aty==null) {
            App.aty = ctx;
        }

        if(onCreatedCompleteListener!=null) {
            onCreatedCompleteListener.end(true);
        }

        if(nPageItem==null){
            nPageItem = new PageItem();
            nPageItem.name = "未知领域";
        }

        load();

        onRefresh();
    }

    public void setOnCreatedCompleteListener(OnBooleanEvent onCreatedCompleteListener) {
        this.onCreatedCompleteListener = onCreatedCompleteListener;
    }

    protected void load(){}
    public void reload(){

    }

    public void set(PageItem nItem) {
        if(nItem==null){
            nPageItem = new PageItem();
        } else {
            nPageItem = nItem;
        }
    }

    public void setTouchListener(View.OnTouchListener listener) {
        nTouchListener = listener;
    }

    public void onRefresh() {
        // The call is posted through App's handler rather than made directly, so onPageChange runs
        // in a later message with whatever nPageItem holds at that time.
        App.getHandler().post(()->{
            ctx.onPageChange(nPageItem);
        });
    }

    public void addBookmark() {
        App.echo("本页面不支持加入");
    }

    public boolean allowPatentSlide(OnTouchType type) {
        return true;
    }

    public void onLayoutRefresh() {

    }
}
