/*
 * Moves sites between LitePal QSql rows, whose mous, vars and ins lists are stored as JSON text,
 * and QItem objects, and builds install, export, open, save and delete on that conversion. Install
 * input is parsed as QItem JSON and checked against stored rows by sign. When a match exists, the
 * user confirms replace or keep in a dialog, and install(String, InstallMode) writes the row,
 * upgrading older core versions through QUpgradeUtils. After a row is saved, reEngine keeps its
 * type-5 EngineSql link in step with whether ine is set. parseQMHost turns a host rule into a
 * Netbug, parent source or text at run time. Several paths finish inside dialog callbacks after
 * the method has returned.
 */
package cn.nr19.mbrowser.frame.function.qz.core;

import android.content.Context;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.core.AppConfig;
import cn.nr19.mbrowser.core.Manager;
import cn.nr19.mbrowser.core.net.Net;
import cn.nr19.mbrowser.core.net.netbug.Netbug;
import cn.nr19.mbrowser.sql.EngineSortSql;
import cn.nr19.mbrowser.core.sql.EngineSql;
import cn.nr19.mbrowser.core.sql.HomeSql;
import cn.nr19.mbrowser.sql.QSql;
import cn.nr19.mbrowser.core.sql.QzSortSql;
import cn.nr19.mbrowser.core.utils.kouling.KoulingUtils;
import cn.nr19.mbrowser.frame.function.qz.QUpgradeUtils;
import cn.nr19.mbrowser.frame.function.qz.core.mou.QMItem;
import cn.nr19.mbrowser.frame.function.qz.edit.mou.QMUtils;
import cn.nr19.mbrowser.frame.function.qz.run.QnHost;
import cn.nr19.mbrowser.frame.function.qz.run.event.QRunEvent;
import cn.nr19.mbrowser.frame.function.qz.var.QVItem;
import cn.nr19.u.DiaTools;
import cn.nr19.u.utils.UFile;
import cn.nr19.u.event.InstallMode;
import cn.nr19.u.event.InstallState;
import cn.nr19.u.event.OnBooleanEvent;
import cn.nr19.u.item.OItem;
import cn.nr19.u.utils.Fun;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;
import cn.nr19.utils.textzip.TextZipUtils;
import cn.nr19.u.view_list.i_list.ItemList;
import cn.nr19.u.view_list.i.IListItem;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.litepal.LitePal;

public class QUtils {

    // 使用轻站打开网页
    public static void open(int id) {

        // 找到轻站配置信息

        QSql sql = LitePal.find(QSql.class,id);

        // LitePal.find gives null when no row has this id.
        if ( sql == null ){
            App.echo2("哎啊，找不到对应的轻站了");
            return;
        }

        // Conversion still returns an item when the JSON columns fail to parse, so only an empty
        // inq stops the open below.
        QItem qItem = QUtils.tQSql2QItem(sql);

        // 没有定义轻站地址时直接跳出
        if ( qItem == null || J.empty(qItem.inq) ) {
            App.echo2("项目已埙坏或未定义轻站应用模块");
            return;
        }

        Manager.load_qz(qItem,qItem.inq,null,false);
    }


    // 判断md5是否存在返回对应轻站值，若未找到则返回空
    public static QSql getItemMD5(String md5){
        // A blank md5 returns null without running a query.
        if ( J.empty(md5) )
            return null;
        List<QSql> qSqls = LitePal.where("sign=?",md5).find(QSql.class);
        // Several rows can share a sign; the first one found is returned.
        if ( qSqls.size() > 0 )
            return qSqls.get(0);
        return null;
    }

    // 获取安装状态
    public static InstallState getInstallState(String md5,int version){
        List<QSql> qSqls = LitePal.where("sign=?",md5).find(QSql.class);
        if ( qSqls.size() == 0 )
            return InstallState.no;
        QSql sql = qSqls.get(0);
        // Example: a stored version of 2 with an incoming 3 gives up; a stored 3 or higher gives
        // end.
        if ( sql.getVersion() < version )
            return InstallState.up;
        return InstallState.end;
    }

