/*
 * Looks up function records by sign and converts between BfnSql records and BugItem objects. The
 * evs reply list is stored in the record as one Gson JSON string per BfnReplyItem and is parsed
 * back item by item.
 */
package cn.nr19.mbrowser.fun.bnr.bfn;

import cn.nr19.mbrowser.fun.bnr.BugItem;
import cn.nr19.mbrowser.fun.bnr.core.BfnReplyItem;
import cn.nr19.mbrowser.sql.BfnSql;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class BugfunUtils {
    /**
     * bug function core version
     */
    public final static int coreversion = 1;

    /**
     * Several rows may share a sign; the first found is returned, and null is returned when there
     * are none.
     */
    public static BfnSql getBnrSign(String sign) {
        List<BfnSql> sqls = LitePal.where("sign=?",sign).find(BfnSql.class);
        if ( sqls.size() == 0) {
            return null;
        }
        return sqls.get(0);
    }

    /**
     * 将sql数据库对象，转换为BugItem
     * @param item  sql对象
     * @return      BugItem
     */
    public static BugItem pItem(BfnSql item) {
        // A null record maps to null rather than an empty item.
        if ( item == null ) {
            return null;
        }
        BugItem bugItem = new BugItem();
        bugItem.id          = item.getId();
        bugItem.name        = item.getName();
        bugItem.fnType      = item.getFnType();
        bugItem.fnRule      = item.getFnRule();
        bugItem.keys        = item.getKeywords();
        bugItem.tips        = item.getTipskeys();
        // When the record has no evs, bugItem.evs keeps its default and no empty list is made.
        if ( item.getEvs() != null ) {
            bugItem.evs = new ArrayList<>();
            for (String sn:item.getEvs()) {
                // Each string is parsed on its own; Gson throws on malformed JSON, which ends the
                // whole conversion.
                BfnReplyItem nItem = new Gson().fromJson(sn, BfnReplyItem.class);
                bugItem.evs.add(nItem);
            }
        }

        bugItem.version     = item.getVersion();
        // This uses this class's constant, not the stored value, while the reverse conversion
        // copies item.coreversion into the record.
        bugItem.coreversion     = coreversion;
        bugItem.sign        = item.getSign();
        return bugItem;
    }

    public static BfnSql pItem(BugItem item) {
        // The id is not copied, so the record carries no id from the item.
        BfnSql nSql = new BfnSql();
        nSql.setName(item.name);
        nSql.setFnType(item.fnType);
        nSql.setFnRule(item.fnRule);
        nSql.setKeywords(item.keys);
        nSql.setTipskeys(item.tips);
        nSql.setVersion(item.version);
        nSql.setSign(item.sign);
        nSql.setCoreversion(item.coreversion);
        // With no evs, setEvs is never called and the record keeps its own default.
        if ( item.evs == null) {
            return nSql;
        }
        List<String > evs = new ArrayList<>();
        for ( BfnReplyItem nItem:item.evs) {
            evs.add(new Gson().toJson(nItem));
        }
        nSql.setEvs(evs);
        return nSql;
    }
}
