/*
 * Dialog page for choosing several stored records of one data type. init builds a checkbox list
 * and the complete handler, and show(type) fills the list from the database. Both a row tap and a
 * checkbox tap update the item's select flag. Complete gathers the flagged items in list order,
 * dismisses the page and hands them to the OnItemSelectedsListener.
 */
package cn.nr19.mbrowser.core.data.widget;

import android.content.Context;
import android.widget.CheckBox;

import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.data.DataType;
import cn.nr19.mbrowser.sql.BookmarkSql;
import cn.nr19.mbrowser.core.sql.EngineSql;
import cn.nr19.mbrowser.sql.HistorySql;
import cn.nr19.mbrowser.core.sql.QmSql;
import cn.nr19.mbrowser.view.diapage.impl.DiaPage2;
import cn.nr19.u.utils.Fun;
import cn.nr19.u.utils.J;
import cn.nr19.u.view_list.i.IListItem;
import cn.nr19.u.view_list.i.IListView;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

/**
 * 多选数据
 */
public class DatasSelector extends DiaPage2 {

    private IListView mList;

    /**
     * The complete handler calls this without a null check, so it must be set before the user
     * presses complete.
     */
    public OnItemSelectedsListener nListener;

    public DatasSelector(Context context) {
        super( context );
    }

    @Override
    public void init() {
        super.init();

        mList = new IListView(ctx);
        mList.inin(R.layout.item_check);

        mList.nAdapter.setOnItemClickListener((adapter, view, i) -> {
            // A row tap flips the flag and redraws row i, so its checkbox shows the new state.
            mList.get(i).select =  !mList.get(i).select;
            mList.re(i);
        });

        mList.nAdapter.setOnItemChildClickListener((adapter, view, i) -> {
            switch (view.getId()) {
                case R.id.check:
                    // A direct checkbox tap copies the box's checked state instead of flipping it,
                    // so the flag matches what is displayed.
                    mList.get(i).select = ((CheckBox)view).isChecked();
                    break;
            }
        });
        setName("选择");
        setView(mList);

        mComplete.setOnClickListener((v) -> {
            // If nothing is checked, an empty list is passed on.
            List<IListItem> selectedList = new ArrayList<>();
            for (IListItem il:mList.getList()) {
                if( il.select ) {
                    selectedList.add( il );
                }
            }
            dismiss();
            nListener.end( selectedList );
        });
    }

    public void setOnSelectedListener(OnItemSelectedsListener s) {
        nListener = s;
    }

    /**
     * 显示
     * @param type 显示标签
     */
    public void show(int type) {
        super.show();
        // website adds nothing. history has no break and falls through, so it lists the history
        // rows and then all engines.
        switch (type) {
            case DataType.website:
                break;
            case DataType.history:
                //历史标签 = 历史+引擎
                List<HistorySql> list = LitePal.findAll(HistorySql.class);
                for ( HistorySql bl:list ) {
                    IListItem itemz = new IListItem();
                    itemz.id = bl.getId();
                    itemz.name = bl.getName();
                    // History rows keep the history code.
                    itemz.type2 = type;
                    mList.add( itemz );
                }
            case DataType.engine :
                List<EngineSql> list2 = LitePal.findAll(EngineSql.class);
                for ( EngineSql bl:list2 ) {
                    IListItem itemz = new IListItem();
                    itemz.id = bl.id;
                    itemz.name = bl.name;

                    if( J.empty( bl.sign )) {
                        // An engine without a sign gets an MD5 of the current time, "a" and its
                        // id. It is saved so the same sign is reused later.
                        bl.sign = Fun.getMD5( System.currentTimeMillis() + "a" + bl.id);
                        bl.save();
                    }
                    itemz.t = bl.sign;
                    // Set explicitly, because type may still be history after the fall-through.
                    itemz.type2 = DataType.engine;
                    mList.add( itemz );
                }
                break;
            case DataType.bookmark:
                List<BookmarkSql> list3 = LitePal.findAll(BookmarkSql.class);
                for ( BookmarkSql bl:list3 ) {
                    IListItem itemz = new IListItem();
                    itemz.id = bl.getId();
                    itemz.name = bl.getName();
                    itemz.type2 = type;
                    mList.add( itemz );
                }
                break;
            case DataType.qz:
                List<QmSql> list4 = LitePal.findAll(QmSql.class);
                for ( QmSql bl:list4 ) {
                    IListItem itemz = new IListItem();
                    // Quick sites follow the same pattern: the id and name come from the row, and
                    // t holds the sign.
                    itemz.id = bl.id;
                    itemz.name = bl.name;
                    itemz.type2 = type;

                    if( J.empty( bl.sign )) {
                        // A site without a sign gets one and is saved, so the row's t names it.
                        bl.sign = Fun.getMD5( System.currentTimeMillis() + itemz.name + " ");
                        bl.save();
                    }
                    itemz.t = bl.sign;
                    mList.add( itemz );
                }
                break;
        }
    }
}
