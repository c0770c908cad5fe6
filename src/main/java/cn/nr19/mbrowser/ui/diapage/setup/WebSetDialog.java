/*
 * Builds the web settings page from an inflated layout. It holds buttons for the reading-mode and
 * UA sub-pages, menus for the web core and the swipe navigation mode, and a list of seven
 * switches. Each switch writes its setting through MSetupUtils, and reRecord() loads stored values
 * into the switches and the swipe label. Changing the web core saves it, copies it into the app
 * context and reloads the app, but only when the choice differs from the stored one. dislistener
 * tells the caller to close as well when this page loads another page.
 */
package cn.nr19.mbrowser.ui.diapage.setup;

import android.view.View;
import android.widget.TextView;

import cn.nr19.browser.app.m.M;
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

/*
* 网页设置
* */
public class WebSetDialog extends DiaPage {

    /**
     * All views below, ls3 included, are looked up from this root, so it must be set before
     * ininLs3 and setSlideScreenB2FMode run.
     */
    private View mRoot;

    private OnBooleanEvent dislistener;

    public WebSetDialog(OnBooleanEvent dislistener) {
        this.dislistener = dislistener;
    }

    /*
    * 网页内核
    * */
    private TextView mWebCore;

    @Override
    public void onStart() {
        mRoot = View.inflate(ctx, R.layout.setup_web,null);

        addView("网页设置",mRoot,0);
        /*
        * 阅读模式
        * */
        mRoot.findViewById(R.id.readbt).setOnClickListener(v->{
          new ReadModeSetupVv().show();
        });
        /*
        * UA设置
        * */
        mRoot.findViewById(R.id.ua).setOnClickListener(v->{
            new UaSetupVv().show();
        });
        /*
        * 网页内核
        * */
        mWebCore = mRoot.findViewById(R.id.webcore);

        mRoot.findViewById(R.id.webcorebt).setOnClickListener(v->{
            // 原始的内核选项
            final int core = MSetupUtils.getDefaultWebviewCore();
            DiaTools.redio_mini(ctx, UView.getX(mWebCore), UView.getY(v), which -> {
                // Starts at 0, so any index other than 1 counts as the default core.
                int ncore = 0;
                switch (which){
                    case 0:
                        ncore = 0;
                        mWebCore.setText("默认");
                        break;
                    case 1:
                        ncore = 1;
                        mWebCore.setText("X5");
                        break;
                }
                // Compared with the value read when the menu opened. For example, stored 1 with X5
                // chosen gives ncore 1, so nothing is saved or reloaded. A real change saves the
                // value, updates nWebviewCore and reloads the app.
                if(core == ncore) return;
                MSetupUtils.setDefaultWebviewCore(ncore);
                App.getCtx().nWebviewCore = ncore;
                App.reload();
            },new String[]{"默认","X5"});
        });

        // 滑屏切换
        mRoot.findViewById(R.id.SlideScreenBt).setOnClickListener(v -> {
            // Menu indexes 0 to 3 map to the same mode numbers, and one call both sets the label
            // and saves the mode.
            DiaTools.redio_mini(ctx, UView.getX(mWebCore), UView.getY(v), which -> {
                switch (which){
                    case 0:
                        setSlideScreenB2FMode(0);
                        break;
                    case 1:
                        setSlideScreenB2FMode(1);
                        break;
                    case 2:
                        setSlideScreenB2FMode(2);
                        break;
                    case 3:
                        setSlideScreenB2FMode(3);
                        break;
                }
            },new String[]{"智能","反半屏","仅边缘","关闭"});
        });

        // The label comes from the app context's current core value, not from the stored default.
        switch (App.getCtx().nWebviewCore){
            case 0:
                mWebCore.setText("默认");
                break;
            case 1:
                mWebCore.setText("X5");
                break;
        }

        mRoot.findViewById(R.id.x5coredebug).setOnClickListener(v->{
            // The debug page applies only to core 1, so other cores just get a message. On core 1,
            // both this dialog and its caller close before the page loads.
            if(ctx.nWebviewCore==1){
                mDia.dismiss();
                dislistener.end(true);
                MFn.load("http://debugtbs.qq.com/",false);
            }else{
                M.echo("当前非X5内核");
            }
        });

        // 选项卡
        ininLs3();
        // 刷新列表
        reRecord();
    }
    /*
    * 第三列表
    * */
    private EdListView ls3;
    private void ininLs3() {
        // ls3 comes from the inflated layout rather than being created in code, so mRoot must
        // already be set.
        ls3 = mRoot.findViewById(R.id.ls3);
        ls3.inin();
        // Rows 0 to 4 start with placeholder values that reRecord() replaces. Rows 5 and 6 read
        // their stored values here.
        ls3.add(new EdListItem(2,"下拉刷新","true"));
        ls3.add(new EdListItem(2,"无痕模式","false"));
        ls3.add(new EdListItem(2,"无图模式","false"));
        ls3.add(new EdListItem(2,"启用JavaScript","false"));
        ls3.add(new EdListItem(2,"拦截JS弹窗","false"));
        boolean haveIgnoreSSLSafe = MSetupUtils.get(MSetupKeys.WebViewIgnoreSSLSafe, false);
        ls3.add(new EdListItem(2,"忽略SLL证书错误",UText.to(haveIgnoreSSLSafe)));
        boolean haveThirdPartyCookies = MSetupUtils.get(MSetupKeys.WebViewAcceptThirdPartyCookies, false);
        ls3.add(new EdListItem(2,"启用第三方Cookie",UText.to(haveThirdPartyCookies)));
        // Switch positions follow the add order above, so each new row needs a matching case here.
        ls3.nAdapter.setOnSwitchCheckedChangeListener((isChecked, position) -> {
            switch (position){
                case 0:
                    MSetupUtils.set("SETUP_WEBVIEW_DOWNREFRESH",isChecked);
                    break;
                case 1:
                    MSetupUtils.setNoTrace(isChecked);
                    break;
                case 2:
                    MSetupUtils.setNoPicMode(isChecked);
                    break;
                case 3:
                    MSetupUtils.setCanJavascript(isChecked);
                    break;
                case 4:
                    MSetupUtils.setCanJsWindow(isChecked);
                    break;
                case 5:
                    MSetupUtils.set(MSetupKeys.WebViewIgnoreSSLSafe, isChecked);
                    break;
                case 6:
                    MSetupUtils.set(MSetupKeys.WebViewAcceptThirdPartyCookies, isChecked);
                    break;
            }
            // Any switch change sets isup.
            isup = true;
        });
    }

