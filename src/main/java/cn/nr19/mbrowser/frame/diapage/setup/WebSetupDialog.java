/*
 * Builds the global web settings dialog as one editable list. It has action rows for the browser
 * core, the X5 debug page, reading-mode setup, UA management, the script injection mode and the
 * font size, followed by two headed groups of switches. The click listener and the switch listener
 * both dispatch on the row's position in the list, and the header rows also take up positions.
 * Each change is written through MSetupUtils. Some changes are also copied into AppConfig fields
 * that other code reads at runtime. Three switches show the opposite of the stored enable flag,
 * and they write the opposite back.
 */
package cn.nr19.mbrowser.frame.diapage.setup;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.core.AppConfig;
import cn.nr19.mbrowser.core.Manager;
import cn.nr19.mbrowser.core.data.setup.MSetupNames;
import cn.nr19.mbrowser.core.data.setup.MSetupUtils;
import cn.nr19.mbrowser.view.diapage.impl.DiaPage3;
import cn.nr19.u.DiaTools;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;
import cn.nr19.utils.android.UView;
import cn.nr19.u.view_list.list_ed.EdListItem;
import cn.nr19.u.view_list.list_ed.EdListView;

public class WebSetupDialog extends DiaPage3 {

    /**
     * The index in this array is the value stored under webviewCore. Index 1 is the core that the
     * X5 debug row checks for.
     */
    private String[] webcordNames = {
            "默认",
            "腾讯X5"
    };

    /**
     * The index in this array is the value stored under webPutScriptMode. The stored value must
     * stay within 0 to 3, or the lookup in init fails.
     */
    private String[] webscriptputmode = {
            "默认",
            "Body外链",
            "Head外链",
            "交互插入"
    };

