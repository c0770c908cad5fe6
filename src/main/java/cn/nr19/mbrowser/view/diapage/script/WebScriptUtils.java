/*
 * Keeps an in-memory list of user scripts, built by reading every .js file in the script folder
 * and turning each file's ==UserScript== header into a WebScriptItem. inin must run first: it
 * loads the stored enable flag and scans the folder only when that flag is on. The shared plugins
 * list and enable flag are then read by the URL-matching lookups and by getScript, which finds an
 * item by its sign. New scripts arrive as files, either downloaded on a background thread or saved
 * from pasted text, and save writes an edited item back with a rebuilt header.
 */
package cn.nr19.mbrowser.view.diapage.script;

import android.Manifest;
import android.content.Context;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.core.AppConfig;
import cn.nr19.mbrowser.core.data.setup.MSetupNames;
import cn.nr19.mbrowser.core.data.setup.MSetupUtils;
import cn.nr19.mbrowser.core.net.Net;
import cn.nr19.mbrowser.view.main.pageview.web.c.WebScriptPutState;
import cn.nr19.u.DiaTools;
import cn.nr19.u.Pw;
import cn.nr19.u.utils.UFile;
import cn.nr19.u.utils.Fun;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.MiniRegex;
import cn.nr19.u.utils.UText;
import cn.nr19.u.utils.UUrl;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 浏览器脚本工具
 */
public class WebScriptUtils {

    /**
     * Receives the scripts whose match rules accept the URL; it is called only when scripts are
     * enabled and the list is non-empty.
     */
    public interface GetPluginListener{
        void e(List<WebScriptItem> list);
    }

    public interface OnRefreshListener{
        void end();
    }

    /**
     * Receives false for an invalid URL or an empty download; otherwise it receives the result of
     * writing the file.
     */
    public interface OnInstallPluginListener{
        void end(boolean is);
    }

    /**
     * 浏览器脚本列表
     */
    public static List<WebScriptItem> plugins = new CopyOnWriteArrayList<>();

    /**
     * 初始化脚本插件系统
     */
    public static void inin() {
        // The setting defaults to false, so the folder is scanned only after the user has turned
        // scripts on.
        enable = MSetupUtils.get(MSetupNames.enableWebScript,false);
        if( enable ) {
            ininPluginList();
        }
    }

    /**
     * 是否正在加载
     */
    private static boolean isReloading = false;


    /**
     * 扫描脚本文件夹内的脚本
     */
    public static void ininPluginList() {
        // Stops a second scan from starting while one is running; both exit paths below reset the
        // flag.
        if( isReloading ) return;

        isReloading = true;

        // The list is rebuilt from scratch, so files deleted from disk disappear and rescans never
        // add duplicates.
        plugins.clear();

        // 获取脚本文件主目录
        if( !UFile.has( AppConfig.scriptPath ) )
            UFile.addDir( AppConfig.scriptPath );

        // 获取所有脚本文件
        File[] files = new File( AppConfig.scriptPath ).listFiles();

        // listFiles returns null when the folder can't be read; the feature is then turned off and
        // the setting saved, so later inin calls skip the scan.
        if( files == null ) {
            DiaTools.text(App.getAty(),"启用脚本功能失败，可能你关闭了存储读写权限，请手动重新打开脚本窗口进行启用！");
            isReloading = false;
            enable = false;
            MSetupUtils.set(MSetupNames.enableWebScript,false);
            return;
        }

        // 添加进列表内
        for ( File file : files ) {
            addPlugin( file );
        }

        isReloading = false;
    }

    /**
     * Reads the whole file into one byte array and decodes it with the platform default charset.
     */
    private static void addPlugin( final File file ) {
        // 不是 js 文件则跳过
        if( !UUrl.getFileExt( file.getName() ).equals("js") ) return;

        // 获取文件内容
        try {
            FileInputStream inputStream = new FileInputStream( file );
            byte[] inBytes;
            try {
                inBytes      = new byte[ inputStream.available() ];
                inputStream.read( inBytes );
            } finally {
                inputStream.close();
            }
            String inStr        = new String( inBytes );
            addPlugin(file.getPath(),inStr);
        } catch ( Exception e ) {
            // A read error skips only this file; the remaining files are still added.
            e.printStackTrace();
        }
    }

    /**
     * Items are appended without any check for an existing item with the same sign.
     */
    private static void addPlugin( String filepath ,String content ) {
        // 解析脚本
        WebScriptItem item = parsePlugin( filepath,content );

        // 添加进列表中
        plugins.add(item);
    }

