/*
 * Dialog page that lists the stored records of one data type and reports the record the user
 * confirms. onStart builds the list and its click handling. show(type) opens the dialog and fills
 * the list from the LitePal table for that type. selected() closes the dialog and passes the
 * chosen ItemList and its position to the listener registered through setOnSelectedListener. Rows
 * for qz and engine also carry a sign string in item.t.
 */
package cn.nr19.mbrowser.app.data;

import cn.m.cn.Fun;
import cn.nr19.browser.widget.JenDia;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.or.list.i.IListView;
import cn.nr19.mbrowser.or.list.i.ItemList;
import cn.nr19.mbrowser.sql.BookmarkSql;
import cn.nr19.mbrowser.sql.EngineSql;
import cn.nr19.mbrowser.sql.HistorySql;
import cn.nr19.mbrowser.sql.QSql;
import cn.nr19.mbrowser.ui.diapage.dia.DiaPage;
import cn.nr19.u.utils.J;

import org.litepal.LitePal;

/*

    数据选择器
    功能：在内部数据中选择某数据并返回相关内容

*/
public class DataSelector extends DiaPage {

    private IListView mList;

    public OnItemSelectedListener nListener;

    @Override
    public void onStart() {
        mList = new IListView(ctx);
        mList.inin(R.layout.item_ts);
        // Tapping a row only asks for confirmation; the choice is made in the dialog callback,
        // where index 0 confirms.
        mList.nAdapter.setOnItemClickListener((adapter, view, position) -> {
            JenDia.text(ctx, "选择 "+ mList.get(position).name, (index, dialog1) -> {
                if (index ==0){
                    selected(position);
                }
            });
        });
        addView("选择数据",mList,0);
    }

    public void setOnSelectedListener(OnItemSelectedListener listener){
        this.nListener = listener;
    }

    /**
     * The dialog is dismissed before the listener is notified, so the listener runs with the
     * dialog already closed. nListener must already be set, because it is called without a null
     * check.
     */
    public void selected(int index){
        mDia.dismiss();
        nListener.onClick(mList.get(index),index);
    }


    public void show(int type1){
        super.show();
        // A type other than qz, history, engine or bookmark adds no rows.
        switch (type1){
            case DataType.qz:
                for (QSql sql:
                     LitePal.findAll(QSql.class)) {
                    ItemList item = new ItemList();
                    item.id = sql.getId();
                    item.name = sql.getName();
                    item.type2 = type1;
                    // A row without a sign gets one made from the current time and its name. The
                    // sign is saved back to the table, so later calls reuse the same value instead
                    // of generating a new one.
                    if (J.empty(sql.getSign())){
                        sql.setSign(Fun.getMD5(System.currentTimeMillis()+item.name + " "));
                        sql.save();
                    }
                    item.t = sql.getSign();
                    mList.add(item);
                }
                break;
            // This case has no break, so history rows are followed by engine rows, and each row
            // is tagged with its own data type.
            case DataType.history:
                for (HistorySql sql:
                        LitePal.findAll(HistorySql.class)) {
                    ItemList item = new ItemList();
                    item.id = sql.getId();
                    item.name = sql.getName();
                    item.type2 = type1;
                    mList.add(item);
                }
                // 历史记录之后同样列出搜索引擎
            case DataType.engine:
                for (EngineSql sql :
                        LitePal.findAll(EngineSql.class)) {
                    ItemList item = new ItemList();
                    item.id = sql.getId();
                    item.name = sql.getName();
                    if (J.empty(sql.getSign())){
                        sql.setSign(Fun.getMD5(System.currentTimeMillis()+item.name+" "));
                        sql.save();
                    }
                    item.t = sql.getSign();
                    item.type2 = DataType.engine;
                    mList.add(item);
                }
                break;
            case DataType.bookmark:
                for (BookmarkSql sql:
                        LitePal.findAll(BookmarkSql.class)) {
                    ItemList item = new ItemList();
                    item.id = sql.getId();
                    item.name = sql.getName();
                    item.type2 = type1;
                    mList.add(item);
                }
                break;
        }
    }


}
