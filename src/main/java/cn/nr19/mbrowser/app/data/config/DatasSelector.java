/*
 * Multi-select version of the data selector: a dialog page whose list rows carry a select flag
 * that the user toggles. init builds the list and wires both toggle paths and the complete button.
 * show(type) opens the dialog and loads rows for the given type. Completing gathers the flagged
 * rows and hands them to the listener set through setOnSelectedListener.
 */
package cn.nr19.mbrowser.app.data.config;

import android.widget.CheckBox;

import cn.m.cn.Fun;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.app.data.DataType;
import cn.nr19.mbrowser.app.data.OnItemSelectedsListener;
import cn.nr19.mbrowser.or.list.i.IListView;
import cn.nr19.mbrowser.or.list.i.ItemList;
import cn.nr19.mbrowser.sql.BookmarkSql;
import cn.nr19.mbrowser.sql.EngineSql;
import cn.nr19.mbrowser.sql.HistorySql;
import cn.nr19.mbrowser.sql.QSql;
import cn.nr19.mbrowser.ui.diapage.dia.DiaPage2;
import cn.nr19.u.utils.J;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

/*

    数据选择器

*/
public class DatasSelector extends DiaPage2 {
    private IListView mList;

    public OnItemSelectedsListener nListener;

    @Override
    public void init() {
        super.init();
        mList = new IListView(ctx);
        mList.inin(R.layout.item_check);
        // Tapping a row flips its flag and redraws only that row through re(position), so the
        // checkbox shows the new state.
        mList.nAdapter.setOnItemClickListener((adapter, view, position) -> {
            mList.get(position).select = !mList.get(position).select;
            mList.re(position);
        });
        // Tapping the checkbox itself has already changed its checked state. The flag is therefore
        // copied from the view rather than flipped, which keeps the two in step.
        mList.nAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            if (view.getId() == R.id.check){
                mList.get(position).select = ((CheckBox)view).isChecked();
            }
        });
        setName("选择");
        setView(mList);
        // Flagged rows are collected in list order, and if none are checked the listener still
        // receives an empty list. The dialog is dismissed first, and nListener must be set
        // beforehand.
        mComplete.setOnClickListener(v -> {
            List<ItemList> list = new ArrayList<>();
            for (ItemList item1:
                    mList.getList()) {
                if (item1.select)
                    list.add(item1);
            }
            mDia.dismiss();
            nListener.end(list);
        });
    }

    public void setOnSelectedListener(OnItemSelectedsListener listener){
        this.nListener = listener;
    }

    public void show(int type1){
        super.show();
        // Rows are added in table order; a type not handled below adds nothing to the list.
        switch (type1){
            case DataType.qz:
                for (QSql sql:
                        LitePal.findAll(QSql.class)) {
                    ItemList item = new ItemList();
                    item.id = sql.getId();
                    item.name = sql.getName();
                    item.type2 = type1;
                    // Same sign handling as the single selector: an empty sign is replaced by an
                    // MD5 of the time and the name and saved, so it stays stable across later
                    // loads.
                    if (J.empty(sql.getSign())){
                        sql.setSign(Fun.getMD5(System.currentTimeMillis()+item.name + " "));
                        sql.save();
                    }
                    item.t = sql.getSign();
                    mList.add(item);
                }
                break;
            // No break: engines are listed after history and tagged type2 = engine.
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
