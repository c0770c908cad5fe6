/*
 * Manages the browser's windows for the main activity and routes each page's state into the system
 * bars, navigation bar and back key. mWindowList holds the windows in step with the entries of
 * WindowListDialog, nCurWindow is the current index, and mCurWindow is the view currently shown in
 * MFUiFrame. Adding, deleting and jumping keep these three in step, and refreshWindowList
 * renumbers every window after a change. refreshPageInfo pushes the current page's info to the
 * dialog, bar colours and navigation bar, but only for the visible page of the current window.
 * Back presses and activity results are also handled here, and both read the current page through
 * win() and cut().
 */
package cn.nr19.mbrowser.ui.frame.control;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import cn.m.cn.styles.CnStatusBar;
import cn.nr19.browser.app.m.M;
import cn.nr19.browser.app.m.parse.MJo;
import cn.nr19.mbrowser.MainActivity;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.app.core.MFn;
import cn.nr19.mbrowser.app.core.MUi;
import cn.nr19.mbrowser.app.data.config.MSetupUtils;
import cn.nr19.mbrowser.ui.diapage.WindowListDialog;
import cn.nr19.mbrowser.ui.frame.window.OnWindowViewEvent;
import cn.nr19.mbrowser.ui.frame.window.WindowItem;
import cn.nr19.mbrowser.ui.frame.window.WindowView;
import cn.nr19.mbrowser.ui.page.core.Page;
import cn.nr19.mbrowser.ui.page.core.PageInfo;
import cn.nr19.mbrowser.ui.page.home.HomePage;
import cn.nr19.mbrowser.ui.page.urlpage.UrlPage;
import cn.nr19.mbrowser.ui.page.web.EWebPage;

import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.List;

public class MFControl {

    public MFUiFrame mFrame;

    // 窗口List
    private List<WindowItem> mWindowList ;
    // 窗口对话框
    private WindowListDialog mWindowListDialog;
    // 是否是 Activity 唤醒的
    public boolean isWakeUP;
    // 窗口系统事件
    private OnWindowViewEvent nWindowEvent = new OnWindowViewEvent() {
        @Override
        public void refreshWindowList() {
            MFControl.this.refreshWindowList();
        }

        @Override
        public void refreshNavPosition() {
            mFrame.mNav.reFootToolPos();
        }

        @Override
        public void onNavTouchPositionChange(float Y) {
            mFrame.mNav.setFootToolsPos((int) Y);
        }
    };

    private MainActivity ctx;

    /**
     * 初始化
     */
    public MFControl(MainActivity vctx) {
        ctx = vctx;
        mWindowList = new ArrayList<>();
        mWindowListDialog = new WindowListDialog(ctx);
        // Connects the window list dialog to window management: choosing, adding or deleting an
        // entry there jumps to, creates or removes the matching window here.
        mWindowListDialog.setListener(new WindowListDialog.VdListener() {
            @Override
            public void setWindow(int position) {
                jumpWindow(position);
            }
            @Override
            public void addWindow() {
                addDefaultWindows();
            }
            @Override
            public void delWindow(int position, boolean hide) {
                delWindows(position,hide);
            }
        });
        mFrame = new MFUiFrame(ctx);
    }

    // ------------------------------------------------------------- // 后面是对窗口的管理

    /**
     * 创建新窗口 -主页
     */
    public void addDefaultWindows()  {
        WindowView pageFrame = new WindowView(ctx,nWindowEvent);
        addWindow("主页",pageFrame);
        // The window is added, and so made current, before the home page loads in it.
        pageFrame.load_home();
    }
    public void addNullWindows()  {
        WindowView pageFrame = new WindowView(ctx,nWindowEvent);
        addWindow("NULL",pageFrame);
    }

