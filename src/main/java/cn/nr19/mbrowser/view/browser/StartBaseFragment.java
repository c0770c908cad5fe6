/*
 * Base fragment that keeps its host activity and, once the activity is created, fires a pending
 * load callback and runs initData on first load only.
 */
package cn.nr19.mbrowser.view.browser;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import cn.nr19.mbrowser.view.activity.BrowserActivity;
import cn.nr19.u.event.OnBooleanEvent;

/**
 *  Fragment 基本类型
 */
public class StartBaseFragment extends Fragment {

    protected BrowserActivity ctx;
    public boolean isLoad;

    public BrowserInterface nBrowser;
    public OnBooleanEvent nLoadCallbackEvent;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to an activity that is not a BrowserActivity throws ClassCastException here.
        ctx = (BrowserActivity) context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if ( nLoadCallbackEvent != null ) {
            nLoadCallbackEvent.end(true);
        }
        // Cleared after firing, so a callback runs at most once per assignment.
        nLoadCallbackEvent = null;
        // isLoad stays true on this instance, so initData runs once even if the activity is
        // created again.
        if ( !isLoad ) {
            isLoad = true;
            initData();
        }
    }

    /**
     * 初始化数据，在创建结束的时候执行
     */
    protected void initData() {

    }


}
