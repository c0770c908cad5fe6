/*
 * Builds the browser's home page: a grid of shortcut tiles stored as HomeSql rows, plus an
 * optional background image and swipe gestures. reload reads every row ordered by its position
 * column and turns each into a tile through addItem, which also picks the tile's image or colour.
 * Tapping a tile opens it, while a long press or the add tile enters edit mode. Edit mode is
 * shared state: it switches off the swipe listeners, lets tiles be dragged (the new order is
 * written back to the database) and keeps an add tile at the end. Outside edit mode, touchListener
 * turns vertical swipes into opening the input screen or a CardDialog.
 */
package cn.nr19.mbrowser.frame.page.home;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.Manager;
import cn.nr19.mbrowser.core.data.setup.MSetupNames;
import cn.nr19.mbrowser.core.data.setup.MSetupUtils;
import cn.nr19.mbrowser.core.sql.HomeSql;
import cn.nr19.mbrowser.frame.diapage.card.CardDialog;
import cn.nr19.mbrowser.frame.diapage.record.RecordUtils;
import cn.nr19.mbrowser.frame.main.ZbarActivity;
import cn.nr19.mbrowser.frame.page.impl.Page;
import cn.nr19.u.DiaTools;
import cn.nr19.u.Pw;
import cn.nr19.u.utils.UFile;
import cn.nr19.u.UTimer;
import cn.nr19.u.event.OnTouchEvent;
import cn.nr19.u.event.OnTouchType;
import cn.nr19.u.utils.Fun;
import cn.nr19.u.utils.J;
import cn.nr19.utils.android.UView;
import cn.nr19.u.view_list.i_list.IListView;
import cn.nr19.u.view_list.i_list.ItemList;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

import org.litepal.LitePal;

public class HomePage extends Page {

    private View mRoot;
    /**
     * Tile grid; in edit mode its last entry is the add tile, and an empty list always holds one
     * add tile as a placeholder.
     */
    private IListView mList;
    private ImageView mBackImage;

    /**
     * Content area whose alpha fades during an upward-type swipe; it shares touchListener with
     * mRoot.
     */
    private View mContentBack;

    /**
     * Search box whose bottom margin is moved while a downward-type swipe is in progress.
     */
    private LinearLayout mSearchBox;

    /**
     * Drag helper; its callback checks isEditState, so tiles only move while editing.
     */
    private ItemTouchHelper itemTouchHelper;

