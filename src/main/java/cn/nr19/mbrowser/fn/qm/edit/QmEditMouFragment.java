/*
 * Edits one module stored as JSON. onCreateView binds the views, then a background thread parses
 * the file named by the "path" argument into a QmMou and hands it to inin on the UI thread. The
 * module type selects a type-specific editor (nContentInterface). That editor receives the
 * nEditorEvent listener and uses it to place its attribute view, interface sections and extra
 * views into this fragment's frames. Alongside it, the fragment edits the source (host) type and
 * value, the variable list and each interface section's values. getQm gathers everything back into
 * a new QmMou, and save writes it over the same file; onDestroy calls save unless notSave is set.
 */
package cn.nr19.mbrowser.fn.qm.edit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.net.netbug.NetEr;
import cn.nr19.mbrowser.core.net.netbug.NetItem;
import cn.nr19.mbrowser.fn.old.function.elweb.ElWebItem;
import cn.nr19.mbrowser.fn.old.function.elweb.ElWebUtils;
import cn.nr19.mbrowser.fn.old.function.qz.core.QHostType;
import cn.nr19.mbrowser.fn.old.function.qz.core.QHostUtils;
import cn.nr19.mbrowser.fn.old.function.qz.core.mou.QMTypeUtils;
import cn.nr19.mbrowser.fn.qm.mou.QmMouEditorContentInterface;
import cn.nr19.mbrowser.fn.qm.mou.fun.comic.QMRComicRead;
import cn.nr19.mbrowser.fn.qm.mou.fun.music.QMRMusic;
import cn.nr19.mbrowser.fn.qm.mou.fun.musiclist.QMRMusicList;
import cn.nr19.mbrowser.fn.qm.mou.fun.player.QMRPlayer;
import cn.nr19.mbrowser.fn.qm.mou.fun.player2.QMRPlayer2;
import cn.nr19.mbrowser.fn.qm.mou.fun.read1.QMRRead1;
import cn.nr19.mbrowser.fn.qm.mou.fun.read2.QMRRead2;
import cn.nr19.mbrowser.fn.qm.mou.fun.text.QMRText;
import cn.nr19.mbrowser.fn.qm.mou.fun.tread.QMRTRead;
import cn.nr19.mbrowser.fn.qm.mou.fun.web.QMRWeb;
import cn.nr19.mbrowser.fn.qm.mou.impl.QmMou;
import cn.nr19.mbrowser.fn.qm.mou.list.list.QMRList;
import cn.nr19.mbrowser.fn.qm.mou.list.slist.QMRSList;
import cn.nr19.mbrowser.fn.qm.mou.list.slist2.QMRSList2;
import cn.nr19.mbrowser.fn.qm.mou.list.tlist.QMRTList;
import cn.nr19.mbrowser.fn.qm.mou.panel.tab.QMRTabPanel;
import cn.nr19.mbrowser.fn.qm.mou.panel.vertical.QMRVerticalPanel;
import cn.nr19.mbrowser.utils.qm.QmUtils;
import cn.nr19.mbrowser.widget.TextEditor;
import cn.nr19.u.DiaTools;
import cn.nr19.u.utils.UFile;
import cn.nr19.u.item.OItem;
import cn.nr19.u.item.OItemUtils;
import cn.nr19.u.item.OItems;
import cn.nr19.u.utils.Fun;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;
import cn.nr19.utils.android.UView;
import cn.nr19.u.view_list.i.IListItem;
import cn.nr19.u.view_list.list_ed.EdListItem;
import cn.nr19.u.view_list.list_ed.EdListUtils;
import cn.nr19.u.view_list.list_ed.EdListView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class QmEditMouFragment extends QmEditChileFramege {


    @BindView(R.id.type) TextView mType;
    @BindView(R.id.sign) TextView mSign;


    /**
     * attr
     */
    @BindView(R.id.attrFrame) FrameLayout mAttrContentFrame;

    /**
     * host
     */
    @BindView(R.id.hostFrame) LinearLayout mHostFrame;
    @BindView(R.id.hostList) EdListView mHostList;
    /**
     * 变量
     */
    @BindView(R.id.varFrame) FrameLayout mVarFrame;
    private EdListView mVarInterfaceList;
    private View mVarInterfaceView;

    /**
     * ins
     */
    @BindView(R.id.interfaceFrame) LinearLayout mInterfaceFrame;
    /**
     * One entry per interface section currently shown. Each entry holds its editable values and,
     * once addViewInterface has run, the list view that displays them.
     */
    private List<QMouViewInterfaceItem> nInterfaceList;

    /**
     * 分割线
     */
    @BindView(R.id.attrdiv) View mAttrFrame;

    /**
     * or
     */
    private LinearLayout mOrFrame;

    /**
     * The module as last loaded or saved. It stays null until parsing succeeds, and save does
     * nothing while it is null.
     */
    private QmMou nMou;
    /**
     * The file the module was read from; save writes back to it.
     */
    private String nPath;
    /**
     * When true, onDestroy skips the automatic save.
     */
    public boolean notSave;

    /*
    root
    */
    private View mRoot;

    /**
     * The type-specific editor chosen by setType. While it is null, inin stops after setting the
     * sign and save returns null.
     */
    private QmMouEditorContentInterface nContentInterface;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.qm_edit_mou_fragment,null);
        // to init
        initView();
        // initView has to run first, because inin, which setMou posts later, writes into the bound
        // views and into the variable list created there.
        if( getArguments() != null ){
            setMou(getArguments().getString("path"));
        }
        return mRoot;
    }


    private void setMou(String path){
        // Reading and parsing run on a new thread, and the UI is touched only through
        // runOnUiThread.
        new Thread(()->{
            nPath = path;
            try {
                // If parsing fails, nMou keeps its earlier value, so a fresh fragment shows
                // nothing but the error dialog.
                nMou = new Gson().fromJson(UFile.getFile2String(path),QmMou.class);
            }catch (Exception e){
                ctx.runOnUiThread(()-> DiaTools.text(ctx,"解析模块失败\n\n" + e.toString() + "\n\n"));
            }
            if( nMou != null ){
                ctx.runOnUiThread(()-> inin(nMou));
            }
        }).start();
    }

    private void inin(QmMou mou){
        // Type 0 skips setType, so no editor is created and the method returns right after the
        // sign is set.
        if( mou.type != 0 ){
            setType(mou.type,QMTypeUtils.valueOf(mou.type));
        }
        mSign.setText(mou.sign);

        if( nContentInterface == null )
            return;

        // ininInterfaceData further down can fill only sections the editor has already registered
        // through setIns; sections registered later are filled by setIns itself.
        nContentInterface.ininAttr(mou.attr);

        if( mou.host != null ) {
            // setHostType can clear nHost.v for a non-built-in type, which is why the stored value
            // is copied in only afterwards.
            setHostType(mou.host.a);
            if( mou.host.v != null)
                nHost.v = mou.host.v.toString();
        }
        if( mou.vars != null ){
            // Each stored variable pair is appended as a row of the variable list.
            for (OItem item : mou.vars){
                mVarInterfaceList.add(new EdListItem(0,item.a,item.v));
            }
        }

        ininInterfaceData();

        if( mou.ors != null ){
            nContentInterface.ininExtend(mou.ors);
        }
    }


    /**
     * type sign三个事件
     * @param v
     */
    @OnClick({R.id.typebt,R.id.signbt,R.id.attrHide})
    void onInfoClick(View v){
        switch (v.getId()){
            case R.id.typebt:
                // This is a two-step choice. The first menu picks one of the four QMTypeUtils
                // groups by index, and the second picks the concrete type, whose id and name go to
                // setType.
                DiaTools.redio_mini(getContext(), UView.getX(v), UView.getY(v), QMTypeUtils.getModu(), i -> {
                    List<IListItem> choices = null;
                    switch (i){
                        case 0:
                            choices = QMTypeUtils.getPanelModu();
                            break;
                        case 1:
                            choices = QMTypeUtils.getListModu();
                            break;
                        case 2:
                            choices = QMTypeUtils.getFunModu();
                            break;
                        case 3:
                            choices = QMTypeUtils.getEvModu();
                            break;
                    }
                    if( choices != null ) {
                        // choices is reassigned inside the switch, so it is not effectively final;
                        // this copy is what lets the lambda capture it.
                        List<IListItem> choices2 = choices;
                        DiaTools.redio_mini(ctx,UView.getX(v),UView.getY(v), choices, index -> {
                            setType(choices2.get(index).id,choices2.get(index).name);
                        });
                    }
                });
                break;
            case R.id.signbt:
                DiaTools.text(ctx,"如需更改标识，请在菜单中长按模块项目。");
                break;
        }
    }



    @OnClick({R.id.attrHide})
    void onAttrClick(View view){
        UView.hide((ImageView) view,mAttrContentFrame);
    }



    private void setType(int id,String name){
        // An empty name leaves the type, the frames and the current editor unchanged.
        if( J.empty(name) )
            return;

        // nEditorEvent becomes null in onDestroy, so a late call creates no editor for a destroyed
        // fragment.
        if( nEditorEvent == null )
            return;

        mType.setText(name);

        mHostList.setVisibility(View.VISIBLE);

        // The previous editor's extra views are dropped before the new editor can add its own
        // through setOrs.
        mOrFrame.removeAllViews();

        nEditorEvent.hideHost(false);

        // Each id maps to one editor class. An id not in this switch keeps the previous
        // nContentInterface.
        switch (id){
            case 8:
                nContentInterface = new QMRTabPanel(ctx,nEditorEvent);
                break;
            case 23:
                nContentInterface = new QMRVerticalPanel(ctx,nEditorEvent);
                break;
            case 1:
                nContentInterface = new QMRList(ctx,nEditorEvent);
                break;
            case 5:
                nContentInterface = new QMRSList(ctx,nEditorEvent);
                break;
            case 2:
                nContentInterface = new QMRTList(ctx,nEditorEvent);
                break;
            case 24:
                nContentInterface = new QMRSList2(ctx,nEditorEvent);
                break;
            case 4:
                nContentInterface = new QMRWeb(ctx,nEditorEvent);
                break;
            case 13:
                nContentInterface = new QMRRead2(ctx,nEditorEvent);
                break;
            case 7:
                nContentInterface = new QMRText(ctx,nEditorEvent);
                break;
            case 25:
                nContentInterface = new QMRRead1(ctx,nEditorEvent);
                break;
            case 11:
                nContentInterface = new QMRPlayer(ctx,nEditorEvent);
                break;
            case 26:
                nContentInterface = new QMRMusic(ctx,nEditorEvent);
                break;
            case 27:
                nContentInterface = new QMRMusicList(ctx,nEditorEvent);
                break;
            case 22:
                nContentInterface = new QMRPlayer2(ctx,nEditorEvent);
                break;
            case 30:
                nContentInterface = new QMRComicRead(ctx,nEditorEvent);
                break;
            case 29:
                nContentInterface = new QMRTRead(ctx,nEditorEvent);
                break;
        }

    }


    @OnClick({R.id.attrHide})
    void onHostClick(View v){
        UView.hide(v,mHostList);
    }


    private OItem nHost = new OItem();
    /*
    初始化
     */
    private void initView(){

        // Binding has to come first, because every @BindView field is null until then.
        ButterKnife.bind(this,mRoot);

        mHostList.nAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Row 0 holds the source type. Row 1, its value, exists only for 爬虫 and 文本 (see
                // setHostType).
                if( position == 0 ) {
                    final List<String> hostTypes = getHostGetTypes();
                    DiaTools.redio_mini(ctx, mHostList.nDownPositionX, UView.getY(view), hostTypes, pos -> {
                        if( pos == -1 )
                            return;
                        // Confirmation is asked only when a value is already set, and i == 0 is
                        // taken as the confirming answer.
                        if( nHost.v != null ){
                            DiaTools.text(getContext(),"切换类型则删除原有配置数据，是否继续。", (i, dialog) -> {
                                if( i == 0)
                                setHostType(hostTypes.get(pos));
                            });
                        }else{
                            setHostType(hostTypes.get(pos));
                        }
                    });
                }else if( position == 1){
                    // substring(1) drops the leading '#'. Only the two built-in types that have a
                    // value row get an editor here.
                    switch (QHostUtils.valueOf(nHost.a.substring(1))){
                        case 爬虫:
                            NetEr netEr = new NetEr(ctx);
                            NetItem item = null;
                            // An empty or unparsable stored value leaves item null, so NetEr
                            // starts without a configuration.
                            if( !J.empty(nHost.v)){
                                try {
                                    item = new Gson().fromJson(nHost.v,NetItem.class);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            netEr.inin(item,item1 -> {
                                // The result is kept as JSON text, the same form getHostNetbug
                                // parses back.
                                nHost.v = new Gson().toJson(item1);
                            });
                            netEr.displayPnSetup();
                            netEr.show();
                            break;
                        case 文本:
                            TextEditor.show(ctx, "文本", nHost.v, value -> {
                                nHost.v = value;
                            });
                            break;
                    }
                }
            }

            // Built-in types come first with a '#' prefix (e.g. "#爬虫"), followed by the keys of
            // the edit item's val map without a prefix. setHostType relies on that prefix to tell
            // the two kinds apart.
            private List<String> getHostGetTypes(){
                List<String> types = new ArrayList<>();
                for (QHostType ty : QHostType.values()){
                    types.add("#" + ty.name());
                }
                if( nEditManager.getItem().val != null){
                    types.addAll(nEditManager.getItem().val.keySet());
                }
                return types;
            }
        });
        // This is the default source for a new module; inin replaces it when the file names a
        // host.
        setHostType("#" + QHostType.爬虫);

        /*
        变量
         */
        mVarInterfaceView = View.inflate(getContext(),R.layout.qm_edit_interface,null);

        // The variable section reuses the interface layout, and only here is its add button made
        // visible.
        mVarInterfaceView.findViewById(R.id.hidebt).setOnClickListener( v-> UView.hide(v,mVarInterfaceView.findViewById(R.id.qz_in_list)));
        mVarInterfaceView.findViewById(R.id.qmr_add).setVisibility(View.VISIBLE);
        // A variable needs a name; with an empty name nothing is added.
        mVarInterfaceView.findViewById(R.id.qmr_add).setOnClickListener(v-> DiaTools.input(ctx,"添加变量","变量名","变量值(和接口一样操作)","","","添加","取消", (sign, val) -> {
            if( J.empty(sign))
                return;
            mVarInterfaceList.add(new EdListItem(0, sign, val));
        }));
        UView.getTextView(mVarInterfaceView,R.id.name).setText("变量");
        mVarInterfaceList = mVarInterfaceView.findViewById(R.id.qz_in_list);
        // Tapping a row edits only its value. The position captured here is used again when the
        // editor returns.
        mVarInterfaceList.nAdapter.setOnItemClickListener((adapter, view, position) -> TextEditor.show(ctx, mVarInterfaceList.get(position).name, mVarInterfaceList.get(position).value, value -> {
            mVarInterfaceList.get(position).value = value;
            mVarInterfaceList.re(position);
        }));
        mVarInterfaceList.nAdapter.setOnItemLongClickListener((adapter, view, position) -> {
            // A long press offers 编辑 at index 0 and 删除 at index 1, matching the array passed last.
            DiaTools.redio_mini(ctx, mVarInterfaceList.nDownPositionX,UView.getY(view), pos-> {
                switch (pos){
                    case 0:
                        DiaTools.input(ctx, "编辑", "变量名", "变量值(和接口一样操作)",mVarInterfaceList.get(position).sign, mVarInterfaceList.get(position).value, "修改", "取消", (sign, val) -> {
                            if (J.empty(sign))
                                return;
                            // Both sign and name are set to the new variable name, and getQm
                            // stores the name.
                            mVarInterfaceList.get(position).sign = sign;
                            mVarInterfaceList.get(position).name = sign;
                            mVarInterfaceList.get(position).value = val;
                            mVarInterfaceList.re(position);
                        });
                        break;
                    case 1:
                        DiaTools.text(ctx, "删除确认", (i, dialog) -> {
                            // The row is deleted only when the dialog reports i == 0.
                            if( i == 0 )
                                mVarInterfaceList.del(position);
                        });
                        break;
                }
            },new String[]{"编辑","删除"});
            return true;
        });
        // The element picker receives the host's NetItem, which is null unless the source is 爬虫
        // with valid JSON, together with the rows themselves. The returned items are merged into
        // the rows through EdListUtils.update.
        mVarInterfaceView.findViewById(R.id.elementck).setOnClickListener(v->{
            ElWebItem item = new ElWebItem();
            item.net = getHostNetbug();
            item.items = mVarInterfaceList.getList();
            ElWebUtils.showElementSelector(ctx, item, el -> {
                EdListUtils.update(mVarInterfaceList.getList(),el.items);
                mVarInterfaceList.re();
            });
        });
        mVarInterfaceView.findViewById(R.id.elementck).setOnLongClickListener( v-> {
            // Quick import opens the editor with the clipboard text. Each line is split around '='
            // by UText.Left and UText.Right and both sides are trimmed, so "title = h1" sets every
            // row named title to "h1". Lines with an empty side, or whose name matches no row,
            // change nothing, and no rows are ever added.
            TextEditor.show(ctx, TextEditor.TIPS_TEXT, "快捷导入", Fun.system_getCopyText(ctx), value -> {
                if( J.empty(value))
                    return;
                for ( String line : value.split("\\n")){
                    if( J.empty(line))
                        continue;
                    String name = UText.Left(line,"=").trim();
                    String val = UText.Right(line,"=").trim();
                    if( !J.empty(name) && !J.empty(val)){
                        for ( EdListItem a : mVarInterfaceList.getList()){
                            if( a.name.equals(name)){
                                a.value = val;
                            }
                        }
                    }
                }
                mVarInterfaceList.re();
            });
            return true;
        });
        mVarFrame.addView(mVarInterfaceView);
        /*
        interface接口
         */
        nInterfaceList = new ArrayList<>();
        /*
        尾部添加or
         */
        mOrFrame = mRoot.findViewById(R.id.orframe);

        // All three frames start hidden. setType shows host and variables through hideHost(false),
        // and setAttr shows the divider.
        mAttrFrame.setVisibility(View.GONE);
        mVarFrame.setVisibility(View.GONE);
        mHostFrame.setVisibility(View.GONE);
    }

    private NetItem getHostNetbug(){
        // Only the 爬虫 source holds a NetItem, and the length check together with equals requires
        // exactly "#爬虫". Unparsable JSON also yields null.
        if( nHost != null && !J.empty(nHost.a) && nHost.a.length() == 3 && nHost.a.equals("#爬虫")){
            try {

                return new Gson().fromJson(nHost.v, NetItem.class);
            }catch (Exception e){ }
        }
        return null;
    }
    /*
    添加源
     */
    private void setHostType(String type){
        if( J.empty(type))
            return;
        // Row 0 (sign "type", shown as 源) is created once; after that only its value is replaced.
        if( mHostList.getList().size() == 0){
            EdListItem item = new EdListItem();
            item.sign = "type";
            item.name = "源";
            item.type = 0;
            mHostList.add(item);
        }
        mHostList.get(0).value = type;
        mHostList.re(0);

        nHost.a = type;

        // The two built-in types return here before nHost.v is cleared and get a value row at
        // index 1 if it is missing. Switching from "#爬虫" to "#文本" therefore keeps the old value
        // text.
        if( type.substring(0,1).equals("#")){
            switch (QHostUtils.valueOf(type.substring(1))){
                case 爬虫:
                case 文本:
                    if( mHostList.getList().size() == 1)
                        mHostList.add(0, "值", "点击编辑");
                return;
            }
        }
        // Any other type, such as a key from the val map, has no value: nHost.v is cleared and the
        // value row is removed.
        nHost.v = null;
        if( mHostList.getList().size() == 2 ) {
            // Because the row is removed straight from the backing list, the adapter has to be
            // refreshed explicitly.
            mHostList.getList().remove(1);
            mHostList.getAdapter().notifyDataSetChanged();
        }
    }

    private void clearInterface(){
        // The data entries and the shown cards are emptied together so they stay in step.
        nInterfaceList.clear();
        mInterfaceFrame.removeAllViews();
    }

    private void addViewInterface(QMouViewInterfaceItem item){
        View view = View.inflate(getContext(),R.layout.qm_edit_interface,null);

        view.findViewById(R.id.hidebt).setOnClickListener( v-> UView.hide(v,view.findViewById(R.id.list)));

        EdListView list = view.findViewById(R.id.qz_in_list);
        list.nAdapter.setOnItemClickListener((adapter, v, position) -> TextEditor.show(ctx, list.get(position).name, list.get(position).value, value -> {
            list.get(position).value = value;
            list.re(position);
        }));
        // Rows come from item.values. ininInterfaceData later writes into item.values and
        // refreshes this list through item.view.
        list.setList(item.values);
        // The element picker and the quick import below work as in the variable section, applied
        // to this section's rows.
        view.findViewById(R.id.elementck).setOnClickListener(v->{
            ElWebItem  webItem = new ElWebItem();
            webItem.net = getHostNetbug();
            webItem.items = list.getList();
            ElWebUtils.showElementSelector(ctx, webItem, el -> {
                EdListUtils.update(list.getList(),el.items);
                list.re();
            });
        });
        view.findViewById(R.id.elementck).setOnLongClickListener( v-> {
            TextEditor.show(ctx, TextEditor.TIPS_TEXT, "快捷导入", Fun.system_getCopyText(ctx), value -> {
                if( J.empty(value))
                    return;
                for ( String line : value.split("\\n")){
                    if( J.empty(line))
                        continue;
                    String name = UText.Left(line,"=").trim();
                    String val = UText.Right(line,"=").trim();
                    if( !J.empty(name) && !J.empty(val)){
                        for ( EdListItem a : list.getList()){
                            if( a.name.equals(name)){
                                a.value = val;
                            }
                        }
                    }
                }
                list.re();
            });
            return true;
        });
        UView.getTextView(view,R.id.name).setText(item.name);
        // item.view lets ininInterfaceData refresh this list after it fills item.values.
        item.view = list;
        nInterfaceList.add(item);
        mInterfaceFrame.addView(view);
    }

    private void ininInterfaceData(){
        // It is called from both setIns and inin, so the stored data is applied whichever of the
        // two happens later. Before the module is loaded it does nothing.
        if( nMou == null )
            return;
        if( nInterfaceList != null && nMou.ins != null ){
            for ( QMouViewInterfaceItem item : nInterfaceList){
                for ( OItems items : nMou.ins){
                    // Stored sections are matched to shown ones by sign. A shown section with no
                    // stored match keeps its current rows.
                    if( items.a.equals(item.sign)){
                        try {
                            OItemUtils.tOitem2EdItem(item.values,items.s);
                            item.view.re();
                        }catch (Exception e){
                            e.printStackTrace();
                            App.echo(e.toString());
                            // A conversion error stops the filling of all remaining sections, not
                            // only this one.
                            return;
                        }
                    }
                }
            }
        }
    }


    private QmMou getQm(){
        // mSign is null before the views are bound, so no module can be built yet.
        if( mSign == null )
            return null;
        final QmMou qm = new QmMou();
        qm.sign = mSign.getText().toString();
        // The type is recovered from the displayed name through QMTypeUtils.valueOf rather than
        // kept as an id.
        qm.type = QMTypeUtils.valueOf(mType.getText().toString());

        // Without a content editor, only sign and type are kept, and save then skips writing.
        if( nContentInterface == null )
            return qm;

        qm.attr = nContentInterface.getAttr();

        qm.host = new OItem(nHost.a,nHost.v);

        // 变量
        if( mVarInterfaceList.getList().size() > 0 )
            qm.vars = new ArrayList<>();
        else
            qm.vars = null;

        // With no variables, vars stays null and this loop runs zero times; by default Gson leaves
        // null fields out of the JSON.
        for (EdListItem var : mVarInterfaceList.getList()){
            qm.vars.add(new OItem(var.name,var.value));
        }

        // interface
        final List<OItems> itemsList = new ArrayList<>();
        for ( QMouViewInterfaceItem interfaceItem : nInterfaceList){
            final List<OItem> items = OItemUtils.pEDItem(interfaceItem.values);
            final OItems oItems = new OItems(interfaceItem.sign);
            // When the section's sign leaves oItems.a empty, the display name is used as the key
            // instead.
            if( J.empty(oItems.a))
                oItems.a = interfaceItem.name;
            oItems.s = items;
            itemsList.add(oItems);
        }
        qm.ins = itemsList;

        // or
        qm.ors = nContentInterface.getExtend();

        return qm;
    }

    /*
     保存文件
     */
    public QmMou save(){
        // Nothing is written until a module has been loaded and an editor exists.
        if( nMou == null || nContentInterface == null )
            return null;
        // nMou is replaced by a new snapshot of the UI rather than patched.
        nMou = getQm();
        if( nMou != null && nMou.sign != null ){
            try {
                // The file must still exist. If it has been removed, it is not recreated and null
                // is returned.
                if( !UFile.has(nPath) )
                    return null;
                UFile.outTextFile(new File(nPath),new Gson().toJson(nMou));
                // The edit manager is told of the change, keyed by the module's sign.
                nEditManager.mouChange(nMou.sign,nMou);
            }catch (Exception e){
                App.echo2("存储模块好像出了点错误" + e.toString());
            }
            // A write error is only reported; the snapshot is still returned.
            return nMou;
        }
        return null;
    }

    @Override
    public void onDestroy() {
        // notSave lets callers close the editor without writing.
        if( !notSave )
            save();
        // Clearing the listener makes any later setType call return early.
        nEditorEvent = null;
        super.onDestroy();
    }

    /*
    事件
     */
    private QmEditorMouListener nEditorEvent = new QmEditorMouListener() {
        /*
        设置attr
         */
        @Override public void setAttr(View view) {
            // A null view means the editor has no attributes, so the divider is hidden.
            if( view == null ){
                mAttrFrame.setVisibility(View.GONE);
                return;
            }
            mAttrFrame.setVisibility(View.VISIBLE);
            mAttrContentFrame.removeAllViews();
            mAttrContentFrame.addView(view);
        }

        @Override public void setIns(QMouViewInterfaceItem... items) {
            // Old sections are removed first, so each call replaces the whole set; null entries
            // are skipped.
            clearInterface();
            for (QMouViewInterfaceItem item : items){
                if( item != null )
                addViewInterface(item);
            }
            // Stored values are applied right away if the module is already loaded.
            ininInterfaceData();
            mRoot.postInvalidate();
        }

        @Override
        public void hideHost(boolean hide) {
            if (hide){
                mHostFrame.setVisibility(View.GONE);
                mVarFrame.setVisibility(View.GONE);
            }else{
                mHostFrame.setVisibility(View.VISIBLE);
                mVarFrame.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void setOrs(View... views) {
            mOrFrame.removeAllViews();
            if( views == null )
                return;
            for ( View view : views){
                mOrFrame.addView(view);
            }
        }

        @Override
        public List<String> getMouList(int... type) {
            // Lists the signs of modules of the given types from the edit manager's item.
            List<String> moulist = QmUtils.getMou(nEditManager.getItem().mou,type);
            // 删除自己
            for ( String m : moulist){
                // The module being edited is dropped so it cannot refer to itself. The break
                // matters, because continuing a for-each over a list after remove can throw
                // ConcurrentModificationException.
                if( nMou != null && J.eq(m,nMou.sign)){
                    moulist.remove(m);
                    break;
                }
            }
            return moulist;
        }
    };
}
