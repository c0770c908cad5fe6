/*
 * Base activity that applies the day or night theme and bar colours, sets the main layout, and
 * then defers view setup and startup work. onCreate sleeps briefly on a background thread and then
 * runs initView on the UI thread. initView calls reloadStaticSetup, which loads UA and nav config
 * and starts a thread for Adg setup and the update check. The class also opens imported files by
 * extension and reports install results in a dialog. It binds the download service lazily,
 * queueing listeners that ask while a bind is still in progress. Subclasses extend initView and
 * load.
 */
package cn.nr19.mbrowser.frame.main;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import cn.nr19.mbrowser.core.MainUtils;
import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.Manager;
import cn.nr19.mbrowser.core.StartUtils;
import cn.nr19.mbrowser.core.UpdataUtils;
import cn.nr19.mbrowser.core.adg.Adg;
import cn.nr19.mbrowser.core.data.setup.MSetupNames;
import cn.nr19.mbrowser.core.data.setup.MSetupUtils;
import cn.nr19.mbrowser.core.utils.MColor;
import cn.nr19.mbrowser.download.DownloadService;
import cn.nr19.mbrowser.frame.function.qz.core.QUtils;
import cn.nr19.mbrowser.frame.main.search.engine.EngineUtils;
import cn.nr19.u.DiaTools;
import cn.nr19.u.utils.UFile;
import cn.nr19.u.utils.UText;

import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.liulishuo.okdownload.core.dispatcher.DownloadDispatcher;

public class BaseActivity extends AppCompatActivity {
    protected FView mMainFrame;
    /**
     * Set only in onServiceConnected; null means the download service is not bound yet.
     */
    public DownloadService.Binder nDownloadServiceBinder;
    public Intent nDownloadService;
    /**
     * A non-null connection with a null binder means a bind is in flight, which
     * ininDownloadService uses to queue callers instead of binding again.
     */
    public ServiceConnection nDownConnection;
    /**
     * Listeners waiting on an in-flight bind; each is answered once and the list is cleared when
     * the connection arrives.
     */
    private final java.util.List<OnGetDoanloadServiceListener> nDownPendingListeners = new java.util.ArrayList<>();
    protected boolean isLoaded;
    public boolean isWakeUP;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The day colour is the default; night mode swaps both theme and bar colour, and setTheme
        // runs before setContentView so the layout inflates with it.
        int stateColor = getResources().getColor(R.color.day_fbg);
        if (MSetupUtils.get(MSetupNames.enableNightMode,false)){
            setTheme(R.style.theme_night);
            stateColor = getResources().getColor(R.color.night_fbg);
        }else setTheme(R.style.theme_day);
        // Bars stay visible, and the status and navigation bars get the same colour.
        ininStateBarColor(false,false,stateColor,stateColor);


        setContentView(R.layout.activity_main);
        MainUtils.ininPhoneInfo(this); // 初始化手机数据

        mMainFrame = findViewById(R.id.mainFrame);

        // Created on the main thread, so work posted through App's handler runs on the UI thread.
        App.setHandler(new Handler());