    // 触摸时屏幕滑动的距离比例
    private float touchSlideBlockSize;
    // 触摸屏幕滑动像素
    private int touchBlockHeight;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.page_home_g2,null);
        mContentBack = mRoot.findViewById(R.id.homeRelative);
        mSearchBox = mRoot.findViewById(R.id.home_searchdiv);

        mList = mRoot.findViewById(R.id.list);

        mList.nRowSize = 5;

        mList.inin(R.layout.homepage_item,1);

        // 打开项目
        mList.nAdapter.setOnItemClickListener((adapter, view, position) -> {
            // 打开 或
            // 如果处于编辑 则展示编辑按钮

            ItemList item = mList.get(position);

            if (item == null)
                return;

            // Worked case: with no rows the list holds only the placeholder add tile, startEdit
            // appends a second one, and deleting index 0 leaves exactly one at the end.
            if ( isAddButton(item) ){

                if (!isEditState){
                    startEdit();

                    // 删除添加项目
                    if (mList.size() > 0){
                        if (isAddButton(mList.get(0)))
                            mList.delItem(0);
                    }
                }
                AddHomeItemDialog dialog = new AddHomeItemDialog();
                dialog.setOnDismissListener(dialog1 -> {
                    // Reloading on dismiss shows any tile the dialog stored.
                    reload();
                });
                dialog.show();

                return;
            }

            if (isEditState){

                // While editing, a tap opens a two-choice menu at the tile's screen position:
                // choice 0 edits the tile, choice 1 deletes it.
                DiaTools.redio_mini(ctx,
                        UView.getX(view),
                        UView.getY(view),
                        which -> {
                            if (which==0){
                                editItem(position);
                            }else if (which==1){
                                delItem(position);
                            }
                        },
                        new String[]{"编辑","删除"}
                        );
                return;
            }

            openItem(mList.get(position));

        });

        // 长按 编辑 拖动
        mList.nAdapter.setOnItemLongClickListener((adapter, view, position) -> {

            // The add tile never starts edit mode on a long press; returning false leaves the
            // event unconsumed in both cases.
            if ( isAddButton(mList.get(position)) ){
                return false;
            }
            startEdit();
            return false;
        });
        // 子控件 "清除"
        mList.nAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            if (view.getId()==R.id.button){
                delItem(position);
            }
        });

        // 设置拖动
        itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

                if (!isEditState){
                    return 0;
                }

                // The last position is the add tile during edit mode, so it gets no drag or swipe
                // flags and stays at the end.
                if ( viewHolder.getAdapterPosition() == mList.size()-1 ){
                    return makeMovementFlags(0,0);
                }

                int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT; //允许上下左右的拖动·
                return makeMovementFlags(dragFlags,0);
            }

            @Override
            public boolean isLongPressDragEnabled() {
                //返回是否启用长按拖拽功能
                return isEditState;
            }

            public boolean isItemViewSwipeEnabled() {
                return false;
            }

            @Override
            public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
                super.onSelectedChanged(viewHolder, actionState);
            }

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {

                // 不允许与最后一个交换
                if ( target.getAdapterPosition() == mList.size()-1 )
                    return false;

                int fromPosition = viewHolder.getAdapterPosition();
                int toPosiion = target.getAdapterPosition();

                // Moves the dragged entry so the list matches the row move reported below; a
                // vertical step in the grid skips a whole row.
                ItemList itemList1 = mList.getList().remove(fromPosition);
                mList.getList().add(toPosiion,itemList1);

                mList.nAdapter.notifyItemMoved(viewHolder.getAdapterPosition(),target.getAdapterPosition());

                return true;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
            }

            @Override
            public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                //交换结束保存
                for (int i=0;i<mList.getList().size();i++){
                    ContentValues values = new ContentValues();
                    values.put("position",i);

                    LitePal.update(HomeSql.class,values,mList.get(i).sqlId);
                }
                super.clearView(recyclerView, viewHolder);
            }
        });
        itemTouchHelper.attachToRecyclerView(mList);

        mBackImage = mRoot.findViewById(R.id.backimage);

        // A tap on empty page space leaves edit mode; closeEditMode also reloads, so it redraws
        // even when not editing.
        mRoot.setOnClickListener(view -> closeEditMode());

        mBackImage.setOnClickListener(view -> {
            closeEditMode();
        });

        mRoot.findViewById(R.id.inputTt).setOnClickListener(view -> {
            ctx.showContent2(1);
        });

        mRoot.findViewById(R.id.erweima).setOnClickListener(view ->
                Pw.get( b -> {
                    if (!b){
                        App.echo("未给予相机权限");
                    }else {
                        Intent intent = new Intent(ctx,ZbarActivity.class);
                        App.aty.startActivityForResult(intent,6);
                    }
                }, "android.permission.CAMERA"));

        mRoot.findViewById(R.id.logo).setOnClickListener(view -> {
            ctx.showContent2(1);
        });

        // Size of one swipe step in pixels; for example, a 1800 px high window gives 60 px, so a
        // 300 px drag counts as 5 steps.
        touchBlockHeight = App.getWinInfo().height / 30;

        return mRoot;
    }

    /**
     * Reads the row again by sqlId, so a deleted row only shows a message. type2 values 2 and 110
     * load the row's value through Manager.load, 3 and 4 pass valueId to the bookmark and history
     * openers, 5 uses Manager.load_qz, and any other value does nothing.
     */
    private void openItem(ItemList itemList){
        HomeSql sql = LitePal.find(HomeSql.class,itemList.sqlId);
        if (sql == null){
            App.echo2("打开姿势有误或本项目对应数据已失效。");
            return;
        }
        switch (itemList.type2){
            case 2:
            case 110:
                Manager.load(sql.value);
                break;
            case 3:
                RecordUtils.openBookmark(sql.valueId);
                break;
            case 4:
                RecordUtils.openHistory(sql.valueId);
                break;
            case 5:
                Manager.load_qz(sql.valueId);
                break;
        }

    }

    /**
     * Returns early when already editing, so only one add tile is appended. The touch listeners
     * are cleared so that swipe gestures can't fire while tiles are dragged.
     */
    private void startEdit(){

        if (isEditState)
            return;

        mRoot.setOnTouchListener(null);
        mList.setOnTouchListener(null);
        mContentBack.setOnTouchListener(null);
        isEditState = true;

        // 处于编辑模式 显示点击关闭项目
        for (ItemList a : mList.getList()){
            // A non-null button value marks the tile's clear button to show; its child click is
            // handled as delItem.
            a.button = " ";
        }
        // The adapter's long-click listener is removed while drag is enabled; closeEditMode
        // restores itemlongClickListener.
        mList.nAdapter.onLongClickListener = null;
        mList.nAdapter.enableDragItem(itemTouchHelper);

        ItemList item = new ItemList();
        item.imgId = R.mipmap.ic_additem;
        mList.add(item);

        mList.re();
    }

    /**
     * 是不是 添加项目 姿势
     */
    private boolean isAddButton(ItemList item){
        // Real tiles always get a name from their row, so a null name with the add icon marks the
        // add tile.
        return item.name == null && item.imgId == R.mipmap.ic_additem;
    }

    /**
     * 删除  条目
     */
    private void delItem(int position){

        // The row is deleted first, then the tile; when the last tile goes, the add tile is put
        // back so the grid is never empty.
        LitePal.delete(HomeSql.class,mList.get(position).sqlId);

        mList.delItem(position);
        if (mList.size() == 0){
            ItemList item = new ItemList();
            item.imgId = R.mipmap.ic_additem;
            mList.add(item);
        }
    }

    /**
     * 关闭 编辑模式
     */
    private void closeEditMode(){

        // Undoes startEdit: it restores the touch listeners and the long-click listener, turns
        // drag off and clears every tile's button.
        mRoot.setOnTouchListener(touchListener);
        mList.setClickable(true);
        mList.setOnClickListener(view -> {
            closeEditMode();
            App.log("listOncLICK");
        });
        mContentBack.setOnTouchListener(touchListener);

        mList.nAdapter.disableDragItem();
        mList.nAdapter.onLongClickListener = itemlongClickListener;

        isEditState = false;
        // 退出编辑模式 隐藏关闭按钮
        for (ItemList a : mList.getList()){
            a.button = null;
        }

        // 取消编辑时 删除最后一个 添加项目
        if ( mList.getName(mList.size()-1) == null ){
            mList.delItem(mList.size()-1);
        }

        if (mList.size() == 0){
            mList.add(new ItemList(null,R.mipmap.ic_additem));
        }

        // Ends with a full reload from the database, so the tiles drop any state left over from
        // editing.
        reload();
    }

    private void editItem(int position){
        // The form's target field maps to the row's value and its back field to the icon. If the
        // row no longer exists, no dialog is shown.
        View v = View.inflate(ctx,R.layout.page_home_item_setup,null);
        HomeSql sql = LitePal.find(HomeSql.class,mList.get(position).sqlId);
        if (sql == null)
            return;

        EditText name = v.findViewById(R.id.name);
        EditText target = v.findViewById(R.id.target);
        EditText back = v.findViewById(R.id.back);

        name.setText(sql.name);
        target.setText(sql.value);
        back.setText(sql.icon);

        Dialog dia = DiaTools.newView(ctx,v);

        v.findViewById(R.id.cancel).setOnClickListener(view -> dia.dismiss());
        v.findViewById(R.id.enter).setOnClickListener(view -> {
            dia.dismiss();
            sql.name = name.getText().toString();
            sql.icon = back.getText().toString();
            sql.value = target.getText().toString();

            // After saving, reload rebuilds the tile, so addItem reads the new icon again.
            sql.save();

            reload();
        });

    }

    @Override
    public void reload() {
        // The list is cleared at once, but each tile is added through runOnUiThread, so tiles
        // arrive in position order as those posted tasks run.
        mList.getList().clear();
        List<HomeSql> list = LitePal.order("position asc").find(HomeSql.class);
        for (HomeSql a : list){
            ctx.runOnUiThread(() -> addItem(a));
        }

        // With no rows a single add tile is shown instead of an empty grid.
        if (list.size() == 0){
            ItemList item = new ItemList();
            item.imgId = R.mipmap.ic_additem;
            mList.add(item);
        }

        mList.re();

        // 背景
        ctx.runOnUiThread(() -> {

            if ( MSetupUtils.get(MSetupNames.EnableHomeBackImage,false) ){
                String path = MSetupUtils.get(MSetupNames.HomeBackImageFileUrl,"");
                if (UFile.has(path)){
                    mBackImage.setVisibility(View.VISIBLE);
                    Glide.with(mBackImage).load("file://"+path).into(mBackImage);
                }else {
                    mBackImage.setVisibility(View.GONE);
                }
            }else {
                mBackImage.setVisibility(View.GONE);
            }

        });

    }

    /**
     * 向列表添加项目
     */
    private void addItem(HomeSql item){
        // addItem needs the list's trailing add tile removed first and appended again after, so in
        // edit mode the add tile stays last whatever the order of calls.
        item.save();

        if ( mList.size() > 0 ){
            // 删除最后一个 添加项目
            if (isAddButton( mList.get(mList.size()-1) ) ){
                mList.delItem( mList.size() - 1);
            }
        }

        ItemList i = new ItemList();
        i.type2 = item.type;
        i.name = item.name;
        i.sqlId = item.id;

        if (isEditState){
            i.button = "";
        }

        // 字母 URL 背景色 自定义
        boolean need_alph = true;
        // 不为空也大于3
       if (!J.empty2(item.icon) && item.icon.length() > 3){

           if (item.icon.substring(0,1).equals("#")){
                try {
                    // A "#" string that Color.parseColor rejects throws. need_alph then stays
                    // true, so a random colour is used instead.
                    i.imgBackColor = Color.parseColor(item.icon);
                    need_alph = false;
                } catch (Exception e) { }
           }
            else if (item.icon.substring(0,2).equals("m:")){
                i.img = item.icon;
                need_alph = false;
            }
            else if (
                    (item.icon.length() > 5) && (item.icon.substring(0,4).equals("file") )
            ){
                if ( (item.icon.length() > 10) && (item.icon.substring(0,7).equals("file://")) ){
                    i.img = item.icon;
                }else if ((item.icon.length() > 10 && item.icon.substring(0,5).equals("file:") ) ){
                    i.img = "file://" + item.icon.substring(5);
                }
                need_alph = false;
            }
            else if ( item.icon.length() > 5 && item.icon.substring(0,4).equals("http") ){
                i.img = item.icon;
                need_alph = false;
            }
        }

        if (need_alph){
            String[] colors = new String[]{"#F09C9C9C","#F0913F84","#F0DF294F","#F0FEAB45","#F0FE844F","#F08F8AF3","#F00086F1","#F0BB683C","#F0D9AF6C","#F0828EBA"};

            // The colour is drawn at random from the list with Fun.随机数 using bounds 0 and
            // colors.length-1.
            String color = colors[Fun.随机数(0,colors.length-1)];

            i.imgBackColor = Color.parseColor(color);
            // The chosen colour is saved back as the icon, so on the next load it passes the "#"
            // rule and the tile keeps the same colour.
            item.icon = color;
            item.save();
        }


        mList.add(i);


        // In edit mode the add button is offered again after the entry.
        if ( isEditState ){
            // 添加 添加键
            mList.add(new ItemList(null,R.mipmap.ic_additem));
        }

    }

    // 是否处于编辑状态
    private boolean isEditState;

    /**
     * Long-click handler used outside edit mode. A long press on a real tile enters edit mode, and
     * the add tile is ignored.
     */
    private BaseQuickAdapter.OnItemLongClickListener itemlongClickListener = (adapter, view, position) -> {
        if ( !isAddButton(mList.get(position)) ){
            startEdit();
        }
        return false;
    };

    private OnTouchEvent touchListener = new OnTouchEvent(new OnTouchEvent.Listener(){

        @Override
        public void down(View v, float x, float y) {
            // Each gesture starts from zero steps; vertical updates the step count and up acts on
            // it.
            touchSlideBlockSize = 0;
        }

        @Override
        public void up(View v, float x, float y) {
            super.up(v, x, y);

            // The step count is capped at 10. Releasing past 6 steps (for example 7 steps of 60 px
            // = 420 px) triggers the action, and anything shorter cancels it.
            if (touchSlideBlockSize > 10){
                touchSlideBlockSize = 10;
            }

            // 滑动足够远 执行操作
            if ( (touchSlideBlockSize > 6) && !isEditState ){

                if (touchListener.type == OnTouchType.toBottom){

                    // For a downward-type swipe, the timer moves the search box margin by 10 dip
                    // per tick from where the drag left it. finish then puts the margin back at 20
                    // dip and makes the list visible again, while showContent2(1) opens the input
                    // screen.
                    UTimer timer = new UTimer().inin(ctx);
                    timer.setOnListener(new UTimer.OnListener() {
                        @Override
                        public void finish() {

                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mSearchBox.getLayoutParams();
                            layoutParams.bottomMargin = Fun.dip2px(ctx,20);
                            mSearchBox.setLayoutParams(layoutParams);

                            UView.setAlphaAllView(mList,1);
                            mList.nAdapter.notifyDataSetChanged();
                        }
                        @Override
                        public void count(int progress) {
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mSearchBox.getLayoutParams();
                            layoutParams.bottomMargin = Fun.dip2px(ctx,20-5*touchSlideBlockSize-progress*10);
                            mSearchBox.setLayoutParams(layoutParams);
                        }
                    });
                    timer.autoKill = true;
                    timer.start(5,30);

                    UView.setAlphaAllView(mList,0);

                    ctx.showContent2(1);
                } else {

                    CardDialog dialog = new CardDialog();
                    dialog.show();

                    // Otherwise a CardDialog opens, and the content area is hidden and restored
                    // after 200 ms.
                    UView.setAlphaAllView(mContentBack,0);

                    App.getHandler().postDelayed(() -> UView.setAlphaAllView(mContentBack,1),200);

                }

            }
            // 取消
            else {

                // On a cancelled gesture, the alpha and margin that vertical changed are restored.
                if (touchListener.type == OnTouchType.toBottom){
                    UView.setAlphaAllView(mList,1);

                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mSearchBox.getLayoutParams();
                    layoutParams.bottomMargin = Fun.dip2px(ctx,20);
                    mSearchBox.setLayoutParams(layoutParams);

                }else {
                    UView.setAlphaAllView(mContentBack,1);
                }
            }

            // 通知窗口 滑动结束
            ctx.win().onUp(touchListener.type);

        }

        @Override
        public void vertical(View v, float x, float y, float dx, float dy) {
            if ( isEditState ){
                return;
            }

            // 开始滑动
            if (touchListener.type == OnTouchType.toBottom){

                // Steps are |dy| / touchBlockHeight. If the finger comes back so that the count
                // falls below the last recorded value, the record drops to 0, so going back
                // cancels the gesture.
                if (dy>0){
                    UView.setAlphaAllView(mList,1);
                }else {
                    float size = Math.abs(dy/touchBlockHeight);

                    if (size < touchSlideBlockSize){
                        touchSlideBlockSize = 0;
                    } else {
                        touchSlideBlockSize = size;
                    }

                    if (size > 10)
                        size = 10;

                    // With the display capped at 10 steps, 5 steps (300 px at 60 px per step) give
                    // list alpha 0.5 and a search box margin of 20 - 25 = -5 dip.
                    UView.setAlphaAllView(mList,1-size/10);

                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mSearchBox.getLayoutParams();
                    layoutParams.bottomMargin = Fun.dip2px(ctx,20-5*size);
                    mSearchBox.setLayoutParams(layoutParams);

                }

            } else if (touchListener.type == OnTouchType.toUp){

                if (dy<0){
                    UView.setAlphaAllView(mContentBack,1);
                }else {
                    float size = Math.abs(dy/touchBlockHeight);

                    if (size < touchSlideBlockSize){
                        touchSlideBlockSize = 0;
                    } else {
                        touchSlideBlockSize = size;
                    }

                    // The display cap here is 20 steps, so the content area fades more slowly, for
                    // example to 0.65 at 7 steps. The recorded count is not capped at this point;
                    // up caps it at 10.
                    if (size > 20)
                        size = 20;

                    UView.setAlphaAllView(mContentBack,1 - size/20);

                }

            }

            // Called on every vertical move, in either direction, once edit mode is off.
            ctx.win().enableTouchSlide(false,touchListener.type);
        }

        @Override
        public void horizontal(View v, float x, float y, float dx, float dy) {
            ctx.win().onHorizontal(touchListener.type,x,y,dx,dy);
        }

        @Override
        public void onTouch(View v, MotionEvent event) {
            super.onTouch(v, event);
        }
    });

    @Override
    public void onPause() {
        super.onPause();

        // Leaving the page always drops edit mode, so it never resumes with drag enabled or swipes
        // off.
        if (isEditState)
            closeEditMode();
    }

    @Override
    public void onResume() {
        super.onResume();

        // A downward swipe sets the list's alpha to 0, so resuming makes it visible again.
        UView.setAlphaAllView(mList,1);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Touch listeners are installed here, and startEdit and closeEditMode take them off and
        // put them back. The background image is made clickable and given the same listener.
        mRoot.setOnTouchListener(touchListener);
        mContentBack.setOnTouchListener(touchListener);

        mBackImage.setClickable(true);
        mBackImage.setOnTouchListener(touchListener);

        // 重新加载
        reload();

    }

    @Override
    public boolean allowPatentSlide(OnTouchType type) {

        // While editing, the parent may not slide, so tile drags are not taken over by a page
        // swipe.
        if (isEditState)
            return false;

        return super.allowPatentSlide(type);
    }
}
