/*
 * Shows the appearance and gesture settings as one list of switch, choice and link rows, each
 * backed by a MSetupUtils key. Switch rows save through the switch listener and clickable rows
 * through the item listener, both dispatching on row position. Many handlers also copy the new
 * value into AppConfig or act on the live activity (theme, windows, navigation) so it applies
 * right away. The link rows and the night-mode switch call the parent's exit listener with true
 * before dismissing, which closes the parent settings page too.
 */
package cn.nr19.mbrowser.frame.diapage.setup;

import android.content.Intent;
import android.provider.MediaStore;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.core.AppConfig;
import cn.nr19.mbrowser.core.Manager;
import cn.nr19.mbrowser.core.data.setup.MSetupNames;
import cn.nr19.mbrowser.core.data.setup.MSetupUtils;
import cn.nr19.mbrowser.view.diapage.impl.DiaPage3;
import cn.nr19.mbrowser.frame.main.UiActivity;
import cn.nr19.mbrowser.frame.page.home.HomePage;
import cn.nr19.mbrowser.frame.window.WindowFragment;
import cn.nr19.u.DiaTools;
import cn.nr19.u.utils.UText;
import cn.nr19.utils.android.UView;
import cn.nr19.u.view_list.list_ed.EdListItem;
import cn.nr19.u.view_list.list_ed.EdListView;

public class UiSetupDialog extends DiaPage3 {

    private EdListView mList;

