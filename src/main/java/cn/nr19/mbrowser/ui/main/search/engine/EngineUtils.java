/*
 * Stores search engines as EngineSql rows through LitePal, in two kinds: type 2 web engines, whose
 * value is a URL template, and type 3 msou engines, whose value is the whole MSouItem as JSON and
 * which are matched by sign and version. Network, command-text and JSON imports all pass through
 * install_msou_tips, which checks for a duplicate sign and then calls install(EngineSql,
 * MSouItem). That method saves the row, then posts a list refresh to the UI thread and, for a new
 * row, a category dialog from setEngineSort. install(String, InstallMode) handles raw EngineSql
 * JSON and applies the install mode's duplicate rules. Callers learn the outcome through
 * OnEngineAddEvent.addEnd.
 */
package cn.nr19.mbrowser.ui.main.search.engine;

import android.content.Context;
import android.content.DialogInterface;

import cn.nr19.browser.app.m.M;
import cn.nr19.browser.core.App;
import cn.nr19.browser.widget.JenDia;
import cn.nr19.browser.widget.dia.DiaTools;
import cn.nr19.mbrowser.app.core.MFn;
import cn.nr19.mbrowser.fun.net.Net;
import cn.nr19.mbrowser.or.list.i.ItemList;
import cn.nr19.mbrowser.or.list.install.InstallMode;
import cn.nr19.mbrowser.sql.EngineSortSql;
import cn.nr19.mbrowser.sql.EngineSql;
import cn.nr19.mbrowser.ui.diapage.editor.TextEditor;
import cn.nr19.mbrowser.ui.page.msou.core.MSouItem;
import cn.nr19.mbrowser.ui.page.msou.core.MSouUtils;
import cn.nr19.u.utils.J;
import cn.nr19.utils.KoulingUtils;
import cn.nr19.utils.textzip.TextZipUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jetty.util.ajax.JSON;
import org.litepal.LitePal;

public class EngineUtils {


    /* ************************************************************************
     * 获取项目
     * ***********************************************************************/

    /**
     * 获取引擎项目
     * @param sign 指标签
     * @return EngineSql
     */
    public static EngineSql getItemSign(String sign) {
        // An empty sign returns null without a query; when several rows share a sign, the first
        // one found is returned.
        if ( J.empty(sign) ) return null;
        List<EngineSql> list = LitePal.where("sign=?",sign).find(EngineSql.class);
        if ( list.size() == 0 ) return null;
        return list.get(0);
    }

    /* ************************************************************************
     * web引擎
     * ***********************************************************************/

    /**
     * 添加web引擎接口
     */
    public interface OnEngineAddEvent {
        /**
         * Receives whether the add or import saved an engine; the dialog paths below call it from
         * their callbacks, not from the method that opened the dialog.
         */
        void addEnd(boolean success);
    }



    /**
     * 获取网页搜索引擎列表的JSON文本
     * @return String
     */
    public static String getEngineText() {
        // Only web engines (type 2) are exported, as name/value pairs; msou engines are left out.
        List<EngineSql> list = LitePal.where("type=?",Integer.toString(2)).find(EngineSql.class);
        List<ItemList> items = new ArrayList<>();
        for (EngineSql item : list) {
            ItemList subItem = new ItemList(item.name,item.value);
            items.add(subItem);
        }

        return new JSON().toJSON(items);

    }

    /**
     * 导入初始引擎
     */
    public static void ininWebSerachEngine(String json) {
        try {

            Gson gson = new Gson();
            // One malformed entry or bad JSON aborts the rest of the loop, but entries already
            // saved stay in the database.
            List<ItemList> list = gson.fromJson(json, new  TypeToken<List<ItemList>>(){}.getType());
            for (ItemList item : list) {
                List<EngineSql> find = LitePal.where("type=? and name=? and url=?"
                        ,Integer.toString(2)
                        ,item.name
                        ,item.url
                ).find(EngineSql.class);
                // An entry is saved only when the query finds no type 2 row that matches it, so
                // running the same import twice does not duplicate rows.
                if ( find.size()==0 ) {
                    EngineSql sql = new EngineSql();
                    sql.name = item.name;
                    sql.type = 2;
                    sql.value = item.url;//保存URL
                    sql.save();
                }
            }

        }catch (Exception e) {
            e.printStackTrace();

        }
    }



