/*
 * Builds the global web settings dialog as one editable list. The list has value rows, two rows
 * that open sub-dialogs, section headers and switch rows, each first filled from stored setup
 * values. Item clicks and switch changes are both dispatched by hard-coded adapter positions that
 * count every added row, headers included. Inserting or reordering a row therefore shifts every
 * case below it. Each handler persists the new value at once, and a few also update the in-memory
 * AppConfig copy.
 */
package cn.nr19.mbrowser.view.diapage.setup;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.core.AppConfig;
import cn.nr19.mbrowser.core.data.setup.MSetupNames;
import cn.nr19.mbrowser.core.data.setup.MSetupUtils;
import cn.nr19.mbrowser.view.diapage.impl.DiaPage3;
import cn.nr19.mbrowser.view.main.pageview.web.WebUtils;
import cn.nr19.u.DiaTools;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;
import cn.nr19.utils.android.UView;
import cn.nr19.u.view_list.list_ed.EdListItem;
import cn.nr19.u.view_list.list_ed.EdListView;

/**
 * 网页设置弹窗
 */

public class WebSetupDialog extends DiaPage3{

    /**
     * The stored webviewCore value is used directly as an index into this array, so it must stay 0
     * or 1.
     */
    private String[] webcordNames = { "默认", "腾讯X5" };
    private String[] webscriptputmode;

    public WebSetupDialog() {
        webscriptputmode = new String[]{"默认","Body外链","Head外链","交互插入"};
    }

