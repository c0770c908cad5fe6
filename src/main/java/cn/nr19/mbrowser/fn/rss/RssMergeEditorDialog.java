/*
 * Dialog page for a merged subscription that groups several RssItem entries. inin loads the
 * RssMergeItem by id, or makes a new one. Tapping a row opens that entry in RssEditorDialog, and a
 * long press asks before deleting it. A deletion removes the entry from nItem.itemList and from
 * the list view at the same position, so the two must stay in the same order.
 */
package cn.nr19.mbrowser.fn.rss;

import android.content.Context;
import android.view.View;

import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.view.diapage.impl.DiaPage2;
import cn.nr19.u.DiaTools;
import cn.nr19.u.view_list.i.IListView;
import cn.nr19.u.view_list.list_ed.EdListView;

import org.litepal.LitePal;

public class RssMergeEditorDialog extends DiaPage2 {

    private RssMergeItem nItem;

    private View mRoot;

    private EdListView mName;
    private EdListView mIcon;

    private IListView mItemList;

    public RssMergeEditorDialog(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        super.init();
        mRoot = View.inflate(ctx, R.layout.page_rss_dialog_merge,null);

        mName = mRoot.findViewById(R.id.name);
        mIcon = mRoot.findViewById(R.id.icon);
        mItemList = mRoot.findViewById(R.id.list);

        mItemList.inin(R.layout.page_rss_merge_list_item);
        mItemList.setOnItemLongClickListener((adapter, view, position)->{
            DiaTools.text(ctx,"是否删除："+mItemList.get(position).name, (pos, dialog) -> {
                // Only choice 0 of the prompt deletes the entry.
                if(pos == 0){
                    nItem.itemList.remove(position);
                    mItemList.delItem(position);
                    // Saves the merge item after the removal, so the stored list matches the
                    // displayed one.
                    nItem.save();
                }
            });
            // Returns true, so the long press is consumed and the row's click does not also open it.
            return true;
        });
        mItemList.setOnItemClickListener((adapter, view, position) -> {
            // Uses the row's position to pick the entry from nItem.itemList, which relies on both
            // lists keeping the same order.
            new RssEditorDialog(ctx).inin(nItem.itemList.get(position));
        });

        // add item
        mRoot.findViewById(R.id.newItem).setOnClickListener((view)->{
            new RssEditorDialog(ctx);
        });
    }

    public void inin(int rssId){
        // An unknown id yields a new, unsaved RssMergeItem instead of null.
        nItem = LitePal.find(RssMergeItem.class,rssId);
        if(nItem == null){
            nItem = new RssMergeItem();
        }
    }

}
