/*
 * Shows the home page as a grid of shortcut tiles built from HomeSql rows in ascending "position"
 * order, and opens a tile's target by its stored type when it is tapped. A long press or the add
 * tile turns on edit mode (isEditState). In edit mode the tiles can be dragged, edited or deleted,
 * a trailing add tile is shown, and the new order is written back to the database when a drag
 * ends. Vertical slides on the background fade the list or content, and a slide that passes the
 * threshold on release opens search or a card dialog. onCreateView must run before onStart, which
 * wires the touch listener to the views it created and then calls reload.
 */
package cn.nr19.mbrowser.view.main.pageview.home;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.data.setup.MSetupNames;
import cn.nr19.mbrowser.core.data.setup.MSetupUtils;
import cn.nr19.mbrowser.core.sql.HomeSql;
import cn.nr19.mbrowser.utils.Manager;
import cn.nr19.mbrowser.frame.main.ZbarActivity;
import cn.nr19.mbrowser.view.diapage.AddHomeItemDialog;
import cn.nr19.mbrowser.view.diapage.card.CardDialog;
import cn.nr19.mbrowser.view.diapage.record.RecordUtils;
import cn.nr19.mbrowser.view.main.page.Page;
import cn.nr19.u.DiaTools;
import cn.nr19.u.Pw;
import cn.nr19.u.utils.UFile;
import cn.nr19.u.UTimer;
import cn.nr19.u.event.OnTouchEvent;
import cn.nr19.u.event.OnTouchType;
import cn.nr19.u.utils.Fun;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UUrl;
import cn.nr19.utils.android.UView;
import cn.nr19.u.view_list.i.IListItem;
import cn.nr19.u.view_list.i.IListView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.litepal.LitePal;

/*
    首页
     */
public class HomePage extends Page {

    private FrameLayout mRoot;

    //首页内容部分
    private View mContentBack;

    //首页列表
    private IListView mList;

    //搜索栏
    private LinearLayout mSearchBox;

    /*item长按点击*/
    private BaseQuickAdapter.OnItemLongClickListener itemlongClickListener = (adapter, view, position) -> {
        // A long press on a normal tile enters edit mode, and the add tile is ignored. Returning
        // false leaves the event unconsumed. closeEditMode puts this field back on the adapter.
        if( ! isAddButton(mList.get(position))){
            startEdit();
        }
        return false;
    };

    /*
    其它组件
     */
    private ImageView mBackImage;
    /**
     * Set in onCreateView to one thirtieth of the window height. Vertical slide distance is
     * divided by it to count blocks.
     */
    private int touchBlockHeight;
    /**
     * Largest block count of the current slide. It is reset to 0 on touch down and whenever the
     * slide shrinks. up() starts an action only when it is above 6.
     */
    private float touchSlideBlockSize;

    /*是否为编辑状态*/
    private boolean isEditState;
    /*列表拖拽整理委托*/
    private ItemTouchHelper itemTouchHelper;

    public static HomePage newItem() {
        return new HomePage();
    }

