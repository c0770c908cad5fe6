/*
 * Editor page for building a template out of modules and variables: a drawer menu holds the
 * template info rows, the 轻站 and 搜索 selectors, the export list and the module and variable lists,
 * while the center frame shows the module or variable view being edited. Modules and variables are
 * each kept twice, as views in nMouList and nValList and as display rows in mMouList and mValList,
 * and the add and delete paths change both at the same index so that a row click can look up its
 * view by position. setCutView swaps the frame content and records it in nCutView, which the
 * delete paths compare against before removing a view. nEvent, built in init, is handed to module
 * views so they can query the current modules and variables. onCreateView must run first, because
 * init and initMenu find every view through mRoot.
 */
package cn.nr19.mbrowser.frame.function.qz.edit;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.sql.QSql;
import cn.nr19.mbrowser.frame.function.qz.core.QInType;
import cn.nr19.mbrowser.frame.function.qz.core.QItem;
import cn.nr19.mbrowser.frame.function.qz.core.QUtils;
import cn.nr19.mbrowser.frame.function.qz.core.mou.QMItem;
import cn.nr19.mbrowser.frame.function.qz.edit.mou.QRMouView;
import cn.nr19.mbrowser.frame.function.qz.var.QRVView;
import cn.nr19.mbrowser.frame.function.qz.var.QVItem;
import cn.nr19.mbrowser.frame.page.impl.Page;
import cn.nr19.u.DiaTools;
import cn.nr19.u.Pw;
import cn.nr19.browser.widget.cn.键盘遮挡处理;
import cn.nr19.u.event.OnTouchType;
import cn.nr19.u.event.TextListener;
import cn.nr19.u.utils.Fun;
import cn.nr19.u.utils.J;
import cn.nr19.utils.android.UView;
import cn.nr19.u.view_list.i_list.IListView;
import cn.nr19.u.view_list.i_list.ItemList;
import cn.nr19.u.view_list.i.IListItem;
import cn.nr19.u.view_list.list_ed.EdListItem;
import cn.nr19.u.view_list.list_ed.EdListView;

import java.util.ArrayList;
import java.util.List;

/**
 * qz编辑器
 */
public class QRPageImpl extends Page {

    /**
     * Root of the inflated qz_er layout; it must be set before init runs, since every view lookup
     * there starts from it.
     */
    private View                    mRoot;          // 视图

    private DrawerLayout            mDrawer;        // 抽屉布局

    /***************  编辑界面  ***************/

    protected View                nCutView;       // 当前显示内容
    /**
     * Module views in the same order as the rows of mMouList; a row index from that list is used
     * directly as an index here.
     */
    protected List<QRMouView>     nMouList;       // 模块列表
    /**
     * Variable views, index-aligned with the rows of mValList in the same way.
     */
    protected List<QRVView>       nValList;       // 变量列表

    private FrameLayout             mFrame;         // 显示视图
    private TextView                mTitle;         // 标题

    /***************  基础和保存  ***************/

    protected EdListView          mInfoList;      // 模板信息列表

    /**
     * 对应模板
     */
    public QSql nItem;

    /***************  依赖和导出  ***************/

    protected TextView            mInHome;        // 轻站名称
    protected TextView            mInSearach;     // 轻检索名称
    protected EdListView          mInList;        // 依赖列表

    /***************  变量控制  ***************/

    protected IListView         mValList;       // 变量列表

    /***************  模块控制  ***************/

    protected IListView         mMouList;       // 模块列表

