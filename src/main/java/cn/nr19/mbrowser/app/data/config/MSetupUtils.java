/*
 * Named getters and setters for individual app settings, most of them one-line calls into the
 * inherited MSettings overloads with a fixed key and default. The user profile is the one
 * structured value: it is stored as Gson JSON text and rebuilt on read. Some settings pass an
 * MSetupKeys constant and others its toString() or a literal string. For boolean settings, that
 * choice decides whether the recovering string-keyed getter is used.
 */
package cn.nr19.mbrowser.app.data.config;

import cn.nr19.mbrowser.app.data.AppInfo;
import cn.nr19.mbrowser.app.data.config.setup.MSetupKeys;
import cn.nr19.mbrowser.app.data.config.setup.MSetupMode;
import cn.nr19.mbrowser.ui.page.user.UserItem;
import cn.nr19.u.utils.J;

import com.google.gson.Gson;

/*

    应用配置管理工具
    用以获取和设置应用配置参数,提供简单的使用方式

   - 此类中请仅放置用于设置或提取配置的参数,请勿设置额外方法
*/
public class MSetupUtils extends MSettings implements MSetupMode {

    /*

         用户信息,以 JSON 保存 UserItem

    */
    public static void setUserInfo(UserItem item){
        // Null clears the profile by storing an empty string, which getUserInfo reads back as
        // null.
        if (item == null){
            set(MSetupKeys.userinfo,"");
        }else{
            set(MSetupKeys.userinfo,new Gson().toJson(item));
        }
    }

    /**
     * Returns null when nothing is stored, when the text is empty, or when Gson cannot parse it,
     * so callers must handle null.
     */
    public static UserItem getUserInfo(){
        String json = get(MSetupKeys.userinfo,"");
        if (J.empty(json)) return null;
        try {
            return new Gson().fromJson(json,UserItem.class);
        }catch (Exception e){
            return null;
        }
    }

    /*

       工具栏隐藏模式

    */
    public static int getHideFootMode(){
        // Defaults to 1, which valueOfHideFootMode labels 完全隐藏.
        return get("HIDEFOOTMODE",1);
    }
    public static void setHideFootMode(int mode){
        set("HIDEFOOTMODE",mode);
    }

    // Webview 内核
    public static void setDefaultWebviewCore(int core){
        set("WEBVIEW_CORE",core);
    }
    public static int getDefaultWebviewCore(){
        // The default is AppInfo.core_webview, the system WebView code.
        return  get("WEBVIEW_CORE", AppInfo.core_webview);
    }


    public static void setDefaultSearchEngine(int id){
        set(MSetupKeys.defaultSearchEngine,id);
    }
    public static int getDefaultSearchEngine(){
        // Falls back to engine id 1 when nothing is stored.
        return get(MSetupKeys.defaultSearchEngine, 1);
    }

    // 获取隐藏模式对应名称
    public static String valueOfHideFootMode(int mode){
        // Only 0 and 1 have labels; any other mode, including a negative one, gives an empty
        // string.
        switch (mode){
            case 0:
                return "显示小标题";
            case 1:
                return "完全隐藏";
        }
        return "";
    }


    /*

       固定导航模式

    */
    public static void setFixNav(boolean is){
        set(MSetupKeys.FixToolbar,is);
    }
    public static boolean isFixNav(){
        // Defaults to false, as do all the boolean switches in this class.
        return get(MSetupKeys.FixToolbar,false);
    }

    /*

       无痕模式
       不记录浏览历史模式

    */
    public static boolean isNoTraceMode(){
        return get(MSetupKeys.EnableWebNoRecordMode, false);
    }
    public static void setNoTrace(boolean is){
        set(MSetupKeys.EnableWebNoRecordMode, is);
    }

    // 无图模式
    public static boolean isNoPicMode(){
        // Passing toString() routes through get(String, boolean), so a wrongly typed stored value
        // is removed and false is returned.
        return get(MSetupKeys.EnableWebNoPicMode.toString(), false);
    }
    public static void setNoPicMode(boolean is){
        set(MSetupKeys.EnableWebNoPicMode.toString(), is);
    }

    // 滑动返回 sign
    public static int getSlidescreenBackAnForwort(){
        return get(MSetupKeys.SlidescreenBackAnForwort.toString(), 0);
    }
    public static void setSlidescreenBackAnForwort(int sign){
        set(MSetupKeys.SlidescreenBackAnForwort.toString(), sign);
    }

    // 电脑模式
    public static boolean isPcMode(){
        return get(MSetupKeys.PcMode.toString(), false);
    }
    public static void setPcMode(boolean is){
        set(MSetupKeys.PcMode.toString(), is);
    }

    // 全屏
    public static boolean isFullScreenMode(){
        // The getter reads through the enum overload while the setter writes through the string
        // overload. Both use toString() as the key, so they address the same entry.
        return get(MSetupKeys.FullScreen, false);
    }
    public static void setFullScreenMode(boolean is){
        set(MSetupKeys.FullScreen.toString(), is);
    }
    //  自定义Ua
    public static String getDefaultUa(){
        return get(MSetupKeys.DefaultUa.toString(), "");
    }
    public static void setDefaultUa(String ua){
        set(MSetupKeys.DefaultUa.toString(), ua);
    }
    // 视频自动播放
    public static boolean isAutoPlayVideo(){
        return get(MSetupKeys.AutoPlayVideo.toString(), false);
    }
    public static void setAutoPlayVideo(boolean is){
        set(MSetupKeys.AutoPlayVideo.toString(), is);
    }

    // JS执行
    public static boolean canJavascript(){
        return get(MSetupKeys.canJavascript.toString(), false);
    }
    public static void setCanJavascript(boolean is){
        set(MSetupKeys.canJavascript.toString(), is);
    }

    /*

      js 弹窗

    */
    public static boolean canJSWindow(){
        return get(MSetupKeys.canJSWindow.toString(), false);
    }
    public static void setCanJsWindow(boolean is){
        set(MSetupKeys.canJSWindow.toString(), is);
    }

    /*

      快捷菜单按钮

    */
    public static boolean canDisplayQuickMenuButtion(){
        return get(MSetupKeys.DisplayQuickMenuButtion, false);
    }
    public static void setDisplayQuickMenuButtion(boolean is){
        set(MSetupKeys.DisplayQuickMenuButtion, is);
    }

    /*

         下载文件保存路径标记

    */
    public static int getSaveSdcardSign(){
        // Defaults to 0 when no path sign has been stored.
        return get(MSetupKeys.SetupSaveSdcardPathSign, 0);
    }
    public static void setSvaeSdcardPathSign(int sign){
        set(MSetupKeys.SetupSaveSdcardPathSign, sign);
    }

    /*

        下载方式

    */

    public static int getDownloadType(){
        return get(MSetupKeys.SetupDownloadType, 0);
    }
    public static void setDownloadType(int type){
        set(MSetupKeys.SetupDownloadType, type);
    }

}
