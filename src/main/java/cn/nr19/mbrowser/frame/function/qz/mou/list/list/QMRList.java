/*
 * Edits the list module's settings and serializes them to the JSON that QMNList reads back. init
 * builds six attribute rows (target, style, columns, waterfall, reverse order, page-button mode),
 * applies the first style and registers an extend view holding the "screen" filter text. getAttr
 * and ininAttr address rows by position 0–5, so the row order in ininAttrView must match them.
 * Choosing a style rebuilds the "list" interface (the list item, style-specific fields, prev,
 * next, tail) and publishes it with nEvent.setIns.
 */
package cn.nr19.mbrowser.frame.function.qz.mou.list.list;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.frame.function.qz.edit.QMREvent;
import cn.nr19.mbrowser.frame.function.qz.edit.QMouViewInterfaceItem;
import cn.nr19.mbrowser.frame.function.qz.edit.mou.QMUtils;
import cn.nr19.mbrowser.frame.function.qz.mou.QMRIns;
import cn.nr19.mbrowser.frame.function.qz.qlist.QItemType;
import cn.nr19.mbrowser.frame.function.qz.qlist.QListUtils;
import cn.nr19.mbrowser.widget.TextEditor;
import cn.nr19.u.DiaTools;
import cn.nr19.u.item.OItem;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;
import cn.nr19.utils.android.UView;
import cn.nr19.u.view_list.i_list.ItemList;
import cn.nr19.u.view_list.i.IListItem;
import cn.nr19.u.view_list.list_ed.EdListItem;
import cn.nr19.u.view_list.list_ed.EdListView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class QMRList extends QMRIns {

    /**
     * itemtarget, type and type_ev are written as soon as they are chosen; the other fields are
     * copied from the rows only in getAttr.
     */
    private QMList nAttr;
    private EdListView mAttr;

    public QMRList( Activity _ctx, QMREvent _event ) {
        super(_ctx,_event);
    }

    @Override protected void init() {
        ininAttrView();
        // Applying the first style also creates and publishes the initial "list" interface.
        setItemStyle( QItemType.NZS[0], "#"+ QItemType.NZ[0] );
        // extend
        mExtend = new ExtendView(ctx);

        nEvent.setOrs( mExtend );
    }

    private void ininAttrView() {
        nAttr = new QMList();

        mAttr = new EdListView( ctx );

        mAttr.nAdapter.setOnItemClickListener((_d,_v,_p)->{
            // Only rows 0–2 open dialogs here; rows 3–5 are switches handled by the switch
            // listener below.
            switch ( _p ) {
                case 0:
                    List<IListItem> _t = QMUtils.getTargetItemList( nEvent );
                    DiaTools.redio2(ctx,"项目指向",_t, v -> {
                        String _ts = _t.get(v).name;
                        if( J.empty(_ts) )
                            return;
                        // The "置空数据" choice stores an empty target; an entry with an empty name
                        // leaves the setting unchanged.
                        if( _ts.equals("置空数据") ) {
                            _ts = "";
                        }
                        nAttr.itemtarget = _ts;
                        mAttr.get(_p).value = _ts;
                        mAttr.re( _p );
                    });
                break;
                case 1:{
                    List<IListItem> _ls = getStyles();
                    // The style popup opens at the touch x position and the tapped row's y
                    // position.
                    DiaTools.redio_mini(
                            ctx,
                            mAttr.nDownPositionX,
                            UView.getY(_v),
                            _ls, i -> {
                                IListItem _v2 = _ls.get(i);
                                setItemStyle(_v2.id,_v2.name);
                    });
                }break;
                case 2:
                    // Only the text is stored here; getAttr converts it with UText.toInt.
                    DiaTools.input_num(ctx,"列数",mAttr.get( _p ).value,(_v2,_k)->{
                       mAttr.get( _p ).value = _v2;
                       mAttr.re( _p );
                    });
                break;
            }
        });
        // Switch rows keep "true" or "false" as text, which getAttr parses back.
        mAttr.nAdapter.setOnSwitchCheckedChangeListener((_c,_p)-> mAttr.get(_p).value = Boolean.toString(_c) );
        List<EdListItem> _ls = new ArrayList<>();
        // Row position matters: 0 target, 1 style, 2 columns, 3 waterfall, 4 reverse order, 5
        // page-button mode.
        _ls.add(   new EdListItem("项目指向"  )  );
        _ls.add(   new EdListItem("style","样式","左图右文")   );
        _ls.add(   new EdListItem("row","列数","0",0)  );
        _ls.add(   new EdListItem("flow","瀑布流",false,2)  );
        _ls.add(   new EdListItem("desc","数据倒序",false,2)  );
        _ls.add(   new EdListItem("btNext","分页按钮模式",false,2)  );

        mAttr.setList( _ls );

        nEvent.setAttr( mAttr );


    }

    @Override
    public String getAttr() {
        // Rows 0 and 1 are not read, because their values were stored in nAttr when they were
        // chosen.
        nAttr.row = UText.toInt( mAttr.get(2).value );
        nAttr.flow = UText.toBoolean( mAttr.get(3).value );
        nAttr.desc = UText.toBoolean( mAttr.get(4).value );
        nAttr.btNext = UText.toBoolean( mAttr.get(5).value );
        return new Gson().toJson( nAttr );
    }

    @Override
    public void ininAttr(String _s) {
        // Empty input or a null parse result keeps the current settings and rows.
        if(J.empty(_s))
            return;
        QMList _t = new Gson().fromJson(_s,QMList.class);
        if( _t == null )
            return;
        nAttr = _t;

        mAttr.get(0).value = nAttr.itemtarget;
        // Restoring the style also rebuilds and republishes the interface fields for that type.
        setItemStyle( nAttr.type,nAttr.type_ev );
        mAttr.get(2).value = UText.to( nAttr.row );
        mAttr.get(3).value = UText.to( nAttr.flow );
        mAttr.get(4).value = UText.to( nAttr.desc );

        mAttr.get(5).value = UText.to( nAttr.btNext );

        mAttr.re();

    }


    private void setItemStyle(int type,String ev) {
        nAttr.type = type;
        // Only type 7 keeps its ev text; the row shows ev when it is non-null and
        // QListUtils.valueOf(type) otherwise.
        if( type == 7 )
            nAttr.type_ev = ev;
        else
            nAttr.type_ev = null;

        String _s = ev == null ? QListUtils.valueOf(type) : ev;
        mAttr.get(1).value = _s;
        mAttr.re( 1 );

        List<EdListItem> _ls = new ArrayList<>();
        _ls.add(   new EdListItem("list","表项",5)   );
        // Type 7 gets no style-specific interface fields, only list, prev, next and tail.
        if( type != 7 )
            _ls.addAll( QListUtils.getItemInterface(type) );

        _ls.add(   new EdListItem("prev","上页",3)   );
        _ls.add(   new EdListItem("next","下页",3)   );
        _ls.add(   new EdListItem("tail","尾页",3)   );

        nInList = new QMouViewInterfaceItem();
        nInList.name = "列表接口";
        nInList.sign = "list";
        nInList.values = _ls;

        nEvent.setIns( nInList );
    }


    // 获取now item 的 接口
    private QMouViewInterfaceItem nInList;
    /**
     * One entry is built per index of QListUtils.NZ, paired with the NZS entry at the same index.
     */
    public List<IListItem> getStyles() {
        List<IListItem> _ls = new ArrayList<>();
        for (int i=0;i<QListUtils.NZ.length;i++) {
            _ls.add(  new IListItem( QListUtils.NZS[i], "#"+ QListUtils.NZ[i] )  );
        }
        return _ls;
    }


    private ExtendView mExtend;

    /**
     * A collapsible panel of optional settings; it holds only the "screen" row, whose value is
     * edited in a text editor.
     */
    private class ExtendView extends FrameLayout {

        private EdListView mList;
        public ExtendView(Context context) {
            super(context);
            init();
        }

        public void init() {
            inflate(this.getContext(), R.layout.qz_ed_or,this);
            mList = findViewById(R.id.list);

            // The hide button hides both itself and the list.
            findViewById(R.id.hidebt).setOnClickListener(v -> {
                UView.hide( findViewById( R.id.hidebt ),mList);
            });
            mList.nAdapter.setOnItemClickListener((_d,_v,_s)->{
                if( J.eq(mList.get(_s).sign,"screen") ) {
                    TextEditor.show(TextEditor.TIPS_TEXT , "筛选" ,mList.get(_s).value,_s2->{
                        mList.get(_s).value = _s2;
                        mList.re(_s);
                    });
                }
            });
            mList.add( new EdListItem("screen", "筛选", "") );
        }

        /**
         * Copies each OItem value into the row whose sign equals its key; unknown keys are ignored
         * and a null list throws.
         */
        public void ininExtend(List<OItem> list) {
            for( OItem i : list ) {
                for (EdListItem l : mList.getList()) {
                    if(J.eq(l.sign,i.a)) {
                        l.value = i.v;
                    }
                }
            }
            mList.re();
        }

        /**
         * Only rows with a value that J.empty2 does not treat as empty are returned; with none,
         * the result is null rather than an empty list.
         */
        public List<OItem> getExtend() {
            List<OItem> _ls = new ArrayList<>();
            for( EdListItem i : mList.getList() ) {
                if(!J.empty2(i.value)) {
                    _ls.add(new OItem(i.sign,i.value));
                }
            }
            return _ls.size() > 0 ? _ls : null;
        }
    }

    @Override
    public List<OItem> getExtend() {
        return mExtend.getExtend();
    }

    @Override
    public void ininExtend(List<OItem> list) {
        // The panel is registered again after its values are filled in.
        mExtend.ininExtend( list );
        nEvent.setOrs( this.mExtend );
    }
}
