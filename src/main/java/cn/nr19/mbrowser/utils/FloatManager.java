/*
 * Keeps one video player and its page in static fields and shows the player in an app-wide
 * EasyFloat window tagged "default". bind swaps in a new pair, killing the old player and closing
 * any float. setFloatView creates the window once and later reuses its frame, while cancelFloat
 * and kill tear it down. returnVideoPage brings the app to the front and reopens a video page when
 * the player's page is not the current one.
 */
package cn.nr19.mbrowser.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.view.activity.BrowserActivity;
import cn.nr19.mbrowser.view.main.pageview.video.VideoPage;
import cn.nr19.mbrowser.view.main.pageview.video.vplayer.VPlayerView;
import cn.nr19.u.utils.Fun;

import com.lzf.easyfloat.EasyFloat;
import com.lzf.easyfloat.enums.ShowPattern;
import com.lzf.easyfloat.interfaces.OnFloatCallbacks;

import java.util.List;

/**
 * 悬浮窗配置管理器
 */
public class FloatManager {

    /**
     * 悬浮窗框架布局
     */
    private static FrameLayout mFrameLayout;

    /**
     * 视频播放View
     * 保持全局引用
     */
    public static VPlayerView mPlayView;

    /**
     * 拥有播放器的页面
     */
    public static VideoPage mVideoPage;

    /**
     * 绑定当前播放信息
     */
    public static void bind(VideoPage page, VPlayerView mPlayView) {
        // When a page is already bound its float is closed, and any earlier player is killed
        // before the new pair is stored.
        if (mVideoPage !=null) cancelFloat();
        if (FloatManager.mPlayView !=null) FloatManager.mPlayView.kill();
        FloatManager.mVideoPage = page;
        FloatManager.mPlayView = mPlayView;
    }

    /**
     * 将视频组件装入悬浮布局
     * @param view 视频组件
     */
    public static void setFloatView(View view) {
        // Once the frame exists the view is swapped in directly, with no new window.
        if (mFrameLayout != null) {
            mFrameLayout.removeAllViews();
            mFrameLayout.addView(view);
            return;
        }
        // Otherwise EasyFloat builds a draggable window using ShowPattern.ALL_TIME, not matched to
        // the parent, with the view sized to window width and 230dp high.
        App.run(activity -> EasyFloat.with(activity).setLayout(R.layout.floatframe, v -> {
            // The frame is kept so later calls take the direct path above.
            mFrameLayout = (FrameLayout) v;
            mFrameLayout.removeAllViews();
            view.setLayoutParams(new FrameLayout.LayoutParams(
                    App.getWinInfo().width, Fun.dip2px(activity,230))
            );
            mFrameLayout.addView(view);
        }).setShowPattern(ShowPattern.ALL_TIME).setDragEnable(true).setMatchParent(false,false).registerCallbacks(new OnFloatCallbacks() {
            @Override
            public void createdResult(boolean b, String s, View view) {

            }

            @Override
            public void show(View view) {

            }

            @Override
            public void hide(View view) {

            }

            @Override
            public void dismiss() {

            }

            @Override
            public void touchEvent(View view, MotionEvent motionEvent) {

            }

            @Override
            public void drag(View view, MotionEvent motionEvent) {

            }

            @Override
            public void dragEnd(View view) {

            }
        }).setTag("default").show());
    }

    /**
     * 移除后台播放
     */
    public static void cancelFloat() {
        if (mFrameLayout != null) {
            mFrameLayout.removeAllViews();
        }
        // Only the reference is dropped here; stopping the player is left to kill or bind.
        mPlayView = null;
        App.run(activity -> {
                // Both the app float tagged "default" and the activity's float are dismissed, and
                // the frame is cleared so the next setFloatView builds a new window.
                EasyFloat.dismissAppFloat("default");
                EasyFloat.dismiss(activity);
                mFrameLayout = null;
        });
    }

    /**
     * 移除悬浮窗
     * 并清空所以数据
     */
    public static void kill() {
        App.log("mPlayView", mPlayView==null);
        // The player is killed before cancelFloat drops the reference.
        if (mPlayView!=null) mPlayView.kill();
        cancelFloat();
        mFrameLayout =null;
        mVideoPage = null;
        mPlayView = null;
    }

    /**
     * 返回视频播放页and返回到本应用
     */
    public static void returnVideoPage(BrowserActivity activity) {
        setTopApp(activity);
        // A new video page is added only when a player exists and its page is not the current one,
        // with mVideoPage cleared first.
        if (mPlayView != null && mVideoPage != Manager.cur()) {
            mVideoPage = null;
            activity.nBrowser.addPage(VideoPage.newItem());
        }
    }

    /**
     * 跳转到前台
     * 应用不在前台时，将本应用的 task 切换到前台
     */

    private static void setTopApp(Context context) {
        // Only when not in front, scans up to 100 running tasks for the first whose top activity
        // is in this package and moves it to the front.
        if (!isRunningForeground(context)) {
            //获取ActivityManager
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            //获得当前运行的task信息
            List<ActivityManager.RunningTaskInfo> taskInfoList = activityManager.getRunningTasks(100);
            for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
                //找到本应用的 task，并将它切换到前台
                if (taskInfo.topActivity.getPackageName().equals(context.getPackageName())) {
                    activityManager.moveTaskToFront(taskInfo.id, 0);
                    break;
                }
            }
        }
    }

    /**
     * 判断程序是否在前台运行
     */
    public static boolean isRunningForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcessInfoList = activityManager.getRunningAppProcesses();
        // True when any process with this app's process name has foreground importance.
        for (ActivityManager.RunningAppProcessInfo appProcessInfo : appProcessInfoList) {
            if (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    &&
                    appProcessInfo.processName.equals(context.getApplicationInfo().processName)){
                return true;
            }
        }
        return false;
    }

}
