/*
 * A base activity that keeps browser-wide state and helpers: the chosen webview core, the
 * navigation config, an Abp instance and a list of navigation-panel items that is filled on first
 * use. Its methods look up an item's z value by id and store window metrics in the static
 * MyApp.winInfo. Two independent reflective checks report whether a navigation bar is present.
 * After an install attempt it shows a dialog that either finishes the activity or opens a help
 * page.
 */
package cn.nr19.mbrowser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;

import androidx.appcompat.app.AppCompatActivity;

import cn.m.cn.Fun;
import cn.nr19.browser.widget.JenDia;
import cn.nr19.browser.widget.cn.ScreenHeightTools;
import cn.nr19.mbrowser.app.core.MFn;
import cn.nr19.mbrowser.app.data.config.MSetupUtils;
import cn.nr19.mbrowser.app.data.nav.NavConfigItem;
import cn.nr19.mbrowser.app.data.nav.NavUtils;
import cn.nr19.mbrowser.fun.abp.Abp;
import cn.nr19.mbrowser.or.list.i.ItemList;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("Registered")
public class MainActivityImpl extends AppCompatActivity {

    public  int                  nWebviewCore = MSetupUtils.getDefaultWebviewCore();
    public  NavConfigItem        nNavConfig;

    public Abp                   nAbp  ;

    // 导航面板 功能项列表
    public List<ItemList> nNavFunList = new ArrayList<>();

    public int getNavFunItemImage(int fun){
        // The list is loaded only when empty, so if NavUtils returns an empty list it is fetched
        // again on every call.
        if ( nNavFunList.size() == 0 ){
            nNavFunList = NavUtils.getFunListIl();
        }
        for (ItemList il : nNavFunList ){
            if ( il.id == fun )
                return il.z;
        }
        // 0 is returned when no item has the requested id.
        return 0;
    }

    protected void getPhoneConfig(){
        float[] dd = Fun.系统_取窗口数据(this);
        // A new WinPxInfo replaces the static one, so every later reader of MyApp.winInfo sees
        // these values; height comes from ScreenHeightTools instead of the array.
        MyApp.winInfo = new MyApp.WinPxInfo() ;
        MyApp.winInfo.width  = (int)dd[0];
        MyApp.winInfo.StateBarHeight = (int)dd[4];
        MyApp.winInfo.height = ScreenHeightTools.getRealHight(this);
    }

    public static boolean hasNavigationBar(Context context) {
        boolean hasNavgationBar = false;
        Resources rs = context.getResources();
        // getIdentifier returns 0 when the framework has no such resource, which leaves the result
        // false.
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavgationBar = rs.getBoolean(id);
        }
        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            // The system property wins over the resource: "1" clears the flag and "0" sets it. Any
            // other value, or a reflection failure, keeps the resource-based answer.
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");

            if ("1".equals(navBarOverride)) {
                hasNavgationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavgationBar = true;
            }
        } catch (Exception e) { e.printStackTrace(); }

        return hasNavgationBar;
    }

    public static boolean deviceHasNavigationBar() {
        boolean hasNavigationBar = false;
        try {

            // Any failure in this reflective chain is printed and the method returns false.
            Class c = Class.forName("android.view.WindowManagerGlobal");
            Method m = c.getDeclaredMethod("getWindowManagerService");
            m.setAccessible(true);
            Object wms = m.invoke(null);
            c = wms.getClass();
            m = c.getDeclaredMethod("hasNavigationBar");
            m.setAccessible(true);
            hasNavigationBar = (boolean)m.invoke(wms);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasNavigationBar;
    }

    protected void installComplete( boolean is , int code ){
        if (!is)
            JenDia.text(this,
                    null,
                    "安装失败，如果确定扩展无误，建议使用最新版的M浏览器再次尝试。",
                    "返回上级应用", "关闭", (which, dialog) -> {
                        // Only choice 0 finishes the activity; any other choice does nothing here.
                        if ( which == 0 ){
                          finish();
                        }
                    });
        else{
            String url = "https://help.example/";
            // Codes 12, 7 and 5 pick their own help page; every other code keeps the default page.
            switch (code){
                case 12: url = "https://help.example/25.html"; break;
                case 7: url = "https://help.example/23.html"; break;
                case 5: url = "https://help.example/24.html"; break;
            }
            // A separate variable is needed because url is reassigned in the switch, and the
            // lambda can only capture an effectively final value.
            String finalUrl = url;
            JenDia.text(this,
                    null,
                    "安装完毕，如还不知道如何使用，请点击以下'使用帮助'查看。",
                    "返回上级应用", "使用帮助", (which, dialog) -> {
                        if ( which == 0 ){
                            finish();
                        }else{
                            // Any choice other than 0 loads the chosen help page through
                            // MFn.loadUrl with false.
                            MFn.loadUrl( finalUrl, false);
                        }
                    });
        }
    }

}