    /**
     * 手动添加网页引擎
     */
    public static void addLinkEngine(Context ctx,OnEngineAddEvent event) {
        JenDia.input(ctx,"添加网页引擎","名称","地址：(关键词标识 %s)","","","添加","取消", (name, value) -> {
            // When a field is empty the callback returns early, so event.addEnd is not called at
            // all.
            if ( J.empty(name) || J.empty(value) ) {
                M.echo("名称及地址均不可空");
                return;
            }

            EngineSql item = new EngineSql();
            item.name = name;
            item.value = value;
            item.type = 2;
            boolean res = item.save();

            // The event is told the result before the toast and refresh, on both success and
            // failure.
            event.addEnd(res);
            if ( res ) {
                M.echo("添加引擎成功");
                MFn.RefreshSearchEngine();
            }else {
                M.echo2(ctx,"添加引擎失败，未知错误; -202 ");
            }

        });
    }


    /* ************************************************************************
     * msou
     * ***********************************************************************/

    /**
     * 从网络导入msou引擎
     */
    public static void importMSouEngine_Net(Context ctx,OnEngineAddEvent event) {
        JenDia.input(ctx,"从网络导入引擎","Msou文件地址",(url,hint)->{
            // Input shorter than 10 characters is rejected before any request is made.
            if ( url.length() < 10 ) {
                M.echo("请输入正确的网址！");
                return;
            }
            importMSouEngine_Net(ctx,event,url);
        });
    }

    private static void importMSouEngine_Net(Context ctx,OnEngineAddEvent event,String url) {


        // The HTTP fetch runs on a new thread, so the UI thread is not blocked while waiting.
        new Thread(() -> {

            String json = Net.getHttp(url, msg -> {
                M.echo("fail - " + msg);
            });

            if (J.empty(json)) {
                // This failure callback runs on the worker thread, while a successful download is
                // handed to the UI thread below.
                event.addEnd(false);
                return;
            }

            App.getCtx().runOnUiThread(() -> install_msou_tips(ctx,json,event));

        }).start();

    }


    /**
     * bugso 的引擎口令
     */
    public static void importBugsoEngineKouling(Context ctx,OnEngineAddEvent event) {
        TextEditor.show(TextEditor.TIPS_TEXT,"输入引擎口令或者JSON",null,text -> {
            if ( J.empty(text) ) return;
            // When KoulingUtils finds a command string with the given marker, the extracted part
            // is decompressed with TextZipUtils.dn; otherwise the text itself is parsed as msou
            // JSON.
            String  tmp = KoulingUtils.getKouling(text,"ΦΦ");
            if ( tmp != null ) {
                install_msou_tips(ctx,TextZipUtils.dn(tmp),event);
            }else {
                install_msou_tips(ctx,text,event);
            }

        });
    }


    /**
     * 安装 msou引擎
     */
    public static boolean installMsouEngine(String json, InstallMode mode) {
        Gson gson = new Gson();

        MSouItem ms = gson.fromJson(json, MSouItem.class);
        // Gson gives null for empty input, which is reported as false; malformed JSON throws out
        // of this method instead.
        if ( ms == null ) {
            return false;
        }
        return install(ms,mode);
    }

    /**
     * 重复提示
     */
    public static void install_msou_tips(Context ctx, String json, OnEngineAddEvent event) {
        MSouItem item = null;
        // Parse errors are swallowed on purpose so that bad input falls into the null check and
        // the failure message below.
        try {
            Gson gson = new Gson();
            item = gson.fromJson(json, MSouItem.class);
        } catch (Exception e) {

        }
        if ( item == null ) {
            M.echo2("导入失败，口令有误。");
            event.addEnd(false);
            return;
        }

        // 检测重复
        if ( !J.empty(item.sign) ) {
            List<EngineSql> list = LitePal.where("sign=?",item.sign).find(EngineSql.class);
            if ( list.size()>0 ) {
                MSouItem msItem = item;
                DiaTools.text(ctx,null,"发现重复，是否覆盖原有引擎？"
                        ,"覆盖","保留","取消",(dia, which) -> {
                            boolean res = false;
                            switch (which) {
                                // BUTTON_NEGATIVE passes the existing row, so it is overwritten in
                                // place; BUTTON_POSITIVE passes null and adds a second row with
                                // the same sign; any other button saves nothing and reports false.
                                case DialogInterface.BUTTON_NEGATIVE:
                                    res = install(list.get(0),msItem);
                                    break;
                                case DialogInterface.BUTTON_POSITIVE:
                                    res = install(null,msItem);
                                    break;
                                case DialogInterface.BUTTON_NEUTRAL:
                                default:
                                    break;
                            }
                            event.addEnd(res);
                });
                return;
            }
        }


        // Reached when there is no sign or no match, so the item is stored as a new row.
        event.addEnd(install(null,item));

    }


    /**
     * 安装 msou引擎
     */
    public static void installMsouEngine(String json) {
        Gson gson = new Gson();
        MSouItem ms = gson.fromJson(json, MSouItem.class);
        if ( ms == null ) {
            return;
        }
        // The result is ignored and no duplicate check is made, so each call adds a new row.
        install(null,ms);
    }


