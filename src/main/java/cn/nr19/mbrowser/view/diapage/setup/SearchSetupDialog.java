/*
 * Builds the search settings page as one list of eight rows tied to stored settings: two thread
 * counts, the engine list style and five switches. Tapping a row opens a number input or a style
 * picker and writes the value back with MSetupUtils; switches write their flag directly. Changing
 * the style or the keyword-tips switch also reloads the browser's search view so the change
 * applies at once. Listener positions follow the order in which the rows are added.
 */
package cn.nr19.mbrowser.view.diapage.setup;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.view.activity.BrowserActivity;
import cn.nr19.mbrowser.core.data.setup.MSetupNames;
import cn.nr19.mbrowser.core.data.setup.MSetupUtils;
import cn.nr19.mbrowser.view.diapage.impl.DiaPage3;
import cn.nr19.u.DiaTools;
import cn.nr19.u.utils.UText;
import cn.nr19.utils.android.UView;
import cn.nr19.u.view_list.list_ed.EdListItem;
import cn.nr19.u.view_list.list_ed.EdListView;

/**
 * 搜索设置
 */
public class SearchSetupDialog extends DiaPage3 {


    /**
     * Indexed by the stored engineListStyle value, so that value must be 0 or 1.
     */
    private String[] engiineListStyle = {"固定4列","流式标签"};

    @Override
    protected void init() {
        super.init();

        EdListView list = new EdListView(ctx);
        list.inin();

        list.add(new EdListItem(6,"快搜引擎线程数", UText.to(MSetupUtils.get(MSetupNames.search快搜最大线程,10))));
        list.add(new EdListItem(6,"聚合引擎线程数", UText.to(MSetupUtils.get(MSetupNames.search聚合最大线程,10))));
        // Row 2 shows the label for the stored index. The picker below stores the tapped index,
        // which keeps the two in step.
        list.add(new EdListItem(6,"引擎列表显示样式", engiineListStyle[MSetupUtils.get("engineListStyle",0)]));
        list.add(new EdListItem(2,"点击记录即跳搜索", UText.to(MSetupUtils.get(MSetupNames.search点击记录即跳搜索,true))));
        list.add(new EdListItem(2,"点击引擎即跳搜索", UText.to(MSetupUtils.get(MSetupNames.search点击引擎即跳搜索,true))));
        list.add(new EdListItem(2,"记录处显示粘贴内容", UText.to(MSetupUtils.get(MSetupNames.search显示粘贴板内容,true))));
        list.add(new EdListItem(2,"点击空白局域关闭搜索", UText.to(MSetupUtils.get("searchOnClickNullExitSearch",false))));
        list.add(new EdListItem(2,"关闭关键词推荐", UText.to(MSetupUtils.get("closeSearchKeywordTips",false))));


        list.nAdapter.setOnItemClickListener((adapter, view1, position) -> {
            switch (position){
                case 0:
                        DiaTools.input_num(ctx, "快搜引擎线程数", "建议 5-30", (s, s1) -> {
                            // The text is parsed with UText.toInt for storage, while the row shows
                            // the typed text as entered.
                            MSetupUtils.set(MSetupNames.search快搜最大线程, UText.toInt(s));
                            list.setValue(position,s);
                            list.re(position);
                        });

                    break;
                case 1:
                    DiaTools.input_num(ctx, "聚合引擎线程数", "建议 5-30", (s, s1) -> {
                        MSetupUtils.set(MSetupNames.search聚合最大线程, UText.toInt(s));
                        list.setValue(position,s);
                        list.re(position);
                    });
                    break;
                case 2:
                    // The callback casts ctx to BrowserActivity to reload the search view, so this
                    // page must be hosted by that activity.
                    DiaTools.redio_mini(ctx, list.nDownPositionX, UView.getY(view1), which -> {
                        MSetupUtils.set("engineListStyle", which);
                        list.setValue(position,engiineListStyle[which]);
                        list.re(position);
                        ((BrowserActivity) ctx).nBrowser.getSearchFt().reload();
                    }, engiineListStyle);
                    break;
            }
        });

        // Positions 3 to 7 are the switch rows in the order they were added. Positions 0 to 2
        // match no case here.
        list.nAdapter.setOnSwitchCheckedChangeListener((isCheck, position) -> {
            switch (position){
                case 3:
                    MSetupUtils.set(MSetupNames.search点击记录即跳搜索, isCheck);
                    break;
                case 4:
                    MSetupUtils.set(MSetupNames.search点击引擎即跳搜索, isCheck);
                    break;
                case 5:
                    MSetupUtils.set(MSetupNames.search显示粘贴板内容, isCheck);
                    break;
                case 6:
                    MSetupUtils.set("searchOnClickNullExitSearch", isCheck);
                    break;
                case 7:
                    MSetupUtils.set("closeSearchKeywordTips", isCheck);
                    // This switch reloads the search view through App.run rather than by casting
                    // ctx.
                    App.run(activity -> {
                        activity.nBrowser.getSearchFt().reload();
                    });
                    break;
            }
        });






        setName("搜索设置");
        setView(list);
    }


}