    private boolean isup;
    public void reRecord(){
        // Positions 0 to 4 match the row order in ininLs3, and each gets its stored value as text.
        ls3.get(0).value = UText.to(MSetupUtils.get("SETUP_WEBVIEW_DOWNREFRESH",false));
        ls3.get(1).value = UText.to(MSetupUtils.isNoTraceMode());
        ls3.get(2).value = UText.to(MSetupUtils.isNoPicMode());
        ls3.get(3).value = UText.to(MSetupUtils.canJavascript());
        ls3.get(4).value = UText.to(MSetupUtils.canJSWindow());
        // 滑屏切换
        setSlideScreenB2FMode(MSetupUtils.getSlidescreenBackAnForwort());
    }

    // 0:智能 1:反半屏 2:仅边缘 3:关闭
    public void setSlideScreenB2FMode(int mode){
        // The label is updated only for modes 0 to 3, but the mode is always saved, so calling
        // this from reRecord saves the stored value again.
        TextView ts = mRoot.findViewById(R.id.SlideScreen);
        switch (mode){
            case 0:
                ts.setText("智能");
                break;
            case 1:
                ts.setText("反半屏");
                break;
            case 2:
                ts.setText("仅边缘");
                break;
            case 3:
                ts.setText("关闭");
                break;
        }
        MSetupUtils.setSlidescreenBackAnForwort(mode);
    }
}
