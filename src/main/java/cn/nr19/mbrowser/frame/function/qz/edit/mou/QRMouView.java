/*
 * Builds the editor panel for a single module of the map: a sign, a module type, a host (source)
 * setting, a list of variables, and the interface lists and extension views that the chosen type
 * supplies. Choosing a type in setType creates a type-specific QMRIns editor. That editor reports
 * back through nEditorEvent, which fills the attribute frame, the interface frame and the
 * extension frame. inin loads a saved QMItem into these views, and save reads them back into a new
 * QMItem. The host key and value live in nHost, which getHostNet turns into a Netbug request for
 * the element selector.
 */
package cn.nr19.mbrowser.frame.function.qz.edit.mou;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.net.netbug.Netbug;
import cn.nr19.mbrowser.core.net.netbug.NetbugEr;
import cn.nr19.mbrowser.frame.function.elweb.ElWebItem;
import cn.nr19.mbrowser.frame.function.elweb.ElWebUtils;
import cn.nr19.mbrowser.frame.function.qz.core.QHostType;
import cn.nr19.mbrowser.frame.function.qz.core.QHostUtils;
import cn.nr19.mbrowser.frame.function.qz.core.mou.QMItem;
import cn.nr19.mbrowser.frame.function.qz.core.mou.QMTypeUtils;
import cn.nr19.mbrowser.frame.function.qz.edit.QMREvent;
import cn.nr19.mbrowser.frame.function.qz.edit.QMouViewInterfaceItem;
import cn.nr19.mbrowser.frame.function.qz.edit.QREvent;
import cn.nr19.mbrowser.frame.function.qz.mou.QMRIns;
import cn.nr19.mbrowser.frame.function.qz.mou.fun.music.QMRMusic;
import cn.nr19.mbrowser.frame.function.qz.mou.fun.musiclist.QMRMusicList;
import cn.nr19.mbrowser.frame.function.qz.mou.fun.player.QMRPlayer;
import cn.nr19.mbrowser.frame.function.qz.mou.fun.player2.QMRPlayer2;
import cn.nr19.mbrowser.frame.function.qz.mou.fun.read1.QMRRead1;
import cn.nr19.mbrowser.frame.function.qz.mou.fun.read2.QMRRead2;
import cn.nr19.mbrowser.frame.function.qz.mou.fun.text.QMRText;
import cn.nr19.mbrowser.frame.function.qz.mou.fun.web.QMRWeb;
import cn.nr19.mbrowser.frame.function.qz.mou.list.list.QMRList;
import cn.nr19.mbrowser.frame.function.qz.mou.list.slist.QMRSList;
import cn.nr19.mbrowser.frame.function.qz.mou.list.slist2.QMRSList2;
import cn.nr19.mbrowser.frame.function.qz.mou.list.tlist.QMRTList;
import cn.nr19.mbrowser.frame.function.qz.mou.panel.tab.QMRTabPanel;
import cn.nr19.mbrowser.frame.function.qz.mou.panel.vertical.QMRVerticalPanel;
import cn.nr19.mbrowser.frame.function.qz.var.QVItem;
import cn.nr19.mbrowser.frame.main.UiActivity;
import cn.nr19.mbrowser.widget.TextEditor;
import cn.nr19.u.DiaTools;
import cn.nr19.u.item.OItem;
import cn.nr19.u.item.OItems;
import cn.nr19.u.utils.Fun;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;
import cn.nr19.utils.android.UView;
import cn.nr19.u.view_list.i_list.ItemList;
import cn.nr19.u.view_list.i.IListItem;
import cn.nr19.u.view_list.list_ed.EdListItem;
import cn.nr19.u.view_list.list_ed.EdListUtils;
import cn.nr19.u.view_list.list_ed.EdListView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑地图 - 模块布局
 */

public class QRMouView extends FrameLayout {

    private TextView mSign;
    private TextView mType;
    private View mAttrFrame;
    private FrameLayout mAttrContentFrame;
    private LinearLayout mHostFrame;
    private FrameLayout mVarFrame;
    private LinearLayout mInFrame;
    private LinearLayout mOrFrame;

