package cn.nr19.mbrowser.view.main.pageview.bsou.ft;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import cn.nr19.mbrowser.fn.qm.QmRunView;
import cn.nr19.mbrowser.fn.qm.item.QmHost;
import cn.nr19.mbrowser.fn.qm.item.QmItemMainJson;
import cn.nr19.mbrowser.utils.qm.QmManager;
import cn.nr19.mbrowser.view.main.pageview.PageUtils;
import cn.nr19.u.item.OItem;
import cn.nr19.u.utils.J;

/**
 * 聚合搜索中的一个轻站引擎页：运行轻站（sign）的搜索模块，变量 KEY 为搜索词
 * （同 QmManager.loadQm(ctx, sign, key)，只是显示在本页内）。
 */
public class BSouQmEngFt extends Fragment {

    private QmRunView mView;

    public static BSouQmEngFt newItem(String sign, String keyword) {
        Bundle args = new Bundle();
        args.putString("sign", sign);
        args.putString("keyword", keyword);
        BSouQmEngFt ft = new BSouQmEngFt();
        ft.setArguments(args);
        return ft;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context ctx = inflater.getContext();
        String sign = getArguments() == null ? null : getArguments().getString("sign");
        String keyword = getArguments() == null ? null : getArguments().getString("keyword");

        QmItemMainJson item = QmManager.getItem(sign);
        if (item == null) return PageUtils.createErrView(ctx, "轻站丢失了");
        if (J.empty(item.search)) return PageUtils.createErrView(ctx, "未设定目标模块");

        QmHost host = new QmHost();
        host.vars.add(new OItem("KEY", keyword));
        // 运行结束不需要返回上一页：本页只是聚合搜索中的一个标签
        mView = new QmRunView(ctx, () -> {});
        mView.inin(item, item.search, host);
        return mView;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mView != null) mView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mView != null) mView.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mView != null) mView.onKill();
        mView = null;
    }
}
