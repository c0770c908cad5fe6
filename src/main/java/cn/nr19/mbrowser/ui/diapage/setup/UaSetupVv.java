/*
 * Manages user-defined user-agent entries stored in the UaSql table through LitePal. re() fills
 * the list from the database each time show() is called and after every add or edit. Tapping a row
 * looks up its record by the row's id and offers edit or delete. Adding and editing share one
 * three-field input dialog, in which title and UA are required and the site field may be left
 * empty.
 */
package cn.nr19.mbrowser.ui.diapage.setup;

import android.content.DialogInterface;
import android.view.View;

import cn.nr19.browser.app.m.M;
import cn.nr19.browser.widget.JenDia;
import cn.nr19.browser.widget.dia.DiaTools;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.or.list.i.IListView;
import cn.nr19.mbrowser.or.list.i.ItemList;
import cn.nr19.mbrowser.sql.UaSql;
import cn.nr19.mbrowser.ui.diapage.dia.DiaPage;
import cn.nr19.u.utils.J;

import org.litepal.LitePal;

import java.util.List;

public class UaSetupVv extends DiaPage {

    IListView mList;

    @Override
    public void onStart() {

        mView.findViewById(R.id.add).setVisibility(View.VISIBLE);
        mView.findViewById(R.id.add).setOnClickListener(v->addUa());

        mList = new IListView(ctx);
        mList.inin(R.layout.item_i);

        mList.setOnItemClickListener((adapter, v, position) -> {
            // The record is fetched before the menu opens and can be null if no record has that
            // id. In that case edit does nothing and delete only removes the row.
            UaSql sql = LitePal.find(UaSql.class, mList.get(position).id);
            DiaTools.redio2(ctx, "操作", which -> {
                switch (which) {
                    case 0:
                        if(sql==null) return;
                        edit(sql);
                        break;
                    case 1:
                        JenDia.text(ctx, null, "确认删除？", "确定", "取消", new JenDia.OnClickListener() {
                            @Override
                            public void onClick(int which, DialogInterface di) {
                                // which==0 is the confirm button. The row is removed by position
                                // instead of reloading the whole list.
                                if(which==0){
                                    if(sql!=null){
                                        sql.delete();
                                    }
                                    mList.delItem(position);
                                }
                            }
                        });
                        break;
                }
            }, new String[]{"编辑","删除"});
        });

        addView("自定义UA",mList,0);
    }

    private void addUa() {
        // values holds the three inputs in order: title, UA, website. The null defaults leave
        // every field empty.
        JenDia.input3(ctx,"编辑UA","标题","UA","适配网站(访问对应站时自动设置)",null,null,null,"添加","取消",values -> {
            if(J.empty(values[0]) || J.empty(values[1])){
                M.echo2("名称或UA不能为空");
                return;
            }
            // save() inserts a new row, and re() rebuilds the list so the entry appears with its
            // generated id.
            UaSql sql = new UaSql();
            sql.setName(values[0]);
            sql.setUa(values[1]);
            sql.setWebsite(values[2]);
            sql.save();
            M.echo("添加完毕");
            re();
        });
    }

    private void edit(UaSql sql) {
        JenDia.input3(ctx,"编辑UA","标题","UA","适配网站(访问对应站时自动设置)",sql.getName(),sql.getUa(),sql.getWebsite(),"修改","取消",values -> {
            if(J.empty(values[0]) || J.empty(values[1])){
                M.echo2("名称或UA不能为空");
                return;
            }
            // Saving an existing record updates it in place; the same empty-field rule as in addUa
            // applies.
            sql.setName(values[0]);
            sql.setUa(values[1]);
            sql.setWebsite(values[2]);
            sql.save();
            re();
        });
    }

    /**
     * Clears the list and refills it from every stored entry. The id is copied so a click can find
     * the record again, the UA goes into msg and the site into url.
     */
    private void re() {
        mList.clear();
        List<UaSql> all = LitePal.findAll(UaSql.class);
        for (UaSql sql : all){
            ItemList item = new ItemList();
            item.name = sql.getName();
            item.id = sql.getId();
            item.msg = sql.getUa();
            item.url = sql.getWebsite();
            mList.add2(item);
        }
        mList.re();
    }

    @Override
    public void show() {
        // The list is reloaded on every show, so it reflects database changes made since the page
        // was last opened.
        super.show();
        re();
    }
}