    /**
     * 添加窗口
     */
    private void addWindow(String name, WindowView page) {
        // The index is the position the window is about to take, which is the size before the
        // append. The dialog entry is added first and the window then becomes current, so a new
        // window is always the one shown.
        page.PAGE_INDEX = mWindowList.size();
        mWindowListDialog.addItem(name);
        WindowItem pageItem = new WindowItem();
        pageItem.page = page;
        pageItem.name = name;
        mWindowList.add(pageItem);
        jumpWindow(mWindowList.size()-1);
        refreshWindowList();
    }
    // 删除当前窗口，窗口列表为空时不进行删除
    public void delWindows() {
        if(mWindowList.size() == 0) {
            return;
        }
        delWindows(nCurWindow,false);
    }
    /**
     * 删除窗口
     */
    private void delWindows(int pos, boolean hide) {
        // When hide is true, the dialog entry is left as it is and only the window list changes.
        if( !hide ) {
            mWindowListDialog.delItem(pos);
        }
        // An out-of-range pos removes nothing, but the steps below still run.
        if(pos < mWindowList.size() && pos > -1) {
            mWindowList.get(pos).page.kill(); // 清理窗口页面
            mWindowList.remove(pos);
        }
        // 进入下一个窗口
        if(pos == nCurWindow) {
            if(mWindowList.size() < 1) {
                mWindowListDialog.dismiss();
                addDefaultWindows();
            } else if(pos > 0) {
                jumpWindow(pos-1);
            } else {
                jumpWindow(pos);
            }
        } else if(pos < nCurWindow) {
            // Removing a window before the current one shifts it down by one. For example, with
            // current 2, deleting index 0 makes current 1, which is the same window.
            nCurWindow--;
        }
        refreshWindowList();
    }
    private WindowView mCurWindow;
    // 显示窗口列表对话框
    public void showWindowList() {
        mWindowListDialog.show();
    }
    // 刷新窗口列表
    public void refreshWindowList() {
        for(int i = 0; i < mWindowList.size() ; i ++) {
            // Keeps each window's stored index equal to its list position after an insert or
            // removal.
            mWindowList.get(i).page.setWinIndex(i);
        }
    }
    // 进入窗口
    private void jumpWindow(int position) {
        if(position < 0 || position > mWindowListDialog.getList().size() ) return;
        // nCurWindow is set before getPageInfo runs, so the info comes from the newly chosen
        // window. The frame swap is skipped when that view is already shown.
        nCurWindow = position;
        mWindowListDialog.setSelected(position);
        refreshPageInfo(getPageInfo());
        WindowView v = mWindowList.get(position).page;
        if(v == mCurWindow) return;
        mCurWindow = v;
        mFrame.setWindow(mCurWindow);
    }
    private int nCurWindow;

    public FrameLayout getWindowFrame() {
        return mFrame.mWindowFrame;
    }

    public MFUiFrame getView() {
        return mFrame;
    }

    /**
     * 重新加载当前页面
     */
    public void reload() {
        refresh(nCurWindow);
    }

    /**
     * 刷新窗口
     */
    public void refresh(int win) {
        // win must be a valid list index, or List.get throws.
        mWindowList.get(win).page.reload();
    }

    /**
     * 重新加载全部窗口
     */
    public void refreshAll() {
        // 重新加载所有窗口的所有页面
        for(WindowItem win:mWindowList) {
            // Reloads every page of every window, not just the visible ones, and then refreshes
            // the bars for the current page.
            for(Page page:win.page.getAllPage()){
                page.reload();
            }
        }
        refreshPageInfo(getPageInfo());
    }
    /**
     * 重新加载所有网页
     */
    public void reloadAllWebPage() {
        for(WindowItem win:mWindowList) {
            for(Page page:win.page.getAllPage()){
                // Only web pages are reloaded here, and other page types are left as they are.
                if(page instanceof EWebPage) {
                    ((EWebPage)page).reload();
                }
            }
        }
    }

    /**
     * 执行后退
     */
    public void goBack() {
        // When the current window has no history left, it is closed.
        if(!win().goBack()) {
            delWindows();
        }
    }

    /**
     * 前进
     */
    public void goForward() {
        win().goForward();
    }

    /**
     * 返回主页
     */
    public void goHome() {
        if( win().getCutPageItem() == null ) return;
        // Does nothing when there is no current page, or when that page is a UrlPage.
        if( !(win().getCutPageItem() instanceof UrlPage) ) {
            win().load_home();
        }
    }


