/*
 * Lists user-defined user agent strings stored as UaSql rows through LitePal and lets the user
 * add, edit or delete them. Each change writes the database first, then calls UaUtils.reloadUaList
 * so the app's loaded UA set matches, and then updates the visible list. reList rebuilds the list
 * from a full table read and copies each row's id so edit and delete can target that row later.
 */
package cn.nr19.mbrowser.view.diapage.setup;

import android.content.ContentValues;
import android.view.View;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.sql.UaSql;
import cn.nr19.mbrowser.utils.UaUtils;
import cn.nr19.mbrowser.view.diapage.impl.DiaPage3;
import cn.nr19.u.DiaTools;
import cn.nr19.u.utils.J;
import cn.nr19.utils.android.UView;
import cn.nr19.u.view_list.i.IListItem;
import cn.nr19.u.view_list.i.IListView;

import java.util.List;

import org.litepal.LitePal;

public class UaSetupDialog extends DiaPage3 {

    private IListView mList;

    @Override
    protected void init() {
        super.init();

        mList = new IListView(ctx);
        mList.inin(R.layout.item_i_auto_height);

        mView.findViewById(R.id.add).setVisibility(View.VISIBLE);
        mView.findViewById(R.id.add).setOnClickListener((v)->{
            DiaTools.input(ctx, "添加UA", "标题", "值",null, null, "修改", "取消", (name, msg) -> {
                App.log("td0",name,msg);
                // J.empty2 rejects an empty title or value; in that case nothing is saved and an
                // error dialog is shown.
                if(J.empty2(name) || J.empty2(msg)){
                    DiaTools.text(ctx, "修改失败，数据不可为空");
                }else{
                    UaSql sql = new UaSql();
                    sql.setName(name);
                    sql.setUa(msg);
                    sql.save();

                    UaUtils.reloadUaList();
                    // After the insert, the whole list is reloaded so the new row appears with its
                    // database id.
                    reList();

                }
            });
        });

        mList.nAdapter.setOnItemClickListener((adapter, view1, i) -> {
            // A small menu opens at the touch point. Index 0 is edit and 1 is delete, matching the
            // labels passed last.
            DiaTools.redio_mini(ctx,mList.nDownX, UView.getY(view1), index -> {
                switch (index){
                    case 0:
                        DiaTools.input(ctx, "编辑", "标题", "值", mList.getName(i), mList.get(i).msg, "修改", "取消", (name, msg) -> {
                            if(J.empty2(name) || J.empty2(msg)){
                                DiaTools.text(ctx, "修改失败，数据不可为空");
                            }else{
                                ContentValues values = new ContentValues();
                                values.put("name",name);
                                values.put("ua",msg);
                                // The update targets the row by the id copied in reList. The
                                // in-memory item is then patched, and only row i is redrawn
                                // instead of the whole list being reloaded.
                                LitePal.update(UaSql.class,values, mList.get(i).id);

                                mList.get(i).name = name;
                                mList.get(i).msg = msg;
                                mList.re(i);
                                UaUtils.reloadUaList();
                            }
                        });
                        break;
                    case 1:
                        DiaTools.text(ctx, "删除确认", (dialog, isOk) -> {
                            // Deletion happens only when the callback's first argument is 0. The
                            // database row goes first, then the list item, then the reload.
                            if(dialog==0){
                                LitePal.delete(UaSql.class, mList.get(i).id);
                                mList.delItem(i);
                                UaUtils.reloadUaList();
                            }
                        });
                        break;
                }
            },"编辑","删除");
        });


        setName("UA管理");

        setView(mList);

        reList();
    }

    private void reList(){
        // The list is cleared, each row is added with add2, and re() runs once after the loop, so
        // the adapter refreshes a single time.
        mList.clear();

        List<UaSql> uaSqls = LitePal.findAll(UaSql.class);
        for(UaSql ss : uaSqls){
            IListItem temp = new IListItem();
            temp.name = ss.getName();
            temp.id = ss.getId();
            temp.msg = ss.getUa();
            mList.add2(temp);
        }
        mList.re();
    }

}