    /**
     * Scrolling drawer content holding the info, export, module and variable controls; initMenu
     * assigns it before init attaches the touch listener to it.
     */
    private NestedScrollView        mMenu;          // 控制区域



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.qz_er,null);
        init();
        return mRoot;
    }

    /**
     * 初始化UI
     */
    public void init(){

        // Callback object passed to module views; it reads the live nMouList and nValList, so a
        // module view sees modules and variables added or deleted after it was created.
        nEvent = new QREvent() {
            @Override
            public List<IListItem> getMouList(int ...t) {
                // Filters modules by the given type codes through QRUtils.getMouList; with no
                // codes the result is empty, and a -1 code matches every module.
                return QRUtils.getMouList(nMouList,t);
            }

            @Override
            public List<ItemList> getVars() {
                // One row per variable, carrying only its sign, in list order.
                List<ItemList> res = new ArrayList<>();
                for ( QRVView s : nValList ){
                    res.add( new ItemList(s.getSign()) );
                }
                return res;
            }

            @Override
            public QVItem getVar(String name) {
                // Returns the saved QVItem of the first variable whose sign equals name, or null
                // when none matches.
                for ( QRVView s : nValList ){
                    if ( s.getSign().equals(name) ){
                        return s.save();
                    }
                }
                return null;
            }

            @Override
            public void onMouChange() {

            }
        };

        mDrawer = mRoot.findViewById(R.id.qzer_drawer);
        mTitle  = mRoot.findViewById(R.id.title);

        mRoot.findViewById(R.id.moreButton)
                .setOnClickListener((view) -> {
                    mDrawer.requestLayout();
                    mDrawer.openDrawer(5);
                });

        mRoot.findViewById(R.id.btDebug).setOnClickListener((v)->debug());

        mRoot.findViewById(R.id.btSave).setOnClickListener((v)->save());
        // A long press saves first and then, only when the storage write permission is granted,
        // exports using the sqlId of the saved item; a refusal only shows a message.
        mRoot.findViewById(R.id.btSave).setOnLongClickListener((v)->{
            QItem r = save();
            Pw.get(has->{
                if ( has )QUtils.outApp(ctx,r.sqlId);
                else App.echo("导出失败，没有文件读出权限！");
            }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            return true;
        });
        mTitle.setText("创建轻站");

        mFrame = mRoot.findViewById(R.id.frame);
        new 键盘遮挡处理(mFrame);

        // initMenu assigns mMenu, which the touch listener below needs; setCutView(null, null)
        // then starts with an empty title and an empty frame.
        initMenu();
        setCutView(null,null);

        /* 绑定点拖动事件 如滑动冲突 */
        mFrame.setOnTouchListener(nTouchListener);
        mMenu.setOnTouchListener(nTouchListener);
    }

    public QItem save(){
        return null;
    }

    /**
     * 初始化控制
     */
    private void initMenu(){

        mMenu = mRoot.findViewById(R.id.menu);

        /**
         初始化模板信息
         */
        mInfoList = mRoot.findViewById(R.id.qzInfoList);
        mInfoList.inin();
        // The click cases follow the order of the rows added below: 0 is 名称, 1 is 简介 and 3 is 标识;
        // row 2 (版本) has no case, so tapping it does nothing here.
        mInfoList.nAdapter.setOnItemClickListener((a,vv,i)->{
            switch (i){
                case 0:
                    DiaTools.input(ctx, "名称", "", (s, s1)->{
                        mInfoList.setValue(i,s);
                    });
                    break;
                case 1:
                    DiaTools.input(ctx, "简介", "", (s, s1)->{
                        mInfoList.setValue(i,s);
                    });
                    break;
                case 3:
                    DiaTools.text(ctx, "是否重新生成标识", (i1, di) -> {
                        if ( i1 == 0 ){
                            // Runs only when the dialog reports choice 0; the new identifier is
                            // the MD5 of the current time in milliseconds as a decimal string, so
                            // two regenerations in the same millisecond give the same value.
                            mInfoList.get(i).value = Fun.getMD5( Long.toString(System.currentTimeMillis()) );
                            mInfoList.re(i);
                        }
                    });
                    break;
            }
        });
        // The order of these rows fixes the indices used by the click switch above; inserting or
        // reordering rows shifts those cases.
        mInfoList.add( new EdListItem(0,"名称") );
        mInfoList.add( new EdListItem(0,"简介") );

        mInfoList.add( new EdListItem(1,"版本") );
        mInfoList.add( new EdListItem(0,"标识") );

        /**
         导出选项
         */
        mInHome = mMenu.findViewById(R.id.in_qn);
        mInSearach = mMenu.findViewById(R.id.in_search);
        mMenu.findViewById(R.id.in_qnbt).setOnClickListener((v)->{
            // Offers only modules whose type fits 轻站 and writes the chosen sign into in_qn; an
            // empty result leaves the text unchanged.
            getInMou(v, QInType.轻站.name(),s -> {
                if ( !J.empty(s) ) UView.getTextView(mMenu,R.id.in_qn).setText(s);
            });
        });
        mMenu.findViewById(R.id.in_searchbt).setOnClickListener((v)->{
            getInMou(v,QInType.搜索.name(),(s)->{
                if ( !J.empty(s) )UView.getTextView(mMenu,R.id.in_search).setText(s);
            });
        });

        /**
         导出工具
         */
        mMenu.findViewById(R.id.inAdd).setOnClickListener((v)->{
            // The export type names double as the row names of mInList; the 设置 action later passes
            // that name back to getInMou as the QInType to filter by.
            List<IListItem> a = new ArrayList<>();
            a.add(new IListItem( QInType.卡片.name() ));
            a.add(new IListItem( QInType.小虫.name() ));
            DiaTools.redio_mini(ctx, UView.getX(v), UView.getY(v),a,(i)->{
                mInList.add( new EdListItem(a.get(i).name) );
            });
        });
        mInList = mMenu.findViewById(R.id.inList);
        mInList.nAdapter.setOnItemClickListener((a,vv,i)->{
            // Popup choice 0 is 设置 and 1 is 删除, matching the label order passed at the end of the
            // call.
            DiaTools.redio_mini(ctx, UView.getX(vv), UView.getY(vv),(ii)->{
                if ( ii == 0 ){
                    getInMou(vv,mInList.get(i).name,(s)->{
                        if ( !J.empty(s) ){
                            // Stores the picked module sign as the row value and redraws only that
                            // row.
                            mInList.get(i).value = s;
                            mInList.re(i);
                        }
                    });
                }else if ( ii == 1 ){
                    mInList.del(i);
                }
            },"设置","删除");
        });

        /**
         模块列表区域
         */
        mMenu.findViewById(R.id.addmou).setOnClickListener((v)->{
            mDrawer.closeDrawers();
            // An empty name makes addMou prompt for the identifier first.
            addMou("");
        });
        nMouList = new ArrayList<>();
        mMouList = mMenu.findViewById(R.id.moulist);
        mMouList.setIsLoadMore(false);
        mMouList.inin(R.layout.item_tt);
        // Row position i indexes nMouList directly, which holds because the add and delete paths
        // change both lists together.
        mMouList.nAdapter.setOnItemClickListener((a,vv,i)->{
            mDrawer.closeDrawers();
            setCutView( nMouList.get(i).getSign(),nMouList.get(i) );
        });
        mMouList.nAdapter.setOnItemLongClickListener((a,vv,i)->{
            List<IListItem> rr = new ArrayList<>();
            rr.add( new IListItem("编辑") );
            rr.add( new IListItem("删除") );
            rr.add( new IListItem("克隆该模块") );
            DiaTools.redio_mini(ctx, UView.getX(vv), UView.getY(vv),rr,(i1)->{
                // Dispatch is by label text, so these case strings must stay identical to the
                // labels added above.
                switch ( rr.get(i1).name ){
                    case "编辑":
                        setCutView( nMouList.get(i).getSign(),nMouList.get(i) );
                        break;
                    case "删除":
                        DiaTools.text(ctx, null,
                                "是否确认删除该模板" + mMouList.getName(i),
                                "确认", "取消",new DiaTools.OnClickListener(){
                                    @Override
                                    public void onClick(int can, DialogInterface dialog) {
                                        // Deletes only when the first button (确认) is chosen.
                                        if ( can == 0 ) delMou(i);
                                    }
                                });
                        break;
                    case "克隆该模块":
                        DiaTools.input(ctx, "设置克隆标题","", new DiaTools.OnDiaListener(){
                            @Override
                            public void enter(String s, String s1) {
                                // A clone needs a non-empty sign that no existing module uses;
                                // either failure shows a message and adds nothing.
                                if ( s == null || s.isEmpty() ){
                                    App.echo("克隆失败，模块标题不能为空");
                                    return;
                                }
                                for (QRMouView mou : nMouList ){
                                    if ( mou.getSign().equals(s) ){
                                        App.echo("克隆失败，标题重复");
                                        return;
                                    }
                                }
                                // Copies the module's saved QMItem through Fun.clone; a null
                                // result is treated as a failed copy.
                                QMItem clone =  (QMItem)Fun.clone( nMouList.get(i).save() );
                                if ( clone == null ){
                                    App.echo("克隆失败");
                                    return;
                                }
                                clone.sign = s;
                                // The new view is added to both lists, gets the shared touch
                                // listener and is shown at once with its new sign as the title.
                                QRMouView tmp = new QRMouView(ctx,nEvent);
                                tmp.inin(clone);
                                tmp.setOnTouchListener(nTouchListener);
                                nMouList.add(tmp);
                                mMouList.add(new ItemList(s));
                                setCutView( s,tmp);
                            }
                        });
                        break;
                }
            });
            return true;
        });
        mMouList.setNestedScrollingEnabled(true);

        /**
         控制变量区域
         */

        mMenu.findViewById(R.id.addval).setOnClickListener((v)->{
            mDrawer.closeDrawers();
            addVar((String)null);
        });
        nValList = new ArrayList<>();
        mValList = mMenu.findViewById(R.id.menu_ilist_vars);
        mValList.setIsLoadMore(false);
        mValList.inin(R.layout.item_tt);
        mValList.setNestedScrollingEnabled(true);
        mValList.nAdapter.setOnItemClickListener((a,vv,i)->{
            mDrawer.closeDrawers();
            setCutView(nValList.get(i).getSign(),nValList.get(i));
        });
        mValList.nAdapter.setOnItemLongClickListener((a,vv,i)->{
            // Deletion goes ahead only on dialog choice 0.
            DiaTools.text(ctx,"删除确认",(ii,dd)->{
                if ( ii==0 ) {
                    // The display row is removed first; nValList still holds the view at index i,
                    // so it can be compared with nCutView before being removed last, and if it was
                    // the shown view the frame is emptied.
                    mValList.delItem(i);
                    if ( nValList.get(i) == nCutView ){
                        mFrame.removeAllViews();
                        nCutView = null;
                    }
                    nValList.remove(i);
                }
            });
            return true;
        });
    }


    private void getInMou(View v,String type,TextListener cal){
        // QRUtils.getInMou returns null for a name that is not a QInType constant, which is
        // handled the same as an empty list.
        List<QRMouView> mous = QRUtils.getInMou(type, nMouList);
        if ( mous == null || mous.size() < 1 ) {
            App.echo2("没有可选择的模块，请先添加模块！");
            return;
        }
        List<IListItem> mouX = new ArrayList<>();
        for ( QRMouView mou : mous ){
            mouX.add(new IListItem(mou.getSign()));
        }
        // The callback receives the sign of the picked module, not the module view.
        DiaTools.redio_mini(ctx, UView.getX(v), UView.getY(v),mouX,(i)->{
            cal.text(mouX.get(i).name);
        });
    }

    /**
     * 设置当前显示的视图
     * @param title 标题
     * @param tmp 显示内容
     */
    final void setCutView(String title,View tmp){
        // A null title clears the title text.
        if ( title != null )
            UView.getTextView(mRoot,R.id.title).setText(title);
        else
            UView.getTextView(mRoot,R.id.title).setText("");
        mFrame.removeAllViews(); // 移除之前的一切
        // With a null view the frame stays empty and nCutView keeps its previous value.
        if ( tmp == null )
            return;
        mFrame.addView(tmp);
        // Each shown view gets the page touch listener, so drags inside it take the same path as
        // drags on the frame.
        tmp.setOnTouchListener( nTouchListener );
        nCutView = tmp;
        mFrame.postInvalidate();
    }

    /**
     * 添加模块
     * @param name 模块标识
     */
    private void addMou(String name){
        // With no name it prompts and re-enters itself: empty input stops with a message, a
        // duplicate sign shows a message and reopens the prompt, and a unique sign comes back here
        // to build the view.
        if ( J.empty(name) ){
            DiaTools.input(ctx, "输入模块标识", "要求唯一的！", (s, s1) -> {
                if ( J.empty(s) ){
                    App.echo("模块标题不可为空");
                    return;
                }
                if ( nMouList.size() > 0 )
                    for (QRMouView s2 : nMouList) {
                        if ( s2.getSign().equals(s) ){
                            App.echo("模块标题重复");
                            addMou("");
                            return;
                        }
                    }
                addMou(s);
            });
            return;
        }

        // A module made here starts with only its sign set, is added to both lists and is shown at
        // once.
        QRMouView tmp = new QRMouView(ctx,nEvent);
        tmp.setSign(name);
        addMou(tmp);
        setCutView(tmp.getSign(),tmp);
    }

    /**
     * Rebuilds a module view from saved QMItem data and appends it without showing it.
     */
    public void addMou(QMItem item){
        QRMouView tmp = new QRMouView(ctx,nEvent);
        tmp.inin(item);
        addMou(tmp);
    }

    /**
     * Appends to nMouList and mMouList together so their indices stay aligned; the row takes the
     * view's sign at this moment.
     */
    public void addMou(QRMouView tmp){
        nMouList.add(tmp);
        mMouList.add(new ItemList(tmp.getSign()));
    }

    /**
     * 添加变量
     * @param name 唯一标识
     */
    private void addVar(String name){
        // Same prompt-and-retry flow as addMou(String), checked against the variable signs.
        if ( J.empty(name) ){
            DiaTools.input(ctx, "输入变量标识", "要求唯一的！", (s, s1) -> {
                if ( J.empty(s) ){
                    App.echo("模块标题不可为空");
                    return;
                }
                if ( nValList.size() > 0 )
                    for (QRVView s2 : nValList) {
                        if ( s2.getSign().equals(s) ){
                            App.echo("变量标识重复");
                            addVar("");
                            return;
                        }
                    }
                addVar(s);
            });
            return;
        }

        QRVView tmp = new QRVView(ctx);
        tmp.setSign(name);
        addVar(tmp);
        setCutView(name,tmp);

    }

    /**
     * Rebuilds a variable view from saved QVItem data and appends it without showing it.
     */
    public void addVar( QVItem item ){
        QRVView tmp =  new QRVView(ctx);
        tmp.inin(item);
        addVar(tmp);
    }

    /**
     * Appends to both variable lists so row and view indices stay aligned.
     */
    public void addVar(QRVView tmp){
        nValList.add(tmp);
        mValList.add(new ItemList(tmp.getSign()));
    }

    @Override
    public boolean allowPatentSlide(OnTouchType type) {
        // Answers false for every OnTouchType.
        return false;
    }

    final void delMou( int i ){
        // If the module being deleted is on screen, the title and frame are cleared first.
        if ( nCutView == nMouList.get(i) ){
            setCutView(null,null);
        }
        // Removal happens only when i is within the display list, and then from both lists at the
        // same index.
        if ( i < mMouList.size() ) {
            nMouList.remove(i);
            mMouList.delItem(i);
        }
    }


    /**
     * Passed to the module views this page creates; it is set in init, so modules must not be
     * built before init runs.
     */
    QREvent nEvent;

    /**
     * 调试运行
     */
    public void debug(){

    }
}