    /**
     * 获取配置信息
     */
    public PageInfo getPageInfo() {
        // Returns null when nCurWindow is out of range, for example while the list is empty.
        if( win() == null ) return null;
        return win().getPageInfo();
    }

    /**
     * 刷新当前页的信息
     */
    public void refreshPageInfo(PageInfo info) {
        // 主页为null时,无法判断，切记
        if( info == null || win() == null ){ return; }
        // 将页面信息储存到 TAB 对话框
        if( info.pos_page != win().getCutPageIndex() ) return;
        // Info from a page that is not the window's current page is ignored. The dialog entry is
        // updated for any window, but the steps below apply only when the info belongs to the
        // visible window.
        mWindowListDialog.reItem(info);
        // 判断，由于用户可能切页，要区别主次
        if( info.pos_win != nCurWindow ) return;
        // 切换系统颜色
        ctx.runOnUiThread(()->changeSystemColor(info));
        // 响应
        win().rePageInfo();
        mFrame.hideNav(info.hideNav);
        // The navigation bar receives the info only when it is visible.
        if( !info.hideNav ) {
            mFrame.mNav.setPageInfo(info);
        }

        mFrame.ininQuickMenu();
    }

    /**
     * 修改系统颜色
     */
    private void changeSystemColor(PageInfo info) {
        /* 设置全屏 or 状态栏*/
        boolean isFullScreen = false;
        // 视频需要全屏
        if(info.hideStateBar) {
            // Full screen comes either from the page, such as a video, or from the global setting.
            isFullScreen = true;
        }
        // 设置中开启全屏
        else if(MSetupUtils.isFullScreenMode()) {
            isFullScreen = true;
        }
        // hideNavbar with full screen hides both bars, hideNavbar alone hides the navigation bar,
        // full screen alone hides the status bar, and neither shows both.
        BarHide mBarHide = BarHide.FLAG_SHOW_BAR;
        if(info.hideNavbar) {
            if(isFullScreen) {
                mBarHide = BarHide.FLAG_HIDE_BAR;
            } else {
                mBarHide = BarHide.FLAG_HIDE_NAVIGATION_BAR;
            }
        } else {
            if(isFullScreen) {
                mBarHide = BarHide.FLAG_HIDE_STATUS_BAR;
            } else {
                mBarHide = BarHide.FLAG_SHOW_BAR;
            }
        }
        // A colour of 0 means unset, so white is used instead. The average of the RGB channels
        // above 180 counts as a light background that needs dark icons. For example, white
        // averages 255 and gives true, while 0x333333 averages 51 and gives false.
        int color = info.backColor != 0 ? info.backColor : ctx.getResources().getColor(R.color.white);
        boolean is_Dark = (Color.red(color) + Color.green(color) + Color.blue(color)) / 3 > 180;
        int color2 = info.stateBarColor != 0 ? info.stateBarColor : Color.WHITE;
        boolean is_Dark2 = (Color.red(color2) + Color.green(color2) + Color.blue(color2)) / 3 > 180;
        // Clears the previous ImmersionBar setup so settings from the last page do not carry over.
        ImmersionBar.with(ctx).reset();
        ImmersionBar mbar = ImmersionBar.with(ctx);
        mbar.hideBar(mBarHide)
                .navigationBarColorInt(color) // 设置颜色
                .keyboardMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE) // 设置键盘的样式
                .statusBarDarkFont(true) // true deep false weak
                .navigationBarDarkIcon(is_Dark);
        mbar.init();
        // This call runs after init, so its text colour is the last one applied when the status
        // bar colour is dark.
        if( !is_Dark2 ) {
            CnStatusBar.setBarTextColor(ctx,false);
        }
    }

    /**
     * The time of the last "press again to exit" prompt, in milliseconds.
     */
    private long onkeytime;
    /**
     * 返回键按下事件
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled in priority order, with each step consuming the press: leave full-screen
        // video, hide the input view, return the root pager to page 0, then checks specific to the
        // page. Any other key returns false.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                /*
                 *   ====软件返回键 处理逻辑开始
                 */
                // 退出全屏视频
                if( MUi.isFullScreen() ) {
                    MUi.cancelFullView();
                    return true;
                }
                // 隐藏输入框
                if( mFrame.mInput.getVisibility() == View.VISIBLE ) {
                    MUi.hideInputView();
                    return true;
                }
                // 根页面不在第一页时切回第一页
                if( mFrame.mRootPager.getCurrentItem() == 1 ) {
                    mFrame.mRootPager.setCurrentItem(0);
                    return true;
                }

                // 回退注入页面退出方法
                if( cut() == null ) {
                    ctx.finish();
                }
                // 如果是ＷＥＢ退出全屏
                else if( cut() instanceof EWebPage ) {
                    EWebPage ww = (EWebPage) cut();
                    // A web page showing a full-screen custom view leaves that view before any
                    // navigation happens.
                    if( null != ww.getWeb1() && ww.getWeb1().isFullscreenIng ) {
                        ww.getWeb1().hideCustomView();
                        return true;
                    }
                }
                // 主页返回键监听
                else if( cut() instanceof HomePage && ((HomePage) cut()).onBack() ) {
                    return true;
                }
                /*
                 *   ====软件返回键 处理逻辑正常
                 */
                // 先处理窗口返回事件，引发返回键后的逻辑
                if( mFrame.mCurWindowView != null && mFrame.mCurWindowView.canBack() ){
                    goBack();
                } else {
                    // 若当前窗口的数量为1时，且只有一个窗口
                    // 若为Activity唤醒
                    if( mWindowList.size() == 1 && isWakeUP ) {
                        ctx.finish();
                    }
                    // 若当前页为主页
                    if( cut() instanceof HomePage ) {
                        // 关闭窗口处理
                        // 软件退出
                        if( onkeytime+800L < System.currentTimeMillis() ) {
                            M.echo(ctx,"再按一次退出软件");
                            onkeytime = System.currentTimeMillis();
                        } else {
                            ctx.finish();
                        }
                    } else {
                        // 未在页面退出之前对窗的删除
                        delWindows();
                    }
                }
                return true;
        }
        return false;
    }

    /**
     * 内部窗口回调返回
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 6 returns a string: a URL is opened, and any other text goes to the input view.
        // Request 8 is passed to the current web page.
        switch (requestCode) {
            case 6:
                if( data == null ) return;
                String content = data.getStringExtra("result");
                data.getIntExtra("type", 0);
                if(MJo.isUrl(content)) {
                    MFn.loadUrl(M.newUrl(content,null),false);
                }
                else {
                    MFn.showInputView(content);
                }
                break;
            case 8:
                if( cut() instanceof EWebPage ) {
                    ((EWebPage)cut()).atyResult(requestCode, resultCode, data);
                }
                break;
        }
        // 以下处理文件选择回调
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            // For request 10, a cancel or an empty result clears the file-pick listener so it
            // cannot fire later.
            if( requestCode == 10 ) {
                // 点击了取消
                ctx.nSelectResultListener = null;
            }
        } else {
            switch (requestCode) {
                case 10:
                    if (ctx.nSelectResultListener == null) {
                        return;
                    }
                    Uri uri = data.getData();
                    String[] proj = {MediaStore.Images.Media.DATA};
                    // The chosen URI is resolved to a file path through the MediaStore DATA
                    // column. The method returns without calling the listener when there is no
                    // cursor, no row or no such column, and the finally block closes the cursor on
                    // those returns too.
                    Cursor cursor = ctx.getContentResolver().query(uri, proj, null, null, null);
                    if (cursor == null) {
                        return;
                    }
                    String path;
                    try {
                        if (!cursor.moveToFirst() || cursor.getColumnIndex(proj[0]) < 0) return;
                        path = cursor.getString(cursor.getColumnIndex(proj[0]));
                    } finally {
                        cursor.close();
                    }
                    // The listener is not cleared after a successful pick.
                    ctx.nSelectResultListener.end(path);

                    break;
            }
        }
    }

    /**
     * 获取当前窗口
     */
    public WindowView win() {
        if (nCurWindow >= mWindowList.size() || nCurWindow < 0) {
            return null;
        }
        return mWindowList.get(nCurWindow).page;
    }

    /**
     * 获取当前页
     */
    public Page cut() {
        if( win() == null ) return null;
        return win().getCutPageItem();
    }

}
