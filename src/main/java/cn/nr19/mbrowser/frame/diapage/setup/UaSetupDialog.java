/*
 * Lists the user-agent entries stored in the UaSql table through LitePal and lets the user add,
 * edit or delete them. Every change writes to the database first, then calls App.reloadUaList so
 * the app-wide UA list follows. Adding rebuilds the whole list through reList, while editing and
 * deleting patch only the affected row, using the row id kept on each ItemList.
 */
package cn.nr19.mbrowser.frame.diapage.setup;

import android.content.ContentValues;
import android.view.View;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.sql.UaSql;
import cn.nr19.mbrowser.view.diapage.impl.DiaPage3;
import cn.nr19.u.DiaTools;
import cn.nr19.u.utils.J;
import cn.nr19.utils.android.UView;
import cn.nr19.u.view_list.i_list.IListView;
import cn.nr19.u.view_list.i_list.ItemList;

import org.litepal.LitePal;

import java.util.List;

public class UaSetupDialog extends DiaPage3 {

    private IListView mList;

    @Override
    protected void init() {
        super.init();

        mList = new IListView(ctx);
        mList.inin(R.layout.item_i_auto_height);

        // Reveals the add button of the base page view for this dialog.
        mView.findViewById(R.id.add).setVisibility(View.VISIBLE);
        mView.findViewById(R.id.add).setOnClickListener(v -> {
            DiaTools.input(ctx, "添加UA", "标题", "值", null, null, "修改", "取消", (title, msg) -> {
                App.log("td0",title,msg);
                // If either J.empty2 check is true for title or value, nothing is saved and a
                // message is shown instead.
                if (J.empty2(title) || J.empty2(msg)) {
                    App.echo2("修改失败，数据不可为空");
                } else {
                    UaSql ua = new UaSql();
                    ua.setName(title);
                    ua.setUa(msg);
                    ua.save();
                    // A full reList follows so the new row shows up carrying the id LitePal
                    // assigned on save, which edit and delete rely on.
                    App.reloadUaList();
                    reList();
                }
            });
        });

        mList.nAdapter.setOnItemClickListener((adapter, view, position) -> {
            // Pops a two-entry menu at the touch x recorded by the list and the row's y; choice 0
            // edits, 1 deletes.
            DiaTools.redio_mini(ctx, mList.nDownX, UView.getY(view), (p) -> {
                switch (p) {
                    case 0:
                        DiaTools.input(ctx, "编辑", "标题", "值", mList.getName(position),mList.get(position).msg, "修改", "取消", (title, msg) -> {
                            if (J.empty2(title) || J.empty2(msg)) {
                                App.echo2("修改失败，数据不可为空");
                            } else {
                                ContentValues value = new ContentValues();
                                // The keys name and ua must match the UaSql columns; the row is
                                // updated by its id, then the in-memory item is patched and only
                                // that position is redrawn.
                                value.put("name",title);
                                value.put("ua",msg);
                                LitePal.update(UaSql.class,value,mList.get(position).id);
                                mList.get(position).name = title;
                                mList.get(position).msg = msg;
                                mList.re(position);
                                App.reloadUaList();
                            }
                        });
                        break;
                    case 1:
                        DiaTools.text(ctx,"删除确认", (pp, d) ->{
                            // Only choice 0 of the confirm dialog deletes; the database row is
                            // removed before the list item.
                            if (pp == 0) {
                                LitePal.delete(UaSql.class,mList.get(position).id);
                                mList.delItem(position);
                                App.reloadUaList();
                            }
                        });
                        break;
                }
            }, new String[]{"编辑", "删除"});
        });

        setName("UA管理");

        setView(mList);

        reList();
    }

    /**
     * Rebuilds the list from every stored UaSql row in findAll order, copying name, id and ua; the
     * adapter is refreshed once after all rows are added.
     */
    private void reList(){
        mList.clear();
        List<UaSql> list = LitePal.findAll(UaSql.class);
        for (UaSql ua : list) {
            ItemList item = new ItemList();
            item.name = ua.getName();
            item.id = ua.getId();
            item.msg = ua.getUa();
            mList.add2(item);
        }
        mList.re();
    }
}
