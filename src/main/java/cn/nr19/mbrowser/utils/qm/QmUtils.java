/*
 * Manages installed qm packages. Each one is a folder under AppConfig.qmPath named by its sign,
 * holding main.json and mou/<sign>.json module files, and is mirrored by a QmSql row, an optional
 * EngineSql row of type 5 and HomeSql rows of type 5. Packages arrive either as an unpacked folder
 * or as QItem JSON text; both routes fill the folder, save the QmSql row, may ask for a QmSort
 * category, and refresh the engine entry. Export rebuilds QItem JSON from the folder or zips it.
 * parserQMHost turns a module's input host into source code, text or a NetItem request, resolving
 * variables through an OnQmRunListener.
 */
package cn.nr19.mbrowser.utils.qm;

import android.content.Context;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.AppConfig;
import cn.nr19.mbrowser.core.e2script.varsiable.VarHelper;
import cn.nr19.mbrowser.core.net.netbug.NetItem;
import cn.nr19.mbrowser.core.sql.EngineSql;
import cn.nr19.mbrowser.core.sql.HomeSql;
import cn.nr19.mbrowser.core.sql.QmSort;
import cn.nr19.mbrowser.core.sql.QmSql;
import cn.nr19.mbrowser.core.utils.kouling.KoulingUtils;
import cn.nr19.mbrowser.fn.old.function.qz.core.QHostType;
import cn.nr19.mbrowser.fn.old.function.qz.core.QUtils;
import cn.nr19.mbrowser.fn.qm.item.QItem;
import cn.nr19.mbrowser.fn.qm.item.QmHost;
import cn.nr19.mbrowser.fn.qm.item.QmItemMainJson;
import cn.nr19.mbrowser.fn.qm.item.QmVar;
import cn.nr19.mbrowser.fn.qm.mou.impl.QmMou;
import cn.nr19.mbrowser.fn.qm.utils.OnQmRunListener;
import cn.nr19.mbrowser.utils.Manager;
import cn.nr19.mbrowser.view.search.engine.EngineUtils;
import cn.nr19.u.DiaTools;
import cn.nr19.u.utils.UFile;
import cn.nr19.u.event.InstallMode;
import cn.nr19.u.event.OnBooleanEvent;
import cn.nr19.u.event.OnTextListener;
import cn.nr19.u.item.OItem;
import cn.nr19.u.item.OItemUtils;
import cn.nr19.u.utils.Fun;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;
import cn.nr19.u.view_list.i.IListItem;

import com.google.gson.Gson;
import com.leo618.zip.IZipCallback;
import com.leo618.zip.ZipManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.litepal.LitePal;

public class QmUtils {

    /**
     * Returns the keys of mouMap whose value equals any given type, or every key when no type is
     * passed; a null map gives an empty list. A key is added once per matching entry of type, so
     * getMou(m, 3, 3) lists each type-3 key twice.
     */
    public static List<String> getMou(Map<String,Integer> mouMap, int...type) {
        List<String> mous = new ArrayList<>();

        if(mouMap == null) return mous;

        if(type.length == 0) {
            mous.addAll(mouMap.keySet());
        } else
        {
            for (String sign:mouMap.keySet()) {
                for (int ty:type) {
                    if(mouMap.get(sign)==ty){
                        mous.add(sign);
                    }
                }
            }
        }

        return mous;
    }

    public static String getVal(String qm,String key) {
        return getVal(QmManager.getItem(qm),key);
    }

    /**
     * Null is returned for a missing item and for an item without a val map alike, so callers
     * cannot tell those from a key that is simply absent.
     */
    public static String getVal(QmItemMainJson item, String key) {
        if (item == null) return null;

        if(item.val == null) return null;

        return item.val.get(key);
    }

    /**
     * Only checks that the path qmPath+sign exists on disk; the QmSql table is not consulted.
     */
    public static boolean has(String sign) {
        return UFile.has(AppConfig.qmPath+sign);
    }

    /**
     * 删除轻站
     */
    public static void delItem(int id) {
        // The row is loaded before anything is deleted because its sign names the folder and the
        // engine entry, while home entries are matched by the numeric id.
        QmSql item = LitePal.find(QmSql.class,id);

        if (item == null) return;

        //删除文件
        UFile.del(AppConfig.qmPath+item.sign);

        //删除自身
        LitePal.delete(QmSql.class,id);

        // 删除引擎标识
        LitePal.deleteAll(EngineSql.class,"value=? and type=?",item.sign, Integer.toString(5));

        // Home entries of type 5 reference the package by its row id, passed as text for the where
        // clause.
        LitePal.deleteAll(HomeSql.class,"type=? and valueId=?", UText.to(5), UText.to(id));
    }

