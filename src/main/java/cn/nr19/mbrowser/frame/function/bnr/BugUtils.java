/*
 * Matches text against keyword lists and writes BfnSql rows into the LitePal database from JSON or
 * from ready objects. install(String, …), install(BfnSql, BfnSql, …) and install2 refuse rows
 * whose core version is above 1. Rows sharing a sign with an incoming item are found by a sign
 * query, and the InstallMode decides whether the incoming row takes over that row's id, is skipped
 * or is saved separately. install2 asks the user through a dialog when a same-sign row exists and
 * reports the result to its callback from there; install3 saves and then reloads the function list
 * held by Manager.
 */
package cn.nr19.mbrowser.frame.function.bnr;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.core.Manager;
import cn.nr19.mbrowser.sql.BfnSql;
import cn.nr19.u.DiaTools;
import cn.nr19.u.event.InstallMode;
import cn.nr19.u.event.OnBooleanEvent;
import cn.nr19.u.utils.Fun;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;
import cn.nr19.u.view_list.install.InstallEvent;

import com.google.gson.Gson;

import java.util.List;

import org.litepal.LitePal;

public class BugUtils {
    /**
     * 判断 text 命中的关键词下标，未命中返回 -1
     */
    public static int eq(String text, List<String> keys, String textKey){
        /**
         * 判断是否有与text完全一样的关键词
         */
        for (int i = 0 ; i < keys.size() ; i++){
            // Three passes in order: exact equality, then UText.equals skipping the wildcard keys
            // .*?, .*, ** and *, then UText.equals over every key. A wildcard key therefore wins
            // only when no other key matches. With keys ["*", "abc"] and text "abc", the first
            // pass returns 1.
            if(keys.get(i).equals(text)){
                return i;
            }
        }

        /**
         * 是否相等
         */
        for (int i = 0 ; i < keys.size() ; i++){
            String pKey = keys.get(i);
            if(
                    pKey.equals(".*?")
                            ||
                            pKey.equals(".*")
                            ||
                            pKey.equals("**")
                            ||
                            pKey.equals("*")
            )continue;
            if(UText.equals(text,pKey)){
                return i;
            }
        }


        // This last pass includes the wildcard keys skipped above; -1 follows if none match.
        for (int i = 0 ; i < keys.size() ; i++){
            if(UText.equals(text,keys.get(i))){
                return i;
            }
        }
        return -1;
    }

    /**
     * The MD5 input includes the current time in milliseconds, so repeated calls for the same row
     * give different signs.
     */
    public static String getSige(BfnSql bfn){
        return Fun.getMD5(
                System.currentTimeMillis()+bfn.getName()+bfn.getFnRule()
        );
    }


    public static void install(BfnSql bug, InstallEvent event){
        // The save result is passed to the callback without any version or sign check.
        event.end(bug.save());
    }


    /**
     * 直接安装
     */
    public static boolean install(String json,
                                  InstallMode pattern) {
        // Empty JSON is logged and rejected before Gson runs.
        if(J.empty(json)){
            App.log("err",json==null);
            return false;
        }
        try {
            Gson gson = new Gson();
            BfnSql bfn   = gson.fromJson(json,BfnSql.class);
            if(bfn.getCoreversion() > 1){
                App.echo2("编译版本高于本机版本，请先升级本软件后安装！");
                return false;
            }


            // Both modes look for rows with the same sign. 替换 always takes over the first one's
            // id, while 留新版 does so only when the stored version is not higher. Example: stored 3
            // with incoming 2 returns false, while incoming 3 or 4 overwrites. An empty sign skips
            // the lookup.
            if(pattern == InstallMode.留新版 || pattern == InstallMode.替换){
                if(!J.empty(bfn.getSign())){
                    List<BfnSql> its
                            = LitePal
                            .where("sign=?",bfn.getSign())
                            .find(BfnSql.class);
                    if(its.size()!=0){
                        if(pattern == InstallMode.替换){
                            bfn.assignBaseObjId(its.get(0).getId());
                        }else{
                            if(its.get(0).getVersion() > bfn.getVersion()){
                                return false;//版本过旧
                            }
                            bfn.assignBaseObjId(its.get(0).getId());//版本新
                        }
                    }
                }
            }else if(pattern == InstallMode.保留所有){
                // 保留所有 never reuses a stored row id.
                bfn.assignBaseObjId(-1);
            }


            return bfn.save();

        } catch (Exception e) {
            e.printStackTrace();
            App.echo2("导入错误 - "+e.toString());
        }
        return false;
    }

