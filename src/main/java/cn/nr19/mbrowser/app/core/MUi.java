/*
 * Keeps the main screen's overlays in one static place: the search input, the root pager's two
 * pages, the bottom gesture button, the element picker and a full-screen layer. The pager, input
 * and gesture-button calls post their work through runOnUiThread. The full-screen calls change
 * views directly and so must run on the UI thread. Full screen is tracked by three static fields
 * that startFullView fills and cancelFullView empties, so only one view is full screen at a time,
 * and isFullScreen reads that state.
 */
package cn.nr19.mbrowser.app.core;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;

import cn.nr19.browser.core.App;
import cn.nr19.mbrowser.MainActivity;
import cn.nr19.mbrowser.app.core.event.OnFullScreenEvent;
import cn.nr19.mbrowser.fun.elweb.ElWebEvent;
import cn.nr19.mbrowser.fun.elweb.ElWebItem;
import cn.nr19.mbrowser.fun.elweb.ElWebUtils;
import cn.nr19.mbrowser.ui.frame.control.MFUiFrame;

/*
    界面操作：输入框、小虫页、全屏视图、手势按钮、元素选择
*/
public class MUi {

    // 全屏中的视图及其原容器
    private static View nFullView;
    /**
     * Container that cancelFullView returns the view to; it is set and cleared together with
     * nFullView.
     */
    private static ViewGroup nFullViewParent;
    /**
     * Told true after entering full screen and false after leaving it; may be null.
     */
    private static OnFullScreenEvent nFullListener;

    /**
     * Activity from App.getCtx(); every helper here goes through it for the UI thread, the window
     * and the orientation.
     */
    public static MainActivity ctx(){
        return App.getCtx();
    }

    public static MFUiFrame ui(){
        return App.control().mFrame;
    }

    /*
        搜索输入框
    */
    public static void hideInputView(){
        // Calls resumeOldEngine before hiding the input, then brings the pager back into view.
        ctx().runOnUiThread(() -> {
            ui().mInput.resumeOldEngine();
            ui().mInput.setVisibility(View.GONE);
            ui().mRootPager.setVisibility(View.VISIBLE);
        });
    }

    /*
        小虫页 (根页面第二页)
    */
    public static void showBug(){
        // Page 1 of the root pager; hideBnr returns to page 0.
        ctx().runOnUiThread(() -> ui().mRootPager.setCurrentItem(1));
    }

    public static void hideBnr(){
        ctx().runOnUiThread(() -> ui().mRootPager.setCurrentItem(0));
    }

    /*
        全屏：把 view 从原容器移到全屏层
    */
    public static void startFullView(View view, ViewGroup parent, OnFullScreenEvent listener){
        // A second call while a view is already full screen first puts the earlier view back, so
        // the fields never refer to two views.
        if (nFullView != null) cancelFullView();
        nFullView = view;
        nFullViewParent = parent;
        nFullListener = listener;
        // The view must leave its parent first, since an Android view can have only one parent and
        // addView throws otherwise.
        parent.removeView(view);
        ui().mFullScreenRoot.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ui().mFullScreenRoot.setVisibility(View.VISIBLE);
        // Locks to landscape (either side, by sensor) and hides the system bars; cancelFullView
        // restores portrait and visible bars.
        ctx().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        resumeFullScreen();
        if (listener != null) listener.stateChange(true);
    }

    public static void cancelFullView(){
        // When not in full screen there is nothing to undo, so repeated calls return at once.
        if (nFullView == null) return;
        View view = nFullView;
        OnFullScreenEvent listener = nFullListener;
        // The fields are cleared before the listener runs, so isFullScreen already reads false
        // inside stateChange(false).
        nFullView = null;
        nFullListener = null;
        ui().mFullScreenRoot.removeView(view);
        ui().mFullScreenRoot.setVisibility(View.GONE);
        // Without an index the view goes back as the parent's last child.
        nFullViewParent.addView(view);
        nFullViewParent = null;
        ctx().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ctx().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        if (listener != null) listener.stateChange(false);
    }

    public static boolean isFullScreen(){
        return nFullView != null;
    }

    // 重新隐藏系统栏（如对话框或外部应用返回后）
    public static void resumeFullScreen(){
        // Same flags that startFullView applies; IMMERSIVE_STICKY lets the bars show briefly on a
        // swipe and then hide again.
        ctx().getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    }

    /*
        底部手势按钮
    */
    public static void showLckView(){
        // Shows the bottom gesture button; hideLckView passes false to hide it.
        ctx().runOnUiThread(() -> ui().showButtomTouchButton(true));
    }

    public static void hideLckView(){
        ctx().runOnUiThread(() -> ui().showButtomTouchButton(false));
    }

    // 元素选择器 (弹窗)
    public static void showElementSelector(ElWebItem item, ElWebEvent event){
        // Passes null as the second argument of ElWebUtils.show, so only the activity, the item
        // and the event are supplied.
        ElWebUtils.show(ctx(), null, item, event);
    }
}
