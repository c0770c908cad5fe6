/*
 * Runs, matches, imports and exports quick-menu entries stored as QuickMenuSql rows in LitePal.
 * parseQl loads a row by id and dispatches on its orType: open_url and open_player read the row's
 * orv template, and every other code goes to parse, which acts on the type alone. eqPage decides
 * whether an entry applies to a page by comparing the entry's inType with a code taken from the
 * page class, then optionally by URL substrings. Export writes the row as Gson JSON, and
 * install_code reads that same JSON shape back and inserts it as a new row.
 */
package cn.nr19.mbrowser.ui.diapage.setup.quick;

import android.app.Activity;
import android.content.Context;

import cn.m.cn.Fun;
import cn.nr19.browser.app.m.M;
import cn.nr19.browser.core.App;
import cn.nr19.browser.widget.JenDia;
import cn.nr19.mbrowser.MyApp;
import cn.nr19.mbrowser.app.core.MFn;
import cn.nr19.mbrowser.app.core.MUi;
import cn.nr19.mbrowser.app.core.MVv;
import cn.nr19.mbrowser.app.data.config.MSetupUtils;
import cn.nr19.mbrowser.app.data.config.setup.MSetupKeys;
import cn.nr19.mbrowser.fun.qz.en.QNPage;
import cn.nr19.mbrowser.fun.qz.er.QRPage;
import cn.nr19.mbrowser.fun.videoplayer.VideoHostItem;
import cn.nr19.mbrowser.fun.videoplayer.VideoType;
import cn.nr19.mbrowser.or.list.i.ItemList;
import cn.nr19.mbrowser.sql.QuickMenuSql;
import cn.nr19.mbrowser.ui.page.batchsearch.index.BatchSearchPage;
import cn.nr19.mbrowser.ui.page.core.Page;
import cn.nr19.mbrowser.ui.page.core.PageUtils;
import cn.nr19.mbrowser.ui.page.home.HomePage;
import cn.nr19.mbrowser.ui.page.msou.index.MsouPage;
import cn.nr19.mbrowser.ui.page.video.VideoPage;
import cn.nr19.mbrowser.ui.page.web.EWebPage;
import cn.nr19.u.utils.J;
import cn.nr19.utils.KoulingUtils;
import cn.nr19.utils.textzip.TextZipUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class QuickMenuUtils {

    /**
     * 导出为文件
     * @param f
     * @param qid
     */
    public static void outFile(Activity f, int qid){
        // A missing id aborts before any dialog opens, so the callback below always has a non-null
        // record.
        QuickMenuSql fun = LitePal.find(QuickMenuSql.class,qid);
        if( fun == null ){
            M.echo("导出失败，姿势有误！");
            return;
        }
        // The callback gets the entered file name as t and the folder as t2, pre-filled with the
        // record name and MyApp.config.QucikOutPath; the file is written as t + ".m5".
        JenDia.input(f, "导出轻站", "文件名", "文件夹", fun.getName(), MyApp.config.QucikOutPath, "导出", "取消", (t, t2) -> {
            if( J.empty(t) || J.empty(t2) ) {
                M.echo("导出失败");
            } else {
                try {
                    Gson gson = new Gson();
                    // The whole record is serialised, and install_code parses this same JSON
                    // shape.
                    String json = gson.toJson(fun);
                    if(!Fun.文件_写出文本文件(f,t2,t + ".m5",json)){
                        M.echo("写出文件失败");
                    } else {
                        M.echo(f,"导出完毕");
                    }
                } catch (Exception e){
                    M.echo("写出文件失败"+e.toString());
                }
            }
        });
    }

    public static void parseQl(int qid){
        QuickMenuSql fun = LitePal.find(QuickMenuSql.class,qid);
        // An unknown id is ignored silently, with no message.
        if( fun == null ) return;
        switch (fun.getOrType()){

            case QuickOrType.open_player: {
                parseOpenVideo(fun);
                break;
            }
            case QuickOrType.open_url: {
                parseOpenUrl(fun);
                break;
            }

            default: {
                parse(fun.getOrType());
            }

        }
    }

    /**
     * 获取签名
     * @param s
     * @return
     */
    public static String getSign(QuickMenuSql s){
        // Joins name, orType, inType and the current millisecond time, e.g. "A:10:1:<millis>",
        // then hashes it, so the same entry signed at different milliseconds gets different signs.
        return Fun.getMD5(s.getName()+":"+s.getOrType()+":"+s.getInType()+":"+System.currentTimeMillis());
    }

    /**
     * 安装
     */
    public static void install_kouling(Context context,String code){
        // 先取出口令
        String KouLing = KoulingUtils.getKouling(code,"\u03a6\u0444");
        if( !J.empty(KouLing) ) {
            KouLing = TextZipUtils.dn(KouLing);
        } else {
            KouLing = code;
        }
        install_code(context,KouLing);
    }


    /**
     * 安装口令
     */
    public static void install_code(Context context,String code){
        Gson gson = new Gson();
        // Gson returns null for empty input, and malformed JSON is caught; both are handled below.
        QuickMenuSql ql;
        try {
            ql = gson.fromJson(code,QuickMenuSql.class);
        } catch (JsonParseException e) {
            ql = null;
        }
        if( ql == null ){
            M.echo("项目不规范！");
            return;
        }
        // Setting the id to -1 makes LitePal treat the record as unsaved, so save() inserts a new
        // row instead of overwriting the row whose id came with the imported JSON.
        ql.assignBaseObjId(-1);
        ql.save();

        M.echo("导入完毕");

    }


    /**
     * 解析
     * @param type
     */
    public static void parse(int type){
        switch (type) {
            case QuickOrType.refresh:
                // 刷新
                App.reload();
                break;

            case QuickOrType.资源记录: {
                MVv.openReslist();
                break;
            }

            case QuickOrType.ad规则:
                // Each ad toggle reads the current flag with a default of false, stores its
                // negation and then reloads; the first press on an unset key therefore turns it
                // on.
                MSetupUtils.set(MSetupKeys.ad规则文件启用,!MSetupUtils.get(MSetupKeys.ad规则文件启用,false));
                App.reload();
                break;


            case QuickOrType.ad流氓:
                MSetupUtils.set(MSetupKeys.ad流氓启用,!MSetupUtils.get(MSetupKeys.ad流氓启用,false));
                App.reload();
                break;

            case QuickOrType.ad百隐:
                MSetupUtils.set(MSetupKeys.ad百隐启用,!MSetupUtils.get(MSetupKeys.ad百隐启用,false));
                App.reload();
                break;

            case QuickOrType.无图模式:
                MSetupUtils.setNoPicMode(!MSetupUtils.isNoPicMode());
                App.reload();
                break;

            case QuickOrType.阅读模式:
                Page page = MUi.ui().cur();
                // Reading mode only acts on an EWebPage; with no current page it returns at once,
                // and with any other page type it does nothing.
                if( page == null ) return;
                if( page instanceof EWebPage ){
                    EWebPage ewp = (EWebPage) page;
                    ewp.getHtml((html -> {
                        if(J.empty(html)){
                            M.echo("网页未加载完毕");
                            return;
                        } else {
                            // The load is posted through runOnUiThread, so it runs on the UI
                            // thread whichever thread delivers the html.
                            MUi.ctx().runOnUiThread(()->PageUtils.load_read(ewp.getUrl(),html));
                        }
                    }));
                }
                break;

        }
    }

    private static void parseOpenUrl(QuickMenuSql fun){

        if( J.empty( fun.getOrv() ) ){
            M.echo("打开地址不能为空");
            return;
        }

        // URL is null unless the current page is an EWebPage.
        String URL = getPageUrl(App.control().cut());

        String load_url;

        // Every "#URL#" in orv is replaced by the current page URL, e.g. orv "go #URL#" on page
        // "a/b" gives "go a/b"; with no web page the template is loaded unchanged, placeholder
        // included.
        if( URL != null ) load_url = fun.getOrv().replace("#URL#", URL);
        else load_url = fun.getOrv();

        MFn.loadUrl(load_url, false);
    }

    private static void parseOpenVideo(QuickMenuSql fun){
        String URL = getPageUrl(App.control().cut());
        // Unlike open_url, this action needs a current web page URL and stops without one.
        if( J.empty(URL) ){
            M.echo("未知URL");
            return;
        }
        VideoHostItem vitem = new VideoHostItem();
        vitem.videoType = VideoType.lists;
        vitem.urls = new ArrayList<>();

        // An empty orv plays the current page URL alone; otherwise orv is a JSON string array of
        // templates, e.g. ["a#URL#", "", "b#URL#"] with URL "u" gives ["au", "bu"], since empty
        // entries are skipped.
        if( J.empty(fun.getOrv()) ){
            vitem.urls.add( URL );
        } else {
            Gson gson = new Gson();
            List<String> lists = gson.fromJson(fun.getOrv(),new TypeToken<List<String>>() {}.getType());
            for( String s : lists ){
                if( J.empty(s) ) continue;
                String vs = s.replace("#URL#",URL);
                vitem.urls.add(vs);
            }
        }

        vitem.name = fun.getName();

        PageUtils.load_video(vitem,false);

    }

    /**
     * 判断页面是否被匹配
     * @param page
     * @param fun
     * @return
     */
    public static boolean eqPage(Page page, QuickMenuSql fun){
        if( page == null ) return false;

        // 所有都匹配
        if( fun.getInType() == 0 ) return true;

        // 获取当前页面的inType
        int curType = 0;
        // These checks are not exclusive: a later matching instanceof overwrites an earlier one,
        // so VideoPage, checked last, wins for any page that is also one of the others.
        if( page instanceof EWebPage ) curType = 1;
        if( page instanceof HomePage) curType = 2;
        if( page instanceof MsouPage) curType = 3;
        if( page instanceof QNPage) curType = 4;
        if( page instanceof QRPage) curType = 6;
        if( page instanceof BatchSearchPage) curType = 7;
        if( page instanceof VideoPage) curType = 5;

        if( fun.getInType() != curType ) return false;
        // A null or empty inv list matches every page of the chosen type.
        if( fun.getInv() == null || fun.getInv().size() <= 0 ) return true;

        String page_url = getPageUrl(page);
        // Only web pages have a URL, so a non-web page never matches an entry that has a non-empty
        // inv list.
        if( J.empty(page_url) ) return false;
        for( String s : fun.getInv() ){
            // A single substring hit is enough, e.g. inv ["video"] matches a page URL containing
            // "/video/1".
            if( page_url.contains(s) ) return true;
        }
        return false;
    }

    private static String getPageUrl(Page page){
        if( page instanceof EWebPage ) return ((EWebPage)page).getUrl();
        return null;
    }

    public static String valueInType(int type){
        List<ItemList> lists = getInTypes();
        for( ItemList l : lists ){
            if( l.id == type ) return l.name;
        }
        // Returns null for a code missing from getInTypes.
        return null;
    }

    public static int valueInType(String name){
        List<ItemList> lists = getInTypes();
        for( ItemList l : lists ){
            if( l.name.equals(name) ) return l.id;
        }
        // A name that is not found yields 0, the value eqPage treats as matching every page.
        return 0;
    }

    public static List<ItemList> getInTypes(){
        List<ItemList> items = new ArrayList<>();
        items.add(new ItemList(2,"首页"));
        items.add(new ItemList(1,"网页"));
        items.add(new ItemList(5,"视频"));
        items.add(new ItemList(4,"轻站"));
        items.add(new ItemList(6,"轻站编辑页"));
        return items;
    }



    public static List<ItemList> getOrTypes(int type){
        List<ItemList> items = new ArrayList<>();

        items.add(new ItemList(QuickOrType.refresh,"刷新"));
        items.add(new ItemList(QuickOrType.open_url,"打开网页"));
        items.add(new ItemList(QuickOrType.open_player,"视频播放"));
        return items;
    }

    public static String valueOrType(int id,int inType){
        List<ItemList> lists = getOrTypes(inType);
        for( ItemList l : lists ){
            if( l.id == id ) return l.name;
        }
        return null;
    }

    public static int valueOrType(String name,int inType){
        List<ItemList> lists = getOrTypes(inType);
        for( ItemList l : lists ){
            if( l.name.equals(name) ) return l.id;
        }
        return 0;
    }
}
