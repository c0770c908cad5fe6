/*
 * Keeps a shared in-memory list of user scripts loaded from the configured plugin directory, and
 * offers parsing, URL matching, downloading and writing out of those scripts. Both ininPluginList
 * forms clear the list and read every file through addPlugin and parsePlugin: one asks for storage
 * permission first and reports back through a listener, the other runs directly. The isReloading
 * flag makes an overlapping reload return at once. parsePlugin reads the header lines into a
 * PluginItem and keeps the text after the closing marker as code. getPlugin filters the list by
 * each script's match rules, while downPlugin, writeOutPlugin and save write script text to files.
 */
package cn.nr19.mbrowser.ui.page.web.web.plugin;

import android.Manifest;
import android.content.Context;

import cn.m.cn.CnFile;
import cn.m.cn.Fun;
import cn.nr19.browser.app.m.M;
import cn.nr19.browser.app.m.parse.MJo;
import cn.nr19.browser.core.App;
import cn.nr19.browser.widget.JenDia;
import cn.nr19.browser.widget.cn.Pw;
import cn.nr19.mbrowser.MyApp;
import cn.nr19.mbrowser.fun.abp.MiniRegex2;
import cn.nr19.mbrowser.fun.net.Net;
import cn.nr19.mbrowser.or.list.install.InstallState;
import cn.nr19.mbrowser.sql.PluginSql;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UFile;
import cn.nr19.u.utils.UText;
import cn.nr19.u.utils.UUrl;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.litepal.LitePal;

public class PluginUtils {

    /**
     * A copy-on-write list lets the loader thread add items while getPlugin iterates on another
     * thread; each iteration walks a snapshot, so it never throws ConcurrentModificationException.
     */
    public static List<PluginItem> plugins = new CopyOnWriteArrayList<>();

    /**
     * Set to true once a load has begun (in the listener form, only after permission is granted);
     * getPlugin starts a load while it is false.
     */
    public static boolean usable;

    /**
     * Stops a second reload from starting while one is running. It is cleared once every file has
     * been added, or when the reload stops early (permission refused, directory unreadable).
     */
    private static boolean isReloading;

    /*
    * 更新插件
    *
    * */
    public static void ininPluginList(OnRefreshListener listener){
        if(isReloading){
            return;
        }
        isReloading = true;
        long ct = System.currentTimeMillis();
        // The rest of the reload runs inside the Pw callback, which receives whether the storage
        // permission was granted.
        new Pw(granted -> {
            if(!granted){
                M.echo("开启脚本功能失败！请给予相关文件存读权限。");
                isReloading = false;

                if(listener != null){
                    listener.end();
                }
                return;
            }

            // The list is cleared before the files are read, so a lookup made during the reload
            // sees a partial list.
            usable = true;
            plugins.clear();

            // The plugin directory is created if missing, so a first run lists an empty directory
            // instead of failing.
            if(!CnFile.has(MyApp.config.pluginDir)){
                CnFile.addDir(MyApp.getAty(),MyApp.config.pluginDir);
            }

            File [] files = new File(MyApp.config.pluginDir).listFiles();
            // File.listFiles returns null when the path is not a readable directory; the reload
            // then ends early, still calling the listener.
            if(files == null){
                M.echo2("找不到存储目录，请在设置->通用设置 中修改存储卡标识！\n\n"+MyApp.config.pluginDir);
                isReloading = false;
                if(listener != null){
                    listener.end();
                }
                return;
            }
            // Files are parsed on a background thread, so the listener's end runs on that thread,
            // and it runs before isReloading is cleared.
            new Thread(()->{
                for (File file : files){
                    addPlugin(file);
                }
                if(listener != null){
                    listener.end();
                }
                isReloading = false;

            }).start();

        }, Manifest.permission.WRITE_EXTERNAL_STORAGE);

    }

    /*
    * 更新插件
    *
    * */
    public static void ininPluginList(){
        // usable is set before the reload guard, so even a call skipped by a running reload marks
        // the list as loaded.
        usable = true;
        if(isReloading){
            return;
        }
        isReloading = true;
        plugins.clear();
        long ct = System.currentTimeMillis();

        if(!CnFile.has(MyApp.config.pluginDir)){
            CnFile.addDir(MyApp.getAty(),MyApp.config.pluginDir);
        }

        File [] files = new File(MyApp.config.pluginDir).listFiles();
        // With no directory listing, an informational dialog is shown and the reload ends with the
        // list left empty.
        if(files == null){
            JenDia.text(App.getCtx(),null,"本机较为特殊，请联系开发者进行独立调试：QQ/VX：123456789，谢谢。","复制号码","确定",(which, dialog) -> {
                if(which == 0){
                    Fun.system_copy(App.getCtx(),"123456789");
                    M.echo("已复制号码，请及时联系调试，感谢你的使用。");
                }
            });

            isReloading = false;
            return;
        }

        // This form parses every file synchronously on the caller's thread.
        for (File file : files){
            addPlugin(file);
        }

        isReloading = false;

    }


