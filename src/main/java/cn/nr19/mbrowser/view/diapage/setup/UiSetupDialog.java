/*
 * Builds the personalization page. Switch rows save boolean options through MSetupUtils, and
 * choice rows open a small radio menu whose pick is stored and shown as the row's value. Most
 * handlers both save the value and copy it into a static runtime field in AppConfig or NavUtils,
 * so the running browser reacts without a restart, and then redraw only that row. Two rows open
 * internal pages and, before dismissing, ask the parent dialog to close through the exit listener.
 */
package cn.nr19.mbrowser.view.diapage.setup;

import android.Manifest;
import android.content.Intent;
import android.provider.MediaStore;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.core.AppConfig;
import cn.nr19.mbrowser.core.data.setup.MSetupNames;
import cn.nr19.mbrowser.core.data.setup.MSetupUtils;
import cn.nr19.mbrowser.utils.Manager;
import cn.nr19.mbrowser.view.activity.BrowserActivity;
import cn.nr19.mbrowser.view.diapage.impl.DiaPage3;
import cn.nr19.mbrowser.view.main.nav.NavUtils;
import cn.nr19.mbrowser.view.main.pageview.home.HomePage;
import cn.nr19.mbrowser.view.main.window.WindowFt;
import cn.nr19.u.DiaTools;
import cn.nr19.u.Pw;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;
import cn.nr19.u.USystem;
import cn.nr19.utils.android.UView;
import cn.nr19.u.view_list.list_ed.EdListItem;
import cn.nr19.u.view_list.list_ed.EdListView;

import java.util.List;

public class UiSetupDialog extends DiaPage3 {

    private EdListView mList;

