/*
 * Presents interface settings as a list of three switches, one choice row for the player core and
 * two link rows. Toggling a switch writes the value straight through MSetupUtils, and some effects
 * apply at once. The two link rows load an internal page, close this dialog and tell the caller
 * through the callback so it can close too. Picking a home background image goes through the host
 * activity's result listener and ends with an app reload.
 */
package cn.nr19.mbrowser.ui.diapage.setup;

import android.content.Intent;
import android.provider.MediaStore;

import cn.m.cn.像素;
import cn.nr19.browser.core.App;
import cn.nr19.browser.widget.dia.DiaTools;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.app.core.MFn;
import cn.nr19.mbrowser.app.core.event.OnBooleanEvent;
import cn.nr19.mbrowser.app.data.config.MSetupUtils;
import cn.nr19.mbrowser.app.data.config.setup.MSetupKeys;
import cn.nr19.mbrowser.or.list.ed.EdListItem;
import cn.nr19.mbrowser.or.list.ed.EdListView;
import cn.nr19.mbrowser.ui.diapage.dia.DiaPage;
import cn.nr19.u.utils.UText;
import cn.nr19.utils.android.UView;

public class UiSetupDialog extends DiaPage {

    private EdListView mList;

    /**
     * Called with true when this dialog closes because a page was loaded; SetupDialog passes a
     * callback that dismisses itself.
     */
    private OnBooleanEvent onIsDismissListener;

    public UiSetupDialog(OnBooleanEvent onIsDismissListener) {
        this.onIsDismissListener = onIsDismissListener;
    }

    @Override
    public void onStart() {
        // Positions in the handlers below follow the add order: 0 full screen, 1 fixed toolbar, 2
        // home background, 3 player core, 4 and 5 links. The type-2 rows at 0 to 2 are the ones
        // the switch listener handles.
        mList = new EdListView(ctx);
        mList.inin();
        /*
        * 全屏模式
        * */
        mList.add(new EdListItem(2,"全屏模式",UText.to(MSetupUtils.isFullScreenMode())));
        /*
        * 固定工具栏
        * */
        mList.add(new EdListItem(2,"固定工具栏",UText.to(MSetupUtils.isFixNav())));
        mList.add(new EdListItem(2,"自定义主页背景",UText.to(MSetupUtils.get(MSetupKeys.EnableHomeBackImage,false))));
        // 播放器内核
        String playcore = MSetupUtils.get("SETUP_PLAYER_CORE", 0) == 1 ? "X5" : "默认";
        // A stored value of 1 shows as X5 and any other value as 默认; an unset key reads as 0 and
        // so shows 默认.
        mList.add(new EdListItem(6,"播放器内核",playcore));
        /*
        * 底部导航
        * */
        mList.add(new EdListItem(5,"导航键设置"));
        mList.add(new EdListItem(5,"底部手势按钮设置"));

        mList.nAdapter.setOnItemClickListener((adapter, v, position) -> {
            switch (position) {
                case 4:
                    MFn.loadUrl("m:nav",false);
                    mDia.dismiss();
                    // The callback fires after dismissal, so the parent settings dialog also
                    // closes and the loaded page is visible.
                    onIsDismissListener.end(true);
                    break;
                case 5:
                    MFn.loadUrl("m:tb",false);
                    mDia.dismiss();
                    onIsDismissListener.end(true);
                    break;
                case 3:
                    // The small menu is placed at the row's value text. A choice saves the
                    // setting, updates that row's label and redraws only that row.
                    DiaTools.redio_mini(ctx, UView.getX(v.findViewById(R.id.value)), UView.getY(v), which -> {
                        switch (which){
                            case 0:
                                MSetupUtils.set("SETUP_PLAYER_CORE",0);
                                mList.get(position).value = "默认";
                                break;
                            case 1:
                                MSetupUtils.set("SETUP_PLAYER_CORE",1);
                                mList.get(position).value = "X5";
                                break;
                        }
                        mList.re(position);
                    },new String[]{"默认","X5"});
                    break;
                case 2:
                    // Tapping the background row opens the picker whatever the switch state is.
                    selectHomeBackImage();
                    break;
            }
        });
        mList.nAdapter.setOnSwitchCheckedChangeListener((isChecked, position) -> {
            if(position==0){
                MSetupUtils.setFullScreenMode(isChecked);
                // Full screen affects the whole layout, so everything is refreshed. The
                // fixed-toolbar flag is also copied into ctx.In so it takes effect at once.
                ctx.mControl.refreshAll();
            }else if(position==1){
                MSetupUtils.setFixNav(isChecked);
                ctx.In.isFixNavPosition = isChecked;
            }else if(position==2){
                // The row value is updated first to stay in step with the switch. If the stored
                // flag already equals the new state, nothing else happens; for example, stored
                // true and switched on returns without opening the picker.
                mList.getList().get(2).value = UText.to(isChecked);
                if(MSetupUtils.get(MSetupKeys.EnableHomeBackImage,false) == isChecked){
                    return;
                }
                MSetupUtils.set(MSetupKeys.EnableHomeBackImage,isChecked);
                // Turning the switch on asks for an image right away; turning it off only saves
                // false.
                if(isChecked) {
                    selectHomeBackImage();
                }
            }
        });

        addView("界面设置",mList,0);

        // A 6 dp padding is converted to pixels for the screen density.
        int np = 像素.dip2px(ctx,6);
        mPager.setPadding(np,np,np,np);
    }
    /*
    * 选择背景图片
    * */
    private void selectHomeBackImage(){
        // The picked image path arrives through ctx.nSelectResultListener, which is set before the
        // picker starts.
        Intent intent= new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        ctx.nSelectResultListener = (path) -> {
            MSetupUtils.set(MSetupKeys.HomeBackImageFileUrl,path);
            MSetupUtils.set(MSetupKeys.EnableHomeBackImage,true);
            mList.getList().get(2).value = UText.to(true);
            mList.re(2);
            // The app is reloaded so the new background is shown.
            App.reload();
            // The listener removes itself after one use, so later activity results are not taken
            // as a background image.
            ctx.nSelectResultListener = null;
        };
        ctx.startActivityForResult(intent, 10);
    }
}
