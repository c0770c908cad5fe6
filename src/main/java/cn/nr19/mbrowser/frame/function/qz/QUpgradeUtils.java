/*
 * Upgrades stored sites, as QSql rows or QItem objects, to the core version in QCore.version.
 * upAll reads every row, and each row older than that version is turned into a QItem, passed
 * through up and written back by QUtils.save. up applies its steps in order, 3 to 4 and then 4 to
 * 5, so one call lifts a version-3 item to 5. The 4 to 5 step only changes the number. up_3_4
 * rewrites each "scr" rule of a type-1 module into a "screen" rule holding line-based text.
 */
package cn.nr19.mbrowser.frame.function.qz;

import cn.nr19.mbrowser.sql.QSql;
import cn.nr19.mbrowser.frame.function.qz.core.QCore;
import cn.nr19.mbrowser.frame.function.qz.core.QItem;
import cn.nr19.mbrowser.frame.function.qz.core.QUtils;
import cn.nr19.mbrowser.frame.function.qz.core.mou.QMItem;
import cn.nr19.u.item.OItem;
import cn.nr19.u.item.OItems;
import cn.nr19.u.utils.J;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

/**
 * 轻站版本升级
 */
public class QUpgradeUtils {

    //更新所有的轻站
    public static void upAll(){
        List<QSql> qSqls = LitePal.findAll(QSql.class);
        for ( QSql sql:qSqls ){
            if ( sql.getCoreVersion() < QCore.version ){
                // QUtils.save may open a category dialog for a row whose sort is 0, so a bulk
                // upgrade can show several dialogs.
                QUtils.save(sql,up(QUtils.tQSql2QItem(sql)));
            }
        }
    }

    //升级轻站格式的入口
    public static QItem up(QItem item){
        if ( item == null )
            return null;
        if ( item.coreVersion == QCore.version )
            return item;

        //核心版本为3时升级到4
        if ( item.coreVersion == 3){
            item = up_3_4(item);
        }
        //核心版本为4时升级到5，规则格式不变
        if ( item.coreVersion == 4 )
            item.coreVersion = 5;
        // Versions other than 3, 4 and the current one, such as 2 or a newer one, come back
        // unchanged.
        return item;
    }

    // 3 升4
    private static QItem up_3_4(QItem item){
        for ( QMItem mou:item.mous ) {
            // 只有模块类型为1并且有自定义规则的才需要升级
            if ( mou.type == 1  && mou.ors!=null && mou.ors.size() != 0 ){
                List<OItem> ors = new ArrayList<>();

                for ( OItem rule:mou.ors ) {
                    if ( rule.a.equals("scr") ) {
                        // rule.v must hold a JSON array of OItems. Example: an entry with a "sort"
                        // and s holding k1/v1 and k2/v2 becomes "sort+k1=v1+k2=v2\n". An entry
                        // with an empty s gives only "sort+" with no newline.
                        List<OItems> szs = new Gson().fromJson(rule.v,new TypeToken<List<OItems>>() {}.getType());
                        StringBuilder result = new StringBuilder();

                        for ( OItems oItems:szs ) {
                            result.append( oItems.a + "+");
                            for ( int x=0;x<oItems.s.size();x++) {
                                result.append(oItems.s.get(x).a + "=");
                                if ( !J.empty2(oItems.s.get(x).v) )
                                    result.append(oItems.s.get(x).v);
                                if ( x==oItems.s.size()-1 ) {
                                    result.append("\n");
                                } else {
                                    result.append("+");
                                }
                            }
                        }
                        ors.add(new OItem("screen",result.toString()));
                    } else {
                        ors.add(rule);
                    }
                }

                mou.ors = ors;
            }
        }
        item.coreVersion = 4;
        return item;
    }

}