    @Override
    protected void init() {
        super.init();

        EdListView list = new EdListView(ctx);
        list.inin();
        // Row positions used by the listeners are 0 core, 1 reading, 2 UA, 3 script mode, 4 font
        // size, 5 header, 6–10 experience switches, 11 header and 12–15 privacy switches.
        list.add(new EdListItem(6,"浏览器内核",webcordNames[MSetupUtils.get(MSetupNames.webviewCore,0)]));
        list.add(new EdListItem(5,"阅读模式配置"));
        list.add(new EdListItem(5,"自定义UA管理"));
        list.add(new EdListItem(6,"脚本注入模式",webscriptputmode[MSetupUtils.get(MSetupNames.webPutScriptMode,0)]));
        list.add(new EdListItem(6,"网页字体大小", UText.to(MSetupUtils.get(MSetupNames.webtextsize,100))+"%"));


        list.add(new EdListItem(8,"体验"));
        list.add(new EdListItem(2,"无图模式", UText.to(MSetupUtils.get(MSetupNames.enableNoPicMode,false))));
        list.add(new EdListItem(2,"使用系统长按菜单", UText.to(MSetupUtils.get(MSetupNames.enableDefaultLongMenu,false))));
        list.add(new EdListItem(2,"下拉刷新", UText.to(MSetupUtils.get(MSetupNames.enableSwipeRefresh,false))));

        // These two settings use literal keys rather than MSetupNames constants, and the same
        // strings must be used when saving at positions 9 and 10.
        list.add(new EdListItem(2,"硬件加速", UText.to(MSetupUtils.get("enableHardwareAccelerated",true))));
        list.add(new EdListItem(2,"禁止唤醒第三方APP", UText.to(MSetupUtils.get("notOpenThireAppLink",false))));


        list.add(new EdListItem(8,"安全及隐私"));
        list.add(new EdListItem(2,"无痕模式", UText.to(MSetupUtils.get(MSetupNames.enableNoRecordMode,false))));
        boolean enableJavascript = MSetupUtils.get(MSetupNames.enableJavascript,true);
        // The row label is the negation of the stored flag, so the switch shows the inverse, and
        // the listener at position 13 stores !isLog to keep them in step.
        list.add(new EdListItem(2,"禁用Javascript",UText.to(!enableJavascript)));
        boolean enableThirdCookie = MSetupUtils.get(MSetupNames.enableThirdCookie,true);
        list.add(new EdListItem(2,"禁用第三方Cookie",UText.to(!enableThirdCookie)));
        boolean enableSSLSafeCheup = MSetupUtils.get(MSetupNames.enableSSLSafeCheup,false);
        list.add(new EdListItem(2,"忽略SSL安全检测",UText.to(!enableSSLSafeCheup)));

        list.nAdapter.setOnItemClickListener(
                (adapter, view, position) -> {

                    switch (position) {
                        case 0:
                            DiaTools.redio_mini(ctx, list.nDownPositionX, UView.getY(view), index -> {
                                // Picking X5 (index 1) while AppConfig.enableX5 is false does not
                                // store the choice. If the enableX5 setting is also false, the X5
                                // core is requested first; either way the method returns and the
                                // row label is left unchanged.
                                if ( index == 1 && !AppConfig.enableX5) {
                                    if (!MSetupUtils.get("enableX5",false)) {
                                        WebUtils.openX5Core(true, nbool -> {
                                        });
                                    }
                                    return;
                                }
                                list.get(position).value = webcordNames[index];
                                list.re(position);
                                MSetupUtils.set(MSetupNames.webviewCore,index);
                            },webcordNames);
                            break;
                        case 1:
                            //阅读模式
                            new WebReadSetupDialog().show(App.getAty().getSupportFragmentManager(),null);
                            break;
                        case 2:
                            //UA自定义
                            new UaSetupDialog().show(App.getAty().getSupportFragmentManager(),null);
                            break;
                        case 3:
                            //脚本注入方式
                            DiaTools.redio_mini(ctx, list.nDownPositionX, UView.getY(view), index -> {
                                list.get(position).value = webscriptputmode[index];
                                list.re(position);
                                MSetupUtils.set(MSetupNames.webPutScriptMode,index);
                            },webscriptputmode);
                            break;
                        case 4:
                            // The input is accepted only when it is non-empty and within 10–300
                            // inclusive. For example, 5 or 350 shows a message and changes
                            // nothing, while 120 is saved and the row shows "120%".
                            DiaTools.input_num(App.getAty(),"字体大小","百分值( 100 即正常)",(text1, text2) -> {
                                if (J.empty2(text1)) {
                                    return;
                                }
                                int val = UText.toInt(text1);
                                if ( val < 10) {
                                    DiaTools.text(ctx,"不得少于 10%");
                                    return;
                                }else if (val > 300) {
                                    DiaTools.text(ctx,"不得大于 300%");
                                    return;
                                }
                                MSetupUtils.set(MSetupNames.webtextsize,val);
                                // The in-memory config is updated as well as the stored value, so
                                // the new size applies without reloading settings.
                                AppConfig.webTextSize = val;
                                list.get(position).value = val +"%";
                                list.re(position);
                            });

                            break;

                    }
                }
        );
        // isLog is the switch's new checked state; header positions 5 and 11 have no case.
        list.nAdapter.setOnSwitchCheckedChangeListener((isLog, position) -> {
            switch (position) {
                case 6:
                    //无图模式
                    MSetupUtils.set(MSetupNames.enableNoPicMode,isLog);
                    break;
                case 7:
                    //启用系统长按
                    MSetupUtils.set(MSetupNames.enableDefaultLongMenu,isLog);
                    break;
                case 8:
                    //下拉刷新
                    MSetupUtils.set(MSetupNames.enableSwipeRefresh,isLog);
                    break;
                case 9:
                    //硬件加速
                    MSetupUtils.set("enableHardwareAccelerated",isLog);
                    // As with font size, the live AppConfig flag is set alongside the persisted
                    // one.
                    AppConfig.enableHardwareAccelerated=isLog;
                    break;
                case 10:
                    //禁止启动第三方应用
                    MSetupUtils.set("notOpenThireAppLink",isLog);
                    break;
                case 12:
                    //启用无痕模式
                    MSetupUtils.set(MSetupNames.enableNoRecordMode,isLog);
                    break;
                case 13:
                    //启用Js脚本
                    MSetupUtils.set(MSetupNames.enableJavascript,!isLog);
                    break;
                case 14:
                    //启用第三方Cookie
                    MSetupUtils.set(MSetupNames.enableThirdCookie,!isLog);
                    break;
                case 15:
                    //启用SSL安全检测
                    MSetupUtils.set(MSetupNames.enableSSLSafeCheup,!isLog);
                    break;
            }
        });

        setView(list);

        setName("网页设置");

    }
}
