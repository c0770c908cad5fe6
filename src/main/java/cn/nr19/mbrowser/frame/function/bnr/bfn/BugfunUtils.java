/*
 * Converts skill records between the BfnSql database form and the BugItem form, and finds records
 * by sign. Reply prompts are stored as a list of JSON strings in BfnSql and as BfnReplyItem
 * objects in BugItem, and Gson converts between the two.
 */
package cn.nr19.mbrowser.frame.function.bnr.bfn;

import cn.nr19.mbrowser.sql.BfnSql;
import cn.nr19.mbrowser.frame.function.bnr.BugItem;
import cn.nr19.mbrowser.frame.function.bnr.core.BfnReplyItem;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class BugfunUtils {

    /**
     * Stamped onto every BugItem built from a record, no matter what the record holds.
     */
    public static final int coreversion = 1;

    /**
     * Returns the first record with this sign, or null when there is none.
     */
    public static BfnSql getBnrSign(String sign ){
        List<BfnSql> sqls = LitePal.where("sign=?",sign).find(BfnSql.class);
        if( sqls.size() == 0 ){
            return null;
        }
        return sqls.get(0);
    }

    /**
     * Null in, null out; item.evs is set only when the record has reply prompts, and each string
     * is parsed into a BfnReplyItem.
     */
    public static BugItem pItem( BfnSql sql ){
        if( sql == null ){
            return null;
        }
        BugItem item = new BugItem();
        item.id = sql.getId();
        item.name = sql.getName();
        item.fnType = sql.getFnType();
        item.fnRule = sql.getFnRule();
        item.keys = sql.getKeywords();
        item.tips = sql.getTipskeys();
        // 回复提示
        if( sql.getEvs() != null ) {
            item.evs = new ArrayList<>();
            for (String ev : sql.getEvs()) {
                BfnReplyItem ev2 = new Gson().fromJson(ev, BfnReplyItem.class );
                item.evs.add( ev2 );
            }
        }
        item.version = sql.getVersion();
        item.coreversion = BugfunUtils.coreversion;
        item.sign = sql.getSign();
        return item;
    }

    /**
     * Builds a new BfnSql without copying item.id, and takes coreversion from the item, not from
     * the constant.
     */
    public static BfnSql pItem( BugItem item ){
        final BfnSql sql = new BfnSql();
        sql.setName(item.name);
        sql.setFnType(item.fnType);
        sql.setFnRule(item.fnRule);
        sql.setKeywords(item.keys);
        sql.setTipskeys(item.tips);
        sql.setVersion( item.version );
        sql.setSign( item.sign );
        sql.setCoreversion( item.coreversion );
        // With no reply prompts, the record's evs is left unset.
        if( item.evs == null ){
            return sql;
        }
        List<String> evs = new ArrayList<>();
        for (BfnReplyItem item2 : item.evs) {
            evs.add( new Gson().toJson( item2 ));
        }
        sql.setEvs( evs );
        return sql;
    }


}
