/*
 * Shows the general settings page as a three-row list: the downloader, the storage identifier and
 * the maximum number of page cards. Tapping a row opens a chooser or a number input, saves the
 * choice through MSetupUtils, and rewrites and redraws that row.
 */
package cn.nr19.mbrowser.frame.diapage.setup;

import cn.nr19.mbrowser.core.AppConfig;
import cn.nr19.mbrowser.core.data.setup.MSetupNames;
import cn.nr19.mbrowser.core.data.setup.MSetupUtils;
import cn.nr19.mbrowser.view.diapage.impl.DiaPage3;
import cn.nr19.u.DiaTools;
import cn.nr19.u.utils.UText;
import cn.nr19.utils.android.UView;
import cn.nr19.u.view_list.list_ed.EdListItem;
import cn.nr19.u.view_list.list_ed.EdListView;

/**
 * 通用设置
 */
public class DefaultSetupDialog extends DiaPage3 {

    /**
     * The downloader setting is stored as an index into these labels, so the saved value must stay
     * within 0 to 3 for the lookup in init.
     */
    private String[] downloaderNames = new String[]{"默认","系统","ADM","IDM+"};

    /**
     * Unlike the downloader, the storage choice is saved as the name itself, with "sdcard" as the
     * default.
     */
    private String[] sdcardNames = new String[]{"sdcard","ext_sdcard"};

    @Override
    protected void init() {
        super.init();

        EdListView view = new EdListView(ctx);
        view.inin();

        // The stored downloader index is turned back into its label here; with nothing saved, 0
        // shows "默认".
        view.add(new EdListItem(6,"下载器",downloaderNames[MSetupUtils.get(MSetupNames.downloader,0)]));
        view.add(new EdListItem(6,"存储标识",MSetupUtils.get(MSetupNames.sdcardName,"sdcard")));
        view.add(new EdListItem(6,"最大页卡数", UText.to(MSetupUtils.get(MSetupNames.maxCachePageSize,20))));

        view.nAdapter.setOnItemClickListener((adapter, v, position) -> {
            switch (position){
                case 0:
                    DiaTools.redio_mini(ctx, view.nDownPositionX, UView.getY(v), which -> {
                        view.setValue(position,downloaderNames[which]);
                        MSetupUtils.set(MSetupNames.downloader,which);
                        view.re(position);
                    },downloaderNames);
                    break;
                case 1:
                    DiaTools.redio_mini(ctx, view.nDownPositionX, UView.getY(v), which -> {
                        MSetupUtils.set(MSetupNames.sdcardName,sdcardNames[which]);
                        // After the new name is saved, AppConfig.inin runs again before the row is
                        // updated.
                        AppConfig.inin();
                        view.setValue(position,sdcardNames[which]);
                        view.re(position);
                    },sdcardNames);
                    break;
                case 2:
                    DiaTools.input_num(ctx, "最大页卡数", "默认20，置0则不限制", new DiaTools.OnDiaListener() {
                        @Override
                        public void enter(String content, String content2) {
                            // The typed text is saved as an integer through UText.toInt, while the
                            // row shows the text as entered.
                            MSetupUtils.set(MSetupNames.maxCachePageSize,UText.toInt(content));
                            view.setValue(position,content);
                            view.re(position);
                        }
                    });
            }
        });

        setName("通用设置");
        setView(view);
    }
}