    /**
     * Returns null only when both arguments are empty; a null content makes it read the file at
     * filepath instead. The sign is "v" plus the MD5 of the path, so it stays the same across
     * rescans while the path is unchanged.
     */
    public static WebScriptItem parsePlugin( String filepath,String content ) {
        if(J.empty(filepath) && J.empty(content) )return null;
        WebScriptItem item = parsePlugin( content == null ? UFile.getFile2String( filepath ) : content );
        item.filepath   = filepath;
        item.sign       = "v" + Fun.getMD5(filepath);
        return item;
    }


    /**
     * When the header markers are missing, the whole source is scanned for @ lines and also
     * becomes the code.
     */
    private static WebScriptItem parsePlugin( String Str ) {

        WebScriptItem item = new WebScriptItem();

        // 标签提取代码
        String source = Str;
        String tag = UText.Center(source,"==UserScript==","==/UserScript==");
        if( J.empty(tag) ) {
            tag = source;
        }

        if( !J.empty( tag ) ) {
            for (String line:tag.split("\n")) {
                // Captures a key of letters, '-' or '_' after '@', then a value after one or more
                // spaces; "// @run-at document-start" gives key "run-at" and value
                // "document-start". Results that aren't exactly three entries are skipped.
                List<String> keyvs = UText.eqs2(line,"@([a-zA-Z-_]+)[ ]+([\\S]+[\\S ]*)\\s*");
                if(keyvs == null || keyvs.size() < 2 || keyvs.size() !=3 )continue;
                String key      = keyvs.get(1);
                String value    = keyvs.get(2);
                if( J.empty(value) )continue;
                switch (key) {
                    default:break;
                    case "name":item.name = value;break;
                    case "version":item.version = value;break;
                    case "description":item.description = value;break;
                    case "match":
                    // Both keywords feed the same list, and repeated lines add further rules.
                    case "include":item.match.add(value);break;
                    case "require":item.require.add(value);break;
                    case "resource":
                        // The value is split at a space into a name and a target; an entry missing
                        // either part is dropped.
                        String resKey = UText.Left(value," ");
                        String resVal = UText.Right2(value," ");
                        if( !J.empty(resKey) && !J.empty(resVal) ) {
                            item.resource.put(resKey,resVal);
                        }
                        break;
                    case "grant":break;
                    case "run-at":item.run_at = getRunAt(value);break;
                }
            }
        }

        // A run_at still at -1 here becomes 0, so such a script runs after the page finishes
        // loading.
        if( item.run_at == -1 )item.run_at = 0;

        // 获取脚本源码代码
        item.code = UText.Right( source , "==/UserScript==" );

        // With no closing marker the code falls back to tag, which is the whole source when there
        // was no header either.
        if( J.empty( item.code ) ) {
            item.code = tag;
        }

        if( !J.empty( item.code ) ) {
            item.code = item.code.trim();
        }

        return item;
    }

    /**
     * 运行时机：1 页面开始时，0 页面加载完成后，2 菜单调用
     */
    private static int getRunAt( String runat ) {
        int res;

        // Unrecognised values fall through to -1 and are then treated as 1; for example
        // "document-idle" gives 1, page start.
        switch ( runat ) {
            default:res = -1;break;
            case "document-start":
            case "start":res = 1;break;
            case "document-end":
            case "end":res = 0;break;
            case "context-menu":
            case "s":res = 2;break;
        }

        // 未知取值按页面开始时处理
        if( res == -1 ) res = 1;

        return res;
    }

    /**
     * 从list中获取脚本
     */
    public static WebScriptItem getScript( String sign ) {
        // Linear scan that returns the first item whose sign matches.
        if (J.empty(sign) || plugins == null ) return null;
        for (WebScriptItem item:plugins) {
            if(item.sign.equals(sign))return item;
        }
        return null;
    }

    /**
     * 获取对指定网址有效的脚本列表
     */
    public static List<WebScriptPutState> getScriptList(String url) {
        // Returns null rather than an empty list when scripts are disabled or none are loaded, so
        // callers must check for null.
        if( !enable ) return null;
        if( plugins.size() == 0 )return null;
        List<WebScriptPutState> local   = new ArrayList<>();
        WebScriptPutState cache;
        for (WebScriptItem plugin:plugins) {
            // Context-menu scripts (2) are left out because they are started from the menu, not
            // injected into the page.
            if( plugin.run_at == 2 ) continue;
            if( getScirptListToEqery( plugin.match, url ) ) {
                cache = new WebScriptPutState();
                // Each entry starts as not yet run, and carries only the sign and run time the
                // caller needs to inject it later.
                cache.isRun = false;
                cache.runat = plugin.run_at;
                cache.sign = plugin.sign;
                local.add(cache);
            }
        }

        return local;
    }

