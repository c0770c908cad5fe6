/*
 * Shows the search settings page: three value rows for the quick-search thread count, the
 * aggregate-search thread count and the engine-list style, followed by four switches. Value rows
 * are edited through item clicks, using number inputs or a chooser. Switches are handled by the
 * checked-change listener. Every change is saved through MSetupUtils. Both listeners pick the
 * setting by row position, so they rely on the order of the add calls.
 */
package cn.nr19.mbrowser.frame.diapage.setup;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.core.data.setup.MSetupNames;
import cn.nr19.mbrowser.core.data.setup.MSetupUtils;
import cn.nr19.mbrowser.view.diapage.impl.DiaPage3;
import cn.nr19.u.DiaTools;
import cn.nr19.u.utils.UText;
import cn.nr19.utils.android.UView;
import cn.nr19.u.view_list.list_ed.EdListItem;
import cn.nr19.u.view_list.list_ed.EdListView;

public class SearchSetupDialog extends DiaPage3 {

    /**
     * The style setting is saved as an index into these labels under the literal key
     * "engineListStyle"; the default 0 shows "固定4列".
     */
    private String[] engiineListStyle = new String[]{"固定4列","流式标签"};

    @Override
    protected void init() {
        super.init();

        EdListView view = new EdListView(ctx);
        view.inin();

        view.add(new EdListItem(6,"快搜引擎线程数", UText.to(MSetupUtils.get(MSetupNames.search快搜最大线程,10))));
        view.add(new EdListItem(6,"聚合引擎线程数", UText.to(MSetupUtils.get(MSetupNames.search聚合最大线程,10))));
        // This key and "searchOnClickNullExitSearch" are written as literals, so the reads here
        // and the writes in the listeners must use the same spelling.
        view.add(new EdListItem(6,"引擎列表显示样式", engiineListStyle[MSetupUtils.get("engineListStyle",0)]));

        view.add(new EdListItem(2,"点击记录即跳搜索", UText.to(MSetupUtils.get(MSetupNames.search点击记录即跳搜索,false))));
        view.add(new EdListItem(2,"点击引擎即跳搜索", UText.to(MSetupUtils.get(MSetupNames.search点击引擎即跳搜索,false))));
        view.add(new EdListItem(2,"记录处显示粘贴内容", UText.to(MSetupUtils.get(MSetupNames.search显示粘贴板内容,true))));
        view.add(new EdListItem(2,"点击空白局域关闭搜索", UText.to(MSetupUtils.get("searchOnClickNullExitSearch",false))));

        view.nAdapter.setOnItemClickListener((adapter, v, position) -> {
            switch (position){
                case 0:
                    // The hint suggests 5 to 30, but any integer parsed by UText.toInt is saved
                    // unchanged; the row shows the raw input text.
                    DiaTools.input_num(ctx, "快搜引擎线程数", "建议 5-30", new DiaTools.OnDiaListener() {
                        @Override
                        public void enter(String content, String content2) {
                            MSetupUtils.set(MSetupNames.search快搜最大线程,UText.toInt(content));
                            view.setValue(position,content);
                            view.re(position);
                        }
                    });
                    break;
                case 1:
                    DiaTools.input_num(ctx, "聚合引擎线程数", "建议 5-30", new DiaTools.OnDiaListener() {
                        @Override
                        public void enter(String content, String content2) {
                            MSetupUtils.set(MSetupNames.search聚合最大线程,UText.toInt(content));
                            view.setValue(position,content);
                            view.re(position);
                        }
                    });
                    break;
                case 2:
                    // The chooser opens at the last touch X and the row's Y; the picked index is
                    // saved and mapped back to its label for the row.
                    DiaTools.redio_mini(ctx, view.nDownPositionX, UView.getY(v), which -> {
                        MSetupUtils.set("engineListStyle",which);
                        view.setValue(position,engiineListStyle[which]);
                        view.re(position);
                        // The engine list in the main screen's (App.aty) search fragment is
                        // reloaded so the new style shows at once.
                        App.aty.getSearchFragment().reloadEngineList();
                    },engiineListStyle);
                    break;
            }
        });

        // Switch rows start at position 3 because the three value rows come first; positions 0 to
        // 2 carry no switch and match no case here.
        view.nAdapter.setOnSwitchCheckedChangeListener((isChecked, position) -> {
            switch (position){
                case 3: MSetupUtils.set(MSetupNames.search点击记录即跳搜索,isChecked); break;
                case 4: MSetupUtils.set(MSetupNames.search点击引擎即跳搜索,isChecked); break;
                case 5: MSetupUtils.set(MSetupNames.search显示粘贴板内容,isChecked); break;
                case 6: MSetupUtils.set("searchOnClickNullExitSearch",isChecked); break;
            }
        });

        setName("搜索设置");
        setView(view);
    }
}
