/*
 * Shows the reader's three page-matching rules, for the title, the body and the next page, and
 * lets each one be edited in TextEditor. Each row's msg holds the current rule, read from
 * MSetupUtils with a string resource as fallback. A saved edit replaces msg, stores the new text
 * and refreshes the row. The click switch finds rows by index, so the add calls must stay in the
 * order title, body, next.
 */
package cn.nr19.mbrowser.ui.diapage.setup;

import android.view.View;
import android.widget.LinearLayout;

import cn.m.cn.DensityUtils;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.app.data.config.MSetupUtils;
import cn.nr19.mbrowser.app.data.config.setup.MSetupKeys;
import cn.nr19.mbrowser.or.list.i.IListView;
import cn.nr19.mbrowser.or.list.i.ItemList;
import cn.nr19.mbrowser.ui.diapage.dia.DiaPage;
import cn.nr19.mbrowser.ui.diapage.editor.TextEditor;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * 阅读模式配置视图
 */
public class ReadModeSetupVv extends DiaPage {
    @Override
    public void onStart() {
        LinearLayout vv = new LinearLayout(ctx);
        vv.setOrientation(LinearLayout.VERTICAL);

        IListView lView = new IListView(ctx);
        lView.setBackground(ctx.getResources().getDrawable(R.drawable.div));
        lView.setPadding(DensityUtils.dip2px(ctx,8),DensityUtils.dip2px(ctx,5),DensityUtils.dip2px(ctx,8)
                ,DensityUtils.dip2px(ctx,3));
        lView.inin(R.layout.item_i);
        // The listener can be set before the rows exist because it reads lView.get(i) only when a
        // row is clicked.
        lView.getAdapter().setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int i) {
                switch (i) {
                    case 0:{
                        // The editor opens on the row's current text, so the user edits the last
                        // saved rule or the resource default.
                        TextEditor.show(TextEditor.TIPS_TEXT, "标题元素匹配规则(css)", lView.get(i).msg, value -> {
                            lView.get(i).msg = value;
                            MSetupUtils.set(MSetupKeys.read_rule_title,value);
                            lView.re(i);
                        });
                    }
                    break;
                    case 1:{
                        TextEditor.show(TextEditor.TIPS_TEXT, "正文元素匹配规则(css)", lView.get(i).msg, value -> {
                            lView.get(i).msg = value;
                            MSetupUtils.set(MSetupKeys.read_rule_content,value);
                            lView.re(i);
                        });
                    }
                    break;
                    case 2:{
                        // The next-page rule uses the E2 tips mode instead of the text tips used
                        // by the two CSS rules.
                        TextEditor.show(TextEditor.TIPS_E2, "下页匹配规则(E2匹配)", lView.get(i).msg, value -> {
                            lView.get(i).msg = value;
                            MSetupUtils.set(MSetupKeys.read_rule_next,value);
                            lView.re(i);
                        });
                    }
                    break;
                }
            }
        });
        // Nothing is stored until an edit is saved, so an unset rule keeps following the resource
        // string.
        lView.add(new ItemList("标题元素匹配规则",
                MSetupUtils.get(MSetupKeys.read_rule_title,ctx.getResources().getString(R.string.read_rule_title))
                ,null));
        lView.add(new ItemList("正文元素匹配规则",
                MSetupUtils.get(MSetupKeys.read_rule_content,ctx.getResources().getString(R.string.read_rule_content))
                ,null));
        lView.add(new ItemList("下页E2匹配规则（E2）",
                MSetupUtils.get(MSetupKeys.read_rule_next,ctx.getResources().getString(R.string.read_rule_next))
                ,null));

        vv.addView(lView);

        addView("阅读模式配置",vv,0);
    }
}