        // initView runs about 100 ms later on the UI thread, letting onCreate return first.
        new Thread(()->{
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            runOnUiThread(this::initView);
        }).start();
    }

    protected void initView() {
        reloadStaticSetup();
    }

    // 不保存实例状态
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Empty hook for subclasses.
     */
    protected void load() {

    }

    /**
     * Can be called again to reload the UA list, nav config and startup state; each call also
     * starts a new background thread.
     */
    public void reloadStaticSetup() {
        App.ininUaList(this);
        App.ininNavConfig();
        new StartUtils().inin(this);



        new Thread(()->{
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Adg.inin();

            // If the stored "updata" value equals UText.getTimeText for the current time, the
            // check is skipped; otherwise a 5-second wait delays the update request.
            if (MSetupUtils.get("updata","")
                    .equals(UText.getTimeText(System.currentTimeMillis())
                    )) return;
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            new UpdataUtils().updata(this);

        }).start();
    }

    /***
     * 初始化沉浸式状态栏
     * @param isHideStatus 是否隐藏状态栏
     * @param isHideNavigation 是否设置底部导航栏为隐藏
     * @param nCurPageStateColor 当前页面状态栏颜色
     * @param navigationBarColor 底部导航栏颜色
     */
    protected void ininStateBarColor(boolean isHideStatus, boolean isHideNavigation, int nCurPageStateColor,int navigationBarColor){


        // Both flags hide all bars, one flag hides only that bar, and neither shows both.
        BarHide hide = BarHide.FLAG_SHOW_BAR;

        if (isHideNavigation && isHideStatus){
            hide = BarHide.FLAG_HIDE_BAR;
        }
        else if (isHideNavigation){
            hide = BarHide.FLAG_HIDE_NAVIGATION_BAR;
        }else if (isHideStatus){
            hide = BarHide.FLAG_HIDE_STATUS_BAR;
        }


        // Zero is treated as unset and falls back to MColor.fbg.
        if (navigationBarColor == 0){
            navigationBarColor = MColor.fbg;
        }

        ImmersionBar.with(this)
                .hideBar(hide)
                .navigationBarColorInt(navigationBarColor)
                .keyboardMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                .statusBarDarkFont(isDarkFont(nCurPageStateColor))
                .navigationBarDarkIcon(isDarkFont(navigationBarColor))
                .init();
        // Stored on App after the bars are set up.
        App.nCurPageStateColor = nCurPageStateColor;
    }

    protected boolean isDarkFont(int color){
        // The integer mean of the RGB channels decides the font. Light grey (200,200,200) averages
        // 200 and gets dark icons, while (100,150,200) averages 150 and gets light ones. A colour
        // of 0 is treated as white.
        if (color == 0)color = Color.WHITE;
        double aver = (Color.red(color) + Color.green(color) + Color.blue(color)) / 3;
        return aver > 180;
    }

    @Override
    public void finish() {
        // Clears the global activity reference before finishing.
        App.aty = null;
        super.finish();
    }

    protected void openFile(String ext,String path){
        String text = UFile.getFile2String(path);
        // Null content is reported and nothing is installed or opened.
        if (text == null){
            App.echo2("内容为空");
            return;
        }
        // msou and mqz text is installed and reported to installComplete with type 7 or 5; js
        // opens the script-add page for the path; any other extension loads the path itself.
        switch (ext) {
            case "msou":
                EngineUtils.install_msou_tips(this, text, isSuccess -> installComplete(isSuccess, 7));
                break;
            case "mqz":
                QUtils.install(text, isSuccess -> installComplete(isSuccess, 5));
                break;
            case "js":
                Manager.load("m:script?add=" + path);
                break;
            default:
                Manager.load(path);
                break;
        }
    }

    /**
     * type selects the help page, and unknown types keep the general page. In the dialog, index 1
     * loads that page and index 2 finishes this activity to return to the calling app.
     */
    protected void installComplete(boolean isSuccess,int type) {
        if (!isSuccess) {
            App.echo("安装失败或取消");
        } else {
            String url = "https://help.example/";
            switch (type) {
                case 5:
                    url = "https://help.example/24.html";
                    break;
                case 7:
                    url = "https://help.example/23.html";
                    break;
                case 12:
                    url = "https://help.example/25.html";
                    break;
            }
            final String nurl = url;
            DiaTools.text(this, null, "安装完毕。", "完成", "帮助", "返回上级应用", (i, dialogInterface) -> {
                if (i == 2) finish();
                else if (i == 1) Manager.load(nurl);
            });
        }
    }

    public void ininDownloadService(OnGetDoanloadServiceListener listener) {
        // While a bind is still connecting, the listener waits for it instead of binding again.
        if (nDownConnection != null && nDownloadServiceBinder == null) {
            if (listener != null) nDownPendingListeners.add(listener);
            return;
        }
        // Caps the download dispatcher at three parallel downloads before binding.
        DownloadDispatcher.setMaxParallelRunningCount(3);
        nDownConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                //活动与服务绑定
                nDownloadServiceBinder = (DownloadService.Binder) service;
                //获取downloadBinder实例,可以调用其内部方法
                nDownloadServiceBinder.bindComplete();
                // The caller's listener runs first, then the queued ones; clearing the queue keeps
                // a later connection from calling them twice.
                if (listener != null) listener.r(nDownloadServiceBinder);
                for (OnGetDoanloadServiceListener l : nDownPendingListeners) l.r(nDownloadServiceBinder);
                nDownPendingListeners.clear();
            }
            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        nDownloadService = new Intent(BaseActivity.this, DownloadService.class);
        // BIND_AUTO_CREATE creates the service if needed; the binder arrives asynchronously in
        // onServiceConnected.
        bindService(nDownloadService, nDownConnection, BIND_AUTO_CREATE);
    }

    public void getDownloadService(OnGetDoanloadServiceListener listener){
        // With no binder the listener is answered after binding; otherwise it is answered at once,
        // and on that path listener must be non-null.
        if (nDownloadServiceBinder == null){
            ininDownloadService(listener);
        }else {
            listener.r(nDownloadServiceBinder);
        }
    }

    public interface OnGetDoanloadServiceListener{
        void r(DownloadService.Binder binder);
    }

}
