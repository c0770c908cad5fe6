package cn.nr19.mbrowser.view.main.pageview.bsou.ft;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import cn.nr19.mbrowser.fn.old.page.webview.WebEvent;
import cn.nr19.mbrowser.utils.Manager;
import cn.nr19.mbrowser.view.main.page.WebConfigItem;
import cn.nr19.mbrowser.view.main.pageview.web.mweb.MWebView;

/**
 * 聚合/快搜中的一个网址引擎页：以网页显示 url（已替换好关键词）。
 * 不下载、不记历史、不跳转三方应用；页内点开的链接交给 Manager.load，本页只显示搜索结果。
 */
public class BSouWebEngFt extends Fragment {

    private MWebView mWeb;

    public static BSouWebEngFt newItem(String url) {
        Bundle args = new Bundle();
        args.putString("url", url);
        BSouWebEngFt ft = new BSouWebEngFt();
        ft.setArguments(args);
        return ft;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mWeb = new MWebView(inflater.getContext());
        WebConfigItem config = new WebConfigItem();
        config.reloadDefaultSetup();
        config.enableDownload = false;
        config.enableNoRecord = true;
        config.enableThirdUrl = false;
        mWeb.inin(new WebEvent() {
            @Override
            public boolean startLoad(View view, String url) {
                Manager.load(url);
                return true;
            }
        });
        mWeb.ininConfig(config);
        String url = getArguments() == null ? null : getArguments().getString("url");
        if (url != null) mWeb.loadUrl(url);
        return mWeb;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mWeb != null) mWeb.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mWeb != null) mWeb.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mWeb != null) mWeb.kill();
        mWeb = null;
    }
}