    public HomePage() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {

        getPageItem();
        nPageItem.name = "主页";

        mRoot = (FrameLayout) inflater.inflate(R.layout.page_home, null);
        mContentBack = mRoot.findViewById(R.id.homeRelative);

        mSearchBox = mRoot.findViewById(R.id.home_searchdiv);

        /*初始化列表*/
        mList = mRoot.findViewById(R.id.list);
        mList.nRowSize = 5;
        mList.inin(R.layout.homepage_item,1);

        // A tap on the add tile enters edit mode and opens the add dialog, which reloads on
        // dismiss. In edit mode a tap offers edit or delete at the tile's screen position.
        // Otherwise the tile is opened.
        mList.nAdapter.setOnItemClickListener((adapter, view, position) -> {
            IListItem listItem = mList.get(position);
            if(listItem==null) return;
            if(isAddButton(listItem)){
                if( ! isEditState){
                    startEdit();
                    // When the list was empty it held only the placeholder add tile at 0, and
                    // startEdit appended another. For example [add] becomes [add, add], then [add]
                    // after this removal.
                    if(mList.size()>0 && isAddButton(mList.get(0))){
                        mList.delItem(0);
                    }
                }

                AddHomeItemDialog dialog = new AddHomeItemDialog();
                dialog.setOnDismissListener(dialog1 -> {
                    // Because edit mode is on at this point, reload first calls closeEditMode
                    // before rebuilding the list.
                    reload();
                });
                dialog.show();
                return;
            }
            if(isEditState){
                /*编辑该item*/
                DiaTools.redio_mini(
                        ctx,
                        UView.getX(view),
                        UView.getY(view),
                        which -> {
                    // Index 0 and 1 follow the order of the labels passed below: edit, then
                    // delete.
                    switch(which){
                        case 0:
                            editItem(position);
                            break;
                        case 1:
                            delItem(position);
                            break;
                    }
                },new String[]{"编辑","删除"}
                        );
                return;
            }

            openItem(mList.get(position));
        });

        /*item长按监听*/
        mList.nAdapter.setOnItemLongClickListener((adapter, view, position) -> {
            if( ! isAddButton(mList.get(position))){
                startEdit();
            }
            return false;
        });

        /*item删除监听*/
        mList.nAdapter.setOnItemChildClickListener((adapter, view, position)
                -> { if(view.getId()==R.id.button) delItem(position); }
        );

        /*拖拽排序*/
        itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {


            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

                // Outside edit mode tiles cannot move at all.
                if(isEditState == false){
                    return 0;
                }

                int dragFlag = 0;

                // 最后一项（添加按钮）不可拖动
                if(viewHolder.getAdapterPosition() == mList.size()-1){
                    return makeMovementFlags(dragFlag,0);
                }

                dragFlag = ItemTouchHelper.UP| ItemTouchHelper.DOWN| ItemTouchHelper.LEFT| ItemTouchHelper.RIGHT;

                return makeMovementFlags(dragFlag,0);

            } //此方法是何时进行任何删去或拖拽的动作

            @Override
            public boolean isLongPressDragEnabled() { //表示是否打开长拖异步事件（如果是true就会设置给view控件）
                return isEditState;
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder targetViewHolder) {

                // Refusing the last slot as a target keeps the add tile at the end.
                if(targetViewHolder.getAdapterPosition() == mList.size()-1){
                    return false;
                }

                int fromPosition = viewHolder.getAdapterPosition(); //得到拖动ViewHolder的position
                int toPosition = targetViewHolder.getAdapterPosition();

                // Moves the item by adjacent swaps so the tiles in between shift by one. For
                // example, from 4 to 1 the swaps are (4,3), (3,2), (2,1): the item lands at 1 and
                // the old 1..3 become 2..4.
                if(Math.abs(fromPosition-toPosition) == 1){
                    Collections.swap(mList.getList(),fromPosition,toPosition);
                }else if(fromPosition > toPosition){
                    for(int i = fromPosition;i>toPosition;i--){
                        Collections.swap(mList.getList(),i ,i - 1);
                    }
                }else if(fromPosition<toPosition){
                    for(int i = fromPosition;i<toPosition;i++){
                        Collections.swap(mList.getList(),i ,i + 1);
                    }
                }

                mList.nAdapter.notifyItemMoved(fromPosition, toPosition);
                return true; //接收

            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            } //如果是LEFT或者RIGHT的flag，向左或者向右滑动后执行此方法

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                super.onSelectedChanged(viewHolder, actionState);
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

                // 保存拖拽后的顺序
                for (int i = 0; i < mList.getList().size(); i++) {
                    App.log("mList",i,mList.get(i).name);
                    ContentValues values = new ContentValues();
                    values.put("position", i);
                    LitePal.update(HomeSql.class,values, mList.get(i).sqlId);
                }

                super.clearView(recyclerView, viewHolder);
            }

