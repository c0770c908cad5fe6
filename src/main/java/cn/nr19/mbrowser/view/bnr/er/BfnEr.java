package cn.nr19.mbrowser.view.bnr.er;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.utils.MColor;
import cn.nr19.mbrowser.fn.nrz.NrzEr;
import cn.nr19.mbrowser.fn.nrz.NrzItem;
import cn.nr19.mbrowser.view.bnr.item.Bfn;
import cn.nr19.mbrowser.widget.TextEditor;
import cn.nr19.u.DiaTools;
import cn.nr19.u.utils.Fun;
import cn.nr19.u.utils.J;

import com.google.gson.Gson;

import java.util.Map;

/**
 * 小虫技能编辑器（BnrEr）中的一项功能（Bfn）：关键词、类型（BfnType）与规则，可删除
 */
public class BfnEr extends LinearLayout {

    @BindView(R.id.bfn_er_keyword) TextView mKeyword;
    @BindView(R.id.bfn_er_type)    TextView mType;
    @BindView(R.id.bfn_er_rule)    TextView mRule;

    private Bfn nItem = new Bfn();

    public BfnEr(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int pad = Fun.dip2px(context, 8);
        setPadding(0, pad, 0, pad);
        addView(row("关键词", R.id.bfn_er_keyword, R.id.bfn_er_keywordbt, "编辑"));
        addView(row("类型", R.id.bfn_er_type, R.id.bfn_er_typebt, "选择"));
        addView(row("规则", R.id.bfn_er_rule, R.id.bfn_er_rulebt, "编辑"));
        TextView del = new TextView(context);
        del.setId(R.id.bfn_er_del);
        del.setText("删除此功能");
        del.setTextColor(MColor.msg());
        del.setGravity(Gravity.END);
        del.setPadding(pad, pad, pad, pad);
        addView(del);
        ButterKnife.bind(this);
    }

    private LinearLayout row(String name, int valueId, int buttonId, String button) {
        Context ctx = getContext();
        int pad = Fun.dip2px(ctx, 8);
        LinearLayout row = new LinearLayout(ctx);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        TextView label = new TextView(ctx);
        label.setText(name);
        label.setTextColor(MColor.name());
        label.setPadding(pad, pad, pad, pad);
        row.addView(label);
        TextView value = new TextView(ctx);
        value.setId(valueId);
        value.setTextColor(MColor.text());
        value.setSingleLine(true);
        row.addView(value, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView bt = new TextView(ctx);
        bt.setId(buttonId);
        bt.setText(button);
        bt.setTextColor(MColor.selectedName());
        bt.setPadding(pad, pad, pad, pad);
        row.addView(bt);
        return row;
    }

    public void inin(Bfn item) {
        nItem = item == null ? new Bfn() : item;
        show();
    }

    public Bfn getItem() {
        return nItem;
    }

    private void show() {
        mKeyword.setText(nItem.keyword);
        mType.setText(BfnType.valueOf(nItem.type));
        mRule.setText(nItem.rule);
    }

    @OnClick({R.id.bfn_er_keywordbt, R.id.bfn_er_typebt, R.id.bfn_er_rulebt, R.id.bfn_er_del})
    void onClick(View view) {
        int id = view.getId();
        if (id == R.id.bfn_er_keywordbt) {
            DiaTools.input(getContext(), "关键词", null, nItem.keyword, (td0, td1) -> {
                nItem.keyword = td0;
                show();
            });
        } else if (id == R.id.bfn_er_typebt) {
            Map<Integer, String> names = BfnType.names();
            String[] items = new String[names.size()];
            for (int i = 0; i < items.length; i++) items[i] = names.get(i);
            DiaTools.redio_mini(getContext(), i -> {
                if (i < 0) return;
                nItem.type = i;
                show();
            }, items);
        } else if (id == R.id.bfn_er_rulebt) {
            // 虫子的规则是 NrzItem 的 json，用虫子编辑器；其他类型直接编辑文本
            if (nItem.type == BfnType.nrz) {
                NrzItem nrz = null;
                if (!J.empty(nItem.rule)) try {
                    nrz = new Gson().fromJson(nItem.rule, NrzItem.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                NrzEr er = new NrzEr(getContext());
                er.inin(nrz, data -> {
                    nItem.rule = new Gson().toJson(data);
                    show();
                });
                er.show();
            } else {
                TextEditor.show(getContext(), "规则", nItem.rule, text -> {
                    nItem.rule = text;
                    show();
                });
            }
        } else if (id == R.id.bfn_er_del) {
            if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
        }
    }
}