    /*
     * base
     */

    /**
     * install - 安装一个引擎
     * @param json  json
     * @param mode 安装模式
     */
    public static void install(String json, InstallMode mode) {
        if ( J.empty(json) ) return;
        Gson gson = new Gson();

        EngineSql ei = gson.fromJson(json, EngineSql.class);
        ei.sort = 0;
        // The parsed id is reset to 0 so LitePal inserts a new row unless an existing id is
        // assigned below.
        ei.assignBaseObjId(0);

        // In this mode the row is saved with no duplicate check, whatever its type.
        if (mode == InstallMode.保留所有) {
            ei.save();
            return;
        }

        // 如果不保留所有，应该使用 标识-版本进行对比
        switch ( ei.type ) {
            case 3:
            if ( J.empty(ei.sign) ) {
                ei.save();
                break;
            }


                List<EngineSql> msou_list = LitePal.where("sign=?"
                        ,ei.sign
                ).find(EngineSql.class);
                if ( msou_list.size()>0 ) {
                    // 留新版模式下，版本小于已有版本不进行保存
                    if( mode == InstallMode.留新版    && msou_list.get(0).getVersion()>ei.getVersion() ) {
                        return;
                    }
                    // 覆盖已有引擎，保持id与排序不变
                    ei.assignBaseObjId(msou_list.get(0).getId());
                    ei.setSort(msou_list.get(0).getSort());
                }
                ei.save();
                break;
            case 2:
                /* 网页引擎只判断名称与地址是否重复 */
                List<EngineSql> es_list = LitePal.where("name=? and value=?"
                        ,ei.name,ei.value
                ).find(EngineSql.class);
                // A web engine is saved only when no row has the same name and value; types other
                // than 2 and 3 are never saved.
                if ( es_list.size()==0 ) ei.save();
                break;
        }


    }

    /**
     * install - msou引擎保存
     */
    public static boolean install(MSouItem item, InstallMode mode) {
        EngineSql ei = null;
        // Only 替换 mode reuses the row with the same sign; every other mode inserts a new row.
        if ( mode == InstallMode.替换 ) {
            List<EngineSql> list_f = LitePal.where("sign=?",item.sign).find(EngineSql.class);
            if ( list_f.size()>0 ) ei = list_f.get(0);
        }

        return install(ei,item);
    }

    /**
     * 安装单个msou引擎
     * @param ei 已有引擎对象
     * @param item msou对象
     */
    public static boolean install(EngineSql ei,MSouItem item) {
        boolean newe = false;

        if ( ei == null ) {
            newe = true;
        }

        if ( newe ) {
            ei = new EngineSql();
            ei.sort = 0;
        }

        // 设置sign
        if ( J.empty(item.sign) ) {
            // The generated sign is written back into item, so the JSON stored in value below
            // carries it too.
            item.sign = MSouUtils.getSign(item);
        }

        ei.name = item.name;
        ei.sign = item.sign;
        ei.version = item.version;
        Gson gson = new Gson();
        ei.value = gson.toJson(item);
        ei.setType(3);
        ei.save();


        // 需要重新从数据库进行排序了
        boolean finalNewe = newe;
        EngineSql sql = ei;
        // The refresh and category prompt are posted to the UI thread, so they run after this
        // method returns, even when it is called from a worker thread.
        App.getCtx().runOnUiThread(() -> {
            MFn.refreshEngineList();
            if ( finalNewe ) {
                setEngineSort(App.getCtx(),sql);
            }

        });
        // true is returned whatever save returned.
        return true;
    }


    /**
     * 设置引擎分类
     */
    public static void setEngineSort(Context ctx,EngineSql sql) {
        List<EngineSortSql> list_s = LitePal.findAll(EngineSortSql.class);
        // With no categories there is nothing to choose from, so the engine keeps sort 0.
        if ( list_s.size() == 0 ) {
            return;
        }

        List<ItemList> items = new ArrayList<>();
        for (EngineSortSql it : list_s) {
            items.add(new ItemList(it.getId(),it.name));
        }
        // The last option carries id 0; for example, categories with ids 5 and 7 give option ids
        // [5, 7, 0], and picking index 2 sets sort to 0.
        items.add(new ItemList("未分类",0));

        DiaTools.redio2(ctx,"设置分类",items,which -> {
            // -1 表示未选择
            if ( which == -1 ) {
                return;
            }
            sql.sort = items.get(which).id;
            sql.save();
            // 需要重新从数据库进行排序了
            App.getCtx().runOnUiThread(() -> {
                MFn.refreshEngineList();
            });
            M.echo("保存成功");
        });
    }


}