            @Override
            public boolean isItemViewSwipeEnabled() {//决定是否可以侧滑
                return false;
            }
        });
        itemTouchHelper.attachToRecyclerView(mList);

        mBackImage =  mRoot.findViewById(R.id.backimage);

        //点击空白处退出编辑模式
        mRoot.setOnClickListener(view ->{
            closeEditMode();
        });
        mBackImage.setOnClickListener(view ->{
            closeEditMode();
        });

        //点击搜索框则激活搜索
        mRoot.findViewById(R.id.home_searchdiv_c1).setOnClickListener(view ->{
            Manager.getBrowser().showSearch(-1,null);
        });
        mRoot.findViewById(R.id.home_searchdiv_icon).setOnClickListener(view ->{
            Manager.getBrowser().showSearch(-2,null);
        });

        //点击扫码按钮则激活扫码
        mRoot.findViewById(R.id.erweima).setOnClickListener(view ->{

            // Asks for camera permission before starting ZbarActivity with request code 6. The
            // result listener loads a URL result as a page and sends any other non-empty text to
            // the search frame. A null intent or empty result does nothing.
            Pw.get(success -> {
                if (!success) {
                    App.echo("未给予相机权限");
                    return;
                }
                //启动二维码Activity
                App.run( activity -> {
                    activity.nResultListener =  (requestCode, resultCode, data) -> {
                        if(data==null) return;
                        String result = data.getStringExtra("result");
                        if(J.empty(result)) return;
                        int type = data.getIntExtra("type",0);
                        if(UUrl.isUrl(result)){
                            Manager.load(UUrl.newUrl(result,null));
                        }else{
                            Manager.showSearchFrame(result);
                        }
                    };
                    activity.startActivityForResult( new Intent(activity,ZbarActivity.class),6);
                });
            }, "android.permission.CAMERA");

        });

        // For example, a 2400 px tall window gives 80 px per block.
        touchBlockHeight = App.getWinInfo().height / 30;

        return mRoot;
    }

    /*
    打开指定item，可以是网址或书签或历史记录
     */
    private void openItem(IListItem item){
        // The row is looked up again by sqlId, so a deleted row shows a message instead of
        // opening. type2 comes from sql.type in addItem. Types 2 and 110 load value, while 3, 4
        // and 5 use valueId. Any other type does nothing.
        HomeSql homeSql = LitePal.find(HomeSql.class,item.sqlId);
        if(homeSql==null){
            DiaTools.text(ctx,"打开姿势有误或本项目对应数据已失效。");
            return;
        }
        switch ( item.type2 ){
            case 2:
            case 110:
                Manager.load(homeSql.value);
                break;
            case 3:
                RecordUtils.openBookmark(homeSql.valueId);
                break;
            case 4:
                RecordUtils.openHistory(homeSql.valueId);
                break;
            case 5:
                Manager.loadQm(homeSql.valueId);
                break;
        }
    }

    //开始编辑
    private void startEdit(){

        // Guards against a second entry, which would append a second add tile.
        if(isEditState) return;

        // The background slide listener is removed so gestures cannot fade views while editing.
        // closeEditMode restores it.
        mContentBack.setOnTouchListener(null);
        isEditState = true;
        for (IListItem itm : mList.getList()){
            // A non-null button marks each tile as being in edit mode. closeEditMode sets it back
            // to null, and addItem uses "" for tiles added while editing.
            itm.button = " ";
        }

        //移除长按事件
        mList.nAdapter.onLongClickListener = null;
        //开始能编辑
        mList.nAdapter.enableDragItem(itemTouchHelper);
        //末尾加入添加按钮
        IListItem item = new IListItem();
        // A null name plus this image is exactly what isAddButton tests for.
        item.imgId = R.mipmap.ic_additem;
        mList.add(item);
        mList.re();
    }

    /*
    是否为添加按钮
     */
    private boolean isAddButton(IListItem item){
        // Saved shortcuts take their name from sql.name, so only tiles built without a name and
        // with this image count as the add button.
        return item.name==null && item.imgId == R.mipmap.ic_additem;
    }

    /*
    删除指定item
     */
    private void delItem(int position){
        // The row is removed from the database before the tile. If that empties the grid, a
        // placeholder add tile is put in so the grid never has zero items.
        LitePal.delete(HomeSql.class,mList.get(position).sqlId);
        mList.delItem(position);
        if(mList.size()==0){
            IListItem item = new IListItem();
            item.imgId = R.mipmap.ic_additem;
            mList.add(item);
        }
    }

    //关闭编辑模式
    private void closeEditMode(){

        /*
        恢复背景的触摸事件
         */
        mRoot.setOnTouchListener(touchListener);
        //点击列表空白处退出编辑模式
        mList.setClickable(true);
        mList.setOnClickListener(view ->{
            closeEditMode();
            App.log("listOncLICK");
        });
        // Restores the slide listeners, click-to-exit on the list, the long-press listener and
        // drag off, which together undo what startEdit changed.
        mContentBack.setOnTouchListener(touchListener);
        mList.nAdapter.disableDragItem();
        /*长按事件还原*/
        mList.nAdapter.onLongClickListener = itemlongClickListener;

        isEditState = false;
        for (IListItem itm : mList.getList()){
            itm.button = null;
        }

        // Drops the trailing tile only when it has no name, which is how the appended add tile
        // looks.
        if(mList.getName(mList.size() - 1)==null)
        mList.delItem(mList.size() - 1);

        if(mList.size() == 0){
            mList.add(new IListItem(null,R.mipmap.ic_additem));
        }

        // isEditState is already false here, so the reload this triggers does not call
        // closeEditMode again.
        reload();
    }

    /*
    编辑指定item
     */
    private void editItem(int position){

        // The dialog is filled from the database row rather than from the tile. If the row is
        // gone, nothing opens.
        View root = View.inflate(ctx, R.layout.page_home_item_setup,null);
        HomeSql homeSql = LitePal.find(HomeSql.class,mList.get(position).sqlId);
        if(homeSql==null) return;
        EditText name = root.findViewById(R.id.name);
        EditText value = root.findViewById(R.id.target);
        EditText icon = root.findViewById(R.id.back);
        name.setText(homeSql.name);
        value.setText(homeSql.value);
        icon.setText(homeSql.icon);

        Dialog dialog =DiaTools.newView(ctx,root);

        root.findViewById(R.id.cancel).setOnClickListener(v -> {
            dialog.dismiss();
        });

        root.findViewById(R.id.enter).setOnClickListener(v -> {
            dialog.dismiss();
            // The three fields are saved as typed. reload then rebuilds the tile, so a new icon
            // text is parsed again by addItem.
            homeSql.name = name.getText().toString();
            homeSql.icon = icon.getText().toString();
            homeSql.value = value.getText().toString();
            homeSql.save();
            reload();
        });

    }

    @Override
    public void reload() {

        // closeEditMode calls reload itself after clearing the flag, so this nested call runs once
        // and then the outer reload continues.
        if(isEditState == true){
            closeEditMode();
        }

        mList.getList().clear();

        // Activity.runOnUiThread runs the task at once on the UI thread and posts it from any
        // other thread. So whether tiles are added before mList.re() depends on the calling
        // thread.
        List<HomeSql> list = LitePal.order("position asc").find(HomeSql.class);
        for (HomeSql sql : list ){
            ctx.runOnUiThread(()->addItem(sql));
        }

        // An empty table still shows the add tile, so there is something to tap.
        if(list.size()==0){
            IListItem item = new IListItem();
            item.imgId = R.mipmap.ic_additem;
            mList.add(item);
        }

        mList.re();

        // The background image is shown only when the setting is on and the file at the stored
        // path exists. In every other case it is hidden.
        App.run(activity -> {

            boolean enable = MSetupUtils.get(MSetupNames.EnableHomeBackImage,false);
            if(enable){
                String url = MSetupUtils.get(MSetupNames.HomeBackImageFileUrl,"");
                if(UFile.has(url)){
                    mBackImage.setVisibility(View.VISIBLE);
                    Glide.with(mBackImage).load(new File(url)).into(mBackImage);
                }else{
                    mBackImage.setVisibility(View.GONE);
                }
            }else{
                mBackImage.setVisibility(View.GONE);
            }

        });

        ctx.runOnUiThread(()->{

        });

    }

    private void addItem(HomeSql sql){

        // The row is saved before use, and later again if a color is assigned.
        sql.save();

        // Removes a trailing add tile so the new tile is placed before it. The edit-mode branch
        // below re-appends the add tile.
        if( mList.size()>0 && isAddButton(mList.get(mList.size() - 1))){
            mList.delItem(mList.size() - 1);
        }

        IListItem item = new IListItem();
        item.type2 = sql.type;
        item.name = sql.name;
        item.sqlId = sql.id;
        boolean def = false;
        if(isEditState) item.button = "";

        /*无可用图标时使用随机底色*/
        if(J.empty2(sql.icon) || sql.icon.length() <=3 ){
            def = true;
        }else{
            if(sql.icon.substring(0,1).equals("#")){
                try{
                    item.imgBackColor = Color.parseColor(sql.icon);
                }catch (Exception e){
                    def = true;
                }
            }else {
                //是图标皮肤
                if(sql.icon.substring(0,2).equals("m:")){
                    item.img = sql.icon;
                }else if(sql.icon.length() > 5 && sql.icon.substring(0,4).equals("file")){
                    // A "file" value of 10 characters or fewer matches neither branch, so it gets
                    // no image and no color.
                    if(sql.icon.length() > 10 && sql.icon.substring(0,7).equals("file://")){
                        item.img = sql.icon;
                    }else if(sql.icon.length() > 10 && sql.icon.substring(0,5).equals("file:")){
                        item.img = "file://" + sql.icon.substring(5);
                    }
                }else if(sql.icon.length() > 5 && sql.icon.substring(0,4).equals("http")){
                    item.img = sql.icon;
                }else{
                    def = true;
                }
            }
        }

        if(def == true){
            String[] ma = {
                    "#F09C9C9C" ,
                    "#F0913F84" ,
                    "#F0DF294F" ,
                    "#F0FEAB45" ,
                    "#F0FE844F" ,
                    "#F08F8AF3" ,
                    "#F00086F1" ,
                    "#F0BB683C" ,
                    "#F0D9AF6C" ,
                    "#F0828EBA" ,
            };
            // The chosen color string is written back to sql.icon and saved. On the next load,
            // "#F09C9C9C" (9 characters, starting with #) parses as a color, so the tile keeps the
            // same color.
            String i = ma[Fun.随机数(0,ma.length - 1 )];
            item.imgBackColor = Color.parseColor(i);
            sql.icon = i;
            sql.save();
        }

        mList.add(item);

        if(isEditState){
            // While editing, the add tile is appended again after each new tile as long as the
            // list, including it, holds fewer than 10 items.
            if( mList.size()<10){
                mList.add(new IListItem(null,R.mipmap.ic_additem));
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the page ends edit mode, which also reloads the tiles.
        if(isEditState == true){
            closeEditMode();
        }
    }

    @Override
    public void onDestroyView() {
        // The null check keeps a second call from tearing down views that were already released.
        if( mRoot!=null){
            mList.kill();
            mList = null;
            mContentBack = null;
            mRoot.removeAllViews();
            mRoot = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets list opacity in case a slide left it faded when the page was left.
        UView.setAlphaAllView(mList,1);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Uses views created in onCreateView, then fills the grid.
        mRoot.setOnTouchListener(touchListener);
        mContentBack.setOnTouchListener(touchListener);
        mBackImage.setClickable(true);
        mBackImage.setOnTouchListener(touchListener);

        reload();

    }

    /**
     * 触摸部分
     */
    private OnTouchEvent touchListener = new OnTouchEvent(new OnTouchEvent.Listener(){
        @Override
        public void down(View v, float downX, float downY) {
            // 触摸数值
            touchSlideBlockSize = 0;

        }
        @Override
        public void horizontal(View v, float moveX, float moveY, float lastX, float lastY) {
        }
        @Override
        public void vertical(View v, float moveX, float moveY, float lastX, float lastY) {

            //编辑模式中就不允许
            if(isEditState == true) return;

            if(touchListener.type == OnTouchType.toBottom){
                if(lastY > 0 ){
                    UView.setAlphaAllView(mList,1);
                }else{
                    // For example, with 80 px blocks and lastY of -400, block is 5. That gives
                    // alpha 1 - 5/10 = 0.5 and a bottom margin of 20 - 25 = -5 dp. At the cap of
                    // 10 the alpha is 0 and the margin is -30 dp.
                    float block = Math.abs(lastY / touchBlockHeight);
                    //如果大于值则增加,小于则减为0,防止反复横跳
                    if( block < touchSlideBlockSize ){
                        touchSlideBlockSize = 0;
                    }else {
                        touchSlideBlockSize = block;
                    }
                    if(block> 10){
                        block = 10;
                    }
                    UView.setAlphaAllView(mList,1 - (block / 10) );
                    RelativeLayout.LayoutParams params =
                            (RelativeLayout.LayoutParams) mSearchBox.getLayoutParams();
                    params.bottomMargin = Fun.dip2px(
                            ctx,
                            20 - (block) * 5
                    );
                    mSearchBox.setLayoutParams(params);
                }
            }else if (touchListener.type == OnTouchType.toUp){
                if(lastY < 0) {
                    UView.setAlphaAllView(mContentBack,1);
                }else{

                    // Upward slides fade the content area over 20 blocks. For example, a block
                    // count of 10 gives alpha 0.5.
                    float block = Math.abs(lastY / touchBlockHeight);
                    //如果大于值则增加,小于则减为0,防止反复横跳
                    if( block < touchSlideBlockSize ){
                        touchSlideBlockSize = 0;
                    }else{
                        touchSlideBlockSize = block;
                    }

                    if(block> 20){
                        block = 20;
                    }
                    UView.setAlphaAllView(mContentBack,1 - (block / 20) );
                }
            }
        }

        @Override
        public void up(View v, float moveX, float moveY) {
            super.up(v, moveX, moveY);
            // A count above 6 starts an action. With 80 px blocks that needs a slide of more than
            // 480 px.
            if(touchSlideBlockSize > 10){
                touchSlideBlockSize = 10;
            }
            if( touchSlideBlockSize > 6 && isEditState == false){

                //搜索启动
                if(touchListener.type == OnTouchType.toBottom) {
                    // The timer moves the search box a further 10 dp down per tick from where the
                    // slide left it. Its finish restores the 20 dp margin and list opacity after
                    // the search frame has opened.
                    UTimer timer = new UTimer().inin(ctx);
                    timer.setOnListener(new UTimer.OnListener() {
                        @Override
                        public void finish() {
                            RelativeLayout.LayoutParams params =
                                    (RelativeLayout.LayoutParams) mSearchBox.getLayoutParams();

                            params.bottomMargin = Fun.dip2px(ctx ,20);
                            mSearchBox.setLayoutParams(params);
                            UView.setAlphaAllView(mList, 1);
                            mList.nAdapter.notifyDataSetChanged();

                        }

                        @Override
                        public void count(int count) {
                            RelativeLayout.LayoutParams params =
                                    (RelativeLayout.LayoutParams) mSearchBox.getLayoutParams();
                            params.bottomMargin = Fun.dip2px(
                                    ctx,
                                    20 - touchSlideBlockSize * 5 - count * 10
                            );
                            mSearchBox.setLayoutParams(params);
                        }
                    });
                    timer.autoKill = true;
                    timer.start(5, 30);
                    UView.setAlphaAllView(mList, 0);
                    Manager.showSearchFrame(null);
                }else{
                    // An upward slide opens the card dialog and hides the content for 200 ms.
                    new CardDialog(ctx).show();
                    UView.setAlphaAllView(mContentBack, 0);
                    App.getHandler().postDelayed(() -> {
                        UView.setAlphaAllView(mContentBack, 1);
                    },200);

                }

            }else {

                // Below the threshold the slide is undone: the list or content becomes opaque
                // again and the search box goes back to 20 dp.
                if(touchListener.type == OnTouchType.toBottom){
                    UView.setAlphaAllView(mList,1);
                    RelativeLayout.LayoutParams params =
                            (RelativeLayout.LayoutParams) mSearchBox.getLayoutParams();
                    params.bottomMargin = Fun.dip2px(ctx,20);
                    mSearchBox.setLayoutParams(params);

                } else {
                    UView.setAlphaAllView(mContentBack,1);
                }


            }

        }

        @Override
        public void onTouch(View v, MotionEvent event) {
            super.onTouch(v, event);
        }
    });

}
