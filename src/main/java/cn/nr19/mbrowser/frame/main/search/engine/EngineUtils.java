/*
 * Adds search engines to the LitePal EngineSql table. Input can be a name and URL typed by the
 * user, or a quick-search item given as JSON, as a kouling string, as a JSON array of items, or as
 * a URL whose downloaded body is fed back in. Text inputs meet in install_msou_tips, which parses
 * an MSouItem with Gson and asks what to do when an engine with the same sign exists. It then
 * calls install, which saves the row, reloads the engine list on the UI thread and, for a new row,
 * offers setEngineSort. Callers learn the outcome through OnEngineAddEvent.addEnd.
 */
package cn.nr19.mbrowser.frame.main.search.engine;

import android.content.Context;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.core.Manager;
import cn.nr19.mbrowser.core.net.Net;
import cn.nr19.mbrowser.sql.EngineSortSql;
import cn.nr19.mbrowser.core.sql.EngineSql;
import cn.nr19.mbrowser.core.utils.kouling.KoulingUtils;
import cn.nr19.mbrowser.frame.function.msou.core.MSouItem;
import cn.nr19.mbrowser.frame.function.msou.core.MSouUtils;
import cn.nr19.mbrowser.widget.TextEditor;
import cn.nr19.u.DiaTools;
import cn.nr19.u.event.InstallMode;
import cn.nr19.u.utils.J;
import cn.nr19.utils.textzip.TextZipUtils;
import cn.nr19.u.view_list.i_list.ItemList;
import cn.nr19.u.view_list.i.IListItem;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.litepal.LitePal;

public class EngineUtils {

    /**
     * Looks up an engine by its sign; returns null for an empty sign or no match, and the first
     * row when several rows share the sign.
     */
    public static EngineSql getItemSign(String sign){
        if(J.empty(sign)) return null;
        List<EngineSql> list = LitePal.where("sign=?",sign).find(EngineSql.class);
        if(list.size() == 0) return null;
        return list.get(0);
    }

    static void addUrlEngine(Context c, OnEngineAddEvent onEngineAddEvent){
        // The callback gets the name as s and the address as v; the address hint says %s marks
        // where the keyword goes.
        DiaTools.input(c,"添加网页引擎","名称","地址：(关键词标识 %s)","","","添加","取消",(s, v) -> {
            if(J.empty(s) || J.empty(v)) {
                App.echo("名称及地址均不可空");
            }else {
                EngineSql sql = new EngineSql();
                sql.name = s;
                sql.value = v;
                // Type 2 marks a plain URL engine, while install stores parsed quick-search items
                // as type 3.
                sql.type = 2;

                boolean b = sql.save();

                // The listener gets the save result before the toast is shown; it is not called
                // when either input is empty.
                onEngineAddEvent.addEnd(b);

                if(b) {
                    App.echo("添加引擎成功");
                } else {
                    App.echo2("添加引擎失败，未知错误; -202 ");
                }
            }
        });
    }

    static void installBugsoEngineKouling(Context c, OnEngineAddEvent onEngineAddEvent){
        TextEditor
                .show(2,"输入引擎口令或者JSON",null,s -> {
                    if(J.empty(s)) return;
                    // If the text carries a kouling found with the ΦΦ marker, its payload is
                    // unpacked with TextZipUtils.dn and treated as JSON; otherwise the raw text is
                    // treated as JSON.
                    String kouling = KoulingUtils.getKouling(s, "ΦΦ");
                    if(kouling!=null){
                        String json = TextZipUtils.dn(kouling);
                        install_msou_tips(c,json, onEngineAddEvent);
                    }else {
                        install_msou_tips(c,s, onEngineAddEvent);
                    }
                });
    }

    /**
     * 自动判断输入是口令、还是json、还是url
     * 安装到搜索引擎
     * @param value 具体内容
     */
    public static void installAuto(String value) {

        if(J.empty2(value)) return;
        // Inputs shorter than 10 characters are dropped, which also keeps the four-character
        // substring below within bounds.
        if(value.length()<10) return;

        // 如果是一个url；根据url安装
        {
            String s = value.substring(0, 4);
            if(s.equals("http")) {

                App.showLoadingDialog();

                // The download runs on a new thread, and the loading dialog is closed there
                // whether or not content arrived.
                new Thread(() -> {
                    String http = Net.getHttp(value);
                    App.closeLoadingDialog();

                    if(J.empty2(http)) {
                        App.echo2("未能读到内容");
                    }else {
                        App.getHandler().post(() -> {
                            // The downloaded text goes back into installAuto through the handler,
                            // so it may itself be a kouling, an array or another URL.
                            EngineUtils.installAuto(http);
                        });
                    }
                }).start();

                return;
            }
        }

        // 如果是口令
        {
            String kouling = KoulingUtils.getKouling(value, "ΦΦ");

            if(kouling!=null) kouling = TextZipUtils.dn(kouling);
            if(kouling!=null) {
                String s = TextZipUtils.dn(kouling);
                install_msou_tips(App.aty, s, null);
                return;
            }
        }

        // A JSON array is read as one item string per element, each passed to install_msou_tips in
        // turn; if the value does not parse as an array, the whole value is tried as a single
        // item.
        try {
            JSONArray array = new JSONArray(value);
            for(int i=0; i<array.length(); i++) {
                install_msou_tips(App.aty, array.getString(i), null);
            }
        }catch (Exception e) {
            e.printStackTrace();
            App.log("errer1", e);
            try {
                install_msou_tips(App.aty, value, null);
            } catch (Exception e2) {
                App.log("exex",e2);
            }
        }
    }

