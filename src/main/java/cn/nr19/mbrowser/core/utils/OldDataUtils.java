/*
 * Migrates older data while a loading dialog is shown. Old engine categories become EngineSort
 * rows, engine types no longer supported are deleted, and QUpgradeUtils.up6 runs. A closing dialog
 * then reports the result, with a note added if any bsou engines were removed.
 */
package cn.nr19.mbrowser.core.utils;

import android.content.ContentValues;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.core.sql.EngineSort;
import cn.nr19.mbrowser.sql.EngineSortSql;
import cn.nr19.mbrowser.core.sql.EngineSql;
import cn.nr19.mbrowser.core.sql.EngineType;
import cn.nr19.mbrowser.utils.qm.QUpgradeUtils;
import cn.nr19.u.DiaTools;
import cn.nr19.u.utils.UText;

import org.litepal.LitePal;

import java.util.List;

public class OldDataUtils {

    public static void up() {
        //更新数据
        App.showLoadingDialog("正在更新数据");
        StringBuilder sb = new StringBuilder();


        //从旧分类表读取数据，依次保存为新分类，
        //并把对应引擎的 sname 设为分类名、sort 置 0
        List<EngineSortSql> engineSortSqls = LitePal.findAll(EngineSortSql.class);
        for (EngineSortSql t: engineSortSqls) {
            // Positions continue from the current EngineSort count, so on an empty table three old
            // categories get positions 0, 1 and 2.
            EngineSort newSort = new EngineSort();
            newSort.name = t.name;
            newSort.save();
            ContentValues values = new ContentValues();
            values.put("sname", newSort.name);
            values.put("sort",0);
            // Engines whose sort column held the old category id are relinked by name. This must
            // run before the old table is deleted, because the old ids are lost afterwards.
            LitePal.updateAll(EngineSql.class,values,"sort=?",UText.to(t.getId()));
        }
        // 删除旧的分类表
        LitePal.deleteAll(EngineSortSql.class);


        // 删除新版不再兼容的引擎类型
        {
            // Only bsou deletions are reported to the user; qm engines are removed without a
            // message.
            if (LitePal.deleteAll(EngineSql.class,"type=?", UText.to(EngineType.bsou)) > 0) {
                sb.append("已不兼容旧版所定义的聚合搜索引擎，已为你删除。");
                sb.append("\n\n");
            }

            LitePal.deleteAll(EngineSql.class,"type=?", UText.to(EngineType.qm));
        }
        QUpgradeUtils.up6();


        App.closeLoadingDialog();

        // App.run supplies the activity that the final dialog needs.
        App.run(activity -> DiaTools.text(activity, "更新数据完毕，新版做了较多更新，可能导致部分数据丢失，谢谢理解。\n\n" +  sb.toString()));
    }
}
