/*
 * Installs search engines into LitePal's EngineSql table from a name/address dialog, pasted text,
 * a downloaded page, kouling strings or JSON. installAuto works out what kind of input it has and
 * passes it to install(String/EngineSql) or MSouUtils.install. install(EngineSql, mode, eve) looks
 * for a duplicate row: type 3 rows by sign, other types by type, name and value. A new row is
 * saved and then sorted through setEngineSort; a duplicate goes to the mode-driven overload, whose
 * prompt dialogs call install again with a concrete mode. Results are reported through the
 * OnBooleanEvent callback.
 */
package cn.nr19.mbrowser.view.search.engine;

import android.content.Context;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.net.Net;
import cn.nr19.mbrowser.core.sql.EngineSort;
import cn.nr19.mbrowser.core.sql.EngineSql;
import cn.nr19.mbrowser.core.utils.kouling.KoulingUtils;
import cn.nr19.mbrowser.utils.Manager;
import cn.nr19.mbrowser.view.activity.BrowserActivity;
import cn.nr19.mbrowser.view.main.pageview.msou.core.MSouCore;
import cn.nr19.mbrowser.view.main.pageview.msou.core.MSouItem;
import cn.nr19.mbrowser.view.main.pageview.msou.core.MSouUtils;
import cn.nr19.mbrowser.widget.TextEditor;
import cn.nr19.u.DiaTools;
import cn.nr19.u.event.InstallMode;
import cn.nr19.u.event.OnBooleanEvent;
import cn.nr19.u.utils.Fun;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;
import cn.nr19.u.USystem;
import cn.nr19.utils.textzip.TextZipUtils;
import cn.nr19.u.view_list.i.IListItem;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.litepal.FluentQuery;
import org.litepal.LitePal;

public class EngineUtils {

    /**
     * An empty sign gives null without querying; when several rows share a sign, only the first
     * row the query returns is used.
     */
    public static EngineSql getItemSign(String sign){
        if( J.empty(sign) ){
            return null;
        }
        List<EngineSql> list = LitePal.where("sign=?",sign).find(EngineSql.class);
        if( list.size() == 0 ){
            return null;
        }else {
            return list.get(0);
        }
    }

    /**
     * 添加一个URL引擎
     */
    static void addUrlEngine(Context ctx,OnBooleanEvent eve){
        // Saving happens inside the dialog callback; if either field is empty, only a toast
        // appears and eve is never called.
        DiaTools.input(ctx,
                "添加网页引擎",
                "名称",
                "地址：(关键词标识 %s)",
                "",
                "",
                "添加",
                "取消",
                (name, value) -> {
                    if( J.empty(name) || J.empty(value) ){
                        App.echo("名称及地址均不可空");
                    }else {
                        EngineSql sql = new EngineSql();
                        sql.name = name;
                        sql.value = value;
                        // Type 2 marks an address engine whose value holds %s for the keyword, as
                        // the dialog hint says.
                        sql.type = 2;
                        boolean b = sql.save();
                        eve.end(b);
                        if( b ){
                            App.echo("添加引擎成功");
                        }else {
                            DiaTools.text(ctx, "添加引擎失败，未知错误; -202 ");
                        }
                    }
                }
        );
    }

    //安装口令
    static void installKouling(Context ctx, OnBooleanEvent eve){
        // The editor is pre-filled with the clipboard text; confirming empty text does nothing,
        // anything else goes to installAuto.
        TextEditor.show(ctx,TextEditor.TIPS_TEXT,"输入引擎口令或JSON", USystem.getCopyText(ctx), s -> {
            if( J.empty(s) ) return;
            installAuto(ctx,s,eve);
        });
    }