    /*
    *
    * 读取插件文件并加入列表
    *
    * */
    private static void addPlugin(File file){

        String ext = UUrl.getFileExt(file.getName());
        // Files whose extension, as given by UUrl.getFileExt, is not exactly "js" are skipped.
        if(!ext.equals("js")){//仅限加载 js
            return;
        }

        try (FileInputStream fss = new FileInputStream(file)) {
            // The buffer is sized by available(), and the bytes are decoded with the platform
            // default charset.
            byte[] buffer = new byte[fss.available()];

            fss.read(buffer);
            final String code = new java.lang.String(buffer);

            addPlugin(file.getPath(),code);

        }catch (Exception e){
            // Any failure while reading or parsing one file is printed and only that file is
            // skipped.
            e.printStackTrace();
        }

    }


    private static void addPlugin(String filepath,String code){

        PluginItem plugin = parsePlugin(filepath,code);
        plugins.add(plugin);

    }

    /*
    * 解析插件内容
    * 失败返回null
    *
    * 参数 ：
    *   filepath    插件地址 可为null
    *   code        自定义代码 可为null
    *
    * */
    public static PluginItem parsePlugin(String filepath,String code){

        PluginItem plugin = null;

        // Null is returned only when both the path and the code are empty.
        if(J.empty(filepath) && J.empty(code)){
            return plugin;
        }

        // When no code is given, the file's contents are read instead.
        plugin = parsePlugin(code == null ? CnFile.getFile2String(filepath) : code);
        plugin.filepath = filepath;
        // The id is "v" plus the MD5 of the path, so it depends on where the file is and not on
        // its content; X5WebViewClient serves plugin code by matching this id.
        plugin.md5 = "v"+Fun.getMD5(filepath);

        return plugin;
    }

    /*
    * // ==UserScript==
    * ...
    * // ==/UserScript==   之后为 有效 代码
    * */
    private static PluginItem parsePlugin(String input){

        PluginItem plugin = new PluginItem();

        // Only the header block between the two markers is scanned for @key value lines, as
        // extracted by UText.Center.
        String sc = UText.Center(input,"==UserScript==","==/UserScript==");

        if(!J.empty(sc)){
            String [] scs = sc.split("\n");
            for (String  s : scs){
                // The pattern takes "@", a key of letters, hyphens or underscores, spaces, then a
                // value starting with a non-space; for example "// @run-at   document-start" gives
                // key "run-at" and value "document-start".
                List<String> eqs = UText.eqs2(s,"@([a-zA-Z-_]+)[ ]+([\\S]+[\\S ]*)\\s*");
                if(eqs == null || eqs.size() < 2){
                    continue;
                }
                if(eqs.size() == 3){
                    String key = eqs.get(1);
                    String val = eqs.get(2);

                    if(J.empty(val)){
                        continue;
                    }
                    // Unknown keys are ignored, and a repeated name, description, version or
                    // run-at keeps its last value.
                    switch (key){
                        case "name" : {
                            plugin.name = val;
                            break;
                        }

                        case "description" : {
                            plugin.description = val;
                            break;
                        }

                        // @match and @include both add to the same match list.
                        case "match" : case "include" : {
                            plugin.match.add(val);
                            break;
                        }

                        case "version" : {
                            plugin.version = val;
                            break;
                        }

                        case "require" : {
                            plugin.require.add(new PluginItem.RequireData(val));
                            break;
                        }

                        case "resource" : {
                            // The value is split around a space into a name and a target; the
                            // entry is kept only when both parts are non-empty, so "icon
                            // img/a.png" maps "icon" to "img/a.png".
                            String left = UText.Left(val," ");
                            String right = UText.Right2(val," ");
                            if(!J.empty(left) && !J.empty(right)){
                                plugin.resource.put(left,right);
                            }
                            break;
                        }

                        case "run-at" : {
                            plugin.run_at = getRunAt(val);
                            break;
                        }
                    }


                }
            }

        }

        // A script with no usable @run-at runs at document end.
        if(plugin.run_at == null){
            plugin.run_at = PluginRunType.end;
        }

        // The stored code is the text after the closing marker, so the header itself is not kept
        // as code.
        plugin.code = UText.Right(input,"==/UserScript==");

        return plugin;
    }