    // 导出轻站为.mqz文件
    public static void outApp(Context ctx, int id) {
        QSql sql = LitePal.find(QSql.class,id);
        if ( sql == null ){
            App.echo("导出失败，姿势有误！");
            return;
        }
        // The dialog is prefilled with the site name and AppConfig.outQzPath. The callback gets
        // the file name as t1 and the folder as t2.
        DiaTools.input(ctx,"导出轻站","文件名","文件夹", sql.getName(), AppConfig.outQzPath,"导出","取消", (t1,t2)->{
            if ( J.empty(t1) || J.empty(t2) ) {
                App.echo("导出失败");
                return;
            }
            QItem tSQl = tQSql2QItem(sql);
            try {
                // The file holds the QItem JSON, the same form the install methods parse; the name
                // abc is written as abc.mqz. A false return and a thrown exception each report
                // failure.
                if ( !UFile.outTextFile(t2,t1+".mqz",new Gson().toJson(tSQl)) ) {
                    App.echo("写出文件失败");
                    return;
                }
                App.echo("导出完毕");
            } catch (Exception e) {
                App.echo("写出文件失败"+e.toString());
            }
        });
    }

    // 根据轻站内容生成签名，对象为空时以当前时间生成
    public static String getSign(QItem item){
        // A null item hashes the current time, so the sign depends on when it is called.
        if ( item == null )
            return Fun.getMD5(Long.toString(System.currentTimeMillis()));
        // Only name, info and the counts of mous and vars go into the hash, so two sites alike in
        // these share a sign and install treats them as the same site. Example: name a, info b, 2
        // mous and 1 var hash the text ab21. Both lists must be non-null.
        return Fun.getMD5(item.name + item.info + item.mous.size() + item.vars.size());
    }


    // 从轻站实体转为QItem对象
    public static QItem tQSql2QItem(QSql qSql){
        if ( qSql == null )
            return null;
        QItem item = new QItem();

        // sqlId records which row the item came from.
        item.sqlId = qSql.getId();
        item.name = qSql.getName();
        item.info = qSql.getInfo();
        item.version = qSql.getVersion();
        item.coreVersion = qSql.getCoreVersion();
        item.sign = qSql.getSign();
        item.ine = qSql.getIne();
        item.inq = qSql.getInq();
        // Each JSON column is parsed only when non-null. A parse failure is printed and leaves
        // that field as QItem sets it, and the item is still returned.
        if ( qSql.getMou() != null ) {
            try {
                item.mous = new Gson().fromJson(qSql.getMou(), new TypeToken<List<QMItem>>(){}.getType());
            } catch ( Exception e ) {e.printStackTrace();}
        }
        if ( qSql.getVar() != null ) {
            try {
                item.vars = new  Gson().fromJson(qSql.getVar(), new TypeToken<List<QVItem>>(){}.getType());
            } catch ( Exception e ) {e.printStackTrace();}
        }
        if ( qSql.getIn() != null ) {
            try {
                item.ins = new  Gson().fromJson(qSql.getIn(), new TypeToken<List<OItem>>(){}.getType());
            } catch ( Exception e ) {e.printStackTrace();}
        }
        return item;

    }

    // QItem对象转换回轻站实体
    public static QSql tQItem2QSql(QSql qSql,QItem qItem){
        // A null item returns the given row untouched, which may itself be null.
        if ( qItem == null )
            return qSql;
        // A new row stays unsaved until save is called. The row id and sort are not set here, so
        // an existing row keeps its own.
        if ( qSql == null )
            qSql = new QSql();
        qSql.setName(qItem.name);
        qSql.setInfo(qItem.info);
        qSql.setVersion(qItem.version);
        qSql.setCoreVersion(qItem.coreVersion);

        qSql.setSign(qItem.sign);
        qSql.setIne(qItem.ine);
        qSql.setInq(qItem.inq);
        // Gson writes a null list as the text null, which tQSql2QItem reads back as a null field.
        qSql.setIn(new Gson().toJson(qItem.ins));
        qSql.setMou(new Gson().toJson(qItem.mous));
        qSql.setVar(new Gson().toJson(qItem.vars));
        return qSql;
    }