    /**
     *
     * 智能安装
     *
     * */
    public static void installAuto(Context ctx,String kv,OnBooleanEvent eve){
        //空
        if( J.empty2(kv) ){
        //小于10个内容
        }else if( kv.length() < 10 ){

        //网址
        }else if( kv.substring(0,4).equals("http") ){
            // Reached only for text of ten or more characters that starts with http, so
            // substring(0,4) has enough characters. The download runs off the UI thread, and the
            // body is fed back into installAuto, so a page holding a kouling or JSON installs like
            // pasted text.
            App.showLoadingDialog();
            App.thread(()->{
                String http = Net.getHttp(kv);
                App.uiThread(()->{
                    App.closeLoadingDialog();
                    if( J.empty2(http) ){
                        DiaTools.text(App.getCtx(),"未能读到内容");
                    }else {
                        //尝试递归去安装
                        App.uiThread(()->{
                            installAuto(ctx,http,eve);
                        });
                    }
                });
            });
        //快搜口令
        }else if( KoulingUtils.getKouling(kv,"ΦΦ") != null ){
            // The two kouling markers are checked in order, the quick-search one first; the
            // extracted payload goes through TextZipUtils.dn before being parsed as JSON.
            install_msou_tips(ctx,TextZipUtils.dn(KoulingUtils.getKouling(kv,"ΦΦ")),eve);

        //引擎口令
        }else if( KoulingUtils.getKouling(kv,"υф") != null){
            EngineUtils.install(TextZipUtils.dn(KoulingUtils.getKouling(kv,"υф")), InstallMode.提示,eve);

        //引擎JSON
        }else {
            // Fallback order: a single engine, then a single quick-search item, then an array of
            // quick-search strings; the first attempt that does not throw returns.
            try{
                // Gson leaves fields missing from the JSON at their defaults, so most JSON objects
                // already install here as engines and never reach the quick-search attempts.
                EngineSql s = new Gson().fromJson(kv,EngineSql.class);
                if( s != null ){
                    EngineUtils.install(s,InstallMode.提示,eve);
                    return;
                }
            }catch (Exception e){

            }

            //快搜JSON
            try {
                MSouUtils.install(new Gson().fromJson(kv, MSouItem.class), InstallMode.提示,eve);
                return;
            }catch (Exception e){

            }

            try{
                // Each element is installed with a null callback, so eve is not told anything on
                // this path, and a bad element shows its own failure dialog while the loop goes
                // on.
                JSONArray jsonArray = new JSONArray(kv);
                for( int n = 0; n < jsonArray.length(); n++ ){
                    install_msou_tips(App.getAty(),jsonArray.getString(n),null);
                }
                return;
            }catch (Exception e){

            }


            // Reached only when all three parse attempts threw or the first returned null and the
            // later ones threw.
            if( eve != null ) eve.end(false);
            DiaTools.text(ctx,"安装失败");
        }
    }

    /**
     * A parse exception or a null item shows a failure dialog and reports false; otherwise the
     * item is installed in prompt mode.
     */
    public static void install_msou_tips(Context ctx,String kouling,OnBooleanEvent eve) {
        MSouItem item;
        try {
            //转换为MSOU项目
            item = new Gson().fromJson(kouling, MSouItem.class);
        }catch (Exception e){
            item = null;
        }
        if( item == null ){
            DiaTools.text(ctx,"安装失败，非快搜项目");
            if( eve != null ) eve.end(false);
            return;
        }

        MSouUtils.install(item, InstallMode.提示,eve);
    }

    public static void install(String json,InstallMode mode, OnBooleanEvent eve){
        try{
            // Gson returns null for empty input, which is reported as a failed install.
            EngineSql s = new Gson().fromJson(json,EngineSql.class);
            if( s == null ){
                eve.end(false);
            }else {
                install(s,mode,eve);
            }
        }catch (Exception e){
            e.printStackTrace();
            eve.end(false);
        }
    }