    /**
     * 直接写入数据源
     */
    public static boolean install(BfnSql newBfnItem, BfnSql oldBfnItem, InstallMode pattern) {
        try {
            if(newBfnItem.getCoreversion() > 1){
                App.echo2("编译版本高于本机版本，请先升级M浏览器后安装！");
                return false;
            }

            // oldBfnItem may be passed in to skip the sign query. When a same-sign row exists, 替换
            // overwrites it through install3, which also reloads the function list, while 留新版
            // saves nothing; both then return true.
            if(
                    (pattern == InstallMode.留新版 || pattern == InstallMode.替换)
                            &&
                            !J.empty(newBfnItem.getSign())
            ){
                if(oldBfnItem ==null) {
                    oldBfnItem = LitePal.where("sign=?", newBfnItem.getSign())
                            .findFirst(BfnSql.class);
                }
                if(oldBfnItem!= null){
                    if(pattern == InstallMode.替换){
                        newBfnItem.assignBaseObjId(oldBfnItem.getId());
                        if(!install3(newBfnItem)){
                            return false;
                        }
                    }else{
                        // 已有同标识项目时不写入
                        newBfnItem.getVersion();
                        oldBfnItem.getVersion();
                    }

                    return true;
                }
            }
            // Other modes, empty signs and signs with no stored row all reach here, save under id
            // -1 and do not reload the function list.
            newBfnItem.assignBaseObjId(-1);

            return newBfnItem.save();

        } catch (Exception e) {
            e.printStackTrace();
            App.echo2("导入错误 - "+e.toString());
        }
        return false;
    }


    public static void install2(String json, OnBooleanEvent event) {
        try {
            Gson gson = new Gson();
            BfnSql newBfnItem = gson.fromJson(json,BfnSql.class);
            // A null parse result returns without calling event.
            if(newBfnItem == null)return;
            BfnSql oldBfnItem = null;
            newBfnItem = canInstall(newBfnItem);
            if(newBfnItem == null){
                App.echo2("安装失败，该项目在新版本的M浏览器中编译生成，请先升级M浏览器后再安装使用。");
                return;
            }

            newBfnItem.assignBaseObjId(-1);

            // Only a null sign skips the lookup here; an empty sign is still queried.
            if(newBfnItem.getSign() != null ){

                oldBfnItem = LitePal.where("sign=?", newBfnItem.getSign())
                        .findFirst(BfnSql.class);
                if(oldBfnItem != null) {

                    BfnSql finalOldBfnItem = oldBfnItem;
                    BfnSql finalNewBfnItem = newBfnItem;
                    // The method returns before the user answers. Button 0 replaces the stored
                    // row, 1 saves through 保留所有, and any other choice reports false.
                    DiaTools.text(App.getCtx(),
                            null,
                            getInstallTips(finalNewBfnItem,finalOldBfnItem),
                            "替换",
                            "保留",
                            "取消",
                            (i, dialogInterface) -> {
                                boolean b = false;
                                if(i==0){
                                    b = install(finalNewBfnItem, finalOldBfnItem,InstallMode.替换);
                                }else if(i==1){
                                    b = install(finalNewBfnItem, finalOldBfnItem,InstallMode.保留所有);
                                }
                                if(event!=null){
                                    event.end(b);
                                }
                            });
                    return;
                }

            }
            // No matching row: saved as new, then the save result is reported.
            boolean saved = install3(newBfnItem);
            if(event!=null){
                event.end(saved);
            }
        } catch (Exception e) {
            App.echo2("安装失败 "+e.toString());
            if(event!=null){
                event.end(false);
            }
        }
    }

    /**
     * check bfn is can install
     * @param bfn bfn
     * @return bfn Object 可以安装 | null 不可安装
     */
    private static BfnSql canInstall(BfnSql bfn){
        // Only core version 1 or lower is accepted; a higher one gives null.
        if(bfn.getCoreversion() > 1){
            return null;
        }
        return bfn;
    }

    private static String getInstallTips(BfnSql newBfnItem, BfnSql finalOldBfnItem) {
        // Chooses the prompt from the version comparison: newer, older or equal. Example: incoming
        // 5 against stored 3 picks the first message.
        if(newBfnItem.getVersion() > finalOldBfnItem.getVersion()){
            return "您已安装该版本，是否升级升级替换原有项目";
        }else if(newBfnItem.getVersion() < finalOldBfnItem.getVersion()){
            return "欲安装版本比本地版本更旧，是否确认替换现有版本。";
        }else {
            return "本地已有相同扩展，是否替换本地扩展。";
        }
    }

    private static boolean install3(BfnSql bfn) {
        // The function list is reloaded even when the save fails.
        boolean saved = bfn.save();
        Manager.reloadBnrFunctionList();
        return saved;
    }
}
