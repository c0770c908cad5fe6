/*
 * Builds and applies the browser's user-agent choices. Building an instance reads the system
 * WebView's own agent string and fills the shared static lists in this order: that string, then
 * three fixed presets, then the saved entries loaded through LitePal. getList and selectUa read
 * those lists, so an instance must be built first or the dialog shows nothing. Picking an entry
 * stores its string as the default and reloads the app.
 */
package cn.nr19.browser.ui.util;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import cn.nr19.browser.app.m.M;
import cn.nr19.browser.core.App;
import cn.nr19.browser.widget.DiaList;
import cn.nr19.mbrowser.app.data.config.MColor;
import cn.nr19.mbrowser.app.data.config.MSetupUtils;
import cn.nr19.mbrowser.or.list.i.ItemList;
import cn.nr19.mbrowser.sql.UaSql;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class UaUtil {

    /**
     * Shared by all callers and replaced wholesale by the rows LitePal returns each time an
     * instance is built.
     */
    private static List<UaSql> customUaList = new ArrayList<>();
    private static List<UaSql> defaultUaList = new ArrayList<>();

    public static String defalutua;

    /**
     * A throwaway WebView is created only to read its default agent string and is destroyed right
     * away; clearing the list first keeps repeated construction from duplicating entries.
     */
    public  UaUtil(Activity context){

        WebView webView = new WebView(context);
        defaultUaList.clear();
        String ua = webView.getSettings().getUserAgentString();
        webView.destroy();
        defaultUaList.add(new UaSql("默认", ua));
        ininDefaultList();


        ininCustomList();

    }
    private static void ininCustomList(){
        customUaList.clear();
        customUaList = LitePal.findAll(UaSql.class);
    }

    private static void ininDefaultList(){
        defaultUaList.add(new UaSql("#IOS","Mozilla/5.0 (iPad; CPU OS 10_3_1 like Mac OS X) AppleWebKit/603.1.30 (KHTML, like Gecko) Version/10.0 Mobile/14E304 Safari/602.1"));
        defaultUaList.add(new UaSql("#PC","Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/58.0.3029.110 Safari/537.36"));
        defaultUaList.add(new UaSql("#IE","Mozilla/5.0 (Windows NT 6.1; WOW64; Trident/7.0; rv:11.0) like Gecko"));
    }


    /**
     * Presets come before saved entries. A row is highlighted when its agent string equals curUa
     * exactly, so with curUa set to the #PC string only that row gets the selected colour, and a
     * curUa matching nothing leaves every row unselected.
     */
    public static List<ItemList> getList(String curUa){

        List<ItemList> list = new ArrayList<>();

        List<UaSql> allList = new ArrayList<>();

        allList.addAll(defaultUaList);
        allList.addAll(customUaList);

        M.log("curUa",curUa);

        for (UaSql uas : allList){
            ItemList itemList = new ItemList();
            itemList.name = uas.getName();
            itemList.msg = uas.getUa();
            itemList.url = uas.getWebsite();
            if(uas.getUa().equals(curUa)){
                itemList.color = MColor.selectedName();
            }else {
                itemList.color = MColor.noselect();
            }
            list.add(itemList);
        }
        return list;
    }


    //选择UA
    public static void selectUa(Context context, String curUa){

        // With no current agent given, the stored default decides which row is highlighted.
        if(curUa==null){
            curUa=MSetupUtils.getDefaultUa();
        }

        DiaList.show(context,"设置UA","取消",getList(curUa), (dialog, item, name, position) -> {
            if(item!=null){
                // item.msg holds the agent string copied in by getList.
                setUa(item.msg);
            }
        });
    }

    public static void setUa(String newUa){
        // An empty string is ignored, so nothing is stored and no reload happens.
        if(newUa.isEmpty())return;
        MSetupUtils.setDefaultUa(newUa);
        App.reload();
    }

    public void setDefaultUa(String ua){

    }

}