    @Override
    protected void init() {
        super.init();

        EdListView view = new EdListView(ctx);
        view.inin();

        // Row positions follow the order of the adds: 0 core, 1 X5 debug, 2 reading, 3 UA, 4
        // script mode, 5 font size, 6 header, 7 to 11 experience switches, 12 header, 13 to 16
        // privacy switches.
        view.add(new EdListItem(6,"浏览器内核",webcordNames[MSetupUtils.get(MSetupNames.webviewCore,0)]));
        view.add(new EdListItem(5,"X5内核调试"));
        view.add(new EdListItem(5,"阅读模式配置"));
        view.add(new EdListItem(5,"自定义UA管理"));
        view.add(new EdListItem(6,"脚本注入模式",webscriptputmode[MSetupUtils.get(MSetupNames.webPutScriptMode,0)]));
        view.add(new EdListItem(6,"网页字体大小",UText.to(MSetupUtils.get(MSetupNames.webtextsize,100)) + "%"));
        view.add(new EdListItem(8,"体验"));

        view.add(new EdListItem(2,"无图模式", UText.to(MSetupUtils.get(MSetupNames.enableNoPicMode,false))));
        view.add(new EdListItem(2,"使用系统长按菜单", UText.to(MSetupUtils.get(MSetupNames.enableDefaultLongMenu,false))));
        view.add(new EdListItem(2,"下拉刷新", UText.to(MSetupUtils.get(MSetupNames.enableSwipeRefresh,false))));
        view.add(new EdListItem(2,"硬件加速", UText.to(MSetupUtils.get("enableHardwareAccelerated",true))));
        view.add(new EdListItem(2,"禁止唤醒第三方APP", UText.to(MSetupUtils.get("notOpenThireAppLink",false))));

        view.add(new EdListItem(8,"安全及隐私"));
        view.add(new EdListItem(2,"无痕模式", UText.to(MSetupUtils.get(MSetupNames.enableNoRecordMode,false))));

        // The three switches below display the opposite of the stored enable flag. For example,
        // enableJavascript = true shows "禁用Javascript" as off.
        boolean temp = MSetupUtils.get(MSetupNames.enableJavascript,true);
        view.add(new EdListItem(2,"禁用Javascript", UText.to(!temp)));

        temp = MSetupUtils.get(MSetupNames.enableThirdCookie,true);
        view.add(new EdListItem(2,"禁用第三方Cookie", UText.to(!temp)));

        temp = MSetupUtils.get(MSetupNames.enableSSLSafeCheup,false);
        view.add(new EdListItem(2,"忽略SSL安全检测", UText.to(!temp)));

        // 事件
        view.nAdapter.setOnItemClickListener((adapter, view1, position)->{
            switch (position) {
                case 0:
                    DiaTools.redio_mini(ctx, view.nDownPositionX , UView.getY(view1), nWebCore -> {

                        view.get(position).value = webcordNames[nWebCore];
                        view.re(position);
                        // AppConfig.nWebCore is also updated in memory, because case 1 checks it
                        // to decide whether the X5 debug page may open.
                        MSetupUtils.set(MSetupNames.webviewCore,nWebCore);

                        AppConfig.nWebCore = nWebCore;

                        App.aty.makeWebView();


                    },webcordNames);
                    break;
                case 1:
                    // The debug page opens only while core index 1 is active. The parent dialog is
                    // told to close with end(true) before this one is dismissed.
                    if(AppConfig.nWebCore == 1) {
                        Manager.load("http://debugtbs.qq.com/");
                        if(nExitPatentDialogEventListener != null) {
                            nExitPatentDialogEventListener.end(true);
                        }
                        dismiss();
                    }else{
                        App.echo("当前非X5内核");
                    }
                    break;
                case 2:
                    new WebReadSetupDialog().show(App.aty.getSupportFragmentManager(),null);
                    break;
                case 3:
                    new UaSetupDialog().show(App.aty.getSupportFragmentManager(),null);
                    break;
                case 4:
                    DiaTools.redio_mini(ctx, view.nDownPositionX , UView.getY(view1), nWebCore -> {

                        view.get(position).value = webscriptputmode[nWebCore];
                        view.re(position);
                        MSetupUtils.set(MSetupNames.webPutScriptMode,nWebCore);
                    },webscriptputmode);
                    break;
                case 5:
                    // Empty input is ignored. Any other value must fall between 10 and 300
                    // inclusive. For example, "250" is stored as 250 and shown as "250%", while
                    // "5" is rejected with a message and nothing is saved.
                    DiaTools.input_num(App.aty, "字体大小", "百分值( 100 即正常)", (value, extra) -> {
                        if(J.empty2(value)){
                            return;
                        }
                        int nTextSize = UText.toInt(value);
                        if(nTextSize < 10) {
                            App.echo2("不得少于 10%");
                            return;
                        }
                        if(nTextSize > 300) {
                            App.echo2("不得大于 300%");
                            return;
                        }

                        MSetupUtils.set(MSetupNames.webtextsize,nTextSize);
                        // AppConfig.webTextSize is kept in step with the stored value so that
                        // runtime readers see the new size.
                        AppConfig.webTextSize = nTextSize;
                        view.get(position).value = nTextSize + "%";
                        view.re(position);
                    });
                    break;
            }
         });

        // 开关事件
        view.nAdapter.setOnSwitchCheckedChangeListener((b,p)->{
            switch (p) {
                case 7:
                    MSetupUtils.set(MSetupNames.enableNoPicMode,b);
                    break;
                case 8:

                    MSetupUtils.set(MSetupNames.enableDefaultLongMenu,b);
                    break;

                case 9:
                    MSetupUtils.set(MSetupNames.enableSwipeRefresh,b);
                    break;
                case 10:
                    MSetupUtils.set("enableHardwareAccelerated", b);
                    // Hardware acceleration is also mirrored into AppConfig, unlike the other
                    // switches, which only persist.
                    AppConfig.enableHardwareAccelerated = b;
                    break;
                case 11:
                    MSetupUtils.set("notOpenThireAppLink", b);
                    break;
                case 13:
                    MSetupUtils.set(MSetupNames.enableNoRecordMode, b);
                    break;
                case 14:
                    MSetupUtils.set(MSetupNames.enableJavascript, !b);
                    break;
                case 15:
                    MSetupUtils.set(MSetupNames.enableThirdCookie, !b);
                    break;
                case 16:
                    MSetupUtils.set(MSetupNames.enableSSLSafeCheup, !b);
                    break;
            }

        });

        setView(view);
        setName("网页设置");
    }
}
