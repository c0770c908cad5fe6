/*
 * Installs and opens search projects. install(String) parses JSON, then install(MSouItem) upgrades
 * the item through MSouCore.updata and finds any existing row with the same sign. Depending on
 * InstallMode, it saves directly, asks the user, keeps the newer version, or saves a renamed copy.
 * Every saving path recurses into the 替换 case, which writes a type-3 EngineSql and reports the
 * save result through event. getInstallState compares a sign's stored version against a candidate.
 */
package cn.nr19.mbrowser.view.main.pageview.msou.core;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.core.sql.EngineSql;
import cn.nr19.mbrowser.fn.nrz.NrzItem;
import cn.nr19.mbrowser.fn.nrz.NrzUtils;
import cn.nr19.u.DiaTools;
import cn.nr19.u.event.InstallMode;
import cn.nr19.u.event.OnBooleanEvent;
import cn.nr19.u.item.OItem;
import cn.nr19.u.utils.Fun;
import cn.nr19.u.view_list.install.InstallState;

import com.google.gson.Gson;

import java.util.List;

import org.litepal.LitePal;

public class MSouUtils {

    /**
     * 获取签名
     */
    public static String getSign(MSouItem item) {
        // Example: name "a", three engines, type 1 hashes the text "a:3:1". Engine contents do not
        // affect the signature.
        return Fun.getMD5(item.name + ":" + item.engines.size() + ":" + item.type);
    }

    /**
     * Types 0 and 1 share the base opener with false; any other type opens nothing.
     */
    public static void openItem(NrzItem item, List<OItem> itemList, boolean con) {
        switch (item.type) {
            case 3:
                NrzUtils.openRead(item,itemList,con);
                break;
            case 2:
                NrzUtils.openVideos(item,itemList,con);
                break;
            case 0:
            case 1:
                NrzUtils.openItemBase(itemList,false,con);
                break;
        }
    }

    public static InstallState getInstallState(String sign, int version) {

        List<EngineSql> list = LitePal.where("sign=?",sign).find(EngineSql.class);
        // No row with this sign means not installed.
        if(list.size() == 0) {
            return InstallState.no;
        }
        // Only the first matching row is compared: a lower stored version means upgradable, and an
        // equal or higher one means installed.
        if(list.get(0).version < version) {
            return InstallState.up;
        }
        return InstallState.end;
    }

    public static void install(String text, InstallMode mode, OnBooleanEvent event) throws Exception {
        try {
            MSouItem item = new Gson().fromJson(text, MSouItem.class);
            // A null parse result reports false without attempting an install.
            if(item == null) {
                event.end(false);
            }else {
                install(item,mode,event);
            }
        }catch (Exception e) {
            // This also wraps exceptions thrown during install(item, …), including ones raised
            // inside event, under the same parse-failure message.
            throw new Exception("无法解析项目");
        }
    }

    /**
     * 安装轻搜项目为EngineSql
     */
    public static void install(MSouItem item, InstallMode mode, OnBooleanEvent event) {
        // Looked up before upgrading, using the incoming sign.
        EngineSql sql = LitePal.where("sign=?",item.sign).findFirst(EngineSql.class);

        // A null result means the item's coreVersion is newer than MSouCore.version; nothing is
        // saved.
        MSouItem mnew = MSouCore.updata(item);
        if(mnew == null) {
            App.echo2("此引擎使用了新的API，请升级M浏览器后使用。");
            return;
        }

        switch (mode) {
            case 提示:
                // 未安装则直接安装
                if(sql == null) {
                    install(mnew,InstallMode.替换,event);
                    break;
                }
                String txt = "轻站已安装，是否替换安装\n\n" +
                        "已安装版本号：" + sql.version + "\n\n" +
                        "欲安装版本号：" + mnew.version + "\n\n";

                // Button index 0 replaces, index 1 keeps both copies, and any other index does
                // nothing.
                DiaTools.text(App.getCtx(), null, txt, "替换", "保留所有", "取消", (w, ww) -> {

                    if (w == 0) install(mnew,InstallMode.替换,event);
                    else if(w == 1) install(mnew, InstallMode.保留所有,event);
                });
                break;
            case 替换:
                EngineSql newSql = new EngineSql();
                newSql.name = mnew.name;
                newSql.type = 3;
                newSql.sign = mnew.sign;
                newSql.version = mnew.version;
                newSql.value = new Gson().toJson(mnew);
                if(sql != null)
                    newSql.assignBaseObjId(sql.id);
                event.end(newSql.save());
                break;
            case 留新版:
                // Example: stored version 3, new version 5 replaces; stored 5, new 5 reports true
                // without saving.
                if(sql == null || sql.version < mnew.version) {
                    install(mnew,InstallMode.替换,event);
                } else {
                    event.end(true);
                }
                break;
            case 保留所有:
                if(sql == null) {
                    install(mnew,InstallMode.替换,event);
                }else {
                    // A time-based sign makes the recursive lookup find no row, so 替换 inserts a
                    // separate copy named with "-new".
                    mnew.sign = Fun.getMD5(System.currentTimeMillis() + "a");
                    mnew.name = mnew.name + "-new";
                    install(mnew,InstallMode.替换,event);
                }
                break;
        }
    }

}
