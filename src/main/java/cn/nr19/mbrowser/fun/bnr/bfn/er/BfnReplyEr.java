/*
 * A FrameLayout that edits one BfnReplyItem: a response key, a run type chosen from nrz, rnText or
 * reload, and that type's rule. It inflates bug_fun_event and wires each button. Type and rule are
 * written into the item as soon as they are edited, but the key is read only in save(). inin swaps
 * in an existing item and refreshes the views, and save returns that same object. nrz rules are
 * edited through NrzEr and stored as NrzItem JSON. rnText rules are edited as plain text. reload
 * has no rule.
 */
package cn.nr19.mbrowser.fun.bnr.bfn.er;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.nr19.browser.widget.dia.DiaTools;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.fun.bnr.bfn.BfnType;
import cn.nr19.mbrowser.fun.bnr.core.BfnReplyItem;
import cn.nr19.mbrowser.fun.nrz.NrzEr;
import cn.nr19.mbrowser.fun.nrz.NrzItem;
import cn.nr19.mbrowser.or.list.i.ItemList;
import cn.nr19.mbrowser.ui.diapage.editor.TextEditor;
import cn.nr19.utils.android.UView;

import com.google.gson.Gson;

import java.util.List;

/**
 * bfnReply
 *
 * 符文事件编辑器
 */

@SuppressLint("ViewConstructor")
public class BfnReplyEr extends FrameLayout {

    private Activity ctx;

    private View mRoot;

    private TextView mKey;
    private TextView mRunType;
    private TextView mRunCont;
    private View mRunContView;

    private BfnReplyItem nItem;

    public BfnReplyEr(Activity ctx) {
        super(ctx);
        this.ctx = ctx;

        init();
    }

    private void init() {

        // A blank default item lets the editor be used even if inin is never called.
        nItem = new BfnReplyItem();
        mRoot = inflate(getContext(), R.layout.bug_fun_event,null);

        addView(mRoot);

        mKey        = mRoot.findViewById(R.id.key);
        mRunType    = mRoot.findViewById(R.id.runtype);
        mRunContView= mRoot.findViewById(R.id.runrulebt);
        mRunCont    = mRoot.findViewById(R.id.runrule);

        mRoot.findViewById(R.id.keybt).setOnClickListener(view -> {
            TextEditor.show("响应词", mKey.getText().toString(), text -> mKey.setText(text));
        });
        mRoot.findViewById(R.id.runtypebt).setOnClickListener(view -> {
            List< ItemList > nLists = BfnType.getIList( BfnType.nrz, BfnType.rnText, BfnType.reload);
            DiaTools.redio_mini(ctx, UView.getX(view), UView.getY(view), nLists, i -> {
                ItemList item = nLists.get(i);
                // Picking the current type changes nothing and keeps the rule. Any other pick
                // clears fnRule, since it belongs to the old type.
                if ( item.id == nItem.fnType ) return;
                nItem.fnRule = null;
                setRunType(item.id);
            });
        });
        mRunContView.setOnClickListener(view -> {
            if ( nItem.fnType == BfnType.nrz ) {
                NrzEr nEr = new NrzEr();
                // This local nItem hides the field, so the field is reached as this.nItem.
                NrzItem nItem = null;
                try {
                    nItem = new Gson().fromJson(this.nItem.fnRule,NrzItem.class);
                } catch ( Exception e) {
                    e.printStackTrace();
                }
                // The callback writes the edited NrzItem back as JSON into fnRule. If parsing
                // failed, a null item is passed in.
                nEr.inin(nItem, nItem1 -> this.nItem.fnRule = new Gson().toJson(nItem1), 6);
                nEr.show();
            } else if ( nItem.fnType == BfnType.rnText ){
                // Both the label and fnRule are updated together, so the view shows the stored
                // text.
                TextEditor.show(TextEditor.TIPS_TEXT, "输出文本", mRunCont.getText().toString(), fn -> {
                    mRunCont.setText(fn);
                    nItem.fnRule = fn;
                });
            }
        });

        setRunType(BfnType.nrz);
    }

    /**
     * 输出动作
     */

    private void setRunType(int type) {
        mRunType.setText(BfnType.valueOf(type));
        nItem.fnType = type;

        // nrz shows a "点击编辑" placeholder instead of its JSON, rnText shows the rule itself, and
        // reload hides the rule row and clears the rule. Other codes change only the type label
        // and fnType.
        switch (type) {
            case BfnType.nrz:
                mRunCont.setText("点击编辑");
                mRunContView.setVisibility(VISIBLE);
                break;
            case BfnType.reload:
                mRunContView.setVisibility(GONE);
                nItem.fnRule = null;
                break;
            case BfnType.rnText:
                mRunContView.setVisibility(VISIBLE);
                mRunCont.setText(nItem.fnRule);
                break;
        }
    }

    public void inin(BfnReplyItem nBItem) {
        // The caller's object is kept, not copied, so later edits change it directly.
        nItem = nBItem;
        mKey.setText(nItem.key);
        setRunType(nBItem.fnType);
    }

    public BfnReplyItem save() {
        // Only the key is copied from the view here; the type and rule were already stored as they
        // were edited.
        nItem.key = mKey.getText().toString();
        return nItem;
    }
}
