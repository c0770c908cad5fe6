/*
 * Shows a dialog for editing the three reading-mode rules: the title match rule, the body match
 * rule and the next-page rule. Each row starts with the stored setting, or with the matching
 * string resource when nothing is stored. Tapping a row opens a text editor filled with the row's
 * current text. On save, the new value goes into the row, is persisted under the same setting key,
 * and that row is redrawn.
 */
package cn.nr19.mbrowser.frame.diapage.setup;

import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.data.setup.MSetupNames;
import cn.nr19.mbrowser.core.data.setup.MSetupUtils;
import cn.nr19.mbrowser.view.diapage.impl.DiaPage3;
import cn.nr19.mbrowser.widget.TextEditor;
import cn.nr19.u.view_list.i_list.IListView;
import cn.nr19.u.view_list.i_list.ItemList;

public class WebReadSetupDialog extends DiaPage3 {

    @Override
    protected void init() {
        super.init();
        IListView view = new IListView(ctx);
        view.inin(R.layout.item_i_auto_height);
        // Rows are added in the order title, body, next page. The click handler's positions 0, 1
        // and 2 rely on this order, so a new row must be appended or the cases renumbered.
        view.add(new ItemList(
                "标题元素匹配规则",
                MSetupUtils.get(MSetupNames.read_rule_title,ctx.getResources().getString(R.string.read_rule_title))
                ,null
        ));
        view.add(new ItemList(
                "正文元素匹配规则",
                MSetupUtils.get(MSetupNames.read_rule_content,ctx.getResources().getString(R.string.read_rule_content))
                ,null
        ));
        view.add(new ItemList(
                "下页E2匹配规则（E2）",
                MSetupUtils.get(MSetupNames.read_rule_next,ctx.getResources().getString(R.string.read_rule_next))
                ,null
        ));
        // The position of the tapped row selects both the setting key to write and the editor hint
        // mode.
        view.nAdapter.setOnItemClickListener(( adapter,  view1,  position)->{
            switch (position) {
                case 0:
                    TextEditor.show(TextEditor.TIPS_TEXT,
                            "标题元素匹配规则(css)",view.get(position).msg, value->{
                        // The row's msg is updated before re(position), so the redrawn row and the
                        // next editor opening both show the saved text without reading the setting
                        // again.
                        view.get(position).msg = value;
                        MSetupUtils.set(MSetupNames.read_rule_title,value);
                        view.re(position);
                    });
                    break;
                case 1 :
                    TextEditor.show(TextEditor.TIPS_TEXT,
                            "正文元素匹配规则(css)",view.get(position).msg, value->{
                        view.get(position).msg = value;
                        MSetupUtils.set(MSetupNames.read_rule_content,value);
                        view.re(position);
                    });
                    break;
                case 2:
                    // The next-page rule is edited with the E2 hint mode, unlike the two CSS rules
                    // above.
                    TextEditor.show(TextEditor.TIPS_E2,
                            "下页匹配规则(E2)",view.get(position).msg, value->{
                        view.get(position).msg = value;
                        MSetupUtils.set(MSetupNames.read_rule_next,value);
                        view.re(position);
                    });
                    break;
            }
         });
        setName("阅读模式配置");
        setView(view);
    }
}