    /**
     * Unlike the list-returning overload, this one keeps context-menu scripts, and it never calls
     * the listener when disabled or empty.
     */
    public static void getScriptList(String url, GetPluginListener listener ) {
        if( !enable ) return;
        if( plugins.size() == 0 ) return;
        List<WebScriptItem> local   = new ArrayList<>();
        for (WebScriptItem plugin:plugins) {
            if( getScirptListToEqery(plugin.match, url) ) {
                local.add(plugin);
            }
        }

        listener.e(local);
    }



    /**
     * An empty rule list matches every URL. Each branch returns, so the first non-blank rule
     * decides: with ["example.com","other.org"] only example.com is tested.
     */
    private static boolean getScirptListToEqery(List<String> match, String url ) {
        if( url == null)return false;
        if( match.size() == 0 ) return true;
        // 存在规则，进行匹配
        for (final String rule:match) {
            if( J.empty2( rule ) ) continue;
            final String match_rule = rule.trim();
            // 如果为正则表达式
            if( match_rule.substring(0,1).equals("/") && match_rule.substring( match_rule.length() - 1 ).equals("/") ) {
                // A rule wrapped in slashes, such as "/abc/", has both slashes removed before
                // matching.
                return UText.equals(url,match_rule.substring(1,match_rule.length() - 1));
            }
            // 通配符匹配
            else if( match_rule.substring(0,1).equals("*")) {
                return MiniRegex.p(url , rule , false );
            }
            // 如果为完整网址，进行匹配
            else if (match_rule.length() > 5 && match_rule.substring(0,4).equals("http") && url.length() > 5 && url.substring(0,4).equals("http")) {
                // Used only when the rule is longer than five characters and both the rule and the
                // URL start with "http".
                return MiniRegex.p(url , rule , false );
            }
            // 为域名进行匹配
            else if (match_rule.matches("^[a-zA-Z0-9-]+\\.[a-zA-Z]+$") ) {
                // "example.com" fits this pattern and must equal the URL's domain exactly;
                // "a.b.com" doesn't fit and falls through to keyword matching.
                return match_rule.equals( UUrl.getDomainName( url ) );
            }
            // 作为关键词匹配
            else {
                // One leading slash is stripped, so "/video" is tested as "video".
                return UText.equals( url, match_rule.substring(0,1).equals("/") ? match_rule.substring(1) : match_rule );
            }
        }
        return false;
    }

    /**
     * 下载安装新脚本
     * 防止重名脚本记录
     * @param url 网址
     * @param listener 结果
     */
    public static void downloadNewScript( String url , OnInstallPluginListener listener ) {
        // Validation happens on the calling thread, and the listener is called at once with false.
        if( !UUrl.isUrl(url) ) {
            App.echo("请输入正确的网络地址！");
            listener.end(false);
            return;
        }
        // The download runs off the calling thread; every listener call is posted back through
        // App.uiThread.
        new Thread(() -> {
            // 获取文本
            final String script = Net.getHttp(url);
            // 失败
            if( J.empty(script) ) {
                App.uiThread(() -> {
                    App.echo("安装脚本失败，连接文件失败。");
                    listener.end(false);
                });
                return;
            }
            // 获取文件命名
            String scriptName = UText.Center(script,"@name","\n");
            // The name is the text between "@name" and the next newline, trimmed; an empty result
            // falls back to a default name.
            StringBuilder filename = new StringBuilder( scriptName == null ? "" : scriptName.trim() );
            if( J.empty( filename.toString() ) ) {
                filename = new StringBuilder("未命名");
            }
            // 执行重名检查
            boolean hasexits = UFile.has( AppConfig.scriptPath + filename + ".js" );
            // If "Foo.js" and "Foo(1).js" exist, the count reaches 2 and filename becomes
            // "Foo(2).js", with the extension already added inside the loop.
            int exitsCount = 0;
            while ( hasexits ) {
                exitsCount++;
                hasexits = UFile.has( AppConfig.scriptPath + filename + "(" + exitsCount + ")" + ".js" );
                if( !hasexits ) {
                    filename.append("(");
                    filename.append(exitsCount);
                    filename.append(")");
                    filename.append(".js");
                }
            }
            // ".js" is added here only when there was no clash, because the loop already appended
            // it otherwise.
            String newScriptPath = AppConfig.scriptPath + filename.toString() + ( exitsCount == 0 ? ".js" : "" );
            // 完成
            App.uiThread(() -> {
                listener.end( UFile.save_text( new File( newScriptPath ), script ) );
            });
        }).start();
    }