    // 内容为URL地址或口令时自动尝试安装
    public static void installAuto(String kw){
        // Blank text and anything under 10 characters are ignored; the length check also keeps the
        // 4-character prefix test in range.
        if ( J.empty2(kw) )
            return;
        if ( kw.length()<10 )
            return;
        // Both http and https addresses match this prefix.
        if ( kw.substring(0,4).equals("http") ) {
            App.showLoadingDialog();
            // The download runs off the main thread. The loading dialog is closed before the
            // result is checked, so it also closes on failure.
            new Thread(()->{
                String text = Net.getHttp(kw);
                App.closeLoadingDialog();
                if ( J.empty2(text) ) {
                    App.echo2("未能读到内容");
                    return;
                }
                // The downloaded text is fed back through installAuto on the main handler, so it
                // can be a kouling, site JSON or another address.
                App.getHandler().post(()->{
                    installAuto(text);
                });
            }).start();
            return;
        }
        // getKouling returns null when kw carries no kouling with this marker.
        String r = KoulingUtils.getKouling(kw,"\u0444\u03A6");
        if ( r != null ) {
            r = TextZipUtils.dn(r);
        }
        if ( r != null ){
            // A kouling payload is installed through install2(String), which handles the duplicate
            // prompt.
            QUtils.install2(TextZipUtils.dn(r));
            return;
        } else {
            try {
                JSONArray full = new JSONArray(kw);
                for ( int i=0;i<full.length();i++) {

                }
                return;
            } catch ( Exception e ) {}
            try {
                // Any other text is tried as site JSON.
                QUtils.install2(kw);
                return;
            } catch ( Exception e ) {}
        }
    }

    //安装轻站格式
    public static void install(String r, OnBooleanEvent ev){
        try {
            // Empty input gives a null item; the null dereference below is caught and reported as
            // a failure.
            QItem item = new Gson().fromJson(r, QItem.class);
            // Without a sign no duplicate can be found, so the item is installed as a new row.
            if ( item.sign == null ){
                install2(QUtils.install(r, InstallMode.替换),ev);
                return;
            }
            if (LitePal.where("sign=?",item.sign).find(QSql.class).size() > 0 ) {
                // Choice 0 replaces the stored row with the same sign and choice 1 keeps it and
                // adds a new row. Cancel runs neither branch, so ev is not called.
                DiaTools.text(App.getCtx(), null, "数据重复，是否替换原有数据？", "替换", "保留", "取消", (p, v) -> {
                    if ( p == 0 ) {
                        QUtils.install2(QUtils.install(r, InstallMode.替换),ev);
                    } else if ( p == 1 ) {
                        QUtils.install2(QUtils.install(r, InstallMode.保留所有),ev);
                    }
                });
            } else {
                QUtils.install2(QUtils.install(r, InstallMode.替换),ev);
            }
        } catch (Exception e) {
            // Parse errors are reported through ev, or a toast when ev is null, as a failure.
            e.printStackTrace();
            install2(false,ev);
        }
    }
    private static void install2(boolean r, OnBooleanEvent ev){
        // With a callback the caller owns the message; otherwise the result is shown as a toast.
        if (ev!=null) {
            ev.end(r);
        } else {
            if ( r ){
                App.echo("安装完毕，请手动进入'轻站'窗口查看！");
            } else {
                App.echo("安装失败");
            }
        }

    }