    public static void install_msou_tips(Context c, String json, OnEngineAddEvent onEngineAddEvent){
        MSouItem item = null;
        try {
            item = new Gson().fromJson(json,MSouItem.class);
        }catch (Exception e){ }

        if(item==null){
            App.echo2("安装失败，非快搜项目");
            if(onEngineAddEvent!=null) onEngineAddEvent.addEnd(false);
            return;
        }

        if(!J.empty(item.sign)) {
            List<EngineSql> list = LitePal.where("sign=?", item.sign).find(EngineSql.class);
            if(list.size()>0){
                MSouItem finalItem = item;
                // Choice index 0 installs a new row and index 1 writes over the first existing row
                // with this sign; any other index leaves b false, so the listener gets false.
                DiaTools.text(c,null,"发现重复，是否覆盖原有引擎？","覆盖","保留","取消", (i, diaInter) -> {
                    boolean b = false;
                    switch (i) {
                        case 0:{
                            b = install(null, finalItem);
                        }break;
                        case 1:{
                            b = install(list.get(0), finalItem);
                        }break;
                    }
                    if(onEngineAddEvent!=null) onEngineAddEvent.addEnd(b);
                });
                return;
            }
        }
        boolean b = install(null, item);
        if(onEngineAddEvent!=null) onEngineAddEvent.addEnd(b);
    }

    /**
     * With InstallMode.替换 the first row sharing item.sign is reused; in any other mode, or with no
     * match, install creates a new row.
     */
    public static boolean install(MSouItem item, InstallMode mode){
        EngineSql sql = null;
        if(mode == InstallMode.替换) {
            // 替换
            List<EngineSql> list = LitePal.where("sign=?", item.sign).find(EngineSql.class);
            if(list.size()>0){
                sql = list.get(0);
            }
        }
        return install(sql, item);
    }

    public static boolean install(EngineSql sql, MSouItem item){
        boolean isCreate = false;

        if(sql == null){
            isCreate = true;
        }

        if(isCreate) {
            sql = new EngineSql();
            sql.sort = 0;
        }
        // An item without a sign gets one from MSouUtils.getSign before saving, so both the row
        // and the JSON stored in value carry it.
        if(J.empty(item.sign)) {
            item.sign = MSouUtils.getSign(item);
        }
        sql.name = item.name;
        sql.sign = item.sign;
        sql.version = item.version;
        sql.value = new Gson().toJson(item);
        sql.setType(3);
        // The result of save is not checked; install returns true once it gets this far.
        sql.save();

        final boolean finalIsCreate = isCreate;
        EngineSql finalSql1 = sql;
        // The list reload and the category prompt are posted to the UI thread; the prompt appears
        // only for newly created rows.
        App.getCtx().runOnUiThread(()->{
            // UI线程执行刷新和设置排序
            Manager.reloadSearchEngineList();
            if(finalIsCreate) {
                setEngineSort(App.getCtx(), finalSql1);
            }
        });

        return true;
    }

    // 没有安装过
    // 弹出提示选择是否要设置分组
    public static void setEngineSort(Context c, EngineSql sql) {
        List<EngineSortSql> list = LitePal.findAll(EngineSortSql.class);
        // With no categories defined, no dialog is shown and a new engine keeps sort 0.
        if(list.size()==0) return;

        List<IListItem> listI = new ArrayList<>();
        for(EngineSortSql sort:list) {
            listI.add(new IListItem(sort.getId(),sort.name));
        }
        // The extra entry is added last, so its index equals list.size().
        listI.add(new IListItem("未分类",0));

        DiaTools.redio2(c,"设置分类",listI,(ii -> {
            // A value of -1 means nothing was picked; otherwise the chosen entry's id becomes the
            // engine's sort and the row is saved again.
            if(ii!=-1) {
                sql.sort = listI.get(ii).id;
                sql.save();
                App.getCtx().runOnUiThread(()->{
                    Manager.reloadSearchEngineList();
                });
                App.echo("保存成功");
            }
        }));
    }

    public interface OnEngineAddEvent {
        /**
         * b is true when an engine was saved; parse failures and dismissed duplicate prompts pass
         * false.
         */
        void addEnd(boolean b);
    }

}
