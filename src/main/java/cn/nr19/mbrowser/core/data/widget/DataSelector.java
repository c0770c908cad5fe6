/*
 * Dialog page that lists stored records of one data type so the user can pick one. onStart creates
 * mList and its click handler, and show(type) then loads database rows into that list. Tapping a
 * row opens a confirmation; choosing option 0 dismisses the page and passes the item and its index
 * to the listener set through setOnSelectedListener.
 */
package cn.nr19.mbrowser.core.data.widget;

import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.data.DataType;
import cn.nr19.mbrowser.sql.BookmarkSql;
import cn.nr19.mbrowser.core.sql.EngineSql;
import cn.nr19.mbrowser.sql.HistorySql;
import cn.nr19.mbrowser.core.sql.QmSql;
import cn.nr19.mbrowser.view.diapage.impl.DiaPage;
import cn.nr19.u.DiaTools;
import cn.nr19.u.utils.Fun;
import cn.nr19.u.utils.J;
import cn.nr19.u.view_list.i.IListItem;
import cn.nr19.u.view_list.i.IListView;
import cn.nr19.u.view_list.i.OnItemSelectedListener;

import java.util.List;

import org.litepal.LitePal;

public class DataSelector extends DiaPage {

    private IListView mList;

    /**
     * selected calls this without a null check, so it must be set before the user confirms a row.
     */
    public OnItemSelectedListener nListener;

    @Override
    public void onStart() {
        mList = new IListView( ctx );
        mList.inin( R.layout.item_ts );

        mList.nAdapter.setOnItemClickListener((adapter, view, i) -> {

            // Confirmation dialog; only choice 0 leads to selection.
            DiaTools.text( ctx, "选择 " + mList.get(i).name, (which, dialog) -> {
                if(which == 0) {
                    selected(i);
                }
            });
        });

        addView("选择数据", mList,0);
    }

    public void setOnSelectedListener(OnItemSelectedListener s) {
        nListener = s;
    }

    /**
     * 选中数据并回调
     */
    public void selected(int i) {
        // The page is dismissed first, then the item at index i is reported.
        dismiss();
        nListener.onClick( mList.get(i) ,i);
    }

    /**
     * 显示
     * @param type 显示标签
     */
    public void show(int type) {
        super.show();
        // website adds nothing. history has no break, so it falls through into engine and lists
        // the history rows followed by every engine.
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
                    // History rows keep the history code, while engine rows below set the engine
                    // code explicitly because type may still be history after the fall-through.
                    itemz.type2 = type;
                    mList.add( itemz );
                }
            case DataType.engine :
                List<EngineSql> list2 = LitePal.findAll(EngineSql.class);
                for ( EngineSql bl:list2 ) {
                    IListItem itemz = new IListItem();
                    itemz.id = bl.id;
                    itemz.name = bl.name;

                    // An engine without a sign gets an MD5 of the current time, "a" and its id.
                    // The sign is saved so later calls reuse it.
                    if( J.empty( bl.sign )) {
                        bl.sign = Fun.getMD5( System.currentTimeMillis() + "a" + bl.id);
                        bl.save();
                    }
                    itemz.t = bl.sign;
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
                    itemz.id = bl.id;
                    itemz.name = bl.name;
                    itemz.type2 = type;

                    if( J.empty( bl.sign )) {
                        bl.sign = Fun.getMD5( System.currentTimeMillis() + itemz.name + " ");
                    }
                    // t carries the quick site's sign; when none is stored, one is built from the
                    // time and the name.
                    itemz.t = bl.sign;
                    mList.add( itemz );
                }
                break;
        }
    }
}
