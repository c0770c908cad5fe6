/*
 * Builds the light-site editor page. A drawer menu holds name, info, version, sign, import fields,
 * an interface list and the module and variable lists, and a frame shows one module or variable
 * editor at a time. onStart inflates the layout, creates the QREvent handed to module views, wires
 * the toolbar buttons and calls initMenu, which finds every menu widget and creates nMouList and
 * nVarList. Each module or variable lives in two parallel lists: its editor view in nMouList or
 * nVarList, and its title row in mMouList or mVarList, kept at matching indexes by the add and
 * delete methods. save and debug do nothing here; the subclass builds and stores the item from
 * these same widgets.
 */
package cn.nr19.mbrowser.fun.qz.er;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;

import cn.m.cn.Fun;
import cn.nr19.browser.app.m.M;
import cn.nr19.browser.widget.DiaList;
import cn.nr19.browser.widget.JenDia;
import cn.nr19.browser.widget.cn.Pw;
import cn.nr19.browser.widget.listener.TextListener;
import cn.nr19.mbrowser.MainActivity;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.fun.qz.core.QInType;
import cn.nr19.mbrowser.fun.qz.core.QItem;
import cn.nr19.mbrowser.fun.qz.core.QUtils;
import cn.nr19.mbrowser.fun.qz.core.mou.QMItem;
import cn.nr19.mbrowser.fun.qz.er.mou.QRMouView;
import cn.nr19.mbrowser.fun.qz.var.QRVView;
import cn.nr19.mbrowser.fun.qz.var.QVItem;
import cn.nr19.mbrowser.or.list.ed.EdListItem;
import cn.nr19.mbrowser.or.list.ed.EdListView;
import cn.nr19.mbrowser.or.list.i.IListView;
import cn.nr19.mbrowser.or.list.i.ItemList;
import cn.nr19.mbrowser.sql.QSql;
import cn.nr19.mbrowser.ui.page.core.Page;
import cn.nr19.u.utils.J;
import cn.nr19.utils.android.UView;
import cn.nr19.utils.android.aview.EBDrawerLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 执行更新和保存时会读取这边界面的数据
 */
public class QRPageImpl extends Page  {

    //轻站数据库对象（保存时会更新）
    public QSql nItem;

    //根视图
    private View mRoot;

    //当前模块列表
    public List<QRMouView> nMouList;

    //当前变量列表
    public List<QRVView> nVarList;



    //布局
    private EBDrawerLayout mDrawer;
    //内容框架
    private FrameLayout mFrame;
    //标题
    private TextView mTitle;
    //菜单
    private NestedScrollView mMenu;

    //名称、简介、版本
    public EditText mName,mInfo,mVersion;
    //标识
    public TextView mSign;
    //模块列表
    public IListView mMouList;
    //变量列表
    public IListView mVarList;

    //轻站引入和轻搜引入输出
    public TextView mInHome,mInSearach;
    //暴露入口
    public EdListView mInList;


    /**
     * Created in onStart and passed to every module view, so a module can list sibling modules and
     * variables and read a variable's saved value by its sign.
     */
    QREvent nEvent;

    /**
     * Set by setCutView only when it receives a view. A null view clears the frame but leaves this
     * reference unchanged.
     */
    public View nCutView;


    public QRPageImpl(@NonNull MainActivity context) {
        super(context);
    }

    @Override
    public boolean canSlide(float x, float y) {
        // Refuses a slide at every touch point; onStart also sets banSlide for this page.
        return false;
    }

