/*
 * Holds per-page state shared by the web view helpers: load-progress flags, feature switches
 * copied from an EWebConfig by inin, the plugin list, the resource record, and long-press and
 * debug fields. Subclasses supply the view, user agent and no-image mode through the abstract
 * methods. It also records the raw touch-down position and delivers a file chooser result to the
 * pending upload callback.
 */
package cn.nr19.mbrowser.ui.page.web.web.core.c;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;

import cn.nr19.mbrowser.ui.page.web.EWebConfig;
import cn.nr19.mbrowser.ui.page.web.web.plugin.PluginItem;

import java.util.ArrayList;
import java.util.List;

public abstract class WebInfo {

    /**
     * WebHelperRes finds this marker in request URLs to pick out a plugin's md5.
     */
    public static final String pluginSignTop = "mpluginKey=";

    static final int longtext_yi = 2;
    static final int longtext_copy = 1;//复制
    static final int longtext_search = 3;//搜索
    static final int longtext_paste = 4;//粘贴

    public boolean isLoadResStart;//是否开始资源处理
    public boolean isLoadComplete;//是否所有资源加载完成

    /**
     * Set by ev_putJsEnd and reset by ev_loadStart; plugins wait for isLoadMJsComplete.
     */
    public boolean isLoadMJsComplete;//是否完成本地js载入
    public boolean isLoadYhApiJsComplete;//是否完成API注入
    public boolean isLoadFinish;//是否完成网页加载

    public boolean nEnableAbp;
    public boolean nEnableAdLm;
    public boolean nAutoPlayVideo;
    public boolean nUseSystemDefaultLongClickEvent;
    public boolean nIgnoreSSLSafe = true;
    public boolean nEnableDownload;
    public boolean nBanCallApp;
    public String nUa;
    public boolean nEnableWebPlugin = false;
    public boolean nNoPic;
    public boolean nEnableElementDebug = true;
    public boolean nAcceptThirdPartyCookies;
    public boolean nInWebsiteSetup = true;
    public boolean nNoRecordMode = true;
    public boolean nCanJavascript;
    public boolean nCanJsWindow;
    public boolean nChildWebKeepUa;
    public boolean nIsDebugIng;
    /**
     * Read and updated from worker threads and view callbacks as well as the caller's thread.
     */
    public List<PluginItem> nPluginList = new ArrayList<>();
    public List<WebResItem> nResRecord = new ArrayList<>();

    /**
     * Raw screen coordinates of the last ACTION_DOWN on a view passed to setTouchListener.
     */
    public float dX,dY;
    @SuppressLint("ClickableViewAccessibility")
    public void setTouchListener(View v, View.OnTouchListener listener) {
        // Coordinates are stored before delegating; the wrapped listener's return value decides
        // whether the event is consumed.
        v.setOnTouchListener((view, event)->{
            if(event.getAction() == MotionEvent.ACTION_DOWN){
                dX = event.getRawX();
                dY = event.getRawY();
            }
            return listener.onTouch(view, event);
        });
    }

    /**
     * Overwrites the defaults of the fields it copies; nEnableElementDebug, nInWebsiteSetup,
     * nCanJavascript and nCanJsWindow are left untouched.
     */
    public void inin(EWebConfig c){
        nEnableAbp = c.enableAbp;
        nEnableAdLm = c.enableAdLm;
        nEnableDownload = c.enableDownload;
        // The ban flag is the inverse of enableCallApp.
        nBanCallApp = !c.enableCallApp;
        nEnableWebPlugin = c.enablePlugin;
        nAutoPlayVideo = c.autoPlayVideo;
        nUseSystemDefaultLongClickEvent = c.useSystemDefaultLongClickEvent;
        nNoPic = c.enableNoPicMode;
        nNoRecordMode = c.enableNoRecordMode;
        nIgnoreSSLSafe = c.ignoreSSLSafe;
        nAcceptThirdPartyCookies = c.acceptThirdPartyCookies;
        nUa = c.ua;
    }

    /**
     * 用配置信息初始化
     */
    public abstract void ininConfig(String k);

    public abstract View getWebView();

    public abstract String getUa();
    public abstract void setUa(String t);

    public abstract void setNopicMode(boolean isopen);

    public String    nDomainName;//网页域名
    public String    nLckUrl;//长按 url
    public String    nLckTitle;//长按title
    public String    nLckSrc;//长按src
    public String    nUrl;//最相关的一个
    public int       nAdSize;//切换网页自动清空0，拦截广告多少条
    public String[]  nDebugObjCode = new String[4];

    /**
     * Set before a file chooser opens; atyResult delivers once and clears it.
     */
    public ValueCallback<Uri[]> mFilePathCallback;//上传文件回调
    /**
     * requestCode is not read. A non-OK result or null data delivers null; clip data gives one Uri
     * per item, but a data string replaces that with a single Uri, e.g. 3 clip items plus a data
     * string deliver 1.
     */
    public void atyResult(int requestCode, int resultCode, Intent data){
        if (null == mFilePathCallback) {
            return;
        }
        Uri[] results = null;

        if (resultCode == Activity.RESULT_OK) {
            if (data == null) {

            } else {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        mFilePathCallback.onReceiveValue(results);
        mFilePathCallback = null;
    }

}