    private static PluginRunType getRunAt(String id){
        switch (id){
            case "document-start" : case "start" : {
                return PluginRunType.start;
            }
            case "document-end" : case "end" : {
                return PluginRunType.end;
            }
            case "context-menu" : case "s" : {
                return PluginRunType.s;
            }

        }

        return  PluginRunType.start;
    }

    /*
    * 获取 run_at 数值
    *
    * */
    public static String getRunAt(PluginRunType type){

        // A null type is written as "document-end", matching the parser's default.
        if(type == null){
            type = PluginRunType.end;
        }

        switch (type){
            case start : {
                return "document-start";
            }

            case end : default : {
                return "document-end";
            }

            case s : {
                return "context-menu";
            }
        }
    }


    public interface GetPluginListener{
        void end(List<PluginItem> items);
    }

    public interface OnRefreshListener {
        void end();
    }


    /*
    * 獲取可用的 插件列表
    *
    *
    * 參數 ：
    *   url 全址
    *
    * 返回
    * 可用的 脚本列表
    *
    * */
    public static void getPlugin(String url,final GetPluginListener listener){

        // When no load has run yet, a reload is started and the lookup is repeated on a new thread
        // after it ends (not after a refused permission, which would ask again at once).
        if(!usable){
            ininPluginList(()->{
                // The lookup is retried on a new thread only if the reload got past the permission
                // step; either way the current call goes on at once with whatever the list holds.
                if(usable) new Thread(()->getPlugin(url,listener)).start();
            });
        }

        // With nothing loaded, the listener is not called at all.
        if(plugins.size() == 0){
            return;
        }

        List<PluginItem> list = new ArrayList<>();

        for (PluginItem item : plugins){

            // isRun is cleared on every item, matched or not, and the require run flags only on
            // matches; these flags live in the shared items, so each lookup resets them for all
            // callers.
            item.isRun = false;

            if(matchUrl(item.match , url)){

                if(item.require != null){
                    for (PluginItem.RequireData res : item.require){
                        res.run = false;
                    }
                }

                list.add(item);
            }

        }


        // The listener is called only when at least one script matches, and on the calling thread.
        if(list.size() > 0){

            listener.end(list);
        }

    }

    /*
    * 比较 匹配规则 和 url
    *
    * 参数 ：
    *   levels     规则列表
    *   url        链接
    *
    * 返回
    *   匹配返回 true
    *
    * */
    private static boolean matchUrl(List<String> levels, String url){

        // A script with no match rules matches every URL.
        if(levels.size() == 0){
            return true;
        }

        for (String level : levels){
            // A rule longer than three characters that starts with "@@" is compared exactly with
            // the URL after removing the prefix, so "@@abc" matches only "abc"; a shorter rule
            // such as "@@a" goes to MiniRegex2 unchanged.
            if(level.length() > 3){
                String starts = level.substring(0,2);
                if(starts.equals("@@")){
                    if(UText.equals(url,level.substring(2))){
                        return true;
                    }
                    continue;
                }
            }
            // Any other rule is tested by a fresh MiniRegex2 per rule; the first rule that matches
            // ends the scan.
            MiniRegex2 regex = new MiniRegex2();
            if(regex.p(url,level,true)){
                return true;
            }
        }

        return false;
    }


    public interface OnInstallPluginListener{
        void end(boolean res);
    }

    /*
    *
    * 获取插件
    * 获取远程插件
    * url 地址
    * 安装
    *
    * */
    public static void downPlugin(String url,final OnInstallPluginListener listener){

        // Rejected input is reported on the calling thread, before any thread starts.
        if(!MJo.isUrl(url)){
            M.echo("请输入正确的网络地址！");
            listener.end(false);
            return;
        }

        new Thread(()->{
            // The network fetch blocks, so it runs on a worker thread, and each result is posted
            // to MyApp.handler so the listener runs there.
            String code = Net.getHttp(url);
            if(J.empty(code)){
                MyApp.handler.post(()->{
                    M.echo("安装脚本失败，连接文件失败。");
                    listener.end(false);
                });
                return;
            }

            // The file name is the text between "@name" and the end of that line, reduced by
            // File.getName to its last path segment, so "x/y" becomes "y".
            StringBuilder oldname = new StringBuilder(new File(UText.Center(code, "@name", "\n")).getName());
            if(J.empty(oldname.toString())){
                // An empty name falls back to a fixed default name.
                oldname = new StringBuilder("未命名");
            }

            /*
             * 获取路径
             * 已:文件名.js  路径
             *
             * */
            String savepath_drven = MyApp.config.pluginDir + oldname + ".js";

            /*
             * 判断路径尾号
             * 如果不存在  那么指向文件名.js
             * 如果存在那么按后缀顺加编号
             *
             * state       0 无重名    1 重名
             * lastval     重名后尾号
             * */

            boolean state = CnFile.has(savepath_drven);

            int lastval = 0;

            // Numbers are tried upward until a free name is found: if "Foo.js" exists but
            // "Foo(1).js" does not, the loop stops at 1 and the name becomes "Foo(1).js".
            while(state){
                lastval ++;

                savepath_drven = MyApp.config.pluginDir + oldname + "(" + Integer.toString(lastval) + ")" + ".js";
                state = CnFile.has(savepath_drven);

                if(!state){
                    oldname.append("(").append(lastval).append(")");
                    oldname.append(".js");
                    break;
                }

            }

            // lastval is still 0 only when the first name was free, so just the extension is
            // added.
            if(lastval == 0){
                oldname.append(".js");
            }

            String savepath = MyApp.config.pluginDir + oldname.toString();

            MyApp.handler.post(()->{
                // The save runs on the handler thread, and its boolean result goes straight to the
                // listener.
                listener.end(CnFile.save_text(MyApp.getAty(),MyApp.config.pluginDir,savepath,code));
            });

        }).start();

    }

