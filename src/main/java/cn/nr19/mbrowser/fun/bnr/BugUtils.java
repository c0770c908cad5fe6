/*
 * Provides static helpers for skill records. eq is a three-pass keyword matcher, getSige builds a
 * signature, and the install methods parse JSON into BfnSql with Gson and save it with LitePal.
 * The install methods decide by InstallMode whether a record with the same sign gets overwritten.
 * install2 asks the user through a dialog when a duplicate sign exists, then delegates to install
 * and reports the result through its callback.
 */
package cn.nr19.mbrowser.fun.bnr;

import cn.m.cn.Fun;
import cn.nr19.browser.app.m.M;
import cn.nr19.browser.core.App;
import cn.nr19.browser.widget.JenDia;
import cn.nr19.mbrowser.app.core.event.OnBooleanEvent;
import cn.nr19.mbrowser.or.list.install.InstallEvent;
import cn.nr19.mbrowser.or.list.install.InstallMode;
import cn.nr19.mbrowser.sql.BfnSql;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;

import com.google.gson.Gson;

import java.util.List;

import org.litepal.LitePal;

public class BugUtils {

    // 依次进行精确匹配、安全匹配、不安全匹配，返回命中的下标，未命中返回 -1
    public static int eq(final String key,final List<String> matchKey,String n){
        //精确匹配
        int aId = -1;
        for (int i=0;i<matchKey.size();i++) {
            if(matchKey.get(i).equals(key)){
                aId = i;
                return aId;
            }
        }
        //安全匹配
        int s = -1;
        for (int i=0;i<matchKey.size();i++) {
            String k = matchKey.get(i);
            // Bare wildcard keys are skipped only in this second pass. For ["*", "abc.*"] and the
            // key "abcd", pass two tries only index 1, so the specific pattern beats the
            // catch-all. Pass three tries "*" again.
            if (k.equals(".*?") || k.equals(".*") ||  k.equals("**") || k.equals("*") ) continue;
            if(UText.equals(key,k)){
                s = i;
                return s;
            }
        }
        //不安全匹配
        for (int i=0;i<matchKey.size();i++) {
            if (UText.equals(key,matchKey.get(i))){
                return i;
            }
        }
        return -1;
    }

    //获取技能特征签名 mark md5
    public static String getSige(BfnSql sql){
        // The current time is part of the hashed text, so two calls for the same record give
        // different signatures.
        return Fun.getMD5(System.currentTimeMillis() + sql.getName() + sql.getFnRule());
    }

    //安装
    public static void install(BfnSql sql,InstallEvent event){
        boolean b = sql.save();
        event.end(b);
    }

    //安装
    public static boolean install(String text,InstallMode mode){
        //判空
        if (J.empty(text)) {
            // The log records only whether the text was null, as opposed to empty.
            M.log("err", text==null);
            return false;
        }
        try {
            BfnSql sql = new Gson().fromJson(text, BfnSql.class);

            // Records built for a core version above 1 are refused before any database lookup.
            if (sql.getCoreversion() > 1){
                M.echo2("编译版本高于本机版本，请先升级本软件后安装！");
                return false;
            }

            //如果数据库中存在相同数据
            if(mode == InstallMode.留新版 || mode == InstallMode.替换){

                //如果签名内容为空，则直接使用新的
                if (J.empty(sql.getSign())){
                }else {
                    //寻找重复数据
                    List<BfnSql> l = LitePal.where("sign=?", sql.getSign()).find(BfnSql.class);
                    if (l.size() != 0) {
                        if(mode == InstallMode.替换){
                            // Taking the existing row's id makes save() overwrite the first record
                            // with that sign.
                            sql.assignBaseObjId(l.get(0).getId());
                        }else {
                            // An existing record with a higher version is kept. Equal versions are
                            // overwritten: stored 3 vs incoming 3 overwrites, while stored 4 vs
                            // incoming 3 returns false.
                            if(l.get(0).getVersion() > sql.getVersion()){
                                //不操作
                                return false;
                            }
                            sql.assignBaseObjId(l.get(0).getId());
                        }
                    }
                }

            }else if(mode == InstallMode.保留所有){
                // Resetting the id to -1 makes LitePal save the record as a new row next to any
                // duplicates.
                sql.assignBaseObjId(-1);
            }
            return sql.save();
        }catch (Exception e){
            e.printStackTrace();
            M.echo2("导入错误 - "+e.toString());
        }
        return false;
    }

    //安装新方法
    public static void install2(String rule, OnBooleanEvent endEvent){
        try {
            BfnSql sql = new Gson().fromJson(rule, BfnSql.class);
            // A null parse result returns without calling endEvent.
            if(sql == null) return;
            sql.assignBaseObjId(-1);

            // 判断是否存在重复数据
            if(sql.getSign() != null){
                BfnSql _t = LitePal.where("sign=?", sql.getSign()).findFirst(BfnSql.class);
                // In the dialog, button 0 re-parses and replaces, button 1 keeps both, and
                // cancelling leaves b false, so endEvent still receives false. A null sign skips
                // the duplicate check and saves directly.
                if(_t != null)
                    JenDia.text(App.getCtx(), null,
                            "数据重复，是否替换原有数据？",
                            "替换","保留","取消",
                            (w, d)->{
                        boolean b = false;
                        if(w == 0){
                            b = install(rule, InstallMode.替换);
                        }else if (w == 1){
                            b = install(rule, InstallMode.保留所有);
                        }
                        if (endEvent != null)
                            endEvent.end(b);
                    });
                else {
                    boolean b = sql.save();
                    if (endEvent != null)
                        endEvent.end(b);
                }
            }else {
                boolean b = sql.save();
                if (endEvent != null)
                    endEvent.end(b);
            }
        }catch (Exception e){
            M.echo2("安装失败 " + e.toString());
            if (endEvent != null)
                endEvent.end(false);
        }
    }

}