    /**
     * 安装搜索引擎
     * @param s sql对象
     * @param mode 安装模式
     */
    public static void install(EngineSql s,InstallMode mode,OnBooleanEvent eve){
        FluentQuery query;
        //为快搜的项目，进行版本检测
        if( s.type == 3 ){
            // MSouCore.updata returns null when the item needs a newer API; install then stops
            // with a message and eve is not called.
            s = MSouCore.updata(s);
            if( s == null ) {
                App.echo2("此引擎使用了新的API，请升级M浏览器后导入。");
                return;
            }
            // A type 3 item without a sign gets an MD5 of the current time plus "eng" and is saved
            // at once, skipping the duplicate check and the category prompt, since no stored row
            // can hold that new sign.
            if( s.sign == null ) {
                s.sign = Fun.getMD5( System.currentTimeMillis() +"eng");
                s.save();
                if( eve != null ) eve.end(true);
                return;
            }
            // Quick-search duplicates are matched by sign alone, whatever their name.
            query = LitePal.where("type=? and sign=?", UText.to(3),s.sign);
        //默认的普通引擎
        }else {
            // Ordinary engines count as duplicates only when type, name and value all match, so a
            // renamed copy installs as a new row.
            query = LitePal.where("type=? and name=? and value=?", UText.to(s.type), s.name, s.value);
        }
        // The whole row is loaded, because its id, version and category are needed when
        // overwriting.
        EngineSql old = query.findFirst(EngineSql.class);
        //如果本地不存在相同引擎
        if( old == null ){
            // The callback reports true right after the category dialog is shown, before the user
            // answers it; mode 替换及不提示归类 skips that dialog.
            s.save();
            if( mode != InstallMode.替换及不提示归类 ){
                setEngineSort(s);
            }
            eve.end(true);
        }else {
            install(s,old,mode,eve);
        }
    }

    /**
     * 本地已存在相同引擎时，按安装模式处理
     * @param s 待安装的引擎
     * @param old 本地已有的引擎
     */
    public static void install(EngineSql s, EngineSql old, InstallMode mode,OnBooleanEvent eve){
        switch (mode){
            case 保留所有:
                // Keep-all gives a signed engine a fresh time-based sign so the copy is not
                // matched by later sign queries; a null sign stays null. The new row is saved
                // beside the old one.
                if( null != s.sign ){
                    s.sign =  Fun.getMD5( System.currentTimeMillis() +"eng");
                }
                s.save();
                if( eve != null ) eve.end(true);
                return;
            case 留新版:
                // Keep-newer example: old.version 3 with s.version 3 or 2 writes nothing and still
                // reports true; s.version 4 overwrites the old row.
                if( old.version >= s.version ){
                    if( eve != null ) eve.end(true);
                    return;
                }
                s.sname = old.sname;
                // assignBaseObjId(old.id) makes save() update the existing row instead of
                // inserting one; copying sname keeps the user's category.
                s.assignBaseObjId(old.id);
                s.save();
                if( eve != null ) eve.end(true);
                return;
            case 替换:
            case 替换及不提示归类:
                s.sname = old.sname;
                s.assignBaseObjId(old.id);
                s.save();
                if( eve != null ) eve.end(true);
                return;
            case 提示:
                // Type 3 shows both version numbers put into the OLD and NEW placeholders of a
                // string resource; other types get a plain question. Choosing cancel (index 2)
                // does nothing, so eve is never called.
                if( s.type == 3 ){
                    Context ctx = App.getCtx();
                    if( ctx == null ){
                        if( eve != null ) eve.end(false);
                        return;
                    }
                    String tc = ctx.getResources().getString(R.string.install_version_tips);
                    DiaTools.text(ctx,null,
                            tc.replace("OLD", UText.to(Integer.valueOf(old.version))).replace("NEW",UText.to(Integer.valueOf(s.version))),
                            "替换",
                            "保留",
                            "取消",
                            (i, di) -> {
                                // Index 0 replaces. Index 1 is handled as keep-all. Both
                                // paths re-run the duplicate query through install(EngineSql,
                                // mode, eve).
                                if( i == 0 ){
                                    //替换安装
                                    install(s, InstallMode.替换,eve);
                                }else if( i == 1 ){
                                    install(s, InstallMode.保留所有,eve);
                                }
                            });

                }else {
                    // App.run supplies the Context passed into the lambda that opens the dialog.
                    App.run(ctx->{
                        DiaTools.text(ctx,null,
                                "发现本地已安装相同引擎，是否替换安装",
                                "替换",
                                "保留",
                                "取消",
                                (i, di) -> {
                                    if( i == 0 ){
                                        //替换安装
                                        install(s, InstallMode.替换,eve);
                                    }else if( i == 1 ){
                                        install(s, InstallMode.保留所有,eve);
                                    }
                                });
                    });
                }
                break;
            default:
                break;
        }
    }

