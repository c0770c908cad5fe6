package cn.nr19.mbrowser.view.bnr.er;

import android.content.Context;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.utils.MColor;
import cn.nr19.mbrowser.fn.old.page.impl.ChildView;
import cn.nr19.mbrowser.utils.Manager;
import cn.nr19.mbrowser.view.bnr.item.Bfn;
import cn.nr19.mbrowser.view.bnr.item.BnrItem;
import cn.nr19.u.DiaTools;
import cn.nr19.u.utils.Fun;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;
import cn.nr19.utils.android.UView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

/**
 * 小虫技能编辑（m:bnr?id=）：编辑 BnrItem 的名称、简介、版本、作者、权重、关键词（每行一个）
 * 与各项功能（BfnEr），保存到数据库后重新读取小虫的关键词
 */
public class BnrEr extends ChildView {

    // init() runs inside the ChildView constructor, so these fields have no initializers.
    @BindView(R.id.bnr_er_name)     EditText mName;
    @BindView(R.id.bnr_er_info)     EditText mInfo;
    @BindView(R.id.bnr_er_version)  EditText mVersion;
    @BindView(R.id.bnr_er_author)   EditText mAuthor;
    @BindView(R.id.bnr_er_z)        EditText mZ;
    @BindView(R.id.bnr_er_keyword)  EditText mKeyword;
    @BindView(R.id.bnr_er_fn_frame) LinearLayout mFnFrame;

    private BnrItem nItem;

    public BnrEr(Context ctx) {
        super(ctx);
    }

    @Override
    protected void init() {
        Context ctx = getContext();
        int pad = Fun.dip2px(ctx, 10);
        LinearLayout form = new LinearLayout(ctx);
        form.setOrientation(LinearLayout.VERTICAL);
        form.setPadding(pad, pad, pad, pad);
        form.addView(field("名称", R.id.bnr_er_name, InputType.TYPE_CLASS_TEXT));
        form.addView(field("简介", R.id.bnr_er_info, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE));
        form.addView(field("版本", R.id.bnr_er_version, InputType.TYPE_CLASS_NUMBER));
        form.addView(field("作者", R.id.bnr_er_author, InputType.TYPE_CLASS_TEXT));
        form.addView(field("权重", R.id.bnr_er_z, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED));
        form.addView(field("关键词（每行一个）", R.id.bnr_er_keyword, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE));

        LinearLayout fnBar = new LinearLayout(ctx);
        fnBar.setOrientation(LinearLayout.HORIZONTAL);
        fnBar.setGravity(Gravity.CENTER_VERTICAL);
        TextView fnName = label("功能");
        fnBar.addView(fnName, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        fnBar.addView(button(R.id.bnr_er_fn_add, "添加功能"));
        form.addView(fnBar);
        LinearLayout fns = new LinearLayout(ctx);
        fns.setId(R.id.bnr_er_fn_frame);
        fns.setOrientation(LinearLayout.VERTICAL);
        form.addView(fns);

        ScrollView scroll = new ScrollView(ctx);
        scroll.addView(form);

        LinearLayout bottom = new LinearLayout(ctx);
        bottom.setOrientation(LinearLayout.HORIZONTAL);
        bottom.setGravity(Gravity.END);
        bottom.addView(button(R.id.bnr_er_more, "更多"));
        bottom.addView(button(R.id.bnr_er_save, "保存"));

        LinearLayout root = new LinearLayout(ctx);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(bottom, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(root);
        ButterKnife.bind(this);
    }

    private TextView label(String name) {
        TextView tv = new TextView(getContext());
        tv.setText(name);
        tv.setTextColor(MColor.name());
        return tv;
    }

    private View field(String name, int id, int inputType) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(LinearLayout.VERTICAL);
        row.addView(label(name));
        EditText edit = new EditText(getContext());
        edit.setId(id);
        edit.setInputType(inputType);
        edit.setTextColor(MColor.text());
        row.addView(edit);
        return row;
    }

    private TextView button(int id, String name) {
        int pad = Fun.dip2px(getContext(), 10);
        TextView bt = new TextView(getContext());
        bt.setId(id);
        bt.setText(name);
        bt.setTextColor(MColor.selectedName());
        bt.setPadding(pad, pad, pad, pad);
        return bt;
    }

    /**
     * 载入技能 id；找不到时为新建
     */
    public void inin(int id) {
        nItem = LitePal.find(BnrItem.class, id);
        if (nItem == null) {
            nItem = new BnrItem();
            return;
        }
        mName.setText(nItem.name);
        mInfo.setText(nItem.info);
        mVersion.setText(UText.to(nItem.version));
        mAuthor.setText(nItem.author);
        mZ.setText(UText.to(nItem.z));
        if (nItem.keys != null) mKeyword.setText(J.empty(nItem.keys) ? "" : String.join("\n", nItem.keys));
        if (nItem.fns != null) {
            Gson gson = new Gson();
            for (String f : nItem.fns) {
                Bfn bfn = null;
                try {
                    bfn = gson.fromJson(f, Bfn.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                addFn(bfn);
            }
        }
    }

    private void addFn(Bfn bfn) {
        BfnEr er = new BfnEr(getContext());
        er.inin(bfn);
        mFnFrame.addView(er);
    }

    @OnClick({R.id.bnr_er_fn_add, R.id.bnr_er_save, R.id.bnr_er_more})
    void onClick(View view) {
        int id = view.getId();
        if (id == R.id.bnr_er_fn_add) {
            addFn(new Bfn());
        } else if (id == R.id.bnr_er_save) {
            save();
        } else if (id == R.id.bnr_er_more) {
            DiaTools.redio_mini(ctx, UView.getX(view), UView.getY(view), i -> {
                switch (i) {
                    case 0:
                        // 技能的 json，可由“口令导入”安装
                        Fun.system_copy(ctx, new Gson().toJson(read()));
                        App.echo("已复制");
                        break;
                    case 1:
                        if (nItem != null && nItem.id > 0) {
                            nItem.delete();
                            Manager.reloadBnrFunctionList();
                            App.echo("已删除");
                        }
                        break;
                }
            }, "复制代码", "删除");
        }
    }

    /** 按界面内容更新 nItem */
    private BnrItem read() {
        if (nItem == null) nItem = new BnrItem();
        nItem.name = mName.getText().toString();
        nItem.info = mInfo.getText().toString();
        nItem.version = UText.toInt(mVersion.getText().toString());
        nItem.author = mAuthor.getText().toString();
        nItem.z = UText.toInt(mZ.getText().toString());
        List<String> keys = new ArrayList<>();
        for (String k : mKeyword.getText().toString().split("\n")) {
            if (!J.empty(k.trim())) keys.add(k.trim());
        }
        nItem.keys = keys;
        List<String> fns = new ArrayList<>();
        Gson gson = new Gson();
        for (int i = 0; i < mFnFrame.getChildCount(); i++) {
            View v = mFnFrame.getChildAt(i);
            if (v instanceof BfnEr) fns.add(gson.toJson(((BfnEr) v).getItem()));
        }
        nItem.fns = fns;
        return nItem;
    }

    private void save() {
        read();
        // 没有标识时以当前时间生成（同 BnrUtils.install）
        if (nItem.sign == null) nItem.sign = Fun.getMD5(System.currentTimeMillis() + "a");
        nItem.save();
        Manager.reloadBnrFunctionList();
        App.echo("已保存");
    }
}
