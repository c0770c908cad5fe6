/*
 * Injects user scripts into a page through evaluateJavascript, in the mode stored in the
 * webPutScriptMode setting. Mode 0 runs the script code directly, modes 1 and 2 append script tags
 * with a remote src to body or head, and mode 3 appends a tag holding the code inline. Every path
 * ends with the page calling window.webmx.putScriptCallback with the script sign. The list-based
 * entry point filters queued scripts by their runat value and skips any already marked as run.
 */
package cn.nr19.mbrowser.frame.page.webview.c;

import cn.nr19.mbrowser.core.data.setup.MSetupNames;
import cn.nr19.mbrowser.core.data.setup.MSetupUtils;
import cn.nr19.mbrowser.core.net.NetUtils;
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

    public static void putScript( MWeb web, WebScriptItem item ) {
        // Read on every call and compared as a string; any value not listed injects nothing. This
        // single-script overload has no mode 3 case.
        String sign = MSetupUtils.get(MSetupNames.webPutScriptMode,0)+"";
        switch (sign) {
            case "0":// 直接放置
                putScript1(web,item);
                break;
            case "1":// body模式
                // The script URL ends in "=sign", and the generated onload callback takes the text
                // after "=" from it.
                web.evaluateJavascript(getScriptPutCode("body",
                        "https://scripts.example/script/m?="+item.sign));
                break;
            case "2":// head模式
                web.evaluateJavascript(getScriptPutCode("head",
                        "https://scripts.example/script/m?="+item.sign));
                break;
            default:break;
        }
    }

    public static void putScript( MWeb web, int runat, List<WebScriptPutState> list) {
        String sign = MSetupUtils.get(MSetupNames.webPutScriptMode,0)+"";
        switch (sign) {
            case "0":// 直接放置
                putScript1(web,runat,list);
                break;
            case "1":// body模式
                putScript2(web,runat,"body",list);
                break;
            case "2":// head模式
                putScript2(web,runat,"head",list);
                break;
            case "3":
                // 标签模式
                putScript4(web,runat,list);
                break;
            default:break;
        }
    }

    /**
     * 模式0 - 直接放置，所有请求的脚本都是直接以代码形式放置在页面中
     */
    private static void putScript1(MWeb web,int runat, List<WebScriptPutState> list) {
        // Traced through both branches, each not-yet-run script whose runat isn't 2 is injected,
        // whatever runat is passed. runState is not changed here.
        for (WebScriptPutState state : list ) {
            if(runat==1&&state.runat==1) {
                if(!state.runState) {
                    putScript1(web,state.sign);
                }
                continue;
            }
            if(state.runat!=2&& !state.runState) {
                putScript1(web,state.sign);
            }
        }
    }
    private static void putScript1(MWeb web, String sign) {
        // An unknown sign injects nothing.
        WebScriptItem item = WebScriptUtils.getScript(sign);
        if(item!=null) {
            putScript1(web,item);
        }
    }
    private static void putScript1(MWeb web, WebScriptItem item) {
        // Dependencies are loaded one by one before the script, and the callback line is appended
        // so the page reports the sign once the code has run.
        if( item.require!=null&&item.require.size() > 0 ) {
            // The success flag is ignored, so the script runs even if a dependency failed to load.
            putScript1Require(web,item.require,(state) -> {
                String code = item.code+"\n\n window.webmx.putScriptCallback('"+item.sign+"');";
                web.evaluateJavascript(code);
            });
            return;
        }
        String code = item.code+"\n\n window.webmx.putScriptCallback('"+item.sign+"');";
        web.evaluateJavascript(code);
    }
    // 依次加载依赖脚本，全部完成后回调
    private static void putScript1Require( MWeb web, List<String> url, OnBooleanEvent event ) {
        // Recursion over the list: [a, b, c] loads a, then [b, c], then [c], and the empty list
        // finally fires the event with true.
        if(url.size()==0) { event.end(true); return; }
        List<String> list = new ArrayList<>();
        for (int i = 1;i < url.size();i++) {
            list.add(url.get(i));
        }
        putScript1Require(web,url.get(0),state -> {
            putScript1Require(web,list,event);
        });
    }
    private static void putScript1Require( MWeb web, String url, OnBooleanEvent event ) {
        // Each fetch runs on a new thread, and the source is evaluated from that thread.
        new Thread(() -> {
            String src = NetUtils.getCache(url);
            // An empty fetch reports false, but the chain above continues to the next dependency
            // anyway.
            if(!J.empty2(src)) {
                web.evaluateJavascript(src);
                event.end(true);
            } else {
                event.end(false);
            }
        }).start();
    }

    /**
     * 模式1、2 - 以 script 标签的 src 放置到 body 或 head
     */
    public static void putScript2( MWeb web, int type, String a, List<WebScriptPutState> list) {
        // Type 1 keeps only runat 1 scripts; any other type keeps every script whose runat isn't
        // 0.
        List<WebScriptPutState> nList = getList(list,type);
        if(nList.size() == 0) return;

        List<String> slist = new ArrayList<>();
        for( WebScriptPutState state : nList ) {
            WebScriptItem item = WebScriptUtils.getScript(state.sign);
            if(item==null) continue;

            // Dependencies are listed before their script, and async false makes dynamically
            // inserted scripts execute in insertion order.
            if(item.require!=null) {
                slist.addAll(item.require);
            }
            slist.add("https://scripts.example/script/m?="+state.sign);
        }
        web.evaluateJavascript(getScriptPutCode(a,slist));
    }
    private static String getScriptPutCode( String a, String... surl ) {
        return getScriptPutCode(a,Arrays.asList(surl));
    }
    private static String getScriptPutCode( String a, List<String> surl ) {
        StringBuilder sb = new StringBuilder();
        for ( String one : surl ) {
            // The variable name comes from the MD5 of the URL, so the same URL twice reuses one
            // name.
            String vname = "a"+Fun.getMD5(one);
            sb.append(
                    "var "+vname+" = document.createElement(\"script\");\n" +
                            vname+".type = \"text/javascript\";\n" +
                            vname+".src = '"+one+"';\n"+
                            vname+".async = false;\n"+
                            vname+".onload = function (ev) {\n"+
                            "window.webmx.putScriptCallback('"+ UText.Right(one,"=") +"');\n"+
                            "};\n"+
                            "document."+a+".appendChild("+vname+");");
        }
        return sb.toString();
    }

    /**
     * 模式3注入的代码都要调用 window.webmx.putScriptCallback
     */
    private static String putScriptCodeBody(String sign, String code) {
        // Carriage returns are removed, quotes escaped with UText.zy and newlines written as \n
        // escapes, so the code fits inside one double-quoted JS string.
        String vname = "a"+sign;
        // The sign becomes part of a JavaScript variable name. The page calls back once right
        // after appending, plus from onload if it fires.
        return  "var "+vname+" = document.createElement(\"script\");\n" +
                vname+".type = \"text/javascript\";\n"+
                vname+".appendChild(document.createTextNode(\""+
                UText.zy(code.replaceAll("\r",""),"\"").replace("\n","\\n")+"\"));\n"+
                vname+".onload = function (ev) {\n" +
                "    window.webmx.putScriptCallback('"+sign+"');\n" +
                "};\n"+
                "document.body.appendChild("+vname+");\n"+
                "window.webmx.putScriptCallback('"+sign+"');";
    }
    /**
     * 模式3 -- 完整标签模式
     */
    public static void putScript4(MWeb web,int t,List<WebScriptPutState> list) {
        // Each dependency goes into its own head tag, then the code itself is inlined into body.
        List<WebScriptItem> items = getItemList(list,t);
        for (WebScriptItem item : items ) {
            if(item.require!=null) {
                for ( String r : item.require) {
                    web.evaluateJavascript(getScriptPutCode("head",r));
                }
            }
            web.evaluateJavascript(putScriptCodeBody(item.sign,item.code));
        }
    }

    private static List<WebScriptItem> getItemList( List<WebScriptPutState> list, int type) {
        List<WebScriptPutState> nList = getList(list,type);
        List<WebScriptItem> items = new ArrayList<>();
        for ( WebScriptPutState it : nList ) {
            WebScriptItem item = WebScriptUtils.getScript(it.sign);
            if(item!=null) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Example: with runat values 0, 1 and 2 and nothing run yet, type 1 returns the runat 1
     * script, and type 2 returns the runat 1 and 2 scripts.
     */
    private static List<WebScriptPutState> getList( List<WebScriptPutState> list, int type ) {
        List<WebScriptPutState> nList = new ArrayList<>();
        if(1==type) {
            for ( WebScriptPutState state : list ) {
                if( state.runat != type ) continue;
                // 已运行过就跳过
                if(state.runState) continue;

                nList.add(state);
            }
        } else {
            for ( WebScriptPutState state : list ) {
                if( state.runat == 0 ) continue;
                // 已运行过就跳过
                if(state.runState) continue;

                nList.add(state);
            }
        }
        return nList;
    }

}