    public static void delItem(String sign) {
        QmSql sql = LitePal.where("sign=?",sign).findFirst(QmSql.class);

        if (sql != null) {

            delItem(sql.id);

        }
    }

    /**
     * 将轻站转为 QItem
     */
    public static String Qm2QItem(int id){

        // Returns null when the row, main.json or its parsed content is missing, or when reading
        // throws; returns an empty string, after telling the user, when the package carries asset
        // files, since those cannot travel inside plain JSON.
        QmSql sql = LitePal.find(QmSql.class,id);

        if (sql == null) {
            return null;
        }

        String baseDir = AppConfig.qmPath+sql.sign+"/";

        if(!UFile.has(baseDir+"main.json")) return null;

        try {
            QmItemMainJson mainjs = new Gson().fromJson(UFile.getFile2String(baseDir+"main.json"), QmItemMainJson.class);

            if (mainjs == null) return null;

            //判断包含资源文件
            if(mainjs.assets != null && mainjs.assets.size()>0) {
                DiaTools.text(App.getCtx(),"该项目含有资源文件，无法将资源文件纯文本！请生成文件。");
                return "";
            }

            QItem item = new QItem();
            item.name = mainjs.name;
            item.sign = mainjs.sign;
            item.version = mainjs.version;
            item.coreVersion = mainjs.coreId;
            item.ine = mainjs.search;
            item.inq = mainjs.home;
            item.baseUrl = mainjs.baseUrl;

            //解析模块
            if(mainjs.mou != null) {
                for (String moumain:mainjs.mou.keySet()) {
                    // Each key of the mou map names a file mou/<key>.json; a key whose file
                    // content J.empty rejects is skipped rather than failing the export.
                    String mouStr = UFile.getFile2String(baseDir+"mou/"+moumain+".json");

                    if(J.empty(mouStr)) continue;

                    item.mous.add(new Gson().fromJson(mouStr, QmMou.class));
                }
            }

            //解析变量
            if (mainjs.val != null) {

                // Every stored value comes back marked "#文本", so a value that writeQm saved with
                // the "#NET#" prefix keeps that prefix as plain text; parserQMHost later
                // recognizes it by that prefix.
                item.vars = new ArrayList<>();

                for (String valname:mainjs.val.keySet()) {
                    QmVar var = new QmVar();
                    var.sign = valname;
                    var.a = "#文本";
                    var.v = mainjs.val.get(valname);
                    item.vars.add(var);
                }

            }

            return new Gson().toJson(item);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 写入轻站文件
     */
    private static boolean writeQm(QItem item) {

        // The target folder comes from item.sign, so the sign must resolve inside qmPath before
        // anything is deleted.
        String baseDir = AppConfig.qmPath+item.sign+"/";

        // isInDir rejects a sign that escapes qmPath, such as "../x", and an empty sign, whose
        // folder is qmPath itself. Every module file path is checked up front too, so a bad module
        // sign aborts before the old folder is removed.
        if (!isInDir(AppConfig.qmPath, baseDir)) return false;

        if (item.mous != null) {
            for (QmMou qmMou : item.mous) {
                if (qmMou == null || !isInDir(baseDir + "mou/", baseDir + "mou/" + qmMou.sign + ".json")) return false;
            }
        }

        App.log("writeQm",item.baseUrl);

        // The old folder is removed wholesale so files of modules dropped from the new item do not
        // linger.
        UFile.del(baseDir);
        UFile.newDir(baseDir);
        // 组装主js
        QmItemMainJson mainjs = new QmItemMainJson();
        mainjs.name = item.name;
        mainjs.info = item.info;
        mainjs.sign = item.sign;
        mainjs.version = item.version;
        // The core id is written as 8 whatever the item's own coreVersion holds.
        mainjs.coreId = 8;
        mainjs.baseUrl = item.baseUrl;

        //写入引擎
        mainjs.search = item.ine;

        //写入跳转
        mainjs.home = item.inq;

        //取出模块并 写入根目录引用模块
        if(item.mous != null) {

            mainjs.mou = new HashMap<>();
            UFile.newDir(baseDir+"mou/");
            for(QmMou qmMou:item.mous) {

                // Modules are keyed by sign, so two modules sharing a sign leave one map entry and
                // one file, both from the later module.
                mainjs.mou.put(qmMou.sign,qmMou.type);

                //写入模块文件
                UFile.outTextFile(new File(baseDir+"mou/"+qmMou.sign+".json"),new Gson().toJson(qmMou));
            }
        }

        //取出变量
        if(item.vars != null && item.vars.size()>0) {
            mainjs.val = new HashMap<>();
            for (QmVar var : item.vars) {
                // Text variables are stored as-is and any other kind gets a "#NET#" prefix: a =
                // "#文本" with v = "abc" gives "abc", any other a with v = "{...}" gives
                // "#NET#{...}". An empty vars list leaves val null.
                if(J.eq(var.a,"#文本")) {
                    mainjs.val.put(var.sign,var.v);
                } else
                    mainjs.val.put(var.sign,"#NET#" + var.v);
            }
        }


        //写入主js
        return UFile.outTextFile(new File(baseDir+"main.json"),new Gson().toJson(mainjs));

    }

    /**
     * Compares canonical paths, which resolves "..", symlinks and trailing slashes. The base gets
     * a trailing separator so "/q" does not accept "/qm2", and the base itself is rejected: with
     * dir "/q", "/q/abc" gives true while "/q/" gives false. Any IOException counts as outside.
     */
    private static boolean isInDir(String dir, String path) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            if (!base.endsWith(File.separator)) base += File.separator;
            return target.startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 安装轻站
     */
    public static void install(Context context, String Qspath) {
        // Qspath is a String, so this call resolves to the text overload, which treats it as QItem
        // JSON; the listener then offers to open the installed package.
        install(context, Qspath, InstallMode.提示, new OnTextListener() {
            @Override
            public void end(String path) {

                DiaTools.text(context, "安装成功，是否打开", (which, dialog) -> {
                    if (which == 0) QmManager.loadQm(context, path);
                });

            }
        });
    }
    /**
     * Installs from an unpacked folder. The sign in main.json picks the destination folder and the
     * matching QmSql row; a sign without a row is always installed as InstallMode.替换, so the mode
     * matters only for a sign already present.
     */
    public static void install(Context context, File qmpath, InstallMode mode, OnTextListener onTextListener) {
        // The unpacked folder must contain main.json, otherwise nothing is installed.
        String qmmain = qmpath+"/main.json";
        if (!UFile.has(qmmain)) {
            App.echo("解压项目失败");
            return;
        }
        try {
            // A main.json that parses to null fails on mainjs.sign, and the catch below reports it
            // like any other parse failure.
            QmItemMainJson mainjs = new Gson().fromJson(UFile.getFile2String(qmmain), QmItemMainJson.class);

            if (!isInDir(AppConfig.qmPath, AppConfig.qmPath + mainjs.sign)) {
                App.echo("解析项目失败");
                return;
            }

            QmSql sqlQ =  LitePal.where("sign=?",mainjs.sign).findFirst(QmSql.class);

            //未安装则直接安装
            if(sqlQ == null) {
                mode = InstallMode.替换;
            }

            //开始安装
            switch (mode) {
                case 替换:
                case 替换及不提示归类: {

                    // The destination is cleared before copying so it mirrors the source exactly;
                    // an existing QmSql row is reused so its id and category stay.
                    UFile.del(AppConfig.qmPath + mainjs.sign);
                    UFile.copyFolder(qmpath.getPath(), AppConfig.qmPath + mainjs.sign);

                    if (sqlQ == null) {
                        sqlQ = new QmSql();
                    }

                    sqlQ.name = mainjs.name;
                    sqlQ.version = mainjs.version;
                    sqlQ.sign = mainjs.sign;


                    sqlQ.save();

                    //初始化分类
                    if (mode == InstallMode.替换 && LitePal.count(QmSort.class) > 0) {
                        // Reached only for InstallMode.替换 with at least one QmSort; that same mode
                        // flag decides whether the engine is sorted below.
                        initSort(sqlQ);
                    }

                    //初始化引擎
                    initEngine(sqlQ, mainjs.search, mode == InstallMode.替换);


                    onTextListener.end(sqlQ.sign);
                    break;
                }
                case 保留所有: {

                    //使用新的标识替换，安装新项目
                    mainjs.sign = Fun.getMD5(System.currentTimeMillis() + "a");

                    // The fresh time-based sign is written back into the source folder's
                    // main.json; since no row has that sign yet, the recursive call installs it as
                    // a separate package beside the existing one.
                    UFile.outTextFile(qmmain, new Gson().toJson(mainjs));

                    install(context, qmpath, InstallMode.替换, onTextListener);

                    break;
                }
                case 留新版: {
                    // Replaces only when strictly newer, e.g. installed 3 and incoming 4; for
                    // equal or older versions the listener still receives the existing sign.
                    if (mainjs.version > sqlQ.version) {
                        install(context, qmpath, InstallMode.替换, onTextListener);
                    } else

                        onTextListener.end(sqlQ.sign);
                    break;
                }
                case 提示: {

                    // The version tip string carries OLD and NEW placeholders, replaced by the
                    // installed and incoming version numbers.
                    DiaTools.text(context, null,
                            context.getResources().getString(R.string.install_version_tips)
                                    .replace("OLD", UText.to(sqlQ.version))
                                    .replace("NEW", UText.to(mainjs.version)),
                            "替换", "保留", "取消",
                            (which, dialog) -> {
                                // Index 0 replaces and index 1 installs a second copy. Any other
                                // value installs nothing.
                                if (which == 0)
                                    install(context, qmpath, InstallMode.替换, onTextListener);
                                else if (which == 1) {
                                    install(context, qmpath, InstallMode.保留所有, onTextListener);
                                }
                            });

                    break;
                }
            }

        } catch (Exception e) { App.echo("解析项目失败");
        }
    }

    /**
     * Installs from QItem JSON text. KoulingUtils.getJson is tried first with the given marker,
     * and a null result means the text is parsed directly. Parse errors, including text that
     * yields a null item, end in the failure dialog.
     */
    public static void install(Context context, String text, InstallMode mode, OnTextListener onInstallListener) {
        try {

            String nowText = KoulingUtils.getJson(text,"фΦ");

            if(nowText == null) {
                nowText = text;
            }

            QItem item = new Gson().fromJson(nowText,QItem.class);

            App.log("item.base",item.baseUrl);

            installQm(item, mode, aBoolean -> {
                // The listener hears only of success, with the item's final sign, which may differ
                // from the input when a new sign was generated.
                if (aBoolean && onInstallListener!=null) onInstallListener.end(item.sign);
            });

        } catch (Exception e) {
            e.printStackTrace();
            DiaTools.text(context,"安装失败");
        }
    }

    /**
     * 安装轻站
     */
    public static void installQm(QItem item, InstallMode mode, OnBooleanEvent event) {
        // A missing sign gets a generated one so the folder and rows have a key.
        if(item.sign == null){
            item.sign = Fun.getMD5("qm-"+System.currentTimeMillis());
        }
        if (mode == InstallMode.替换) {
            installQm(item,event);
        } else if (mode == InstallMode.替换及不提示归类) {

            installQm(item,false, event);

        } else if (mode == InstallMode.保留所有) {

            // InstallMode.保留所有 always makes a separate copy: a new sign, and the name suffixed
            // with the first free number. With "A(1)" and "A(2)" taken, the loop tries "A(1)",
            // then "A(2)", then settles on "A(3)".
            item.sign = Fun.getMD5("qm-"+System.currentTimeMillis());

            String newname = item.name+"(1)";

            for(int i=2;;i++) {
                QmSql sql = LitePal.where("name=?",newname).findFirst(QmSql.class);
                if (sql!=null) {
                    newname = item.name+"("+i+")";
                } else
                    break;
            }

            item.name = newname;

            installQm(item, event);

        } else {
            // Remaining modes look up the existing row; without one the item is installed as a
            // replacement.
            QmSql sql =LitePal.where("sign=?",item.sign).findFirst(QmSql.class);
            if (sql == null) {
                installQm(item, InstallMode.替换, event);
            } else if (mode == InstallMode.留新版 ) {
                // When the installed version is equal or higher, nothing is written and event is
                // not called.
                if(sql.version<item.version) {
                    installQm(item, InstallMode.替换, event);
                }
            } else if (mode == InstallMode.提示) {
                String msg = "轻站已安装，是否替换安装" +
                        "\n\n已安装版本号："+sql.version+"\n\n" +
                        "欲安装版本号："+item.version+"\n\n";

                DiaTools.text(App.getCtx(), null, msg, "替换", "保留所有", "取消", (which, dialog) ->
                {
                    if (which == 0) {
                        // Copying the installed category onto the item lets initSort keep it
                        // instead of asking again.
                        item.sname = sql.sname;
                        installQm(item, InstallMode.替换, event);
                    } else if (which == 1) {
                        installQm(item, InstallMode.保留所有, event);
                    }
                }
                );
            }
        }
    }

    /**
     * 安装轻站
     */
    private static void installQm(QItem item, OnBooleanEvent event){
        installQm(item,true, event);
    }

    /**
     * sortFlag false is what InstallMode.替换及不提示归类 uses: no category dialog and no engine sorting.
     * The item first passes through QUpgradeUtils.up, and the returned object is the one written.
     */
    private static void installQm(QItem item, boolean sortFlag, OnBooleanEvent event){

        item = QUpgradeUtils.up(item);

        if(writeQm(item)) {


            // The row is found by sign, so a reinstall updates the existing record and keeps the
            // id that home entries reference.
            QmSql sql = LitePal.where("sign=?",item.sign).findFirst(QmSql.class);

            if( sql == null) {
                sql = new QmSql();
            }

            sql.name = item.name;
            sql.sname = item.sname;
            sql.sign = item.sign;
            sql.version = item.version;

            sql.save();

            //如果有默认配置则加载
            //分类
            if (sortFlag && LitePal.count(QmSort.class)>0) {
                initSort(sql);
            }

            //启用搜索引擎
            initEngine(sql, item.ine, sortFlag);

            event.end(true);

        } else {

            event.end(false);

            // On write failure no row is touched; event receives false before the message is
            // shown.
            App.echo("写出文件失败");
        }
    }


    public static Object parserQMHost(OItem textHost, QmHost from, String withQm) {

       // Variables are looked up in the main.json val map of the package named by withQm, and a
       // null withQm makes every lookup null. No VarHelper is passed, so text hosts come back
       // unexpanded.
       return parserQMHost(textHost, from, null, new OnQmRunListener() {
           @Override
           public String getVal(String key) {
               if(withQm == null) return null;
               return QmUtils.getVal(withQm,key);
           }
       });

    }

    /**
     * 根据上级数据解析下级数据
     * 即从模块（textHost）中解析出（当前）模块
     */
    public static Object parserQMHost(OItem textHost, QmHost from,  VarHelper inVar, OnQmRunListener listener) {

        // A missing host is treated as a request for the parent's source code.
        if(textHost == null) {
            textHost = new OItem();
            textHost.a = "#取上级源码";
        }

        //1。如果模块被定义为 # 模块，即继承上级，默认续集模块为地址，配置模块类型 2. 如果为文本则不需要

        QHostType hType = QUtils.getHostNZType(textHost.a);

        if (hType != null) {

            switch (hType) {
                case 取上级源码:
                    // The parent's source is read from its vars under "CODE"; no parent gives
                    // null.
                    return from==null?null:OItemUtils.getValue(from.vars,"CODE"); // 直接取上级源码值
                case 文本:
                    return inVar == null?textHost.v:inVar.parserContent(textHost.v); //取文本值
                case 读上级地址:  // 创建连接
                {
                    if (from==null) return null;

                    String url = QMouUtils.getValue(from.vars,"url");

                    // No break follows this block: control continues into the shared request
                    // block, which reads the url and builds the request again. hType is still
                    // 读上级地址 there, so the inner switch leaves the request mode unchanged.
                    QUtils.newNetbug(from.net,url);
                }
                // 继续按下方方式重新创建连接并返回
                case UWeb:
                case UJsoup:
                case UOkHttp:
                {
                    if (from==null) return null;

                    String url = QMouUtils.getValue(from.vars,"url");

                    NetItem item = QUtils.newNetbug(from.net,url);

                    // When newNetbug hands back the parent's own NetItem, a clone is taken so
                    // setting the mode below does not alter the parent's request.
                    if(item != null && item == from.net) item = (NetItem) Fun.clone(item);

                    if(item == null) return null;

                    // Request modes: UJsoup sets 0, UOkHttp 1, UWeb 2.
                    switch (hType) {
                        case UJsoup:
                            item.mode = 0;
                            break;
                        case UOkHttp:
                            item.mode = 1;
                            break;
                        case UWeb:
                            item.mode = 2;
                            break;
                    }
                    return item;
                }

                case 爬虫:
                {
                    // The host value must be NetItem JSON; a parse error is logged and null is
                    // returned.
                    if(textHost.v == null) return null;

                    try {
                        return new Gson().fromJson(UText.to(textHost.v),NetItem.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

            }
        }

        // 其它类型则按变量取值
        String val = listener.getVal(textHost.a);

        // Any other host name is looked up as a variable through the listener; an unknown variable
        // gives null.
        if(val != null) {

            // writeQm stores non-text variables with "#NET#"; the five prefix characters are cut
            // off, the rest is parsed as a NetItem and re-entered as a "#爬虫" host. If parsing
            // throws or yields null, the whole value, prefix included, is handled as text below.
            if(val.startsWith("#NET#")) {
                try {
                    NetItem item = new Gson().fromJson(val.substring(5), NetItem.class);

                    if (item != null) {
                        OItem acv = new OItem();
                        acv.a = "#爬虫";
                        acv.v = val.substring(5);
                        return parserQMHost(acv,from,inVar,listener);
                    }

                } catch (Exception e) {

                }
            }

            // Re-entering with a "#文本" host lets inVar expand the text when one is given.
            OItem acv = new OItem();
            acv.a = "#文本";
            acv.v = val;
            return parserQMHost(acv,from,inVar,listener);
        }

        return null;
    }


    /**
     * 初始化轻站的默认配置
     * 安装时或更新时，将按默认设置初始化其分类
     */
    private static void initSort(QmSql qm) {

        // A stored category is kept only while a QmSort of that name exists; otherwise it is
        // cleared and the call repeats, landing in the dialog branch.
        if (qm.sname != null) {

            QmSort Qsort = LitePal.where("name=?",qm.sname).findFirst(QmSort.class);

            if (Qsort != null) {
                qm.save();
            } else {
                qm.sname = null;

                initSort(qm);
            }

        } else

        {
            List<IListItem> name = new ArrayList<>();

            for (QmSort Qsort:LitePal.findAll(QmSort.class)) {
                name.add(new IListItem(Qsort.name));
            }

            // The list holds every category followed by "默认", and the last index clears the
            // category: with 3 categories, indices 0 to 2 pick one and 3 clears it. The choice is
            // saved in the dialog callback, after the caller has already saved the row.
            name.add(new IListItem("默认",0));
            //没有默认配置则选择一个分类安装
            DiaTools.redio2(App.getCtx(), "默认", name, (index) -> {
                if (index < name.size() -1 ) {
                    qm.sname = name.get(index).name;
                    qm.save();
                } else {
                    qm.sname = null;
                    qm.save();
                }
            });
        }

    }

    /**
     * 初始化搜索引擎
     */
    public static void initEngine(QmSql pid, String search, boolean sort) {

        // Each package has at most one engine row, found by type 5 and its sign. The search string
        // only decides whether that row exists; the row stores the sign, not the search text.
        EngineSql sql =LitePal.where("type=? and value=?", Integer.toString(5), pid.sign).findFirst(EngineSql.class);

        if( J.empty(search) ) {
            if (sql != null) {
                sql.delete();
            }
        } else {
            if(sql == null) sql = new EngineSql();
            sql.type = 5;
            sql.value = pid.sign;
            sql.name = pid.name;
            sql.save();

            if(sort) {
                EngineUtils.setEngineSort(sql);
            }
        }

        // The engine list is reloaded in every case, including when nothing changed.
        Manager.reloadSearchEngineList();
    }

    /**
     * 克隆Qm
     * @param sign 要克隆的轻站标识
     * @param to 克隆生成的新名称
     */
    public static QmSql cloneQm(String sign, String to, String sort) throws Exception {

        // The copy gets a new time-based sign and its own folder, and main.json is rewritten with
        // that sign and the new name so it does not collide with the source. Each failure raises
        // an Exception with a message.
        if (!UFile.has(AppConfig.qmPath+sign)) throw new Exception("文件不存在");

        String qm_new = Fun.getMD5(System.currentTimeMillis()+"qm");

        String qm_new_dir = AppConfig.qmPath+qm_new+"/";

        if(!UFile.copyFolder(AppConfig.qmPath+sign,qm_new_dir)) {
            throw new Exception("克隆文件失败");
        }

            // 读取main.json
        String text = UFile.getFile2String(qm_new_dir+"main.json");

        // 解析
        QmItemMainJson json = new Gson().fromJson(text,QmItemMainJson.class);

        // 更改其名字和标识

        json.sign = qm_new;
        json.name = to;
        if(!UFile.outTextFile(qm_new_dir+"main.json",new Gson().toJson(json))) {
            throw new Exception("克隆文件失败");
        }

        //完成后生成数据库并返回
        QmSql oitem = createQmSql(json);
        // The row is saved here with the given category; no engine row is created for the copy.
        oitem.sname = sort;
        oitem.save();

        return oitem;
    }

    /**
     * Builds an unsaved row with name, sign and version only; a null json gives null.
     */
    public static QmSql createQmSql(QmItemMainJson json) {

        if (json == null) return null;

        QmSql item = new QmSql();

        item.name = json.name;
        item.sign = json.sign;
        item.version = json.version;

        return item;

    }

    /*===========================================================
                导出文件
      =========================================================*/
    /**
     * 写出文件
     * @param id 写出项id
     */
    public static void writeFile(Context context, int id) {

        QmSql sql = LitePal.find(QmSql.class,id);

        if(sql == null || !UFile.has(AppConfig.qmPath+sql.sign)) {
            DiaTools.text(context,"对应的轻站已不存在");
            return;
        }
            // Names are normalized before checking for an existing file, e.g. "demo" in "/out"
            // becomes "/out/demo.mqz".
            DiaTools.input(context, "导出轻站文件", "文件名", "文件夹", sql.name, AppConfig.outPath, "导出", "取消", (fileName, filePath) -> {

                if (J.empty(fileName) || J.empty(filePath)) {
                    DiaTools.text(context, "内容不可为空");
                    return;
                }

                if (!filePath.endsWith("/")) filePath += "/";

                if (!fileName.endsWith(".mqz")) fileName += ".mqz";

                if (UFile.has(filePath+fileName)) {
                    // filePath and fileName were reassigned above, so copies are needed for the
                    // inner lambda, which may only capture effectively final variables.
                    String filePath2 = filePath, fileName2 = fileName;

                    DiaTools.text(context, "欲存储文件已存在，是否替换。", (which, dialog) -> {
                        if (which == 0) {
                            writeMqz(context, id, filePath2, fileName2);
                        }
                    });
                } else
                    writeMqz(context, id, filePath, fileName);
            });
    }

    public static void writeMqz(Context context, int id, String filePath, String fileName) {

        // Qm2QItem returns null or an empty string when the package cannot be exported, including
        // the asset case, and J.empty gates the write on that.
        String text = QmUtils.Qm2QItem(id);

        if(!J.empty(text) && UFile.outTextFile(filePath+fileName,text)){
            App.echo2("已生成文件到："+filePath+fileName);
        } else {
            App.echo("生成文件失败");
        }

    }
    /**
     * 写出文件
     * @param sign      对应轻站标识
     * @param filePath  目标位置目录
     * @param fileName  文件名
     */
    public static void writeFile(Context context, String sign, String filePath, String fileName) {

        if (J.empty(filePath)) {
            App.echo("导出目录不可为空");
            return;
        }

        try {

            // The directory is created before the trailing slash is added; fileName gets ".qm"
            // when missing, e.g. "demo" becomes "demo.qm". A null fileName throws and reaches the
            // dialog below.
            UFile.newDir(filePath);

            if(!filePath.endsWith("/")) filePath += "/";

            if (!fileName.endsWith(".qm")) fileName += ".qm";

            final String endpath = filePath + fileName;

            ZipManager.zip(AppConfig.qmPath+sign, endpath, new IZipCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onProgress(int progress) {

                }

                @Override
                public void onFinish(boolean success) {

                    // Success is judged by whether the output file exists, not by the success flag
                    // passed in.
                    if (UFile.has(endpath))
                        App.echo("写出文件成功");
                    else
                        App.echo("写出文件失败");
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            DiaTools.text(context,"写出文件失败"+e.toString());
        }
    }

    /**
     * Falls back from the host's url to its NetItem url and then to its "url" variable, moving on
     * whenever the previous value is empty; the result is never null, and a null host gives "".
     */
    public static String getBaseUrl(QmHost inhost) {

        String url = "";

        if (inhost != null) {
            url = inhost.url;

            if( J.empty(url) && inhost.net != null ) {
                url = inhost.net.url;
            }

            if (J.empty(url) && inhost.vars != null ) {
                url = OItemUtils.getValue(inhost.vars,"url");
            }
        }

       return url==null?"":url;
    }
}
