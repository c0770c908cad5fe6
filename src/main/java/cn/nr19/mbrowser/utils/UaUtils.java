/*
 * Keeps a table from short names to user-agent strings and turns a stored name into the string to
 * send. The table is filled on first use: built-in names starting with '#', the system UA under
 * '#默认', then rows from UaSql, which overwrite a built-in entry of the same name. The system UA is
 * read once from a throwaway WebView and saved in settings, so later starts take it from there.
 * Until then the JVM http.agent property stands in for it.
 */
package cn.nr19.mbrowser.utils;

import android.app.Activity;
import android.webkit.WebView;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.core.data.setup.MSetupNames;
import cn.nr19.mbrowser.core.data.setup.MSetupUtils;
import cn.nr19.mbrowser.sql.UaSql;
import cn.nr19.u.utils.J;
import cn.nr19.u.view_list.i.IListItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.litepal.LitePal;

/**
 * ua管理器
 *
 */
public class UaUtils {

    /**
     * Name-to-UA table, built by ininUaList; getUa and getUa2 build it on their first call.
     */
    private static Map<String,String> nUas;

    /** 替代ua */
    private static String defaultUa;

    /**
     * UA the WebView reports on this device, cached in settings under systemDefaultUa.
     */
    private static String systemDefaultUa;

    public static void reloadUaList(){
        ininUaList();
    }

    /**
     * Rebuilds the whole table from scratch, so a reload also drops entries whose UaSql rows were
     * removed.
     */
    private static void ininUaList(){

        nUas = new HashMap<>();
        nUas.put("#IOS","Mozilla/5.0 (iPad; CPU OS 10_3_1 like Mac OS X) AppleWebKit/603.1.30 (KHTML, like Gecko) Version/10.0 Mobile/14E304 Safari/602.1");
        nUas.put("#PC","Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/58.0.3029.110 Safari/537.36");
        nUas.put("#IE","Mozilla/5.0 (Windows NT 6.1; WOW64; Trident/7.0; rv:11.0) like Gecko");
        nUas.put("#简单","Mozilla/5.0 (Linux; Android 7.0; wv) AppleWebKit/537.36\u00A0(KHTML, like Gecko) Version/4.0 Chrome/48.0.2564.116\u00A0Mobile Safari/537.36\u00A0T7/10.3 SearchCraft/2.6.2\u00A0(Baidu; P1 7.0)");
        systemDefaultUa = MSetupUtils.get(MSetupNames.systemDefaultUa,"");

        // With no stored system UA, http.agent is used until getSystemUa runs with an activity and
        // fills in the real value and the '#默认' entry.
        if (J.empty2(systemDefaultUa)){
            systemDefaultUa = System.getProperty("http.agent");
            App.run(activity -> {
                getSystemUa(activity);
            });
        }else {
            nUas.put("#默认",systemDefaultUa);
        }

        defaultUa = MSetupUtils.get(MSetupNames.defaultUa,"");

        // User rows are put last, so a row named like a built-in key replaces that entry.
        List<UaSql> uas = LitePal.findAll(UaSql.class);
        for (UaSql sql : uas){
            nUas.put(sql.getName(),sql.getUa());
        }
    }

    /**
     * Needs an Activity because a WebView is created only to read its UA, and the view is
     * destroyed right after. If no default UA was chosen yet, the system UA also becomes the
     * default. On failure the field falls back to http.agent only when it is still null.
     */
    private static void getSystemUa(Activity activity){
        try{
            WebView v = new WebView(activity);
            systemDefaultUa = v.getSettings().getUserAgentString();
            nUas.put("#默认",systemDefaultUa);
            MSetupUtils.set(MSetupNames.systemDefaultUa,systemDefaultUa);
            v.destroy();
            if (J.empty2(defaultUa)){
                UaUtils.setDefaultUa(systemDefaultUa);
            }
        }catch (Exception e){
            if (systemDefaultUa == null){
                systemDefaultUa = System.getProperty("http.agent");
            }
        }


    }

    public static void setDefaultUa(String ua){
        MSetupUtils.set(MSetupNames.defaultUa,ua);
        defaultUa = ua;
    }

    /**
     * 获取ua字符串
     */
    public static String getUa(String ua){

        if (nUas == null){
            ininUaList();
        }

        // Empty input gives the chosen default. A '#' name is looked up in the table: '#PC' yields
        // the Windows Chrome string, and a name not in the table yields null. Anything else is
        // taken as a literal UA and returned unchanged.
        if(J.empty(ua)){
            return defaultUa;
        }else if(ua.substring(0,1).equals("#")){
            try{
                ua = nUas.get(ua);
            }catch (Exception e){
                /** 出现异常，返回默认 */
                ua = defaultUa;
            }
        }

        return ua;

    }

    /**
     * 获取ua字符串,允许空ua时返回默认的
     */
    public static String getUa2(String ua){

        // Literal UA strings are returned before the table is touched, so they never trigger a
        // load.
        if (!J.empty(ua)){
            if (!ua.startsWith("#")){
                return ua;
            }
        }

        if (nUas == null){
            ininUaList();
        }

        // Unlike getUa, empty input maps to the system UA, not the chosen default.
        if(J.empty(ua)){
            return systemDefaultUa;
        }

        try {
            ua = nUas.get(ua);
        }catch (Exception e) {
            ua = systemDefaultUa;
        }

        return ua;
    }

    public static String getSystemDefaultUa(){
        // While the system UA is unknown, a WebView probe is scheduled and http.agent is returned
        // for this call.
        if (J.empty(systemDefaultUa)){
            App.run(activity -> {
                getSystemUa(activity);
            });
            return System.getProperty("http.agent");
        }
        return systemDefaultUa;
    }

    /**
     * 获取列表
     */
    public static List<IListItem> getUaList(){

        List<IListItem> list = new ArrayList<>();

        // One item per table entry, with name and UA string; the order follows the HashMap and is
        // not stable.
        Iterator<String> ite = nUas.keySet().iterator();
        while(ite.hasNext()){
            String key = ite.next();
            IListItem item = new IListItem();
            item.name = key;
            item.msg = nUas.get(key);
            list.add(item);
        }

        return list;
    }

}