    @Override
    @SuppressLint("RtlHardcoded")
    protected void onStart() {
        // Every widget lookup below goes through mRoot, so the layout must be inflated and set
        // first.
        mRoot = View.inflate(ctx, R.layout.qz_er_g1,null);
        super.setView(mRoot);

        nPageInfo.name = "轻站";
        nPageInfo.banSlide =true;
        // Each callback reads nMouList or nVarList when it is called, not when it is created, so
        // modules added later are seen. The lists themselves are only created later, in initMenu.
        nEvent = new QREvent() {

            @Override
            public List<ItemList> getMouList(int... h) {
                return QRUtils.getMouList(nMouList,h);
            }

            @Override
            public List<ItemList> getVars() {
                List<ItemList> list = new ArrayList<>();
                // Returns one row per variable, named by its sign, in list order.
                for(QRVView vView : nVarList){
                    list.add(new ItemList(vView.getSign()));
                }
                return list;
            }

            @Override
            public QVItem getVar(String sign) {
                // The first variable whose sign matches wins, and its value is produced by calling
                // that editor's save each time. null means no variable has that sign.
                for(QRVView vView : nVarList){
                    if(vView.getSign().equals(sign)){
                        return vView.save();
                    }
                }
                return null;
            }

            @Override
            public void onMouChange() {

            }
        };

        mDrawer = mRoot.findViewById(R.id.qzer_drawer);
        mTitle = mRoot.findViewById(R.id.title);
        //更多
        mRoot.findViewById(R.id.moreButton).setOnClickListener((v) -> {
            mDrawer.requestLayout();
            // 5 is Gravity.RIGHT, so the menu drawer opens from the right edge.
            mDrawer.openDrawer(5);
        });
        //调试
        mRoot.findViewById(R.id.btDebug).setOnClickListener((v) -> debug());
        //保存
        mRoot.findViewById(R.id.btSave).setOnClickListener((v) -> save());
        //导出
        mRoot.findViewById(R.id.btSave).setOnLongClickListener(v -> {
            // A long press on the save button both saves and exports. The export starts only once
            // save has returned an item.
            QItem item = save();
            //保存失败时没有可导出的对象
            if (item == null) {
                return true;
            }
            // The callback's flag b chooses between exporting by the saved item's sqlId and
            // showing a missing-permission message.
            Pw.get(b -> {
                if (b){
                    QUtils.outApp(ctx,item.sqlId);
                }else {
                    M.echo("导出失败，没有文件读出权限！");
                }
            }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Returning true consumes the long press, so the plain click handler does not fire as
            // well.
            return true;
        });






        mTitle.setText("创建轻站");

        mFrame = mRoot.findViewById(R.id.frame);

        //初始化菜单
        initMenu();

        // Starts with an empty frame and a blank title. mFrame is found just above, which
        // setCutView needs.
        setCutView(null,null);

        ready();
    }

    private void initMenu() {
        // Finds every menu widget and attaches its handlers. nMouList and nVarList are created
        // only here, so no module or variable can be added before onStart has run.
        mMenu = mRoot.findViewById(R.id.menu);


        mName = mRoot.findViewById(R.id.item_name);
        mInfo = mRoot.findViewById(R.id.item_info);
        mVersion = mRoot.findViewById(R.id.item_version);
        mSign = mRoot.findViewById(R.id.item_sign);
        mSign.setOnClickListener(v->{
            // When the first option (i == 0) is chosen, the sign is regenerated as the MD5 of the
            // current millisecond time. QRPage.inin replaces this handler when a record is loaded.
            M.echo2(ctx, "是否重新生成标识", (i, a) -> {
                if (i == 0)
                    mSign.setText(
                               Fun.getMD5(Long.toString(System.currentTimeMillis())));
            });
        });

        //轻站引入
        mInHome = mMenu.findViewById(R.id.in_qn);
        //轻搜引入
        mInSearach = mMenu.findViewById(R.id.in_search);
        //轻站引入选择
        mMenu.findViewById(R.id.in_qnbt).setOnClickListener(v -> {
            // Offers only modules that import the 轻站 interface. An empty choice leaves the field
            // unchanged; the search button below works the same way with 搜索.
            getInMou(QInType.轻站.name(),t->{
                if(!J.empty(t)) {
                    UView.getTextView(mMenu, R.id.in_qn).setText(t);
                }
            });
        });
        //轻搜引入选择
        mMenu.findViewById(R.id.in_searchbt).setOnClickListener(v -> {
            getInMou(QInType.搜索.name(),t->{
                if(!J.empty(t)) {
                    UView.getTextView(mMenu, R.id.in_search).setText(t);
                }
            });
        });
        //添加暴露接口
        mMenu.findViewById(R.id.inAdd).setOnClickListener(v -> {
            // Offers the two interface types 卡片 and 小虫 by their enum names. The chosen name
            // becomes a new row that has no module yet, and a null list argument ends the handler
            // without adding anything.
            List<ItemList> itemLists = new ArrayList<>();
            itemLists.add(new ItemList(QInType.卡片.name()));
            itemLists.add(new ItemList(QInType.小虫.name()));
            DiaList.show(ctx, "添加接口", "取消", itemLists, (dialog, list, i1, i) -> {
                if(list == null)return;
                mInList.add(new EdListItem(i1));
            });
        });
        mInList = mMenu.findViewById(R.id.inList);
        // A row's name is its interface type. Option 0 (设置模块) offers only modules importing that
        // type, stores the chosen sign as the row's value and refreshes row i. Option 1 (删除接口)
        // removes the row.
        mInList.getAdapter().setOnItemClickListener((adapter, view, i) -> {
            //项目点击
            DiaList.show(ctx, "接口操作", "取消", (dialog, list, i1, j) -> {
                if(j == 0){
                    //选择模块
                    getInMou(mInList.get(i).name,t->{
                        if(!J.empty(t)){
                            mInList.get(i).value = t;
                            mInList.re(i);
                        }
                    });
                }else if(j == 1){
                    //删除
                    mInList.del(i);
                }
            }, "设置模块","删除接口");
        });


        //添加模块按钮
        mMenu.findViewById(R.id.addmou).setOnClickListener(v -> {
            // Closes the drawer before asking for a sign. The empty tag sends addMou into its
            // input dialog.
            mDrawer.closeDrawers();
            addMou("");
        });
        nMouList = new ArrayList<>();
        mMouList = mMenu.findViewById(R.id.moulist);
        mMouList.setIsLoadMore(false);
        mMouList.inin(R.layout.list_titem);
        //点击事件
        mMouList.getAdapter().setOnItemClickListener((adapter, view, i) -> {
            mDrawer.closeDrawers();
            setCutView(nMouList.get(i).getSign(), nMouList.get(i));
        });
        //长按事件
        mMouList.getAdapter().setOnItemLongClickListener((adapter, view, i) -> {

            // Options are matched by their text, so the case labels below must stay equal to these
            // three strings.
            List<ItemList> list = new ArrayList<>();
            list.add(new ItemList("编辑"));
            list.add(new ItemList("删除"));
            list.add(new ItemList("克隆该模块"));
            DiaList.show(ctx, "选择", "取消", list, (dialog, list1, s, i1) -> {
                mDrawer.closeDrawers();
                switch (s){
                    case "编辑":{
                        setCutView(nMouList.get(i).getSign(), nMouList.get(i));
                    }
                    break;
                    case "删除":{
                        // w == 0 is the confirm button. Deletion goes through delMou so that both
                        // lists and the frame stay in step.
                        JenDia.text(ctx, null, "是否确认删除该模板"+mMouList.getName(i), "确认", "取消", new JenDia.OnClickListener() {
                            @Override
                            public void onClick(int w, DialogInterface d) {
                                if(w == 0){
                                    delMou(i);
                                }
                            }
                        });
                    }
                    break;
                    case "克隆该模块":{
                        JenDia.input(ctx, "设置克隆标题", "", new JenDia.OnDiaListener() {
                            @Override
                            public void enter(String w, String s) {
                                // The clone's title becomes the new module's sign, so it must be
                                // non-empty and differ from every existing sign.
                                if(w == null || w.isEmpty()){
                                    M.echo("克隆失败，模块标题不能为空");
                                    return;
                                }
                                //模块不能重复
                                for (QRMouView mouView : nMouList){
                                    if(mouView.getSign().equals(w)){
                                        M.echo("克隆失败，标题重复");
                                        return;
                                    }
                                }
                                // Clones the saved state of module i. A null result from either
                                // save or the clone aborts the operation.
                                QMItem item = Fun.clone(nMouList.get(i).save());
                                if(item == null){
                                    M.echo("克隆失败");
                                    return;
                                }else {
                                    item.sign = w;
                                }
                                // Registers the clone by hand: it gets the same two list entries
                                // that addMou(QRMouView) would add, and is then shown in the
                                // frame.
                                QRMouView view = new QRMouView(ctx, nEvent);
                                view.inin(item);
                                view.setOnTouchListener(nTouchListener);
                                nMouList.add(view);
                                mMouList.add(new ItemList(w));
                                setCutView(w, view);
                            }
                        });
                    }
                    break;
                }
            });
            // Consumes the long press so the item click handler does not also open the module.
            return true;
        });
        mMouList.setNestedScrollingEnabled(true);

        //添加变量
        mMenu.findViewById(R.id.addvar).setOnClickListener(v->{
            mDrawer.closeDrawers();
            // The cast selects the addVar(String) overload; a bare null would be ambiguous among
            // the three addVar overloads.
            addVar((String)null);
        });
        nVarList = new ArrayList<>();
        mVarList = mMenu.findViewById(R.id.menu_ilist_vars);
        mVarList.setIsLoadMore(false);
        mVarList.inin(R.layout.list_titem);
        mVarList.setNestedScrollingEnabled(true);
        // Position i indexes nVarList directly, relying on the same order-pairing as the module
        // list.
        mVarList.getAdapter().setOnItemClickListener((adapter, view, i) -> {
            mDrawer.closeDrawers();
            setCutView(nVarList.get(i).getSign(),nVarList.get(i));
        });
        
    }

    /**
     * 选择引入指定接口的模块
     */
    private void getInMou(String interName, TextListener listener) {
        // QRUtils.getInMou picks the modules that offer interName. When there are none, a message
        // is shown and listener is never called. Otherwise listener receives the chosen module's
        // sign.
        List<QRMouView> list = QRUtils.getInMou(interName, nMouList);
        if(list == null || list.size() < 1) {
            M.echo2(ctx, "没有可选择的模块，请先添加模块！");
            return;
        }

        List<ItemList> mous = new ArrayList<>();
        for(QRMouView m : list) {
            mous.add(new ItemList(m.getSign()));
        }
        DiaList.show(ctx, "选择模块", "取消", mous, (dialog, list1, s, i) -> {
            listener.text(s);
        });
    }

    /**
     * 设置显示视图
     */
    final void setCutView(String TAG,View v){
        // A null TAG blanks the title. The frame is emptied before a view is added, so it never
        // holds more than one view; a null v simply leaves it empty.
        if(TAG!=null) {
            UView.getTextView(mRoot, R.id.title).setText(TAG);
        }else {
            UView.getTextView(mRoot, R.id.title).setText("");
        }
        mFrame.removeAllViews();
        if(v == null) {
            return;
        }

        mFrame.addView(v);
        // The shown view also gets the page's touch listener.
        v.setOnTouchListener(nTouchListener);
        nCutView = v;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void setOnTouchListener(OnTouchListener nTouchListener) {
        // Also forwards the listener to the frame and the menu, so touches there reach it. mFrame
        // and mMenu exist only after onStart, so this must not be called earlier.
        super.setOnTouchListener(nTouchListener);
        mFrame.setOnTouchListener(nTouchListener);
        mMenu.setOnTouchListener(nTouchListener);
    }

    /**
     * 添加模块
     */
    private void addMou(String tag) {
        //先设置标题
        if(J.empty(tag)){
            // An empty tag first asks for a sign. A blank answer stops, a duplicate reopens the
            // dialog, and a unique answer re-enters addMou with it. Example: with modules a and b,
            // entering b shows the duplicate message and asks again; entering c creates module c
            // and shows it.
            JenDia.input(ctx, "输入模块标识", "要求唯一的！",
                    (s, s2) -> {
                        if(J.empty(s)){
                            M.echo("模块标题不可为空");
                            return;
                        }
                        if (nMouList.size() > 0)
                            for(QRMouView mouView : nMouList){
                                if(mouView.getSign().equals(s)){
                                    M.echo("模块标题重复");
                                    addMou("");
                                    return;
                                }
                            }
                        addMou(s);
                    });
            return;
        }

        // A module made here is shown at once, unlike addMou(QMItem), which only lists it.
        QRMouView mouView = new QRMouView(ctx,nEvent);
        mouView.setSign(tag);
        addMou(mouView);
        setCutView(mouView.getSign(),mouView);
    }

    /**
     * 载入模块
     * @param mItem 模块
     */
    public void addMou(QMItem mItem){
        // Builds a module view from stored data without showing it.
        QRMouView mouView = new QRMouView(ctx,nEvent);
        mouView.inin(mItem);
        addMou(mouView);
    }

    /**
     * 添加模块视图
     * @param view qzer模块视图
     */
    public void addMou(QRMouView view){
        // Appends to both lists together, so index i of nMouList stays paired with row i of
        // mMouList.
        nMouList.add(view);
        mMouList.add(new ItemList(view.getSign()));
    }

    /**
     * 添加变量
     */
    private void addVar(String tag) {
        //先设置标题
        if(J.empty(tag)){
            // Follows the same ask, check and retry flow as addMou(String), but compares the
            // answer against variable signs.
            JenDia.input(ctx, "输入变量标识", "要求唯一的！",
                    (s, s2) -> {
                        if(J.empty(s)){
                            M.echo("模块标题不可为空");
                            return;
                        }
                        if (nVarList.size() > 0)
                            for(QRVView vView : nVarList){
                                if(vView.getSign().equals(s)){
                                    M.echo("变量标识重复");
                                    addVar("");
                                    return;
                                }
                            }
                        addVar(s);
                    });
            return;
        }

        // A variable made here is shown at once; addVar(QVItem) only lists it.
        QRVView vView = new QRVView(ctx);
        vView.setSign(tag);
        addVar(vView);
        setCutView(tag,vView);
    }

    /**
     * 添加变量
     * @param vItem 变量
     */
    public void addVar(QVItem vItem){
        QRVView vView = new QRVView(ctx);
        vView.inin(vItem);
        addVar(vView);
    }

    /**
     * 添加变量
     * @param vView qzer变量视图
     */
    public void addVar(QRVView vView) {
        // Appends to both lists together, so index i of nVarList stays paired with row i of
        // mVarList.
        nVarList.add(vView);
        mVarList.add(new ItemList(vView.getSign()));
    }


    /**
     * Empty here; QRPage overrides it to save and reopen the current module.
     */
    @Override
    public void debug() {

    }

    /**
     * Returns null here, which the export handler treats as nothing to export. QRPage supplies the
     * real save.
     */
    public QItem save(){return null;}

    /**
     * 删除模板
     */
    final void delMou(int index){
        // Clears the frame first when the module being deleted is the one on screen. The removal
        // then happens at the same index in both lists to keep them paired.
        if(nCutView == nMouList.get(index)){
            setCutView(null,null);
        }
        if(index < mMouList.size()) {
            nMouList.remove(index);
            mMouList.delItem(index);
        }
    }
}
