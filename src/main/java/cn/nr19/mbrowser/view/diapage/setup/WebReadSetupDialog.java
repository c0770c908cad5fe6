/*
 * Builds a dialog with three reading-mode match rules: title, content and next page. Each row
 * shows the stored value, or the matching string resource when nothing is stored. Tapping a row
 * opens a text editor seeded with the row's current text. On confirm, the callback writes the new
 * text back into the row, persists it under that row's setup key and redraws only that row. The
 * switch works by row position, so the order of the add calls must match its cases.
 */
package cn.nr19.mbrowser.view.diapage.setup;

import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.data.setup.MSetupNames;
import cn.nr19.mbrowser.core.data.setup.MSetupUtils;
import cn.nr19.mbrowser.view.diapage.impl.DiaPage3;
import cn.nr19.mbrowser.widget.TextEditor;
import cn.nr19.u.view_list.i.IListItem;
import cn.nr19.u.view_list.i.IListView;

public class WebReadSetupDialog extends DiaPage3 {

    @Override
    protected void init() {
        super.init();

        IListView list = new IListView(ctx);
        list.inin(R.layout.item_i_auto_height);

        list.add(new IListItem("标题元素匹配规则",MSetupUtils.get(MSetupNames.read_rule_title,ctx.getResources().getString(R.string.read_rule_title)),null));
        list.add(new IListItem("正文元素匹配规则",MSetupUtils.get(MSetupNames.read_rule_content,ctx.getResources().getString(R.string.read_rule_content)),null));
        list.add(new IListItem("下页E2匹配规则（E2）",MSetupUtils.get(MSetupNames.read_rule_next,ctx.getResources().getString(R.string.read_rule_next)),null));

        list.nAdapter.setOnItemClickListener((adapter, view, position) -> {
            switch (position) {
                case 0:
                    // The editor receives the row's current msg, which after an earlier edit is
                    // the last saved value rather than the resource default.
                    TextEditor.show(ctx, TextEditor.TIPS_TEXT, "标题元素匹配规则(css)", list.get(position).msg,v -> {
                        list.get(position).msg = v;
                        MSetupUtils.set(MSetupNames.read_rule_title,v);
                        list.re(position);
                    });
                    break;
                case 1:
                    TextEditor.show(ctx, TextEditor.TIPS_TEXT, "正文元素匹配规则(css)", list.get(position).msg,v -> {
                        list.get(position).msg = v;
                        MSetupUtils.set(MSetupNames.read_rule_content,v);
                        list.re(position);
                    });
                    break;
                case 2:
                    // This row opens the editor in E2 tip mode instead of the CSS text tips used
                    // by the two rows above.
                    TextEditor.show(ctx, TextEditor.TIPS_E2, "下页匹配规则(E2)", list.get(position).msg,v -> {
                        list.get(position).msg = v;
                        MSetupUtils.set(MSetupNames.read_rule_next, v);
                        list.re(position);
                    });
                    break;
            }
        });

        setName("阅读模式配置");

        setView(list);
    }
}
