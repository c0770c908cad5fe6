/*
 * Injects user scripts into an MWeb in the way set by the webPutScriptMode setting. Mode 0
 * evaluates the script's code directly, after its require dependencies are read from the net
 * cache. Mode 1 or 2 appends a script tag that loads the script by its sign into body or head.
 * Mode 3, offered only by the list form, inlines the code after adding head tags for the
 * dependencies. The injected code reports back through window.webmx.putScriptCallback, and the
 * list form uses WebScriptPutState.isRun and runat to pick the scripts that still need injecting.
 */
package cn.nr19.mbrowser.view.main.pageview.web.c;

import cn.nr19.mbrowser.core.cache.CacheUtils;
import cn.nr19.mbrowser.core.data.setup.MSetupNames;
import cn.nr19.mbrowser.core.data.setup.MSetupUtils;
import cn.nr19.mbrowser.view.diapage.script.WebScriptItem;
import cn.nr19.mbrowser.view.diapage.script.WebScriptUtils;
import cn.nr19.u.event.OnBooleanEvent;
import cn.nr19.u.utils.Fun;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WebScriptPutUtils {

    /*
        按设置的注入模式 注入单个脚本
     */
    public static void putScript(MWeb web, WebScriptItem item) {
        // Any mode other than 0, 1 or 2 injects nothing here.
        int putScriptMode = MSetupUtils.get(MSetupNames.webPutScriptMode,0);
        switch (putScriptMode) {
            case 0:
                putScript1(web,item);
                break;
            case 1:
                web.evaluateJavascript(getScriptPutCode("body",
                        "https://bdcdn.com/script/m?="+item.sign ));
                break;
            case 2:
                web.evaluateJavascript(getScriptPutCode("head",
                        "https://bdcdn.com/script/m?="+item.sign ));
                break;
        }
    }
    /*
        runAt 0 页面加载完成
              1 页面开始加载
       注入脚本列表中 尚未执行的脚本
     */
    public static void putScript(MWeb web,int runAt,List<WebScriptPutState> list) {
        int putScriptMode = MSetupUtils.get(MSetupNames.webPutScriptMode,0);
        for (WebScriptPutState s : list) {
            // Entries already injected are skipped, and at load start (runAt 1) so are entries
            // with runat 0. Example: runAt 1 with unrun entries whose runat is 0 and 1 injects
            // only the runat 1 entry.
            if(s.isRun || (runAt==1 && s.runat==0)  ) {
                continue;
            }
            // The entry is marked before injection, so it is not retried even if its code or
            // dependencies fail to load.
            s.isRun = true;
            switch (putScriptMode) {
                case 0:
                    putScript1(web,s.sign);
                    break;
                case 1:
                    web.evaluateJavascript(getScriptPutCode("body",
                            "https://bdcdn.com/script/m?="+s.sign ));
                    break;
                case 2:
                    web.evaluateJavascript(getScriptPutCode("head",
                            "https://bdcdn.com/script/m?="+s.sign ));
                    break;
                case 3:
                    putScript4(web,runAt,list);
                    break;

            }
        }
    }
    private static void putScript1(MWeb web, String sign) {
        WebScriptItem item = WebScriptUtils.getScript(sign);
        // A sign with no stored script injects nothing.
        if(item==null) return;
        putScript1(web,item);
    }

    private static void putScript1(MWeb web, WebScriptItem item) {
        if(item.require!=null && item.require.size()>0) {
            // The main code runs after the dependency chain ends, whether or not each dependency
            // was found in the cache.
            putScript1Require(web, item.require, (res) -> {
                String code = item.code +
                        "\n\n window.webmx.putScriptCallback('"+item.sign+"');";
                web.evaluateJavascript(code);
            });
        } else {
            String code = item.code +
                    "\n\n window.webmx.putScriptCallback('"+item.sign+"');";
            web.evaluateJavascript(code);
        }
    }

    private static void putScript1Require(MWeb web , List<String> list , OnBooleanEvent event) {
        if(list.size()==0) {
            event.end(true);
            return;
        }
        List<String> list2 = new ArrayList<>();
        // The tail is copied so that each recursive step handles one dependency. Example: [a, b]
        // injects a, then b, and then the empty list ends the chain with true.
        for (int i=1;i<list.size();i++){
            list2.add(list.get(i));
        }
        //有需要处理的资源
        putScript1Require(web, list.get(0), (b) -> {
            putScript1Require(web,list2,event);
        });
    }

    //从缓存读取依赖脚本并注入
    private static void putScript1Require(MWeb web,String url,OnBooleanEvent event) {
        // A dependency missing from the net cache is not evaluated and reports false.
        String code = CacheUtils.get("net").getCode2(url);

        if(J.empty2(code)==false) {
            web.evaluateJavascript(code);
            // The callback runs synchronously, so the recursion depth grows with the number of
            // dependencies.
            event.end(true);
        } else {
            event.end(false);
        }
    }

    private static String  getScriptPutCode(String into,String... path) {
        return getScriptPutCode(into, Arrays.asList(path));
    }

    private static String getScriptPutCode(String into,List<String> path) {
        StringBuilder sb = new StringBuilder();
        for (String s : path) {
            // The variable name is "a" plus the MD5 of the source, so each distinct source gets
            // its own variable.
            String nm = "a" + Fun.getMD5(s);
            String sb1 = "var " + nm + " = document.createElement(\"script\");\n" +
                    nm + ".type = \"text/javascript\";\n" +
                    nm + ".src = '" + s + "';\n"+
                    nm+".onload = function (ev) {\n" +
                    "window.webmx.putScriptCallback('"+ UText.Right(s,"=")+"');\n" +
                    "};\n"+
                    "document."+into+".appendChild(" + nm + ");";
            sb.append(sb1);
        }
        return sb.toString();
    }

    /*
        先注入依赖脚本 再注入脚本主体
     */
    public static void putScript4(MWeb web,int runAt,List<WebScriptPutState> list) {

        // Only entries not yet marked as run are used, and any sign with no stored script is
        // dropped.
        List<WebScriptItem> list2 = getItemList(list, runAt);

        for (WebScriptItem item : list2) {
            /*
                如果依赖脚本的话 先注入依赖脚本
             */
            if(item.require!=null) {
                for (String s : item.require) {
                    web.evaluateJavascript(getScriptPutCode("head" ,s));
                }
            }
            /*
                再注入 脚本代码
             */
            String s = putScriptCodeBody(item.sign,item.code);
            web.evaluateJavascript(s);
        }
    }

    //注入脚本主体代码
    private static String putScriptCodeBody(String sign,String code) {
        // Carriage returns are stripped, double quotes escaped and newlines written as \n escapes so
        // the code fits in one double-quoted JS string. An inline script fires no load event, so the
        // callback follows the append.
        String s = "var a" + sign + " = document.createElement(\"script\");\n" +
                "a" + sign + ".type = \"text/javascript\";\n" +
                "a" + sign + ".appendChild(document.createTextNode(\"" +
                UText.zy(code.replaceAll("\r",""),"\"").replace("\n","\\n")+"\"));\n" +
                "a" + sign + ".onload = function (ev) {\n" +
                "    window.webmx.putScriptCallback('" + sign + "');\n" +
                "};\n" +
                "document.body.appendChild(a" + sign + ");\n" +
                "window.webmx.putScriptCallback('" + sign + "');";
        return s;
    }

    private static List<WebScriptItem> getItemList(List<WebScriptPutState> list , int runAt) {
        List<WebScriptPutState> list1 = getList(list, runAt);
        List<WebScriptItem> list2 = new ArrayList<>();
        for (WebScriptPutState s : list1) {
            WebScriptItem item = WebScriptUtils.getScript(s.sign);
            if(item!=null) {
                list2.add(item);
            }
        }
        return list2;
    }

    private static List<WebScriptPutState> getList(List<WebScriptPutState> list,int runAt) {
        List<WebScriptPutState> list2 = new ArrayList<>();
        // runAt 1 keeps unrun entries with runat 1, and any other runAt keeps unrun entries whose
        // runat is not 0. Example: unrun entries with runat 0, 1 and 2 give [1] for runAt 1 and
        // [1, 2] for runAt 0.
        if(1==runAt) {
            for (WebScriptPutState s : list) {
                if (s.runat == runAt && s.isRun == false) {
                    list2.add(s);
                }
            }
        }else {
            for (WebScriptPutState s : list) {
                if (s.runat != 0 && s.isRun == false) {
                    list2.add(s);
                }
            }
        }
        return list2;
    }
}
