/*
 * Edits one reply event (a BfnReplyItem) inside a frame view: a key word, an action type chosen
 * among 0, 3 and 101, and for types 0 and 3 a rule string. The constructor inflates the layout and
 * starts on type 0, inin swaps in an existing item and redraws it, and save copies the key back
 * and returns the same item. Type changes go through setRunType, which updates the label and
 * shows, hides or clears the rule; choosing a different type first drops the old rule.
 */
package cn.nr19.mbrowser.frame.function.bnr.bfn.er;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.nrz.NrzEr;
import cn.nr19.mbrowser.core.nrz.NrzItem;
import cn.nr19.mbrowser.frame.function.bnr.bfn.BfnType;
import cn.nr19.mbrowser.frame.function.bnr.core.BfnReplyItem;
import cn.nr19.mbrowser.widget.TextEditor;
import cn.nr19.u.DiaTools;
import cn.nr19.utils.android.UView;
import cn.nr19.u.view_list.i_list.ItemList;
import cn.nr19.u.view_list.i.IListItem;

import com.google.gson.Gson;

import java.util.List;

public class BfnReplyEr extends FrameLayout {

    /**
     * Replaced by inin, changed in place by the dialogs and returned by save, so the caller gets
     * the same object back.
     */
    private BfnReplyItem nItem;

    private View mRoot;

    private TextView mKey;
    private TextView mRunType;
    private TextView mRunCont;
    private View mRunContView;


    private Activity ctx;

    public BfnReplyEr(Activity ctx) {
        super(ctx);
        this.ctx = ctx;
        init();
    }

    private void init() {
        nItem = new BfnReplyItem();
        //填充布局
        mRoot = inflate(getContext(), R.layout.bug_fun_event,null);
        addView( mRoot);

        mKey = (TextView) mRoot.findViewById(R.id.key);
        mRunType = (TextView) mRoot.findViewById(R.id.runtype);
        mRunContView = mRoot.findViewById(R.id.runrulebt);
        mRunCont = (TextView) mRoot.findViewById(R.id.runrule);

        //编辑响应词
        mRoot.findViewById(R.id.keybt).setOnClickListener(v->{
            // The key lives only in the TextView until save copies it into nItem.
            TextEditor.show("响应词",mKey.getText().toString(),s->{
                mKey.setText(s);
            });
        });

        //添加类型
        mRoot.findViewById(R.id.runtypebt).setOnClickListener(view -> {
            //选择数据提示
            List<IListItem> iList = BfnType.getIList(0, 3,101);
            DiaTools.redio_mini(ctx, UView.getX(view), UView.getY(view),iList,
                    i -> {
                        int fnType = iList.get(i).id;
                        // Picking the current type again keeps the existing rule; only a real
                        // change clears fnRule before setRunType redraws.
                        if (fnType == nItem.fnType) return;
                        nItem.fnRule = null;
                        setRunType(fnType);
                    });
        });

        //编辑运行内容
        mRunContView.setOnClickListener(v->{
            if(nItem.fnType == 0) { //内容规则
                NrzEr er = new NrzEr();
                NrzItem item = null;
                // An unparsable rule is caught and leaves item null, so the rule editor opens
                // empty.
                try {
                    item = new Gson().fromJson(nItem.fnRule, NrzItem.class);
                }catch (Exception e) {
                    e.printStackTrace();
                }
                er.inin(item,nrzItem->{
                    // The edited rule is stored as JSON in fnRule, the same form parsed above.
                    nItem.fnRule = new Gson().toJson(nrzItem);
                },6);
                er.show();
            }else if(nItem.fnType == 3) { //输出文本
                TextEditor.show(TextEditor.TIPS_TEXT,"输出文本", mRunCont.getText().toString(),fnRule->{
                    mRunCont.setText(fnRule);
                    nItem.fnRule = fnRule;
                });
            }

        });


        setRunType(0);
    }

    private void setRunType(int fnType) {
        mRunType.setText(BfnType.valueOf(fnType));
        nItem.fnType = fnType;

        // Type 101 hides the rule button and clears fnRule, so the saved item carries no rule for
        // it.
        switch (nItem.fnType) {
            case 0:
                mRunCont.setText("点击编辑");
                mRunContView.setVisibility(VISIBLE);
                break;
            case 3:
                mRunContView.setVisibility(VISIBLE);
                mRunCont.setText(nItem.fnRule);
                break;
            case 101:
                mRunContView.setVisibility(GONE);
                nItem.fnRule = null;
                break;
        }
    }

    /**
     * nItem is replaced, not copied, so later edits write into the caller's object.
     */
    public void inin(BfnReplyItem nItem) {
        this.nItem = nItem;

        mKey.setText(nItem.key);
        setRunType(nItem.fnType);
    }

    public BfnReplyItem save(){
        // Only the key needs copying; type and rule were written into nItem as they were edited.
        nItem.key = mKey.getText().toString();
        return nItem;
    }
}