    private EdListView mVarInterfaceList;
    private View mVarInterfaceView;

    /**
     * Interface definitions currently shown in mInFrame; save and ininInterfaceData walk this list
     * in the order the editor supplied it.
     */
    private List<QMouViewInterfaceItem> mIns;

    private EdListView mHostList;

    /**
     * Editor for the selected module type; it stays null until setType matches a known type code,
     * and save and inin stop early while it is null.
     */
    private QMRIns nContentInterface;

    /**
     * Host setting: a holds the host key, either "#" plus a QHostType name or a variable name, and
     * v holds that host's configured value.
     */
    private OItem nHost = new OItem();

    public Activity ctx;
    private QREvent nEvent;

    /**
     * Module data last passed to inin, kept so interfaces added later can be filled from it.
     */
    private QMItem nItem;

    public QRMouView(Activity ctx, QREvent nEvent) {
        super(ctx);
        this.ctx = ctx;
        this.nEvent = nEvent;

        init();
    };

    private void init() {
        inflate(ctx, R.layout.qz_r_mou,this);

        // 标识
        mSign = findViewById(R.id.sign);
        // Only a non-empty input replaces the sign, so cancelling or clearing the dialog keeps the
        // old sign.
        mSign.setOnClickListener( v ->{
            DiaTools.input(getContext(), "标识", null, (s, s1) -> {
                if( J.empty(s)){
                    return;
                }
                mSign.setText(s);
            });
        });

        // 类型
        mType = findViewById(R.id.type);
        mType.setOnClickListener( v -> {
            // The first menu picks a group and the second picks a type inside it: index 0 is
            // panels, 1 lists, 2 functions, 3 events. Any other index leaves data null, so no
            // second menu opens.
            DiaTools.redio_mini(getContext(), UView.getX(v),UView.getY(v),QMTypeUtils.getModu(), index1 -> {
                List<IListItem> data = null;
                switch (index1){
                    case 0:
                        data = QMTypeUtils.getPanelModu();
                        break;
                    case 1:
                        data = QMTypeUtils.getListModu();
                        break;
                    case 2:
                        data = QMTypeUtils.getFunModu();
                        break;
                    case 3:
                        data = QMTypeUtils.getEvModu();
                        break;
                }
                if( data != null ) {
                    List<IListItem> finalData = data;
                    DiaTools.redio_mini(ctx,UView.getX(v),UView.getY(v),data, index -> {
                        // finalData is an effectively final copy of data, which the inner lambda
                        // needs so it can resolve the picked row's id and name.
                        setType( finalData.get(index).id , finalData.get(index).name );
                    });
                }
            });
        });

        // 头部隐藏按钮
        View view = findViewById(R.id.headHide);
        view.setOnClickListener( v -> {
            UView.hide((ImageView) v,findViewById(R.id.headFrame));
        });

        // 属性
        mAttrFrame = findViewById(R.id.attrdiv);
        mAttrContentFrame = findViewById(R.id.attrFrame);
        findViewById(R.id.attrHide).setOnClickListener( v -> {
            UView.hide((ImageView) v,mAttrContentFrame);
        });

        // 宿主
        mHostFrame = findViewById(R.id.hostdiv);
        mHostList = findViewById(R.id.hostList);
        findViewById(R.id.hostHide).setOnClickListener( v -> {
            UView.hide(v,mHostList);
        });
        // The host list is cleared so that setHostType below starts from an empty list and creates
        // row 0 itself.
        mHostList.clear();
        mHostList.nAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Row 0 is the "源" row created by setHostType and selects the host key; row 1
                // exists only for 文本 and 爬虫 hosts and edits nHost.v.
                if( position == 0 ){ // 宿主
                    List<IListItem>TaKEYs = getHostGetTypes();
                    DiaTools.redio_mini( ctx,Fun.dip2px(ctx,150), mHostList.nDownPositionX, UView.getY(view), TaKEYs, index -> {
                        if( index == -1 ){ return; }
                        // Switching keys when a value is already stored asks for confirmation
                        // first, and only choice 0 of that dialog clears the value and applies the
                        // new key.
                        if( nHost.v != null ) {
                            DiaTools.text(getContext(), "切换类型则删除原有配置数据，是否继续。", (index1, dialog) -> {
                                if( index1 == 0 ){
                                    nHost.v = null;
                                    setHostType(TaKEYs.get(index).name);
                                }
                            });
                        }else{
                            setHostType(TaKEYs.get(index).name);
                        }
                    });
                }else if( position == 1 ){ // 值
                    // Row 1 is added only for 文本 and 爬虫 keys, which always start with "#", so
                    // substring(1) removes the prefix before the lookup.
                    QHostType type = QHostUtils.valueOf(nHost.a.substring(1));
                    switch (type){
                        // 文本配置
                        case 文本:
                            TextEditor.show("文本",nHost.v, v -> {
                                nHost.v = v;
                            });
                            break;
                        // 网络配置
                        case 爬虫:
                            // The stored value is Netbug JSON; if parsing throws, bean stays null
                            // and the editor opens without prior data. The result is serialized
                            // back into nHost.v.
                            NetbugEr netUi = new NetbugEr();
                            Netbug bean = null;
                            if (!J.empty(nHost.v)) {
                                try {
                                    bean = new Gson().fromJson(nHost.v, Netbug.class);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            netUi.inin(bean, netbug -> {
                                nHost.v = new Gson().toJson(netbug);
                            });
                            netUi.displayPnSetup();
                            netUi.show();
                            break;
                    }
                }
            }

            // 获取 宿主类型
            private List<IListItem> getHostGetTypes() {
                // Built-in types come first with a "#" prefix, then the names of the variables
                // nEvent reports; the picked row's name becomes the host key as it stands.
                List<IListItem> TaKEYs = new ArrayList<>();
                for( QHostType type : QHostType.values() ){
                    TaKEYs.add(new IListItem("#"+type.name()));
                }
                for( ItemList var : nEvent.getVars() ) TaKEYs.add(new IListItem(var.name));
                return TaKEYs;
            }
        });
        // Every new view starts with the 取上级源码 host, which creates row 0 of the host list.
        setHostType("#" + QHostType.取上级源码);


