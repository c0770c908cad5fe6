/*
 * Edits one module configuration (QMItem) inside a frame: its sign, module type, data source,
 * attribute view, input groups and output views. Choosing a type builds a content editor that gets
 * nEditorEvent, through which it pushes its attribute view, input groups and output views back
 * into this frame. inin loads a saved item into the views and save builds a new QMItem from them;
 * input groups are keyed by sign, or by name when the sign is empty, in both directions. The
 * source kind is kept in nHost.a, where a leading "#" marks a built-in QHostType and other text
 * names a variable from the QREvent.
 */
package cn.nr19.mbrowser.fun.qz.er.mou;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m.cn.Fun;
import cn.m.cn.DensityUtils;
import cn.nr19.browser.app.m.M;
import cn.nr19.browser.core.App;
import cn.nr19.browser.widget.DiaList;
import cn.nr19.browser.widget.JenDia;
import cn.nr19.browser.widget.cn.CnViewHide;
import cn.nr19.browser.widget.dia.DiaTools;
import cn.nr19.mbrowser.MainActivity;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.app.core.MUi;
import cn.nr19.mbrowser.fun.elweb.ElWebItem;
import cn.nr19.mbrowser.fun.net.netbug.Netbug;
import cn.nr19.mbrowser.fun.net.netbug.NetbugEr;
import cn.nr19.mbrowser.fun.qz.core.QHostType;
import cn.nr19.mbrowser.fun.qz.core.item.OItem;
import cn.nr19.mbrowser.fun.qz.core.item.OItems;
import cn.nr19.mbrowser.fun.qz.core.mou.QMItem;
import cn.nr19.mbrowser.fun.qz.core.mou.QMTypeUtils;
import cn.nr19.mbrowser.fun.qz.er.QMREvent;
import cn.nr19.mbrowser.fun.qz.er.QMouViewInterfaceItem;
import cn.nr19.mbrowser.fun.qz.er.QREvent;
import cn.nr19.mbrowser.fun.qz.mou.QMRIns;
import cn.nr19.mbrowser.fun.qz.mou.fun.player.QMRPlayer;
import cn.nr19.mbrowser.fun.qz.mou.fun.player2.QMRPlayer2;
import cn.nr19.mbrowser.fun.qz.mou.fun.read.QMRRead;
import cn.nr19.mbrowser.fun.qz.mou.fun.read1.QMRRead1;
import cn.nr19.mbrowser.fun.qz.mou.fun.read2.QMRRead2;
import cn.nr19.mbrowser.fun.qz.mou.fun.text.QMRText;
import cn.nr19.mbrowser.fun.qz.mou.fun.web.QMRWeb;
import cn.nr19.mbrowser.fun.qz.mou.list.list.QMRList;
import cn.nr19.mbrowser.fun.qz.mou.list.slist.QMRSList;
import cn.nr19.mbrowser.fun.qz.mou.list.slist2.QMRSList2;
import cn.nr19.mbrowser.fun.qz.mou.list.tlist.QMRTList;
import cn.nr19.mbrowser.fun.qz.mou.panel.tab.QMRTabPanel;
import cn.nr19.mbrowser.fun.qz.mou.panel.vertical.QMRVerticalPanel;
import cn.nr19.mbrowser.fun.qz.var.QVItem;
import cn.nr19.mbrowser.or.list.ed.EdListItem;
import cn.nr19.mbrowser.or.list.ed.EdListUtils;
import cn.nr19.mbrowser.or.list.ed.EdListView;
import cn.nr19.mbrowser.or.list.i.ItemList;
import cn.nr19.mbrowser.ui.diapage.editor.TextEditor;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;
import cn.nr19.utils.android.UView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ViewConstructor")
public class QRMouView extends FrameLayout {

