/*
 * Runs one skill request as soon as it is constructed, choosing the action from fn.fnType. An nrz
 * skill parses its rule into an NrzItem and hands the result view from NrzParser to the listener.
 * The engine and e2 types look up a search engine or a light site from the rule, report "已打开"
 * (opened) and then open it. A text skill shows its rule as plain text, and a type not covered by
 * the switch gets no callback at all.
 */
package cn.nr19.mbrowser.frame.function.bnr.bfn;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.core.Manager;
import cn.nr19.mbrowser.core.nrz.NrzItem;
import cn.nr19.mbrowser.core.nrz.NrzParser;
import cn.nr19.mbrowser.sql.BfnSql;
import cn.nr19.mbrowser.core.sql.EngineSql;
import cn.nr19.mbrowser.sql.QSql;
import cn.nr19.mbrowser.core.utils.MColor;
import cn.nr19.mbrowser.frame.function.bnr.BnrRunItem;
import cn.nr19.mbrowser.frame.function.qz.core.QUtils;
import cn.nr19.mbrowser.frame.main.search.engine.EngineUtils;

import com.google.gson.Gson;

/**
 *
 *  BFN技能解析器
 *
 */

public class BfnParser {

    private Activity ctx;
    private OnPaserListener nListener;
    private BnrRunItem nItem;

    private BfnSql nSql;

    /**
     * start() runs inside the constructor, so the listener may be called before the constructor
     * returns.
     */
    public BfnParser(BnrRunItem item , OnPaserListener listener ){
        ctx = App.getCtx();
        nListener = listener;
        nItem = item;
        start ();
    }

    private void start(){
        // A type not listed here, such as reload (101), never calls the listener.
        switch (nItem.fn.fnType) {
            case BfnType.nrz:
                parseNrz();
                break;
            case BfnType.engine:
                pMsou ();
                break;
            case BfnType.e2:
                pNText ();
                break;
            case BfnType.rnText:
                // The rule itself is the text to show, and the message is null.
                nListener.end( getTextView(nItem.fn.fnRule),null);
                break;
        }
    }

    public View getTextView(String text ){
        TextView nView = new TextView(ctx);
        nView.setTextSize( 14 );
        nView.setTextColor( MColor.text() );
        nView.setPadding( 10,10,10,10 );
        nView.setText(text);
        return nView;
    }

    private void parseNrz(){
        NrzItem item = null;
        try {
            // The rule is NrzItem JSON; if parsing throws, item stays null and is still handed to
            // NrzParser.
            item = new Gson().fromJson(nItem.fn.fnRule , NrzItem.class );
        } catch (Exception e){
        }
        NrzParser parser = new NrzParser(ctx, item, (view, type, message) -> {
            // 结束回调
            nListener.end( view,message );
        });
        // The user's search key becomes the NrzParser keyword before text() starts the run.
        parser.getNex().nKeyword = nItem.sKey;
        parser.aCache = false;
        parser.text();
    }

    private void pMsou (){
        // The rule holds an engine sign; if no engine matches, a message view is returned and
        // nothing opens.
        EngineSql sql = EngineUtils.getItemSign( nItem.fn.fnRule );
        if( sql == null ){
            nListener.end( getTextView("找不到对应的搜索引擎了"),null);
            return;
        }
        nListener.end( getTextView("已打开"),null);
        Manager.showSearchFrame(sql.getId() , nItem.sKey );
        Manager.hideBnr();
    }

    private void pNText(){
        // The rule is looked up through QUtils.getItemMD5; if nothing matches, a message view is
        // returned and nothing opens.
        QSql sql = QUtils.getItemMD5( nItem.fn.fnRule );
        if( sql == null ){
            nListener.end( getTextView("找不到对应的轻站了"),null);
            return;
        }
        nListener.end( getTextView("已打开"),null);
        Manager.load_qz( sql.getId());
        Manager.hideBnr();
    }

    /**
     * In the shown code, only the nrz path can pass a non-null text.
     */
    public interface OnPaserListener {
        void end( View view , String text );
    }
}