    /*
    *
    * 写入插件
    *
    * 参数 ：
    *   name    如果为空则 重新解析
    *
    * 返回
    *
    * */
    public static void writeOutPlugin(Context ctx,String name,String code){

        if(name == null){
            // A header with no @name is rejected before anything is written.
            PluginItem plugin = parsePlugin(code);

            if(plugin.name == null){
                M.echo("保存失败，脚本内容不合法！");
                return;
            }

            File file = null;

            if(!J.empty2(plugin.filepath)){
                file = new File(plugin.filepath);
            }

            if(file == null){

                // The file name comes from the last path segment of @name.
                name = new File(plugin.name).getName();
                boolean exists = CnFile.has(MyApp.config.pluginDir + name + ".js");
                       //判断是否存在
                while(exists){
                    name = name + "_1";

                    exists = CnFile.has(MyApp.config.pluginDir + name + ".js");
                }


                file = new File(MyApp.config.pluginDir + name + ".js");

            }

            if(CnFile.save_text(App.getCtx(),file,code)){
                M.echo("保存到文件 "+file.getPath() + " 成功");
            }else{

                // On a failed save the user may grant storage permission. The retry parses the
                // code again.
                JenDia.text(ctx,null,"保存失败，可能未给与相关权限，请尝试给与文件读取权限后重新操作。",
                        "确定",null,(which,dialog)->{
                    if(which == 0){

                        new Pw(granted -> {
                            if(!granted){
                                M.echo2("未给与权限");
                            }else{
                                // After permission is granted the whole method runs again with a
                                // null name, so the code is parsed and a file name chosen once
                                // more.
                                writeOutPlugin(ctx,null,code);
                            }
                        }, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                    }
                });
            }

        }

    }

    /*
    *
    * 获取安装状态
    *
    * 参数
    *   sign        标识
    *   version     版本
    *
    * 返回
    * 安装状态
    *
    * */
    public static InstallState getInstallState(String sign,int version){
        // Any stored row with this sign counts as installed (end); no row gives no.
        List<PluginSql> items = LitePal.where("sign=?",sign).find(PluginSql.class);
        if(items.size() == 0){
            return InstallState.no;
        }

        return InstallState.end;
    }


    /*
    * 保存插件
    *
    * */
    public static boolean save(PluginItem item){

        // The header is rebuilt in a fixed order from the item's fields, so @include rules come
        // back as @match lines and any other original header lines are not kept.
        StringBuilder sb = new StringBuilder();

        sb.append("// ==UserScript== \n")
                .append("// @name   ").append(item.name).append("\n");

        if(item.description != null){
            sb.append("// @description  ").append(item.description.toString()).append("\n");
        }


        if(item.match != null){
            for (String s : item.match){
                if(!J.empty(s)){
                    sb.append("// @match   ").append(s).append("\n");
                }
            }
        }

        if(item.match != null){
            for (PluginItem.RequireData s : item.require){
                sb.append("// @require   ").append(s.url).append("\n");
            }
        }

        if(item.resource != null){
            for(String key : item.resource.keySet()){
                // Each resource is written as its name, two spaces, then its target, which the
                // parser splits apart again on reading.
                sb.append("// @resource   ").append(key).append("  ").append(item.resource.get(key)).append("\n");
            }
        }

        // The trimmed code is added after the closing marker, matching what parsePlugin keeps as
        // code.
        sb.append("// @run-at   ").append(getRunAt(item.run_at)).append("\n")
                .append("// ==/UserScript==").append("\n")
                .append(J.trim(item.code));

        // item.filepath must be non-null, since it becomes the target File; the result of
        // UFile.save_text is returned.
        return UFile.save_text(new File(item.filepath),sb.toString());

    }


}