    /**
     * Kept public and assigned before init runs, because init inflates the layout with it.
     */
    public Activity ctx;
    private View mRoot;
    private LinearLayout mOrframe,mInFrame;
    /**
     * Last item passed to inin; ininInterfaceData reads its saved input groups, so inputs added
     * later by the content editor can still be filled.
     */
    private QMItem nItem;
    /**
     * Input groups currently shown in mInFrame, in the order they were added; save walks them in
     * this order.
     */
    private List<QMouViewInterfaceItem> mIns;
    private FrameLayout mAttrFrame;
    private EdListView mHostList;
    /**
     * a holds the source kind ("#" plus a QHostType name, or a variable name); v holds its config
     * text, JSON for 爬虫 or plain text for 文本, and is null for the other kinds.
     */
    private OItem nHost = new OItem();
    private TextView mSign, mType;
    private QREvent nEvent;
    /**
     * Editor for the chosen module type; stays null until setType gets a known id, and inin and
     * save stop early while it is null.
     */
    private QMRIns nContentInterface;
    public QRMouView(Activity c, QREvent event){
        super(c);
        ctx = c;
        nEvent = event;
        init();
    }

    private void init(){
        mRoot = View.inflate(ctx,R.layout.qz_r_mou_g1,this);
        mSign = findViewById(R.id.sign);
        mSign.setOnClickListener(v->{
             JenDia.input(getContext(), "标识", null, (input, extra) -> {
                 if(J.empty(input))return;
                 mSign.setText(input);
             });
        });
        mType = findViewById(R.id.type);
        mType.setOnClickListener(v->{
            // Two-step pick: the first dialog chooses a category, the second lists that category's
            // modules, and the picked entry's id decides the editor built in setType.
            DiaList.show(getContext(), "选择模块", "取消", QMTypeUtils.getModu(), (dialog, list, text, which) -> {
                // -1 means the dialog was cancelled.
                if(which == -1)return;
                List<ItemList> q = null;
                switch (text){

                    case "功能模块":
                        q = QMTypeUtils.getFunModu();
                        break;
                    case "布局模块":
                        q = QMTypeUtils.getPanelModu();
                        break;
                    case "列表模块":
                        q = QMTypeUtils.getListModu();
                        break;
                    case "Ev":
                        q = QMTypeUtils.getEvModu();
                        break;
                }
                // A category not matched above leaves q null, so no second dialog appears.
                if(q != null) {
                    DiaList.show(getContext(), "选择模块", "取消", q, (dialog1, list1, text1, which1) -> {
                        if(which1 == -1)return;
                        setType(list1.id,text1);
                    });
                }

            });
        });
        mRoot.findViewById(R.id.headHide).setOnClickListener(v->{
            CnViewHide.hide((ImageView) v, mRoot.findViewById(R.id.headFrame));
        });
        mAttrFrame = mRoot.findViewById(R.id.attrFrame);
        mRoot.findViewById(R.id.attrHide).setOnClickListener(v->{
            CnViewHide.hide((ImageView) v, mAttrFrame);
        });
        mHostList = mRoot.findViewById(R.id.hostList);
        mRoot.findViewById(R.id.hostHide).setOnClickListener(v->{
            CnViewHide.hide(v, mHostList);
        });
        mHostList.clear();
        mHostList.nAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, final int position) {
                // Row 0 is the source kind. The choices are every QHostType with a "#" prefix
                // followed by the variables from the QREvent.
                if(position == 0){
                    final List<ItemList> sources = getHostGetTypes();
                    DiaTools.redio_mini(ctx, DensityUtils.dip2px(ctx,150), mHostList.nDownPositionX, UView.getY(view), sources, position1 -> {
                        if(position1 == -1)return;
                        // Existing config is only dropped after the user confirms; v is cleared
                        // here because setHostType keeps v for 爬虫 and 文本, so switching between
                        // those two would otherwise carry the old data over.
                        if(nHost.v != null){
                            JenDia.text(getContext(), "切换类型则删除原有配置数据，是否继续。", (which, dialog1) -> {
                                if(which == 0){
                                    nHost.v = null;
                                    setHostType(sources.get(position1).name);
                                }
                            });
                            return;
                        }
                        setHostType(sources.get(position1).name);
                    });
                }
                // Row 1 exists only for 爬虫 and 文本 sources (setHostType adds it), so a.substring(1)
                // is a QHostType name here.
                if(position == 1){

                    QHostType type = QHostType.valueOf( nHost.a.substring(1));
                    switch (type){

                        case 文本:
                            TextEditor.show("文本", nHost.v, text -> nHost.v = text);
                            break;
                        case 爬虫:
                            NetbugEr er = new NetbugEr();
                            Netbug bug = null;
                            // If the stored JSON fails to parse, bug stays null and the crawler
                            // editor starts without a config.
                            if(!J.empty(nHost.v)){
                                try {
                                    bug = new Gson().fromJson(nHost.v,Netbug.class);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }

                            // The editor's result is serialized back to JSON and stored as the
                            // source value.
                            er.inin(bug, netbug -> nHost.v = new Gson().toJson(netbug));
                            er.displayPnSetup();
                            er.show();
                            break;
                    }
                }
            }

            private List<ItemList> getHostGetTypes(){
               List<ItemList> l = new ArrayList<>();
               for (QHostType type : QHostType.values()){
                   l.add(new ItemList("#"+type.name()));
               }
               l.addAll(nEvent.getVars());
               return l;
            }
        });


        // New views start with the 取上级源码 source, which has no value row.
        setHostType("#"+QHostType.取上级源码);
        mIns = new ArrayList<>();
        mInFrame = mRoot.findViewById(R.id.inframe);
        mOrframe = mRoot.findViewById(R.id.orframe);
    }
    public String getSign(){
        return mSign.getText().toString();
    }
    public int getType(){
       return QMTypeUtils.valueOf(mType.getText().toString());
    }

    public void setSign(String sign){
        mSign.setText(sign);
    }

    /**
     * Callbacks handed to each content editor so it can fill this frame's attribute, input and
     * output areas and ask the QREvent for module lists.
     */
    private QMREvent nEditorEvent = new QMREvent() {
        @Override
        public void setAttr(View attr) {
            // A null view hides the whole attribute section instead of clearing it.
            if(attr == null){
                mRoot.findViewById(R.id.attrdiv).setVisibility(View.GONE);
                return;
            }
            mRoot.findViewById(R.id.attrdiv).setVisibility(View.VISIBLE);
            mAttrFrame.removeAllViews();
            if(attr != null) {
                mAttrFrame.addView(attr);
            }
        }

        @Override
        public void setIns(QMouViewInterfaceItem... item) {
            clearInterface();
            for (QMouViewInterfaceItem i : item) {
                if(i == null)continue;
                addViewInterface(i);
            }
            ininInterfaceData();

        }

        @Override
        public void hideHost() {
            mRoot.findViewById(R.id.hostdiv).setVisibility(View.GONE);
        }

        @Override
        public void setOrs(View...orViews) {
            mOrframe.removeAllViews();
            for (View v : orViews){
                mOrframe.addView(v);
            }
        }

        @Override
        public List<ItemList> getMouList(int... types) {
            return nEvent.getMouList(types);
        }
    };

    /**
     * Row 0 is created on first use and always shows the kind. 爬虫 and 文本 keep v and get a second
     * "值" row; every other kind clears v and drops row 1. Example: going from "#文本" to "#取上级源码"
     * sets v to null and shrinks the list from two rows to one.
     */
    private void setHostType(String type){
        if(J.empty(type))return;

        if(mHostList.getList().size() == 0){
            EdListItem item = new EdListItem();
            item.sign = "type";
            item.name = "源";
            item.type = 0;
            mHostList.add(item);
        }
        mHostList.get(0).value = type;
        mHostList.re(0);
        nHost.a = type;
        // Text after "#" must be a QHostType constant name, since Enum.valueOf throws for any
        // other name.
        if(type.substring(0,1).equals("#")){
            QHostType hostType = QHostType.valueOf(type.substring(1));
            switch (hostType){

                case 爬虫:
                case 文本:
                    if(mHostList.getList().size() == 1){
                        mHostList.add(0,"值","点击编辑");
                    }
                    return;
            }
        }
        nHost.v = null;
        if(mHostList.getList().size() == 2){
            mHostList.getList().remove(1);
            mHostList.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Only the ids listed build an editor; any other id leaves the previous nContentInterface in
     * place while the type text still changes. Editors are built with the app's MainActivity, not
     * with ctx.
     */
    private void setType(int typeId, String type){
        mType.setText(type);
        MainActivity ctx = App.getCtx();
        switch (typeId){

            case 1:
                nContentInterface = new QMRList(ctx,nEditorEvent);
                break;
            case 2:
                nContentInterface = new QMRTList(ctx,nEditorEvent);
                break;
            case 3:
                nContentInterface = new QMRRead(ctx,nEditorEvent);
                break;
            case 4:
                nContentInterface = new QMRWeb(ctx,nEditorEvent);
                break;
            case 5:
                nContentInterface = new QMRSList(ctx,nEditorEvent);
                break;
            case 7:
                nContentInterface = new QMRText(ctx,nEditorEvent);
                break;
            case 8:
                nContentInterface = new QMRTabPanel(ctx,nEditorEvent);
                break;
            case 11:
                nContentInterface = new QMRPlayer(ctx,nEditorEvent);
                break;
            case 22:
                nContentInterface = new QMRPlayer2(ctx,nEditorEvent);
                break;
            case 13:
                nContentInterface = new QMRRead2(ctx,nEditorEvent);
                break;
            case 24:
                nContentInterface = new QMRSList2(ctx,nEditorEvent);
                break;
            case 23:
                nContentInterface = new QMRVerticalPanel(ctx,nEditorEvent);
                break;
            case 25:
                nContentInterface = new QMRRead1(ctx,nEditorEvent);
                break;

        }
    }

    /**
     * init view
     */
    public void inin(QMItem item){
        if(item == null )return;
        nItem = item;
        // nItem is assigned before this call so an editor that reports its inputs while being
        // built can already be filled from saved data.
        setType(item.type,item.sign);
        mSign.setText(item.sign);
        // Must run after setType, which wrote item.sign into the type label; this replaces it with
        // the type name.
        mType.setText(QMTypeUtils.valueOf(item.type));
        if(nContentInterface == null)return;
        nContentInterface.ininAttr(item.attr);
        // The source kind is set before v, because setHostType clears v for kinds other than 爬虫
        // and 文本.
        if(item.host != null) {
            setHostType(item.host.a);
            if(item.host.v != null) {
                nHost.v = item.host.v.toString();
            }

        }

        // Run again after attributes and source are loaded so inputs added by ininAttr also get
        // their saved values.
        ininInterfaceData();

        if(nItem.ors != null){
            nContentInterface.ininOrs(nItem.ors);
        }
    }
    private void clearInterface(){
        mIns.clear();
        mInFrame.removeAllViews();
    }

    /**
     * 将自动添加到列表
     */
    private void addViewInterface(QMouViewInterfaceItem item ){

        // Each group gets its own card with a collapsible row list, a title and an element-picker
        // button.
        View inView = View.inflate(getContext(), R.layout.qz_ed_in_g1,null);
        inView.findViewById(R.id.hidebt).setOnClickListener(v->{
            CnViewHide.hide(v,inView.findViewById(R.id.list));
        });
        EdListView list = inView.findViewById(R.id.list);
        // Tapping a row opens a text editor for that row's value and refreshes just that row.
        list.nAdapter.setOnItemClickListener((adapter, view, position) -> {
            TextEditor.show(list.get(position).name, list.get(position).value, text -> {
                list.get(position).value = text;
                list.re(position);
            });
        });
        list.setList(item.values);
        inView.findViewById(R.id.elementck).setOnClickListener(v->{
            // The picker gets the current source's Netbug (null unless the source is 爬虫 with valid
            // JSON) and the group's rows, and its result is merged back into the rows.
            ElWebItem webItem = new ElWebItem();
            webItem.net = getHostNet();
            webItem.items = list.getList();
            MUi.showElementSelector(webItem, in -> {
                EdListUtils.updata(list.getList(), in.items);
                list.re();
            });

        });
        inView.findViewById(R.id.elementck).setOnLongClickListener(v -> {
            // Long press imports "name=value" lines from the clipboard. Example: the line "title =
            // abc" is split into "title" and "abc", and every row named "title" gets value "abc";
            // lines missing either side, and names matching no row, are ignored.
            TextEditor.show(TextEditor.TIPS_TEXT, "快捷导入", Fun.system_getCopyText(ctx), txt -> {
                if(J.empty(txt))return;
                // 解析剪切板的内容
                String[] vars = txt.split("\\n");
                for (String var : vars) {
                    if(J.empty(var))continue;
                    String sign = UText.Left(var,"=").trim();
                    String value = UText.Right(var,"=").trim();
                    if(J.empty(sign) || J.empty(value))continue;
                    for (EdListItem i : list.getList()) {
                        if(i.name.equals(sign)){
                            i.value = value;
                        }
                    }
                }
                list.re();
            });
            return true;
        });

        UView.getTextView(inView,R.id.name).setText(item.name);
        item.view = list;
        mIns.add(item);
        mInFrame.addView(inView);
    }

    private void ininInterfaceData(){
        if(nItem == null)return;

        if(mIns == null) return;
        if(nItem.ins == null)return;

        // A saved group is applied to the input whose sign (name when the sign is empty) equals its
        // key. The first failure stops filling every remaining input.
        for (QMouViewInterfaceItem i : mIns) {

            for (OItems is : nItem.ins) {

                if(is.a.equals(J.empty(i.sign) ? i.name : i.sign)){

                    try {

                        // Converts the saved OItem list into the group's row values, then
                        // refreshes that group's list view.
                        QMUtils.tOitemData2EdItem(i.values,is.s);
                        i.view.re();

                    }catch (Exception e){
                        e.printStackTrace();
                        M.echo(e.toString());
                        return;
                    }

                }

            }

        }

    }

    /**
     * 保存配置，返回模块配置
     */
    public QMItem save(){
        QMItem item = new QMItem();
        item.sign = mSign.getText().toString();
        item.type = QMTypeUtils.valueOf(mType.getText().toString());

        // Without an editor the result carries only the sign and type; attributes, source, inputs
        // and outputs stay unset.
        if(nContentInterface == null)return item;
        item.attr = nContentInterface.getAttr();
        item.host = new OItem(nHost.a,nHost.v);


        List<OItems> items = new ArrayList<>();
        for (QMouViewInterfaceItem in : mIns){

            List<OItem> tData = QMUtils.tEdItem2QItem(in.values);
            // A group whose rows convert to null is left out of the saved inputs.
            if(tData == null)continue;
            OItems l = new OItems(in.sign);
            // Falls back to the name just as ininInterfaceData does when matching, so each saved
            // group finds its input again on the next load.
            if(J.empty(l.a)) l.a = in.name;
            l.s = tData;
            items.add(l);
        }


        item.ins = items;
        item.ors = nContentInterface.getOrs();

        return item;
    }

    /**
     * Only a "#爬虫" source yields a Netbug, parsed from the stored JSON. A variable source copies a
     * and v onto the variable item's type and value and returns null, and parse errors also return null.
     */
    private Netbug getHostNet(){
        // A missing or empty source kind gives no Netbug.
        if(nHost == null || J.empty(nHost.a) || nHost.a.length() < 1 )return null;
        String key;
        String val;
        if(nHost.a.substring(0,1).equals("#")){
            key = nHost.a;
            val = nHost.v;
        }else {
            QVItem v = nEvent.getVar(nHost.a);
            if(v == null) return null;
            v.type = nHost.a;
            v.value = nHost.v;
            key = null;
            val = null;
        }
        if(J.empty(key))return null;
        try {
            // Kinds other than 爬虫 fall through to null, and an unknown name or bad JSON is caught
            // and also returns null.
            QHostType hostType = QHostType.valueOf(key.substring(1));
            switch (hostType){

                case 爬虫:
                    return new Gson().fromJson(val, Netbug.class);
            }
        }catch (Exception e){}

        return null;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void setOnTouchListener(OnTouchListener l) {
        // Delegates to FrameLayout unchanged; the override only carries the lint suppression.
        super.setOnTouchListener(l);

    }

}