    @Override
    protected void init() {
        super.init();

        // Array order is the stored mode number: the saved touchEnableMode and
        // touchButtonEnableMode values index these arrays, both when rows are built and when a
        // choice is saved.
        String[] touchMode = new String[]{"智能","反半屏","边缘","关闭"};

        String[] touchBuModes = new String[]{"底部上滑","导航上滑","关闭"};


        mList = new EdListView(ctx);
        mList.inin();

        // Row positions matter because both handlers switch on them. Rows 7 and 11 are headers,
        // and the others map to the cases below, so inserting a row shifts every later case.
        mList.add(new EdListItem(2,"深色模式(测试)", UText.to(MSetupUtils.get(MSetupNames.enableNightMode, false))));
        mList.add(new EdListItem(2,"全屏模式", UText.to(MSetupUtils.get(MSetupNames.enableFullScreenMode, false))));
        mList.add(new EdListItem(2,"固定导航", UText.to(MSetupUtils.get(MSetupNames.fixedNavigation,true))));
        mList.add(new EdListItem(2,"自定义主页背景", UText.to(MSetupUtils.get(MSetupNames.EnableHomeBackImage,false))));
        mList.add(new EdListItem(2,"状态栏颜色跟随", UText.to(MSetupUtils.get(MSetupNames.stateBarColorFollow,true))));
        mList.add(new EdListItem(2,"导航栏颜色跟随", UText.to(MSetupUtils.get(MSetupNames.navBarColorFollow,false))));
        // This row uses the literal key displayWindowNum, which the switch handler repeats
        // exactly.
        mList.add(new EdListItem(2,"显示多窗口数标", UText.to(MSetupUtils.get("displayWindowNum",false))));
        mList.add(new EdListItem(8,"手势动画"));
        mList.add(new EdListItem(2,"关闭手势翻页动画", UText.to(MSetupUtils.get(MSetupNames.enableImageSlideMode, false))));
        mList.add(new EdListItem(6,"手势返回触发模式",touchMode[MSetupUtils.get(MSetupNames.touchEnableMode,0)]));
        // The gesture length defaults to 8 and is shown with a percent sign, giving 8%.
        mList.add(new EdListItem(6,"触发滑动手势长度", MSetupUtils.get(MSetupNames.touchEnablePercentage,8)+"%"));
        mList.add(new EdListItem(8,"功能定制"));
        mList.add(new EdListItem(5,"默认导航按钮配置"));
        mList.add(new EdListItem(5,"底部手势按钮配置"));
        mList.add(new EdListItem(6,"手势按钮触发模式",touchBuModes[MSetupUtils.get(MSetupNames.touchButtonEnableMode,0)]));

        mList.nAdapter.setOnItemClickListener((adapter1, view, position) -> {
            switch (position){
                case 9:
                    // The chosen index 0..3 is saved, then read back into AppConfig so the live
                    // gesture code uses the stored value.
                    DiaTools.redio_mini(ctx, mList.nDownPositionX, UView.getY(view), (item) -> {
                        switch (item){
                            case 0:
                                MSetupUtils.setTouchEnableMode(0);
                                break;
                            case 1:
                                MSetupUtils.setTouchEnableMode(1);
                                break;
                            case 2:
                                MSetupUtils.setTouchEnableMode(2);
                                break;
                            case 3:
                                MSetupUtils.setTouchEnableMode(3);
                                break;
                        }
                        AppConfig.touchEnableMode = MSetupUtils.getTouchEnableMode();
                        mList.get(position).value = touchMode[item];
                        mList.re(position);
                    },touchMode);
                    break;
                case 10:
                    DiaTools.input_num(ctx, "屏幕宽度的百分比,如填10则10%", "", (value,error) ->{
                        // The accepted range is 2 to 60 inclusive. An input of 1 is rejected. An
                        // input of 15 is saved, copied to AppConfig, applied to every open window
                        // through ininTouchEventReachLength and shown as 15%.
                        int i = UText.toInt(value);
                        if (i < 2){
                            App.echo("不得少于 2% ");
                        }else if(i > 60){
                            App.echo("不得大于 60%");
                        }else {
                            MSetupUtils.set(MSetupNames.touchEnablePercentage,i);
                            AppConfig.touchEnablePercentage = i;
                            for (WindowFragment f : App.aty.getWindowList()){
                                f.ininTouchEventReachLength();
                            }
                            mList.get(position).value = i +"%";
                            mList.re(position);
                        }
                    });
                    break;
                case 12:
                    Manager.load("m:nav");
                    // The parent is told to end before this dialog dismisses, so both close after
                    // the internal page is loaded.
                    if (nExitPatentDialogEventListener != null) nExitPatentDialogEventListener.end(true);
                    dismiss();
                    break;
                case 13:
                    Manager.load("m:ntb");
                    if (nExitPatentDialogEventListener != null) nExitPatentDialogEventListener.end(true);
                    dismiss();
                    break;
                case 14:
                    DiaTools.redio_mini(ctx,mList.nDownPositionX,UView.getY(view),(item) -> {
                        // The picked index is saved directly, then the navigation re-registers its
                        // touch listener to pick up the new mode.
                        MSetupUtils.set(MSetupNames.touchButtonEnableMode,item);
                        App.aty.getNav().ininTouchListener();
                        mList.get(position).value = touchBuModes[item];
                        mList.re(position);
                    },touchBuModes);
                    break;
            }
        });
        mList.nAdapter.setOnSwitchCheckedChangeListener((isChecked, i) -> {
            switch (i){
                case 0:
                    MSetupUtils.set(MSetupNames.enableNightMode,isChecked);
                    // The theme is applied to the activity at once; then this dialog and, through
                    // the exit listener, its parent both close.
                    App.aty.onChangeTheme();
                    App.echo2("此配色为测试阶段，很多位置未做适配，且设置后需要重启才能全局生效，若此功能急需，可反馈给开发者提高开发进程。");
                    if (nExitPatentDialogEventListener != null) nExitPatentDialogEventListener.end(true);
                    dismiss();
                    break;
                case 1:
                    MSetupUtils.set(MSetupNames.enableFullScreenMode,isChecked);
                    break;
                case 2:
                    MSetupUtils.set(MSetupNames.fixedNavigation,isChecked);
                    AppConfig.fixedNavigation = isChecked;
                    break;
                case 3:
                    // A report of the state already stored is ignored, so a second true does not
                    // open the image picker again.
                    if (MSetupUtils.get(MSetupNames.EnableHomeBackImage,false) == isChecked) return;
                    // The flag is stored before any image is chosen; turning it off refreshes the
                    // home page immediately.
                    MSetupUtils.set(MSetupNames.EnableHomeBackImage,isChecked);
                    if (isChecked)
                        selectHomeBackImage();
                    else{
                        refreshHomePage();
                    }
                    break;
                case 4:
                    MSetupUtils.set(MSetupNames.stateBarColorFollow,isChecked);
                    AppConfig.stateBarColorFollow = isChecked;
                    break;
                case 5:
                    MSetupUtils.set(MSetupNames.navBarColorFollow,isChecked);
                    AppConfig.navBarColorFollow = isChecked;
                    break;
                case 6:
                    MSetupUtils.set("displayWindowNum",isChecked);
                    // The window count badge is updated live only while the main screen
                    // (UiActivity, App.aty) is open; the setting is saved either way.
                    if (App.aty instanceof UiActivity)
                        App.aty.getNav().setDisplayWindowNum(isChecked);
                    break;
                case 8:
                    MSetupUtils.set(MSetupNames.enableImageSlideMode, isChecked);
                    AppConfig.enableImageSlideMode = isChecked;
                    break;
            }
        });

        setView(mList);
        setName("个性化设置");
    }

    /**
     * Registers the result listener on the activity before launching the image picker with request
     * code 11. When a path comes back, it is saved with the enable flag, row 3 is redrawn as on
     * and the home page is refreshed.
     */
    private void selectHomeBackImage(){
        Intent intent2 = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        App.aty.nSelectResultListener = (path) -> {
            MSetupUtils.set(MSetupNames.HomeBackImageFileUrl,path);
            MSetupUtils.set(MSetupNames.EnableHomeBackImage,true);
            mList.getList().get(3).value = UText.to(true);
            mList.re(3);
            refreshHomePage();
        };
        ctx.startActivityForResult(intent2, 11);
    }

    private void refreshHomePage(){
        // Reloads only when the activity's current page is a HomePage.
        if (App.aty.cur() instanceof HomePage){
            ((HomePage)App.aty.cur()).reload();
        }
    }
}