        // 变量
        mVarFrame = findViewById(R.id.varFrame);
        ininVarInterface();

        // 接口
        mIns = new ArrayList<>();
        mInFrame = findViewById(R.id.inframe);

        // 扩展
        mOrFrame = findViewById(R.id.orframe);

        // 隐藏
        mAttrFrame.setVisibility(GONE);
        // The attribute, variable and host sections stay hidden until a type editor calls setAttr
        // or setType calls hideHost(false).
        mVarFrame.setVisibility(GONE);
        mHostFrame.setVisibility(GONE);
    }
    public String getSign(){
        return mSign.getText().toString();
    }
    public int getType(){
        // The type code is derived from the label text, so the label must hold a name that
        // QMTypeUtils.valueOf recognises.
        return QMTypeUtils.valueOf(mType.getText().toString());
    }
    public void setSign(String sign){
        mSign.setText(sign);
    }

    /**
     * 变更宿主 类型
     */
    private void setHostType(String TaKEY) {
        if( J.empty(TaKEY)){
            return;
        }
        // The first call creates row 0; later calls only overwrite its value and refresh that row.
        if( mHostList.getList().size() == 0 ){
            EdListItem item= new EdListItem();
            item.sign = "type";
            item.name = "源";
            item.type = 0;
            mHostList.add(item);
        }
        mHostList.get(0).value = TaKEY;
        mHostList.re(0);

        nHost.a = TaKEY;
        // Keys with a "#" prefix are built-in host types. 文本 and 爬虫 keep nHost.v and gain a "值"
        // row at index 1 if it is not already there, then return early.
        if( TaKEY.substring(0,1).equals("#")) {
            QHostType type = QHostUtils.valueOf(TaKEY.substring(1));
            switch (type){
                case 文本:
                case 爬虫:
                    if( mHostList.getList().size() == 1 ){
                        mHostList.add(0,"值","点击编辑");
                    }
                    return;
            }
        }
        // Every other key, including any variable name, drops the stored value and removes row 1
        // when it exists. For example, going from "#爬虫" to a variable shrinks the list from two
        // rows to one.
        nHost.v = null;
        if( mHostList.getList().size() == 2 ){
            mHostList.getList().remove(1);
            mHostList.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * 设置类型
     * @param type 类型
     */
    private void setType( int type , String name){
        mType.setText( name );
        // This local ctx is the activity returned by App.getCtx() and shadows the ctx field; the
        // type editors are built with it.
        UiActivity ctx = App.getCtx();
        mHostList.setVisibility(VISIBLE);
        // Old extension views are removed and the host and variable sections are shown before the
        // new editor is created, because the new editor can add views of its own through
        // nEditorEvent.
        mOrFrame.removeAllViews();
        nEditorEvent.hideHost(false);

        // Each known code builds its own editor bound to nEditorEvent; for example 8 gives
        // QMRTabPanel and 24 gives QMRSList2. Code 3 only shows a message, and unknown codes
        // create nothing, so in both cases nContentInterface keeps its previous value.
        switch (type){
            case 1:
                nContentInterface = new QMRList(ctx, nEditorEvent);
                break;
            case 2:
                nContentInterface = new QMRTList(ctx, nEditorEvent);
                break;
            case 5:
                nContentInterface = new QMRSList(ctx, nEditorEvent);
                break;
            case 7:
                nContentInterface = new QMRText(ctx, nEditorEvent);
                break;
            case 4:
                nContentInterface = new QMRWeb(ctx, nEditorEvent);
                break;
            case 25:
                nContentInterface = new QMRRead1(ctx, nEditorEvent);
                break;
            case 13:
                nContentInterface = new QMRRead2(ctx, nEditorEvent);
                break;
            case 11:
                nContentInterface = new QMRPlayer(ctx, nEditorEvent);
                break;
            case 22:
                nContentInterface = new QMRPlayer2(ctx, nEditorEvent);
                break;
            case 26:
                nContentInterface = new QMRMusic(ctx,nEditorEvent);
                break;
            case 27:
                nContentInterface = new QMRMusicList(ctx,nEditorEvent);
                break;
            case 8:
                nContentInterface = new QMRTabPanel(ctx, nEditorEvent);
                break;
            case 24:
                nContentInterface = new QMRSList2(ctx, nEditorEvent);
                break;
            case 23:
                nContentInterface = new QMRVerticalPanel(ctx, nEditorEvent);
                break;
            case 3:
                App.echo2("此类型已不在支持");
                break;
        }
    }


    /**
     * 初始化模块
     * @param item 模块数据
     */
    public void inin(QMItem item){
        if( item == null ){
            return;
        }
        // nItem is stored before setType, so a setIns call made while the editor is being built
        // already finds the saved interface data.
        this.nItem = item;

        setType(item.type,item.sign);
        mSign.setText(item.sign);
        // The type label is set again from the numeric type, replacing the sign text that setType
        // wrote into it.
        mType.setText(QMTypeUtils.valueOf(item.type));

        if( nContentInterface == null ){
            return;
        }

        // Saved attributes go to the editor first, and host, variables, interfaces and extensions
        // follow in that order.
        nContentInterface.ininAttr(item.attr);

        if( item.host != null ) {
            // setHostType clears nHost.v for keys other than 文本 and 爬虫, so the saved value is
            // restored only after the key is set.
            setHostType(item.host.a);
            if (item.host.v != null) {
                nHost.v = item.host.v.toString();
            }
        }

        if( item.vars != null ) {
            for (OItem item1 : item.vars) {
                // Saved variables are added after the existing rows, so calling inin twice on the
                // same view would list them twice.
                mVarInterfaceList.add(new EdListItem(0, item1.a, item1.v));
            }
        }

        // This fills the interfaces the editor has already registered; it is what gives them their
        // saved values when they were added before nItem was set.
        ininInterfaceData();
        if( item.ors != null ) {
            nContentInterface.ininExtend(item.ors);
        }

    }

    /**
     * 清楚 接口
     */
    private void clearInterface() {
        // Both the definitions and their views are dropped together, which keeps mIns in step with
        // the rows shown in mInFrame.
        mIns.clear();
        mInFrame.removeAllViews();
    }

    /**
     * 添加接口控件
     * @param inItem 接口数据
     */
    private void addViewInterface( QMouViewInterfaceItem inItem) {
        final View view = View.inflate(getContext(),R.layout.qz_ed_in,null);
        view.findViewById(R.id.hidebt).setOnClickListener( v -> {
            UView.hide(v,view.findViewById(R.id.list));
        });
        EdListView nList = view.findViewById(R.id.qz_in_list);

        // Tapping a row edits its value in a text editor and refreshes only that row.
        nList.nAdapter.setOnItemClickListener((adapter, v, position) -> {
            TextEditor.show(nList.get(position).name, nList.get(position).value, value -> {
                nList.get(position).value = value;
                nList.re(position);
            });
        });

        nList.setList(inItem.values);

        // The element selector gets the host request and the current rows, and its result is
        // merged back into the rows.
        view.findViewById(R.id.elementck).setOnClickListener( v -> {
            ElWebItem item = new ElWebItem();
            item.net = getHostNet();
            item.items = nList.getList();

            ElWebUtils.showElementSelector(item, (item1) -> {
                EdListUtils.update(nList.getList(),item1.items);
                nList.re();
            });
        });

        view.findViewById(R.id.elementck).setOnLongClickListener( v -> {
            // A long press imports "sign=value" lines, prefilled from the clipboard. For "title =
            // abc", UText.Left and UText.Right give "title" and "abc" after trim, and every row
            // named "title" gets "abc". Lines with an empty side are skipped, and names with no
            // matching row are ignored.
            TextEditor.show(TextEditor.TIPS_TEXT, "快捷导入", Fun.system_getCopyText(ctx), mergeText1 -> {
                if( J.empty(mergeText1)){
                    return;
                }
                for( String line : mergeText1.split("\\n")){
                    if( J.empty(line)){
                        continue;
                    }
                    String sign = UText.Left(line,"=").trim();
                    String value = UText.Right(line,"=").trim();
                    if( J.empty(sign) || J.empty(value)){
                        continue;
                    }
                    for( EdListItem item : nList.getList()){
                        if( item.name.equals(sign)){
                            item.value = value;
                        }
                    }

                }
                nList.re();
            });
            return true;
        });

        UView.getTextView(view,R.id.name).setText(inItem.name);

        // The list view is stored on the item so that ininInterfaceData can refresh it after
        // filling its values.
        inItem.view = nList;
        mIns.add(inItem);
        mInFrame.addView(view);
    }

    /**
     * 初始化 变量接口
     */
    private void ininVarInterface(){
        // 加入 变量控件
        mVarInterfaceView = View.inflate(getContext(),R.layout.qz_ed_in,null);
        mVarInterfaceView.findViewById(R.id.hidebt).setOnClickListener( v -> {
            UView.hide(v,mVarInterfaceView.findViewById(R.id.qz_in_list));
        });
        // Only the variable block shows the add button; the interface blocks built from the same
        // layout keep it in its layout default.
        mVarInterfaceView.findViewById(R.id.qmr_add).setVisibility(VISIBLE);
        mVarInterfaceView.findViewById(R.id.qmr_add).setOnClickListener( (v) -> {
            DiaTools.input(ctx,"添加变量","变量名","变量值(和接口一样操作)", "", "", "添加", "取消", (name, value) -> {
                if (J.empty(name)) {
                    return;
                }
                // A variable is added only when its name is non-empty; its value may be empty.
                mVarInterfaceList.add(new EdListItem(0, name,value));
            });
        });
        UView.getTextView(mVarInterfaceView,R.id.name).setText("变量");
        mVarInterfaceList = mVarInterfaceView.findViewById(R.id.qz_in_list);

        mVarInterfaceList.nAdapter.setOnItemClickListener((adapter, v, position) -> {
            TextEditor.show(mVarInterfaceList.get(position).name, mVarInterfaceList.get(position).value, value -> {
                mVarInterfaceList.get(position).value = value;
                mVarInterfaceList.re(position);
            });
        });

        mVarInterfaceList.nAdapter.setOnItemLongClickListener((adapter, view, position) -> {
            // Long press offers two actions: 0 edits and 1 deletes after a confirmation in which
            // choice 0 means yes.
            DiaTools.redio_mini(ctx, mVarInterfaceList.nDownPositionX, UView.getY(view), index -> {
                switch (index){
                    case 0:
                        DiaTools.input(ctx, "编辑", "变量名", "变量值(和接口一样操作)", mVarInterfaceList.get(position).sign, mVarInterfaceList.get(position).value, "修改", "取消", (name, value) -> {
                            if( J.empty(name)){
                                return;
                            }
                            // Sign and name both take the new name, and save later reads name, so
                            // the two stay equal.
                            mVarInterfaceList.get(position).sign = name;
                            mVarInterfaceList.get(position).name = name;
                            mVarInterfaceList.get(position).value = value;
                            mVarInterfaceList.re(position);
                        });
                        break;
                    case 1:
                        DiaTools.text(ctx, "删除确认", (index1, dialog) -> {
                            if( index1 == 0 ) {
                                mVarInterfaceList.del(position);
                            }
                        });
                        break;
                }
            },new String[]{"编辑","删除"});

            return true;
        });

        // This works like the interface blocks: the rows are sent to the element selector with the
        // host request and merged back afterwards.
        mVarInterfaceView.findViewById(R.id.elementck).setOnClickListener( v -> {
            ElWebItem item = new ElWebItem();
            item.net = getHostNet();
            item.items = mVarInterfaceList.getList();

            ElWebUtils.showElementSelector(item, (item1) -> {
                EdListUtils.update(mVarInterfaceList.getList(),item1.items);
                mVarInterfaceList.re();
            });
        });

        mVarInterfaceView.findViewById(R.id.elementck).setOnLongClickListener( v -> {
            // This is the same "sign=value" clipboard import as in the interface blocks, applied
            // to the variable rows by name.
            TextEditor.show(TextEditor.TIPS_TEXT, "快捷导入", Fun.system_getCopyText(ctx), mergeText1 -> {
                if( J.empty(mergeText1)){
                    return;
                }
                for( String line : mergeText1.split("\\n")){
                    if( J.empty(line)){
                        continue;
                    }
                    String sign = UText.Left(line,"=").trim();
                    String value = UText.Right(line,"=").trim();
                    if( J.empty(sign) || J.empty(value)){
                        continue;
                    }
                    for( EdListItem item : mVarInterfaceList.getList()){
                        if( item.name.equals(sign)){
                            item.value = value;
                        }
                    }

                }
                mVarInterfaceList.re();
            });
            return true;
        });

        mVarFrame.addView(mVarInterfaceView);
    }

    /**
     * 初始化 接口数据
     */
    private void ininInterfaceData(){
        // Both the saved module and the current interface list must be present. Nothing is filled
        // before inin or when the saved data has no ins.
        if( nItem == null ){
            return;
        }
        if( mIns == null || nItem.ins == null ){
            return;
        }
        // Interfaces are matched to saved data by sign, or by name when the sign is empty. The first
        // conversion error stops the whole fill, so the interfaces after it keep their defaults.
        for( QMouViewInterfaceItem In : mIns ){
            for( OItems ins : nItem.ins ){
                if( ins.a.equals(J.empty(In.sign) ? In.name : In.sign)){
                    try {

                        QMUtils.tOitemData2EdItem(In.values,ins.s);
                        In.view.re();

                    }catch (Exception e){
                        e.printStackTrace();
                        App.echo(e.toString());
                        return;
                    }
                }
            }
        }
    }

    /**
     * QR界面事件
     */
    private QMREvent nEditorEvent = new QMREvent() {

        @Override
        public void setAttr(View view) {
            // A null view hides the whole attribute section; otherwise the frame holds only the
            // latest view.
            if( view == null ){
                mAttrFrame.setVisibility(GONE);
                return;
            }
            mAttrFrame.setVisibility(VISIBLE);
            mAttrContentFrame.removeAllViews();
            mAttrContentFrame.addView(view);
        }

        @Override
        public void setIns(QMouViewInterfaceItem... ins) {
            // The old interfaces are replaced, not appended to. Null entries are skipped, and the
            // new ones are filled from nItem at once.
            clearInterface();
            for( QMouViewInterfaceItem inItem : ins){
                if( inItem != null ){
                    addViewInterface( inItem);
                }
            }
            ininInterfaceData();
            postInvalidate();
        }

        @Override
        public void hideHost(boolean hide) {
            // The host and variable sections are always shown or hidden together.
            if( hide ){
                mHostFrame.setVisibility(GONE);
                mVarFrame.setVisibility(GONE);
            }else{
                mHostFrame.setVisibility(VISIBLE);
                mVarFrame.setVisibility(VISIBLE);
            }
        }

        @Override
        public void setOrs(View... view) {
            // Passing no views, or null, just empties the extension frame.
            mOrFrame.removeAllViews();
            if( view == null ){
                return;
            }
            for( View v : view){
                mOrFrame.addView(v);
            }
        }

        @Override
        public List<IListItem> getMouList(int... types) {
            // Module lists come from the outer editor event; this view does not build them.
            return nEvent.getMouList(types);
        }
    };

    public QMItem save(){
        QMItem item = new QMItem();
        item.sign = mSign.getText().toString();

        item.type = QMTypeUtils.valueOf(mType.getText().toString());

        // Without a type editor, only the sign and type are saved, and host, variables and
        // interfaces are left out.
        if( nContentInterface == null ){
            return item;
        }

        item.attr = nContentInterface.getAttr();

        // A new OItem is built from nHost's key and value, so the saved item does not share the
        // nHost object.
        item.host = new OItem(nHost.a,nHost.v);

        // 保存 变量
        if( mVarInterfaceList.getList().size() > 0 ) {
            item.vars = new ArrayList<>();
        }else{
            item.vars = null;
        }

        for( EdListItem edItem : mVarInterfaceList.getList()){
            item.vars.add(new OItem(edItem.name,edItem.value));
        }

        // 保存接口
        List<OItems> ins = new ArrayList<>();

        // Interfaces whose values QMUtils.tEdItem2QItem turns into null are not saved. The key is
        // the sign, or the name when the sign is empty, which is the same rule ininInterfaceData
        // uses to match them.
        for( QMouViewInterfaceItem inItem : mIns ){
            List<OItem> in;
            in = QMUtils.tEdItem2QItem(inItem.values);
            if( in != null ) {
                OItems itemIn = new OItems(inItem.sign);
                if( J.empty(itemIn.a)){
                    itemIn.a = inItem.name;
                }
                itemIn.s = in;
                ins.add(itemIn);
            }
        }
        item.ins = ins;

        // Extensions come from the type editor, not from the views in mOrFrame.
        item.ors = nContentInterface.getExtend();

        return item;
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        super.setOnTouchListener(l);
    }

    private Netbug getHostNet(){
        // A request is built only for the "#爬虫" key with its JSON value. A variable key looks up
        // the variable and copies the host's key and value onto it, but type stays null, so the
        // method then returns null.
        if( nHost == null || J.empty(nHost.a) || nHost.a.length() < 1){
            return null;
        }
        String type = null;
        String text = null;
        if( nHost.a.substring(0,1).equals("#")) {
            type = nHost.a;
            text = nHost.v;
        }else{
            QVItem var = nEvent.getVar(nHost.a);
            if( var == null ){
                return null;
            }
            var.type = nHost.a;
            var.value = nHost.v;
        }
        if( J.empty(type)){
            return null;
        }
        try {
            // A type name that QHostType does not know, or JSON that does not parse, ends up in
            // the catch and then at the final return null.
            if( QHostType.valueOf(type.substring(1)) == QHostType.爬虫 ){
                return new Gson().fromJson(text,Netbug.class);
            }
        }catch (Exception e){
            // 类型或数据无法解析时返回空
        }
        return null;
    }
}
