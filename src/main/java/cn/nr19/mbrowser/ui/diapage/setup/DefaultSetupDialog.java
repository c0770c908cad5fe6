/*
 * Shows two general settings, the downloader and the storage card sign, and stores the index the
 * user picks. Clicking a row opens a small choice list at the tapped row and writes the picked
 * index. The index is turned back into a label by getDownloadToolName or getSdcardName, so each
 * label array must keep the same order as its mapping switch.
 */
package cn.nr19.mbrowser.ui.diapage.setup;

import android.view.View;

import cn.m.cn.DensityUtils;
import cn.nr19.browser.widget.dia.DiaTools;
import cn.nr19.mbrowser.MyApp;
import cn.nr19.mbrowser.app.data.config.MSetupUtils;
import cn.nr19.mbrowser.or.list.ed.EdListItem;
import cn.nr19.mbrowser.or.list.ed.EdListView;
import cn.nr19.mbrowser.ui.diapage.dia.DiaPage;
import cn.nr19.utils.android.UView;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * 默认配置对话框
 */
public class DefaultSetupDialog extends DiaPage {

    private EdListView      mList;

    @Override
    public void onStart() {

        mList = new EdListView(ctx);
        mList.inin();

        mList.add(new EdListItem(6,"下载器",getDownloadToolName(MSetupUtils.getDownloadType())));
        mList.add(new EdListItem(6,"存储卡标识",getSdcardName(MSetupUtils.getSaveSdcardSign())));
        mList.nAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int i) {
                switch (i) {
                    case 0:{
                        DiaTools.redio_mini(ctx, mList.nDownPositionX, UView.getY(view), selected -> {
                            mList.setValue(i,getDownloadToolName(selected));
                            MSetupUtils.setDownloadType(selected);
                        },new String[]{"默认","系统","ADM","IDM+"});
                    }
                    break;
                    case 1:{
                        // The new sign is stored first, and ininSdCardSort runs after it.
                        DiaTools.redio_mini(ctx, mList.nDownPositionX, UView.getY(view), selected -> {
                            mList.setValue(i,getSdcardName(selected));
                            MSetupUtils.setSvaeSdcardPathSign(selected);
                            MyApp.ininSdCardSort();
                        },new String[]{"sdcard","ext_sdcard"});
                    }
                    break;
                }
            }
        });

        addView("通用设置",mList,0);
        int p = DensityUtils.dip2px(ctx,6);
        mPager.setPadding(p, p, p, p);
    }

    /**
     * An unknown index falls back to 默认, the first label: 3 gives IDM+, while 4 or -1 gives 默认.
     */
    private String getDownloadToolName(int i) {
        switch (i) {
            case 0: return "默认";
            case 1: return "系统";
            case 2: return "ADM";
            case 3: return "IDM+";
        }
        return "默认";
    }

    /**
     * Any value other than 1 reads as sdcard, the same as 0.
     */
    private String getSdcardName(int v) {
        switch (v) {
            case 0: return "sdcard";
            case 1: return "ext_sdcard";
        }
        return "sdcard";
    }
}