    /**
     * 安装一个MSOU 搜索引擎
     * @param item MSOU项目对象
     */
    public static boolean install(EngineSql sql,MSouItem item){
        // v records that a new row was created; only then is the category asked for after the list
        // reload.
        boolean v = false;
        if(sql == null){
            sql = new EngineSql();
            v = true;
        }
        // A missing sign is derived from the item by MSouUtils.getSign before storing.
        if( J.empty(item.sign) ){
            item.sign = MSouUtils.getSign(item);
        }

        //将MSOU项目更新到引擎里
        sql.name = item.name;
        sql.sign = item.sign;
        sql.version = item.version;
        // The whole item is stored as JSON in value, and type 3 is the value install(EngineSql,
        // ...) checks to match quick-search rows by sign.
        sql.value = new Gson().toJson(item); //转换为Json
        sql.type = 3;
        sql.save();
        final boolean v2 = v;
        final EngineSql s2 = sql;
        // The list reload and category dialog are posted to the UI thread whatever thread called
        // this; the method returns true straight after saving.
        App.getCtx().runOnUiThread(()->{
            Manager.reloadSearchEngineList();
            if( v2 ){
                setEngineSort(s2);
            }
        });
        return true;
    }

    /**
     * 设置引擎的分类
     */
    public static void setEngineSort(EngineSql sql){
        BrowserActivity ctx = App.getCtx();
        // A category named 默认 is handled as having no category.
        if( J.eq(sql.sname,"默认") )
            sql.sname = null;
        if( sql.sname != null){
            // With no categories at all, the user may create one named after sname; declining
            // clears sname and saves, while accepting saves only the new category, not sql.
            if( LitePal.count(EngineSort.class) == 0 ){
                DiaTools.text(ctx,null,"暂未为搜索引擎列表设置分类，是否创建一个名为“"+sql.sname+"”的引擎分类。",
                        "创建",
                        "取消",
                        (i, di) -> {
                            if( i == 0 ){
                                new EngineSort(sql.sname).save();
                                App.echo("成功创建分类："+sql.sname+"并将本引擎归类到此分类下");
                            }else {
                                sql.sname = null;
                                sql.save();
                                App.echo("归类为默认分类");
                            }
                        });
            }else {

                // 引擎的分类在分类列表中不存在
                // 让用户决定是新建分类，归类到已有分类，或者归在默认
                if( LitePal.where("name=?",sql.sname).findFirst(EngineSort.class) == null ){
                    DiaTools.text(ctx,"搜索引擎分类",
                            "创建一个名为 “" + sql.sname + "” 的新分类或选择已有分类。",
                            "创建",
                            "选择分类",
                            "默认分类",
                            (i, di) -> {
                                if( i == 0 ){
                                    new EngineSort(sql.sname).save();
                                    App.echo("已引擎创建分类："+sql.sname+"并将本引擎归类到此分类下");
                                }else if(i == 1 ){
                                    sql.sname = null;
                                    setEngineSort(sql);
                                }else if( i == 2 ){
                                    sql.sname = null;
                                    sql.save();
                                }
                            });
                }

            }
        }else{
            //列出所有的引擎分类，让用户选择
            List<EngineSort> ls = LitePal.findAll(EngineSort.class);
            // With no categories nothing is shown, and the method returns before the final reload.
            if( ls.size() == 0 ) return;
            List<IListItem> list = new ArrayList<>();
            for( EngineSort s : ls ){
                list.add(new IListItem(s.name));
            }
            // 默认 is added last; choosing it saves nothing.
            list.add(new IListItem("默认",0));
            DiaTools.redio2(ctx,"选择引擎分类", list, (i) -> {
                // Example: three categories give a list of four, so indices 0 to 2 save that
                // category's name and index 3 is the default entry.
                if( i < list.size() - 1 ){
                    sql.sname = list.get(i).name;
                    sql.save();
                    App.getCtx().runOnUiThread(Manager::reloadSearchEngineList);
                    App.echo("保存成功");
                }
            });
        }
        // This reload runs as soon as the dialog is shown, not after the user answers; only the
        // listing choice reloads again after saving.
        App.getCtx().runOnUiThread(Manager::reloadSearchEngineList);
    }
}
