/*
 * Runs a rule-only function held in a BnrRunItem, choosing the action by its fnType and reporting
 * the outcome through OnPaserListener.end as a view plus optional text. The constructor stores the
 * listener and item first and then calls start() at once, so all work begins during construction.
 * For nrz, the rule is read as JSON into an NrzItem and run by NrzParser with the search key bound
 * to "#KEY#". The e2 and engine types look up a record by the rule and open it. The rnText type
 * shows the rule itself.
 */
package cn.nr19.mbrowser.fun.bnr.bfn;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import cn.nr19.browser.core.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.app.core.MUi;
import cn.nr19.mbrowser.fun.bnr.BnrRunItem;
import cn.nr19.mbrowser.fun.nrz.NrzItem;
import cn.nr19.mbrowser.fun.nrz.NrzParser;
import cn.nr19.mbrowser.fun.qz.core.QUtils;
import cn.nr19.mbrowser.fun.qz.core.item.OItem;
import cn.nr19.mbrowser.sql.BfnSql;
import cn.nr19.mbrowser.sql.EngineSql;
import cn.nr19.mbrowser.sql.QSql;
import cn.nr19.mbrowser.ui.main.search.engine.EngineUtils;
import cn.nr19.mbrowser.ui.main.search.index.SearchUtils;
import cn.nr19.mbrowser.ui.page.core.PageUtils;

import com.google.gson.Gson;

/**
 * BfnParser
 *
 * 解析纯规则型(无触发关键词的)的功能
 *
 */
public class BfnParser {

    private BfnSql nSql;

    private BnrRunItem nItem;

    /**
     * 事件
     */
    private OnPaserListener nListener;


    /**
     * Taken from App.getCtx() during field initialisation, before the constructor body runs, and
     * used for every view built here and for the NrzParser.
     */
    private Activity ctx = App.getCtx();

    public BfnParser(BnrRunItem nItem, OnPaserListener nListener) {

        this.nListener = nListener;
        this.nItem = nItem;

        start();
    }

    /**
     * 开始解析功能规则
     */
    private void start() {

        // Codes without a case, such as reload (101), do nothing and never call the listener.
        switch (nItem.fn.fnType) {
            case BfnType.nrz:
                pNrz();
                break;
            case BfnType.e2:
                QSql l = QUtils.getItemMD5(nItem.fn.fnRule);
                // A null lookup ends with a message and returns before anything is opened or
                // hidden.
                if ( l == null) {
                    nListener.end(getTextView("找不到对应的轻站了"),null);
                    return;
                }
                // The listener is called before load_qn and hideBnr, so it receives its view even
                // though the page opens afterwards.
                nListener.end(getTextView("已打开"),null);
                PageUtils.load_qn(l.getId(),1);
                MUi.hideBnr();
                break;
            case BfnType.engine:
                EngineSql e = EngineUtils.getItemSign(nItem.fn.fnRule);
                if ( e == null) {
                    nListener.end(getTextView("找不到对应的搜索引擎了"),null);
                    return;
                }
                nListener.end(getTextView("已打开"),null);
                // The run item's sKey is the search text sent to the engine record found from the
                // rule.
                SearchUtils.search(e,nItem.sKey);
                MUi.hideBnr();
                break;
            case BfnType.rnText:
                // Here fnRule is the output text itself, and no second value is passed.
                nListener.end(getTextView(nItem.fn.fnRule),null);
                break;
        }
    }

    /**
     * setTextSize(14f) is in scale-independent pixels, while the padding of 10 on each side is in
     * raw pixels.
     */
    public View getTextView(String text) {
        TextView textView = new TextView(ctx);
        textView.setTextSize(14f);
        textView.setTextColor(ctx.getResources().getColor(R.color.name));
        textView.setPadding(10,10,10,10);
        textView.setText(text);
        return textView;
    }

    //--------------------------------------------------------------------
    //
    //
    //
    //
    //
    //
    //      以下所有方法，如果嵌套新方法、或者逻辑功能过多，请另外封装一个类来解析
    //
    //
    // ------------------------------------------------------------------

    /**
     * 执行携带了nrz虫子的
     *
     */
    private void pNrz() {
        NrzItem bItem = null;
        // A parse failure is swallowed, which leaves bItem null when it is handed to NrzParser.
        try {
            bItem = new Gson().fromJson(nItem.fn.fnRule,NrzItem.class);
        } catch (Exception ignored) { }
        // The parser's text result, not its code, is forwarded as the listener's second argument.
        NrzParser nNP = new NrzParser(ctx, bItem, (view, code, text) -> {
            nListener.end(view,text);
        });
        // nHost is cleared and then given a single OItem that maps "#KEY#" to the search key,
        // before text() is called with aCache off.
        nNP.nHost.clear();
        nNP.nHost.add(new OItem("#KEY#", nItem.sKey));
        nNP.aCache = false;
        nNP.text();
    }

    private static void pMsou() {

    }
    private static void pNText() {}

    public interface OnPaserListener{
        void end(View view, String code);
    }
}