    /**
     * 导出浏览器插件
     * @param context 上下文
     * @param content 文本内容
     */
    public static void writeOutPlugin(Context context , String content ) {
        // 读取文本内容
        WebScriptItem item = parsePlugin(content);
        // The dialog is prefilled with the @name parsed from the content.
        DiaTools.input(context, "保存脚本", "文件名", item.name, (name, extra) -> {
            if ( J.empty2( name ) ) {
                App.echo("保存失败，文件名不合法");
            } else {
                item.name = name;
                item.filepath = AppConfig.scriptPath + item.name + ".js";
                boolean hasexits = UFile.has( item.filepath );
                int randint = 1;
                // Uses a different suffix scheme from downloads: "Name.js", then "Name-2.js",
                // "Name-3.js", because randint is increased before its first use.
                while ( hasexits ) {
                    randint++;
                    item.filepath = AppConfig.scriptPath + item.name + "-" + randint + ".js";
                    hasexits = UFile.has( item.filepath );
                }
                File writeout = new File(item.filepath);
                // Writes the original content unchanged; the parsed item only supplies the name
                // and path.
                boolean is = UFile.save_text( writeout, content );
                if( !is ) {
                    DiaTools.text(context, null
                            , "保存失败，可能未给与相关权限，请尝试给与文件读取权限后重新操作。"
                            , "确定", null, (which, dialog) -> {
                                // Only the first button requests the permission, and granting it
                                // does not retry the save.
                                if( which == 0 ) {
                                    new Pw(result -> {
                                        if(!result) {
                                            DiaTools.text(context,"未给与权限");
                                        }
                                    }, Manifest.permission.WRITE_EXTERNAL_STORAGE );
                                }
                            });
                } else {
                    App.echo("保存到文件 " + writeout.getPath() + " 成功");
                }
            }
        });
    }

    /**
     * 对脚本套件保存为文件
     */
    public static boolean save(WebScriptItem item ) {
        // Rebuilds the header from the item's fields; version and grant lines are not written.
        StringBuilder sb = new StringBuilder();
        sb.append( "// ==UserScript== \n" );
        sb.append("// @name   ");
        sb.append( item.name );
        sb.append("\n");

        if( item.description != null ) {
            sb.append("// @description  ");
            sb.append( item.description );
            sb.append("\n");
        }

        if( item.match != null )
            for( String rule : item.match ) {
                if( !J.empty(rule) ) {
                    sb.append("// @match   ");
                    sb.append( rule );
                    sb.append("\n");
                }
            }

        if( item.match != null )
            for( String rule : item.require ) {
                sb.append("// @require   ");
                sb.append( rule );
                sb.append("\n");
            }

        // Each resource is written as name, two spaces, then value, the form the parser splits
        // again on reload.
        if( item.resource != null )
            for( String key : item.resource.keySet() ) {
                sb.append("// @resource   ");
                sb.append( key );
                sb.append("  ");
                sb.append( item.resource.get(key) );
                sb.append("\n");
            }

        sb.append("// @run-at   ");
        // The number is turned back into a run-at keyword that getRunAt(String) reads into the
        // same value.
        sb.append( getRunAt( item.run_at ) );
        sb.append("\n");

        sb.append("// ==/UserScript==");
        sb.append("\n");

        // The code is trimmed and placed after the closing marker, which is where the parser takes
        // it from.
        sb.append( J.trim( item.code ) );

        // Overwrites the file at item.filepath, the path given to the item when it was parsed.
        return UFile.save_text( new File( item.filepath ) , sb.toString() );
    }

    public static String getRunAt( int run_at ) {
        // -1 and any unknown value give "document-end"; 1 gives "document-start", which parses
        // back to 1, so the mapping round-trips.
        if( run_at == -1 ) run_at = 0;
        switch ( run_at ) {
            default: return "document-end";
            case 1: return "document-start";
            case 2: return "context-menu";
        }
    }

    /**
     * 是否启用
     */
    public static boolean enable = false;

}
