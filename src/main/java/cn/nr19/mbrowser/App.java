/*
 * Holds the app-wide static state and helpers for the older screens. That state is the application
 * context, read from cn.wellalix.config.App when the class loads, plus the screen set by each main
 * activity, a main-thread Handler, two background executors, the loading dialog and the navigation
 * button config. The static block keeps nCurActivity pointing at the last resumed activity, and
 * getCtx, echo2, run and showLoadingDialog read it. Toasts, dialogs and run reach the main thread
 * through getHandler, either directly or through uiThread. The button config is read lazily from
 * settings and replaced by saved defaults when it is unusable, and the UA calls pass straight to
 * UaUtils.
 */
package cn.nr19.mbrowser;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import cn.nr19.mbrowser.core.data.setup.MSetupNames;
import cn.nr19.mbrowser.core.data.setup.MSetupUtils;
import cn.nr19.mbrowser.frame.main.UiActivity;
import cn.nr19.mbrowser.frame.main.nav.NavConfigItem;
import cn.nr19.mbrowser.frame.main.nav.NavEventItem;
import cn.nr19.mbrowser.frame.main.nav.NavEventType;
import cn.nr19.mbrowser.frame.main.nav.NavFunList;
import cn.nr19.mbrowser.utils.UaUtils;
import cn.nr19.mbrowser.view.activity.BrowserActivity;
import cn.nr19.u.DiaTools;
import cn.nr19.u.view_list.i.IListItem;
import cn.nr19.u.view_list.i_list.ItemList;

/**
 * 全局（旧版 frame / view 界面共用）
 * Static facade of the older screens (frame.main.UiActivity and view.activity.BrowserActivity).
 * The Application of the app is cn.wellalix.config.App; this class takes its context from there
 * and follows the resumed activity through the Application's lifecycle callbacks.
 */
public class App {

    /** 应用上下文 */
    public static Context ctx = cn.wellalix.config.App.Companion.getContext();

    /** 主界面（frame.main.UiActivity 设置与清除） */
    public static UiActivity aty;

    /** 主界面（view.activity.BrowserActivity 设置与清除）；getCtx() 与 run() 经最近显示的界面也能取到它 */
    public static BrowserActivity browserAty;

    /** 最近一次加载的时间 */
    public static long time;

    /** 当前页面状态栏颜色 */
    public static int nCurPageStateColor;

    /**
     * Created on the first getHandler call, bound to the main looper. After setHandler swaps it,
     * echo, run and the loading dialog post to the new handler.
     */
    private static Handler nHandler;
    /**
     * Starts as a WinPxInfo with all fields zero until setWinInfo replaces it. getWinInfo returns
     * this shared instance, so a write through it is seen by every reader.
     */
    private static WinPxInfo nWinInfo = new WinPxInfo();
    /**
     * Null until getButtonConfig or ininNavConfig fills it.
     */
    private static NavConfigItem nButtonConfig;
    /**
     * Non-null while a loading dialog exists; showLoadingDialog builds no new dialog while it is
     * set.
     */
    private static AlertDialog nLoadingDialog;

    /**
     * Both executors are single-threaded. Tasks given to thread() run one by one in order, and
     * tasks given to thread2() run on their own worker, so a slow task on one does not hold up the
     * other.
     */
    private static final ExecutorService nThread = Executors.newSingleThreadExecutor();
    private static final ExecutorService nThread2 = Executors.newSingleThreadExecutor();

    /** 当前显示中的界面 */
    private static Activity nCurActivity;

