/*
 * Migrates projects from older formats to core version 8. up walks a QItem through the steps:
 * version 3 is first rewritten to 4, and any version below 8 then gets baseUrl set, its crawler
 * URL, post text and variables passed through th, and is stamped 8. up6 moves projects out of the
 * old QSql store and installs them. up8 rewrites main.json and module files of projects already on
 * disk. th maps older page and keyword placeholders onto #PN# and #KEY#.
 */
package cn.nr19.mbrowser.utils.qm;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.core.AppConfig;
import cn.nr19.mbrowser.core.net.netbug.NetItem;
import cn.nr19.mbrowser.sql.QSql;
import cn.nr19.mbrowser.core.sql.QmSort;
import cn.nr19.mbrowser.core.sql.QmSql;
import cn.nr19.mbrowser.core.sql.QzSortSql;
import cn.nr19.mbrowser.fn.qm.item.QItem;
import cn.nr19.mbrowser.fn.qm.item.QmItemMainJson;
import cn.nr19.mbrowser.fn.qm.item.QmVar;
import cn.nr19.mbrowser.fn.qm.mou.impl.QmMou;
import cn.nr19.u.utils.UFile;
import cn.nr19.u.event.InstallMode;
import cn.nr19.u.item.OItem;
import cn.nr19.u.item.OItems;
import cn.nr19.u.utils.J;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.litepal.LitePal;

public class QUpgradeUtils {

    //升级项目
    public static QItem up(QItem qItem){

        if (qItem == null)return null;

        //已到最高版本
        if (qItem.coreVersion == 8)return qItem;

        // Version 3 becomes 4 here, and the recursive call carries it on to 8. Versions below 3
        // and from 4 to 7 take the next branch directly, and a version above 8 is returned as is.
        // Example: 3 becomes 4 in up_3_4, then 8 in the branch below, and the third call returns
        // at the version check.
        if (qItem.coreVersion == 3){
            qItem = up_3_4(qItem);
            qItem = up(qItem);
        }else if (qItem.coreVersion < 8){

            qItem.baseUrl = true;

            //更新变量
            for (QmMou mou : qItem.mous){
                if (mou.host != null){
                    //修改爬虫
                    if (J.eq(mou.host.a,"#爬虫")){
                        // Only crawler hosts carry URLs with placeholders. The host value is the
                        // JSON of a NetItem, which is decoded, rewritten and encoded back.
                        NetItem netItem = new Gson().fromJson(mou.host.v, NetItem.class);
                        netItem.url = th(netItem.url);
                        netItem.post = th(netItem.post);
                        mou.host.v = new Gson().toJson(netItem);
                    }
                }
            }

            for (QmVar var : qItem.vars){
                var.v = th(var.v);
            }

            // Setting 8 before recursing makes the next call stop at the version check.
            qItem.coreVersion = 8;
            App.log("upupupu");
            qItem = up(qItem);
        }

        return qItem;

    }

    /**
     * Works on the on-disk files of each QmSql row. Projects whose main.json cannot be read, or
     * whose coreId is 8 or more, are skipped.
     */
    public static void up8(){
        List<QmSql> qms = LitePal.findAll(QmSql.class);
        for (QmSql qm : qms){

            QmItemMainJson item = QmManager.getItem(qm.sign);
            if (item == null)continue;
            if (item.coreId >= 8){
                 continue;
            }


            // main.json is rewritten with baseUrl set before the modules are handled, whether or
            // not any module changes.
            item.baseUrl = true;

            UFile.outTextFile(new File(AppConfig.qmPath + qm.sign + "/main.json"),new Gson().toJson(item));
            if (item.mou != null)for (String sign : item.mou.keySet()){
                String path = AppConfig.qmPath + item.sign + "/mou/" + sign + ".json";
                String json = UFile.getFile2String(path);
                if (json == null)continue;
                boolean isUpdate = false;
                // A module is rewritten only if its text holds a page placeholder; a module
                // holding only keyword placeholders is left unchanged.
                for (String target : new String[]{"%pn%","#pn#","%PN%"}){
                    if (json.contains(target)){
                        isUpdate = true;
                        break;
                    }
                }
                if (!isUpdate)continue;

                // Only crawler modules are written back. A module that fails to parse is passed
                // over without stopping the loop.
                try {
                    QmMou mou = new Gson().fromJson(json, QmMou.class);
                    if (mou.host != null){
                        //修改爬虫
                        if (J.eq(mou.host.a,"#爬虫")){
                            NetItem netItem = new Gson().fromJson(mou.host.v, NetItem.class);
                            netItem.url = th(netItem.url);
                            netItem.post = th(netItem.post);
                            mou.host.v = new Gson().toJson(netItem);
                            UFile.outTextFile(path,new Gson().toJson(mou));
                        }
                    }
                }catch (Exception e){

                }

            }

            qm.save();
        }
    }