    // 安装轻站格式的数据
    // 自动判断是否已存在，若存在则提示选择替换或保留
    public static void install2(String kw){
        try {
            // Same duplicate flow as install(String, OnBooleanEvent), but results are shown only
            // as toasts and a parse failure is only printed.
            QItem item = new Gson().fromJson(kw, QItem.class);
            if ( item.sign == null ){
                QUtils.install(kw);
                return;
            }
            if (LitePal.where("sign=?",item.sign).find(QSql.class).size() > 0 ) {
                DiaTools.text(App.getCtx(), null, "数据重复，是否替换原有数据？", "替换", "保留", "取消", (p, v) -> {
                    if ( p == 0 ) {
                        if (QUtils.install(kw))
                            App.echo("安装完毕，请手动进入'轻站'窗口查看！");
                        else
                            App.echo("安装失败");
                    } else if ( p == 1 ) {
                        if (QUtils.install(kw, InstallMode.保留所有))
                            App.echo("安装完毕，请手动进入'轻站'窗口查看！");
                        else
                            App.echo("安装失败");
                    }
                });
            } else {
                QUtils.install(kw);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 安装新轻站
     *
     * 轻站结构{
     * name,
     * info,
     * version,
     * coreVersion,
     * sign,
     * inq,
     * ine,
     * ins[]，
     * mous[]，
     * vars[]
     * }
     * */
    public static boolean install(String str ) {
        // Defaults to replace mode, which overwrites the first stored row with the same sign.
        return install(str,InstallMode.替换);
    }
    public static boolean install(String str,InstallMode mode) {
        try {

            QItem qItem = new Gson().fromJson(str,QItem.class);
            // Gson returns null for empty input.
            if ( qItem == null )
                return false;

            // Sites made for a newer core than this build are refused.
            if ( qItem.coreVersion > QCore.version ){
                App.echo2("安装失败，此扩展使用了新版本M浏览器开发，请升级M浏览器后使用。");
                return false;
            }

            QSql sql = null;

            // Only replace mode with a sign reuses a stored row. Any other mode, such as 保留所有,
            // inserts a new row, so two rows can then share a sign.
            if ( mode == InstallMode.替换 && qItem.sign != null ) {
                // 获取相同的md5数据列表
                List<QSql> sqls = LitePal.where("sign=?", qItem.sign).find(QSql.class);

                // 找到重复md5的第一个数据
                if ( sqls.size() > 0 ) {
                    // 更新item规则对象
                    sql = tQItem2QSql(sqls.get(0),qItem);
                }

            }

            if ( sql == null ) {
                sql = tQItem2QSql(null,qItem);
            }

            // 退出
            if ( sql == null ){
                App.echo("安装失败");
                return false;
            }

            // The upgrade runs on qItem after its fields were copied, and its result is copied
            // onto the same row again. Example: a core-3 item is stored as core 5 with its scr
            // rules rewritten.
            if ( sql.getCoreVersion() < QCore.version ) {
                sql = tQItem2QSql(sql,QUpgradeUtils.up(qItem));
            }

            // LitePal inserts a new row, and updates a row that was loaded from the table.
            boolean saveSuccess = sql.save();

            if ( !saveSuccess ) {
                App.echo("安装失败");
                return false;
            }
            // reEngine runs only after a successful save, since the engine link uses the row id.
            reEngine(sql);

            App.echo("安装完毕");
            return true;
        } catch ( Exception e ) {
            // Any exception returns false; only the stack trace is printed.
            e.printStackTrace();
            return false;
        }
    }




    /**
     * 解析host规则
     */
    public static Object parseQMHost(OItem crItem,QnHost qnHost,QRunEvent run){
        // Only keys starting with # map to a built-in type. Every such key does, since unknown
        // names fall back to 读上级地址.
        QHostType type = QUtils.getHostNZType(crItem.a);
        // 1 内置的host类型
        if ( type != null ) {
            switch (type) {
                case 取上级源码: {
                    if (qnHost == null)
                        return null;
                    // Returns the parent's source as it is.
                    return qnHost.code;
                }
                case UJsoup:
                case UOkHttp:
                case UWeb: {
                    if (qnHost == null)
                        return null;

                    // With an empty url this returns qnHost.net itself, so it is copied before the
                    // mode is set below, leaving the parent's Netbug as it was.
                    Netbug netbug = QUtils.newNetbug(qnHost.net, QMUtils.getValue(qnHost.vars, "url"));
                    if (netbug != null && netbug == qnHost.net)
                        netbug = (Netbug) Fun.clone(netbug);

                    if (netbug != null) {
                        // The three U kinds differ only in the mode number set on the copy.
                        switch ( type ) {
                            case UOkHttp:
                                netbug.mode = 1;
                                break;
                            case UJsoup:
                                netbug.mode = 0;
                                break;
                            case UWeb:
                                netbug.mode = 2;
                                break;
                        }
                    }
                    return netbug;
                }
                case 读上级地址: {
                    if (qnHost == null)
                        return null;
                    // Unlike the U kinds, an empty url here returns the parent's own Netbug, not a
                    // copy.
                    return QUtils.newNetbug(qnHost.net, QMUtils.getValue(qnHost.vars, "url"));
                }
                case 爬虫: {
                    if (crItem.v == null)
                        return null;
                    try {
                        // crItem.v, converted by UText.to, must hold a Netbug as JSON; a parse
                        // error gives null.
                        return new Gson().fromJson(UText.to(crItem.v), Netbug.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                }
                case 文本: {
                    return UText.to(crItem.v);
                }
            }
        }


        // 2 查找变量中定义的host规则
        QVItem var = run.getVar(crItem.a);
        if ( var != null ) {
            OItem oItem = new OItem();
            oItem.a = var.type;
            oItem.v = var.value;
            return QUtils.parseQMHost(oItem,qnHost,run);
        }


        // A key with neither a built-in type nor a variable of that name gives null.
        return null;
    }
    /**
     * 轻站过程
     * 根据传入的类型获取内部类型的枚举
     * */
    public static QHostType getHostNZType(String str){
        try {
            // Example: #爬虫 gives 爬虫, #读上级地址_Web gives UWeb, and a key without # gives null.
            if ( !str.substring(0,1).equals("#") )
                return null;
            return QHostUtils.valueOf(str.substring(1));
        } catch ( Exception e ) {
            // A null or empty key throws in substring and is caught here, giving null.
            e.printStackTrace();
            return null;
        }
    }

    /*
    * 本对象用于轻站过程安全使用netbug对象的快捷方法
    * url为空时直接返回上级netbug，否则复制（或新建）netbug对象并设置url
    * */
    public static Netbug newNetbug(Netbug toNet,String url){
        // With no url the parent object itself is returned, so a caller that changes it must copy
        // it first, as parseQMHost does.
        if ( J.empty(url) )
            return toNet;
        if ( toNet == null && J.empty(url) )
            return null;
        Netbug back = null;
        // No parent gives a fresh Netbug; a parent is cloned so its own fields stay as they were.
        if ( toNet == null )
            back = new Netbug();
        else
            back = (Netbug) Fun.clone(toNet);
        // A null from Fun.clone makes the result null.
        if ( back == null )
            return null;
        if ( !J.empty(url ))
            back.url = url;

        return back;
    }


    // 根据签名获取模块对象实例
    public static QMItem getMou(List<QMItem> mous, String mouSign){
        if ( mous == null || J.empty(mouSign) )
            return null;

        for ( QMItem mou : mous ) {
            // Returns the first module whose sign matches; each module's sign must be non-null.
            if ( mou.sign.equals(mouSign) )
                return mou;
        }

        return null;
    }

    // 根据签名获取var对象实例
    public static QVItem getVar(List<QVItem> vars, String varSign){
        if ( vars == null || J.empty(varSign) )
            return null;

        for ( QVItem var : vars ) {
            // Returns the first variable whose sign matches; each variable's sign must be
            // non-null.
            if ( var.sign.equals(varSign) )
                return var;
        }

        return null;
    }

    // 轻站保存过程，主要将规则参数转回实体存储
    public static boolean save(QSql sql,QItem qItem){
        // 覆盖json中的规则
        sql = QUtils.tQItem2QSql(sql,qItem);

        if ( sql.getCoreVersion() < QCore.version ) {
            // The row is read back into an item, upgraded and copied again, so a core-3 row is
            // saved as core 5.
            sql = tQItem2QSql(sql,QUpgradeUtils.up(tQSql2QItem(sql)));
        }

        // The category choices are each QzSortSql row plus a last entry carrying 0, the same value
        // the sort check below treats as unset.
        List<IListItem> list = new ArrayList<>();
        List<QzSortSql> sqls = LitePal.findAll(QzSortSql.class);
        for (QzSortSql sql1:sqls ) {
            list.add(new IListItem(sql1.id,sql1.name));
        }
        list.add(new IListItem("暂不设置",0));

        // The row is saved before the dialog so it has an id when reEngine runs.
        if (!sql.save())
            return false;

        // 没有分类的，都需要设定分类
        if (sql.getSort()==0 && LitePal.count(QzSortSql.class) > 0) {
            QSql finalSql = sql;
            DiaTools.redio2(App.aty, "设置分类", list, v -> {
                // A non-negative choice sets the sort, saves the row again and refreshes its
                // engine link; otherwise nothing more is done for this row.
                if (v > -1) {
                    finalSql.setSort(list.get(v).id);
                    finalSql.save();
                    reEngine(finalSql);
                }
            });
        } else {
            reEngine(sql);
        }

        return true;
    }
    public static void reEngine(QSql sql){

        // 修复引擎
        EngineSql engine = LitePal.where("type=? and valueId=?",Integer.toString(5),Integer.toString(sql.getId())).findFirst(EngineSql.class);
        // An empty ine removes the entry; otherwise it is created or updated with the site's name.
        if ( J.empty(sql.getIne()) ) {
            if ( engine!=null)
                engine.delete();
        } else {
            if ( engine == null )
                engine = new EngineSql();
            engine.setType(5);
            engine.setValueId(sql.getId());
            engine.setName(sql.getName());

            if (LitePal.count(EngineSortSql.class) > 0) {
                List<IListItem> list = new ArrayList<>();
                List<EngineSortSql> sqls = LitePal.findAll(EngineSortSql.class);
                for (EngineSortSql sql1:sqls ) {
                    list.add(new IListItem(sql1.getId(),sql1.name));
                }
                list.add(new IListItem("暂不设定",0));
                // The engine category is asked for only when this entry has none and categories
                // exist.
                if ( engine.sort == 0 ) {
                    EngineSql finalEngine = engine;
                    DiaTools.redio2(App.aty, "设置搜索引擎分类", list, v -> {
                        // The pick is saved later in the callback, and the engine list is reloaded
                        // on the UI thread.
                        if (v != -1) {
                            finalEngine.sort = list.get(v).id;
                            finalEngine.save();
                            App.getCtx().runOnUiThread(Manager::reloadSearchEngineList);
                            App.echo("保存成功");
                        }
                    });
                }

            }
            // The entry is saved right away, before any category is picked, so it exists even if
            // the dialog is dismissed.
            engine.save();
        }
        // The search engine list is reloaded on every call, including after removal.
        Manager.reloadSearchEngineList();

    }


    // 删除轻站
    public static void del(int id){
        // Deletes the row, then its type-5 EngineSql and HomeSql links by valueId.
        LitePal.delete(QSql.class,id);
        LitePal.deleteAll(EngineSql.class,"valueId=? and type=?",Integer.toString(id),Integer.toString(5));
        LitePal.deleteAll(HomeSql.class,"type=? and valueId=?",UText.to(5), UText.to(id));
    }


}
