/*
 * Shows quick-search settings: a thread-limit row and three switch rows, each written to
 * MSetupUtils when changed. Clicking row 0 opens a number input, and switch changes at positions 1
 * to 3 store into separate keys. The add order therefore fixes which key each position writes.
 */
package cn.nr19.mbrowser.ui.diapage.setup;

import android.view.View;

import cn.m.cn.DensityUtils;
import cn.nr19.browser.widget.JenDia;
import cn.nr19.mbrowser.app.data.config.MSetupUtils;
import cn.nr19.mbrowser.app.data.config.setup.MSetupKeys;
import cn.nr19.mbrowser.or.list.ed.EdListItem;
import cn.nr19.mbrowser.or.list.ed.EdListView;
import cn.nr19.mbrowser.ui.diapage.dia.DiaPage;
import cn.nr19.u.utils.UText;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * 快搜配置对话框
 */
public class SearchSetupDialog extends DiaPage {

    private EdListView      mRoot;

    @Override
    protected void onStart() {

        mRoot = new EdListView(ctx);
        mRoot.inin();
        int v = MSetupUtils.get(MSetupKeys.search快搜最大线程,10);
        // Only the shown value is raised to 1; the stored setting stays as it is until the user
        // saves a new one.
        if (v < 1) v = 1;
        mRoot.add(new EdListItem(6,"快搜引擎最大线程数", UText.to(v)));
        // The switch rows read their state as text, with true or false as the fallback.
        mRoot.add(new EdListItem(2,"记录处显示粘贴板内容", MSetupUtils.get(MSetupKeys.search显示粘贴板内容,"true")));
        mRoot.add(new EdListItem(2,"点击记录直接搜索", MSetupUtils.get(MSetupKeys.search点击记录即跳搜索,"false")));
        mRoot.add(new EdListItem(2,"点击引擎直接搜索", MSetupUtils.get(MSetupKeys.search点击引擎即跳搜索,"false")));


        mRoot.nAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int i) {
                switch (i) {
                    case 0:{
                        // 配置最大线程数
                        JenDia.input_num(ctx, "配置最大线程数", mRoot.get(i).value, (value, value2) -> {
                            if (UText.toInt(value) > 0) {
                                MSetupUtils.set(MSetupKeys.search快搜最大线程,UText.toInt(value));
                                mRoot.get(i).value = value;
                                mRoot.re(i);
                            }
                        });
                    }
                    break;
                }

            }
        });

        // Position 0 is the number row and has no case here.
        mRoot.nAdapter.setOnSwitchCheckedChangeListener((isChecked, position) -> {
            switch (position) {
                case 1:{
                    MSetupUtils.set(MSetupKeys.search显示粘贴板内容,UText.to(isChecked));
                }
                break;
                case 2:{
                    MSetupUtils.set(MSetupKeys.search点击记录即跳搜索,UText.to(isChecked));
                }
                break;
                case 3:{
                    MSetupUtils.set(MSetupKeys.search点击引擎即跳搜索,UText.to(isChecked));
                }
                break;
            }
        });

        addView("搜索设置",mRoot,0);
        int p = DensityUtils.dip2px(ctx,6);
        mPager.setPadding(p, p, p, p);
    }


}
