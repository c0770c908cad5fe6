/*
 * Upgrades stored search project JSON to core version 2. upAll loads every type-3 EngineSql row,
 * which is the type that MSouUtils.install writes. It passes each row through updata(EngineSql),
 * which parses, upgrades and reserializes the value. updata(MSouItem) steps the version up
 * recursively until it equals version.
 */
package cn.nr19.mbrowser.view.main.pageview.msou.core;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.core.sql.EngineSql;
import cn.nr19.mbrowser.fn.nrz.NrzItem;
import cn.nr19.mbrowser.utils.qm.QUpgradeUtils;
import cn.nr19.u.utils.UText;

import com.google.gson.Gson;

import java.util.List;

import org.litepal.LitePal;

public class MSouCore {

    public static final int version = 2;

    public static void upAll() {
        List<EngineSql> sqls = LitePal.where("type=?",UText.to(3)).find(EngineSql.class);
        for (EngineSql sql : sqls) {
            // Rows already at version 2 also return non-null and are re-saved; rows that fail or
            // are too new are skipped.
            if (updata(sql) != null) sql.save();
        }
    }

    public static EngineSql updata(EngineSql sql) {
        try {
            MSouItem item = updata(new Gson().fromJson(sql.value, MSouItem.class));
            if(item == null) return null;
            sql.value = new Gson().toJson(item);
            return sql;
        }catch (Exception e) { return null;}
    }

    static MSouItem updata(MSouItem item)  {
        // An item newer than this code returns null; MSouUtils.install reports this to the user
        // instead of saving.
        if(item.coreVersion > version) {
            return null;
        }else if(item.coreVersion == version) {
            return item;
        }
        App.log("updata",item.coreVersion);

        // Example: coreVersion 0 has each engine's url and post rewritten, is set to 2, and the
        // recursive call returns it at the equality branch.
        if(item.coreVersion <= 1) {

            // 1 -> 2
            if(item.engines != null) {
                for (NrzItem nrzItem : item.engines) {
                    // Engines without a net block have nothing to rewrite.
                    if(nrzItem.net == null) continue;
                    nrzItem.net.url = QUpgradeUtils.th(nrzItem.net.url);
                    nrzItem.net.post = QUpgradeUtils.th(nrzItem.net.post);
                    App.log(nrzItem,nrzItem.net.url,nrzItem.net.post);

                }
            }

            item.coreVersion = 2;
            item = updata(item);
        }

        return item;
    }

}