    /**
     * Example: 'q=%key%&p=%pn%' becomes 'q=#KEY#&p=#PN#'. replaceAll takes regular expressions,
     * but these tokens hold no special characters, so each is replaced literally wherever it
     * occurs. Empty or null input is returned as given.
     */
    public static String th(String old){
        if (J.empty(old)){
            return old;
        }
        String str = old;
        for (String target : new String[]{"%pn%","%PN%","#pn#"}){
            if (old.contains(target)){
                str = str.replaceAll(target,"#PN#");
            }
        }
        for (String target : new String[]{"%key%","%KEY%","#key#"}){
            if (old.contains(target)){
                str = str.replaceAll(target,"#KEY#");
            }
        }
        return str;
    }

    public static void up6(){

        // Maps each old sort row id to its name. Each old sort is recreated as a QmSort and then
        // deleted.
        Map<Object,String> sorts = new HashMap<>();
        List<QzSortSql> old_sorts = LitePal.findAll(QzSortSql.class);
        for (QzSortSql s : old_sorts){
            new QmSort(s.name).save();
            sorts.put(s.id,s.name);
            s.delete();
        }

        List<QSql> q = LitePal.findAll(QSql.class);
        boolean keep = false;
        for (QSql qSql : q){
            QItem qm = tQSql2QItem(qSql);
            // A row that cannot be converted is left in place, and it keeps the old database from
            // being dropped below.
            if (qm == null){
                keep = true;
                continue;
            }
            qm = up(qm);
            try {
                // The sort name comes from the map built above, looked up by this row's id; an
                // absent key leaves sname null.
                qm.sname = sorts.get(qSql.getId());
            }catch (Exception e){

            }
            // Each project is installed in replace mode and only then is its old row deleted. The
            // qsql database is dropped after all rows are done, unless a row could not be converted.
            QmUtils.installQm(qm, InstallMode.替换及不提示归类, b -> App.log("install",b));
            qSql.delete();
        }
        if (!keep)LitePal.deleteDatabase("qsql");
    }

    private static QItem up_3_4(QItem item){
        for (QmMou mou : item.mous){
            // Only type 1 modules with options are changed. Their 'scr' option, a JSON list of
            // OItems, is replaced by a 'screen' text option, and all other options keep their
            // order.
            if (mou.type != 1)continue;
            if (mou.ors == null)continue;
            if (mou.ors.size() == 0)continue;
            //修改屏蔽
            List<OItem> items = new ArrayList<>();
            for (OItem o : mou.ors){
                if (o.a.equals("scr")){
                    Type type = new TypeToken<List<OItems>>(){}.getType();
                    List<OItems> cols = new Gson().fromJson(o.v, type);

                    // Each group is written as its name and '+', then key=value pairs joined by
                    // '+' and ended with a newline; an empty value leaves just 'key='. Example:
                    // group sort with x=1 and an empty y gives 'sort+x=1+y=\n'. A group with no
                    // pairs leaves only 'sort+'.
                    StringBuilder buff = new StringBuilder();
                    for (OItems col : cols){
                        buff.append(col.a);
                        buff.append("+");
                        for (int idx=0;idx<col.s.size();idx++){
                            buff.append(col.s.get(idx).a);
                            buff.append("=");
                            if(!J.empty2(col.s.get(idx).v)){
                                buff.append(col.s.get(idx).v);
                            }
                            if (idx == col.s.size() - 1){
                                buff.append("\n");
                            }else {
                                buff.append("+");
                            }
                        }
                    }

                    items.add(new OItem("screen",buff.toString()));
                }else {
                    items.add(o);
                }
            }
            mou.ors = items;
        }
        // Set even when no module changed, so up moves on to the next step.
        item.coreVersion = 4;
        return item;
    }

    /**
     * 转化数据
     */
    public static QItem tQSql2QItem(QSql sql){
        // Null when the row is null or its project has no readable main.json. baseUrl is taken
        // from that file, and the other fields come from the row.
        if (sql == null){
            return null;
        }

        QmItemMainJson item = QmManager.getItem(sql.getSign());
        if (item == null){
            return null;
        }

        QItem qm = new QItem();
        qm.sqlId = sql.getId();
        qm.name = sql.getName();
        qm.info = sql.getInfo();
        qm.version = sql.getVersion();
        qm.coreVersion = sql.getCoreVersion();
        qm.baseUrl = item.baseUrl;
        qm.sign = sql.getSign();
        qm.ine = sql.getIne();
        qm.inq = sql.getInq();

        // Each JSON column is decoded on its own. A column that fails to parse is logged, and its
        // field keeps the QItem default.
        if (sql.getMou() != null){
            try {
                Type type = new TypeToken<List<QmMou>>(){}.getType();
                qm.mous = new Gson().fromJson(sql.getMou(),type);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        if (sql.getVar() != null){
            try {
                Type type = new TypeToken<List<QmVar>>(){}.getType();
                qm.vars = new Gson().fromJson(sql.getVar(),type);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        if (sql.getIn() != null){
            try {
                Type type = new TypeToken<List<OItem>>(){}.getType();
                qm.ins = new Gson().fromJson(sql.getIn(),type);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        return qm;
    }

}
