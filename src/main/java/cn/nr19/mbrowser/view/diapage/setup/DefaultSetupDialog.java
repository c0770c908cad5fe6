/*
 * Builds the general settings page as one editable list of five rows: downloader, download thread
 * count, cached page count, an X5 switch and an X5 debug entry. Tapping a row opens a picker or
 * number input, writes the result with MSetupUtils and refreshes that row. The switch goes through
 * WebUtils.openX5Core and shows the state it reports back. Listener positions follow the order in
 * which the rows are added.
 */
package cn.nr19.mbrowser.view.diapage.setup;

import android.content.Intent;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.core.data.setup.MSetupNames;
import cn.nr19.mbrowser.core.data.setup.MSetupUtils;
import cn.nr19.mbrowser.view.activity.X5Activity;
import cn.nr19.mbrowser.view.diapage.impl.DiaPage3;
import cn.nr19.mbrowser.view.main.pageview.web.WebUtils;
import cn.nr19.u.DiaTools;
import cn.nr19.u.utils.UText;
import cn.nr19.utils.android.UView;
import cn.nr19.u.view_list.list_ed.EdListItem;
import cn.nr19.u.view_list.list_ed.EdListView;

/**
 * 通用设置：下载器、下载线程数、缓存页卡数、X5内核
 */
public class DefaultSetupDialog extends DiaPage3 {


    /**
     * Indexed by the stored downloader value, so that value must stay within 0 to 3.
     */
    private String[] downloaderNames = {"默认","系统","ADM","IDM+"};

    private String[] sdcardNames = {"sdcard", "ext_sdcard"};

    @Override
    protected void init() {
        super.init();

        EdListView list = new EdListView(ctx);
        list.inin();

        list.add(new EdListItem(6,"下载器",downloaderNames[MSetupUtils.get(MSetupNames.downloader,0)]));
        list.add(new EdListItem(6,"下载线程数", UText.to(MSetupUtils.get("DownloadThreadSize",5))));
        list.add(new EdListItem(6,"缓存页卡数", UText.to(MSetupUtils.get("maxCachePageSize",3))));
        list.add(new EdListItem(2,"启用X5内核", UText.to(MSetupUtils.get("enableX5",false))));
        list.add(new EdListItem(5,"X5内核调试"));


        list.nAdapter.setOnItemClickListener((adapter, view1, position) -> {
            switch (position){
                case 0:
                    // The picker index both picks the label and is stored, so the label order must
                    // match the stored values.
                    DiaTools.redio_mini(ctx, list.nDownPositionX, UView.getY(view1), which -> {
                        list.setValue(position,downloaderNames[which]);
                        MSetupUtils.set(MSetupNames.downloader,which);
                        list.re(position);
                    },downloaderNames);
                    break;
                case 1:
                    DiaTools.input_num(ctx, "下载线程数", "建议 3-15", (s, s1) -> {
                        // Values below 1 are saved as 1. Values above 30 only show a warning and
                        // are saved unchanged; for example, 0 stores 1 and 50 stores 50.
                        if (UText.toInt(s) < 1){
                            s="1";
                        }else if (UText.toInt(s) > 30){
                            App.echo("过大线程数，只会适得其反。");
                        }
                        MSetupUtils.set("DownloadThreadSize", UText.toInt(s));
                        list.setValue(position,s);
                        list.re(position);
                    });
                    break;
                case 2:
                    DiaTools.input_num(ctx, "最大缓存页卡数", "默认20，置0则不限制", (s, s1) -> {
                        // Saved as UText.toInt parses it, while the row shows the typed text.
                        MSetupUtils.set("maxCachePageSize", UText.toInt(s));
                        list.setValue(position,s);
                        list.re(position);
                    });
                    break;
                case 4:
                    // The debug screen opens only when enableX5 is stored as true.
                    if (!MSetupUtils.get("enableX5",false)){
                        App.echo2("请先启用X5内核");
                    }else{
                        App.run(activity -> {
                            Intent intent = new Intent(activity, X5Activity.class);
                            activity.startActivity(intent);
                        });
                    }
                    break;
            }
        });

        list.nAdapter.setOnSwitchCheckedChangeListener((isCheck, position) -> {
            switch (position){
                case 3:
                    // The row shows the result b passed back, not the requested state. When b is
                    // false and webviewCore is 1, webviewCore is reset to 0.
                    WebUtils.openX5Core(isCheck, b -> {
                        list.get(position).value = UText.to(b);
                        list.re();
                        if (!b)   // 无法启动X5内核时，还原为系统内核
                            if (MSetupUtils.get(MSetupNames.webviewCore,0) == 1){
                                MSetupUtils.set(MSetupNames.webviewCore,0);
                            }
                    });
                    break;
            }
        });






        setName("通用设置");
        setView(list);
    }




}