    static {
        // Runs once, when the class loads. If the application context is not an Application, no
        // callbacks are registered and nCurActivity stays null.
        if (ctx.getApplicationContext() instanceof Application) {
            ((Application) ctx.getApplicationContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
                @Override public void onActivityStarted(Activity activity) {}
                // Every resumed activity becomes current, whatever its class.
                @Override public void onActivityResumed(Activity activity) { nCurActivity = activity; }
                @Override public void onActivityPaused(Activity activity) {}
                @Override public void onActivityStopped(Activity activity) {}
                @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
                @Override public void onActivityDestroyed(Activity activity) {
                    // Cleared only when the destroyed activity is still the current one.
                    // Destroying an older activity that sits behind a newer resumed one leaves the
                    // field in place.
                    if (nCurActivity == activity) nCurActivity = null;
                }
            });
        }
    }

    /** 屏幕参数 */
    public static class WinPxInfo {
        public int width;
        public int height;
        public int stateBarHeight;
    }

    /** 在界面中运行 */
    public interface OnRunnable {
        void run(BrowserActivity activity);
    }

    /** 主界面：view.activity.BrowserActivity 打开时为它，否则为 aty */
    public static AppCompatActivity getAty() {
        // When both are set, BrowserActivity is returned.
        return browserAty != null ? browserAty : aty;
    }

    /**
     * 当前界面：主界面 aty，没有时为最近显示的界面。
     * The caller's variable decides the type (UiActivity, BrowserActivity, Activity).
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T getCtx() {
        // The cast is unchecked, so a wrong target type fails with ClassCastException at the
        // caller. For example, asking for a BrowserActivity while aty holds a UiActivity fails
        // there.
        if (aty != null) return (T) aty;
        return (T) nCurActivity;
    }

    public static Handler getHandler() {
        // Bound to the main looper, so anything posted through it runs on the UI thread.
        if (nHandler == null) nHandler = new Handler(Looper.getMainLooper());
        return nHandler;
    }

    public static void setHandler(Handler handler) {
        nHandler = handler;
    }

    public static WinPxInfo getWinInfo() {
        return nWinInfo;
    }

    public static void setWinInfo(WinPxInfo info) {
        nWinInfo = info;
    }

    /** 提示 */
    public static void echo(String text) {
        // Null or empty text shows no toast.
        if (text == null || text.isEmpty()) return;
        uiThread(() -> Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show());
    }

    /** 提示（对话框，适合长文本） */
    public static void echo2(String text) {
        if (text == null) return;
        uiThread(() -> {
            // A dialog needs a live activity. With none, or with one that is finishing, the text
            // falls back to a long toast on the application context.
            Activity activity = getCtx();
            if (activity != null && !activity.isFinishing()) DiaTools.text(activity, text);
            else Toast.makeText(ctx, text, Toast.LENGTH_LONG).show();
        });
    }

    public static void log(Object... t) {
        // Each argument is prefixed with a comma: log("a", 1, null) writes ",a,1,null" under the
        // tag mlog.
        StringBuilder sb = new StringBuilder();
        for (Object s : t) {
            sb.append(",").append(s);
        }
        Log.i("mlog", sb.toString());
    }

    /** 在UI线程运行 */
    public static void uiThread(Runnable r) {
        // On the main thread, r runs at once, before uiThread returns. From any other thread it is
        // posted and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else getHandler().post(r);
    }

    /** 当前界面是 view.activity.BrowserActivity 时在其UI线程运行 */
    public static void run(OnRunnable r) {
        // Always posted, even from the UI thread. The current activity is read when the post runs,
        // not at call time.
        getHandler().post(() -> {
            Activity activity = nCurActivity;
            // If the current activity is not a BrowserActivity, or is finishing, r is dropped
            // without notice.
            if (activity instanceof BrowserActivity && !activity.isFinishing()) {
                r.run((BrowserActivity) activity);
            }
        });
    }

    /** 在后台单线程执行 */
    public static void thread(Runnable r) {
        nThread.execute(r);
    }

    public static void thread2(Runnable r) {
        nThread2.execute(r);
    }

    public static void showLoadingDialog(String... tips) {
        uiThread(() -> {
            Activity act = getCtx();
            // Only one loading dialog exists at a time. A second call while one exists is ignored,
            // together with its tip, and no live activity also means no dialog.
            if (nLoadingDialog != null || act == null || act.isFinishing()) return;
            AlertDialog.Builder builder = new AlertDialog.Builder(act, R.style.Translucent_NoTitle);
            View view = View.inflate(act, R.layout.dialog_loading, null);
            builder.setView(view);
            builder.setCancelable(false);
            nLoadingDialog = builder.create();
            nLoadingDialog.show();
            // Only the first tip is used; with none, the text in the layout stays as it is.
            if (tips.length > 0) ((TextView) view.findViewById(R.id.text)).setText(tips[0]);
            // The window background is made transparent so that only the dialog layout shows.
            if (nLoadingDialog.getWindow() != null) nLoadingDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        });
    }

    public static void closeLoadingDialog() {
        uiThread(() -> {
            // The field is cleared even when the dialog was not showing, so the next
            // showLoadingDialog can build a fresh one.
            if (nLoadingDialog != null && nLoadingDialog.isShowing()) nLoadingDialog.dismiss();
            nLoadingDialog = null;
        });
    }

    /** 导航按钮配置 */
    public static NavConfigItem getButtonConfig() {
        if (nButtonConfig == null) ininNavConfig();
        return nButtonConfig;
    }

    public static void setButtonConfig(NavConfigItem item) {
        nButtonConfig = item;
    }

    public static void ininNavConfig() {
        try {
            // Any parse failure, such as malformed JSON, is treated like a missing config.
            nButtonConfig = new Gson().fromJson(MSetupUtils.get(MSetupNames.nav配置, ""), NavConfigItem.class);
        } catch (Exception e) {
            nButtonConfig = null;
        }
        // A zero u1 or v3 counts as an unset config. Stored JSON with u1 of 0 is discarded whole,
        // its event list included, and the defaults below replace it.
        if (nButtonConfig == null || nButtonConfig.u1 == 0 || nButtonConfig.v3 == 0) {
            nButtonConfig = new NavConfigItem();
            nButtonConfig.u1 = NavFunList.多窗口;
            nButtonConfig.u2 = NavFunList.后退;
            nButtonConfig.u3 = NavFunList.首页;
            nButtonConfig.u4 = NavFunList.菜单;
            nButtonConfig.v1 = NavFunList.后退;
            nButtonConfig.v2 = NavFunList.刷新;
            nButtonConfig.v3 = NavFunList.首页;
            nButtonConfig.v4 = NavFunList.关闭;
            nButtonConfig.v5 = NavFunList.前进;
            // The defaults hold one event: NavEventType.嗅探到视频 mapped to NavFunList.后退.
            nButtonConfig.event = new ArrayList<>();
            NavEventItem v = new NavEventItem();
            v.type = NavEventType.嗅探到视频;
            v.bt = NavFunList.后退;
            nButtonConfig.event.add(v);
            // The defaults are written back as JSON, so the next read parses them instead of
            // rebuilding them.
            MSetupUtils.set(MSetupNames.nav配置, new Gson().toJson(nButtonConfig));
        }
    }

    /** UA：交给 UaUtils */
    public static void ininUaList(Context context) {
        // Does the same work as reloadUaList.
        UaUtils.reloadUaList();
    }

    public static void reloadUaList() {
        UaUtils.reloadUaList();
    }

    public static String getUa(String ua) {
        return UaUtils.getUa(ua);
    }

    public static void setDefaultUa(String ua) {
        UaUtils.setDefaultUa(ua);
    }

    public static List<ItemList> getUaList() {
        // Builds new ItemList objects that hold only the name and msg of each UaUtils entry; their
        // other fields are left unset.
        List<ItemList> list = new ArrayList<>();
        for (IListItem it : UaUtils.getUaList()) {
            ItemList item = new ItemList();
            item.name = it.name;
            item.msg = it.msg;
            list.add(item);
        }
        return list;
    }
}