    @Override
    protected void init() {
        super.init();

        // The stored integers are positions in these arrays, and each setting's saved index
        // selects the label shown. A stored value outside an array's range would throw when this
        // page opens.
        String[] tlist = new String[]{"智能", "反半屏", "边缘","关闭"};
        String[] bgList = new String[]{"底部上滑", "导航上滑","关闭"};
        String[] panims = new String[]{"覆盖","无","平滑"};

        mList = new EdListView(ctx);
        mList.inin();
        // Rows 0 to 6 are switches, and the switch listener below depends on these positions. Rows
        // 7 and 10 have no click case, so adding or removing a row means renumbering both
        // listeners.
        mList.add(new EdListItem(2, "深色模式(测试)", UText.to(Boolean.valueOf(MSetupUtils.get(MSetupNames.enableNightMode, false)))));
        mList.add(new EdListItem(2, "全屏模式", UText.to(Boolean.valueOf(MSetupUtils.get(MSetupNames.enableFullScreenMode, false)))));
        mList.add(new EdListItem(2, "固定导航", UText.to(Boolean.valueOf(MSetupUtils.get(MSetupNames.fixedNavigation, true)))));
        mList.add(new EdListItem(2, "自定义主页背景", UText.to(Boolean.valueOf(MSetupUtils.get(MSetupNames.EnableHomeBackImage, false)))));
        mList.add(new EdListItem(2, "状态栏颜色跟随", UText.to(Boolean.valueOf(MSetupUtils.get(MSetupNames.stateBarColorFollow, true)))));
        mList.add(new EdListItem(2, "导航栏颜色跟随", UText.to(Boolean.valueOf(MSetupUtils.get(MSetupNames.navBarColorFollow, false)))));
        mList.add(new EdListItem(2, "显示多窗口数标", UText.to(Boolean.valueOf(NavUtils.displayWindowNum))));

        mList.add(new EdListItem(8, "手势动画"));
        mList.add(new EdListItem(6, "前进后退动画",panims[MSetupUtils.get("PAGEANIM",0)]));
        mList.add(new EdListItem(6, "手势返回触发模式", tlist[MSetupUtils.get(MSetupNames.touchEnableMode, 0)]));

        mList.add(new EdListItem(8, "功能定制"));
        mList.add(new EdListItem(5, "默认导航按钮配置"));
        mList.add(new EdListItem(5, "底部手势按钮配置"));
        mList.add(new EdListItem(6, "手势按钮触发模式", bgList[MSetupUtils.get(MSetupNames.touchButtonEnableMode,0)]));

        mList.nAdapter.setOnItemClickListener((adapter, view1, i) -> {
            switch (i){
                // 前进后退动画方式
                case 8:{
                    // Stores the chosen index and updates AppConfig.pageAnim. It then calls reAnim
                    // on every non-null open window so existing windows switch animation
                    // immediately; winList may also return null.
                    DiaTools.redio_mini(ctx, mList.nDownPositionX, UView.getY(view1), which1 -> {
                        MSetupUtils.set("PAGEANIM",which1);

                        AppConfig.pageAnim = which1;

                        List<WindowFt> fts = ((BrowserActivity) ctx).nBrowser.winList();

                        if(fts != null){
                            for(WindowFt ft : fts){
                                if(ft!=null){
                                    ft.reAnim();
                                }
                            }
                        }

                        mList.get(i).value = panims[which1];
                        mList.re(i);
                    },panims);
                    break;
                }
                case 9:{
                    DiaTools.redio_mini(ctx, mList.nDownPositionX, UView.getY(view1), which -> {
                        // Each of the four choices stores its own index; for example, picking 2
                        // calls setTouchEnableMode(2). AppConfig then reads the mode back from
                        // storage instead of using which directly.
                        switch (which){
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

                        mList.get(i).value = tlist[which];
                        mList.re(i);
                    }, tlist);
                    break;
                }
                case 11:
                    Manager.load("m:nav");
                    // Calling end(true) lets the parent settings page dismiss itself as well, so
                    // the loaded page is not left covered.
                    if(nExitPatentDialogEventListener!=null) nExitPatentDialogEventListener.end(true);
                    dismiss();
                    break;
                case 12:
                    Manager.load("m:ntb");
                    if(nExitPatentDialogEventListener!=null) nExitPatentDialogEventListener.end(true);
                    dismiss();
                    break;
                case 13:{
                    DiaTools.redio_mini(ctx, mList.nDownPositionX, UView.getY(view1), (which)->{
                        MSetupUtils.set(MSetupNames.touchButtonEnableMode,which);
                        // Rebuilds the navigation's touch listener so the new trigger mode applies
                        // at once.
                        Manager.getBrowser().getNav().ininTouchListener();

                        mList.get(i).value = bgList[which];
                        mList.re(i);
                    },bgList);
                }
            }
        });

        mList.nAdapter.setOnSwitchCheckedChangeListener((isChecked, position) -> {
            switch (position){
                case 0:
                    MSetupUtils.set(MSetupNames.enableNightMode,isChecked);
                    // Night mode applies the theme through the activity, shows a notice, and
                    // closes both this page and its parent.
                    App.run(BrowserActivity::onChangeTheme);
                    DiaTools.text(ctx,"此配色为测试阶段，很多位置未做适配，且设置后需要重启才能全局生效，可关注开发者公众号《星河工坊》获取开发进度。");
                    if(nExitPatentDialogEventListener!=null) nExitPatentDialogEventListener.end(true);
                    dismiss();
                    break;
                case 1:
                    MSetupUtils.set(MSetupNames.enableFullScreenMode,isChecked);
                    break;
                case 2:
                    MSetupUtils.set(MSetupNames.fixedNavigation,isChecked);
                    // The fixed-navigation value is mirrored into AppConfig so the running browser
                    // uses it without re-reading settings.
                    AppConfig.fixedNavigation = isChecked;
                    break;
                case 3:
                    // If the stored flag already matches the switch state, nothing is done.
                    if(MSetupUtils.get(MSetupNames.EnableHomeBackImage,false) == isChecked){
                        return;
                    }
                    if(isChecked){
                        // When an image path was saved earlier, enabling takes effect at once. The
                        // picker below still opens so the user can choose a different image.
                        if(!J.empty(MSetupUtils.get(MSetupNames.HomeBackImageFileUrl,""))){
                            MSetupUtils.set(MSetupNames.EnableHomeBackImage,true);
                            mList.getList().get(position).value = UText.to(true);
                            refreshHomePage();
                        }

                        // Pw.get asks for write-storage permission. On grant, a result listener is
                        // installed on the activity before startActivityForResult runs with
                        // request code 11. That listener saves the picked path and enables the
                        // background only when a path resolves.
                        Pw.get(r->{
                            if(r){
                                Intent i = new Intent(Intent.ACTION_PICK,
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                ((BrowserActivity) ctx).nResultListener = (requestCode, resultCode, data) -> {
                                    String path = USystem.INSTANCE.getIntentPath(ctx,data);
                                    if(path!=null){
                                        // 保存路径
                                        MSetupUtils.set(MSetupNames.HomeBackImageFileUrl,path);
                                        MSetupUtils.set(MSetupNames.EnableHomeBackImage,true);
                                        mList.getList().get(position).value = UText.to(true);
                                    }
                                    // The row is redrawn either way. A cancelled pick with no
                                    // earlier path therefore leaves the row showing its unchanged
                                    // value.
                                    mList.re(position);
                                    refreshHomePage();
                                };
                                ctx.startActivityForResult(i,11);
                            }else {
                                App.echo2("请先给予文件读写权限");
                                // If permission is denied, the row is redrawn so the switch shows
                                // its current value again.
                                mList.re(position);
                            }
                        },Manifest.permission.WRITE_EXTERNAL_STORAGE);

                    }else{
                        MSetupUtils.set(MSetupNames.EnableHomeBackImage,false);
                        mList.getList().get(position).value = UText.to(false);
                        mList.re(position);
                    }
                    // This refresh runs immediately, before any picker result arrives; the result
                    // listener refreshes again after a pick.
                    refreshHomePage();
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
                    // This option is saved under a literal key and copied into
                    // NavUtils.displayWindowNum, which row 6 reads when the page opens.
                    // onPageChange then redraws the browser so the window count is shown or
                    // hidden.
                    MSetupUtils.set("displayWindowNum",isChecked);
                    NavUtils.displayWindowNum = isChecked;
                    App.run(a->a.nBrowser.onPageChange());
                    break;
            }
        });

        setView(mList);
        setName("个性化设置");
    }

    // 主页背景修改时及时刷新主页
    private void refreshHomePage(){
        // Reloads only when the browser's current page is a HomePage; other current pages are left
        // untouched.
        Object cur = ((BrowserActivity) ctx).nBrowser.cur();
        if(cur instanceof HomePage){
            ((HomePage) cur).reload();
        }
    }
}
