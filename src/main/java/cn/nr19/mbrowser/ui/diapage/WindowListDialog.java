/*
 * Shows the browser's open windows in a bottom sheet and reports user actions through a
 * VdListener: add a window, switch to one or delete one. The owner keeps the rows in step by
 * calling addItem, delItem, setSelected and reItem. It must set the listener before the sheet is
 * used, since the add, row-click, row-button and swipe handlers all call it. Rows can be removed
 * with their button or by swiping, and a header icon toggles no-trace mode and is tinted to match.
 */
package cn.nr19.mbrowser.ui.diapage;

import android.graphics.Canvas;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import cn.nr19.mbrowser.MainActivity;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.app.data.config.MSetupUtils;
import cn.nr19.mbrowser.or.list.i.IListView;
import cn.nr19.mbrowser.or.list.i.ItemList;
import cn.nr19.mbrowser.ui.page.core.PageInfo;
import cn.nr19.utils.android.UView;

import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.chad.library.adapter.base.listener.OnItemSwipeListener;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class WindowListDialog {

    private MainActivity ctx;

    private BottomSheetDialog mBottomDialog;

    private IListView mList;

    public VdListener mListener;

    private ImageView mNoTrace;

    public WindowListDialog(MainActivity ctx) {
        this.ctx = ctx;
        init();
    }

    private void init() {
        mBottomDialog = new BottomSheetDialog(ctx);
        View contentView = View.inflate(ctx, R.layout.win,null);
        // The listener is notified before the sheet closes.
        contentView.findViewById(R.id.add).setOnClickListener(v->{
            mListener.addWindow();
            mBottomDialog.dismiss();
        });
        mNoTrace = contentView.findViewById(R.id.notrace);
        mNoTrace.setOnClickListener(v->{
            // Flips the stored no-trace setting, then reData re-tints the icon to the new state.
            MSetupUtils.setNoTrace(!MSetupUtils.isNoTraceMode());
            reData();
        });
        contentView.findViewById(R.id.exit).setOnClickListener(v->{
            mBottomDialog.dismiss();
        });


        mList = new IListView(ctx);
        mList.setIsAutoHideView(false);
        mList.inin(R.layout.win_item);
        // Tapping a row closes the sheet and switches to the window at that position.
        mList.nAdapter.setOnItemClickListener((adapter, view, position) -> {
            mBottomDialog.dismiss();
            mListener.setWindow(position);
        });
        mList.nAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            // Only the row's button child deletes, passing false for hideList, whereas a swipe
            // passes true.
            if(view.getId() == R.id.button)
                mListener.delWindow(position,false);
        });

        // 启用拖拽及侧滑
        ItemDragAndSwipeCallback itemDragAndSwipeCallback = new ItemDragAndSwipeCallback(mList.getAdapter());

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemDragAndSwipeCallback);
        itemTouchHelper.attachToRecyclerView(mList);

        // 开启滑动删除
        mList.getAdapter().enableSwipeItem();
        mList.getAdapter().setOnItemSwipeListener(onItemSwipeListener);

        mList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        ((FrameLayout)contentView.findViewById(R.id.frame)).addView(mList);

        mBottomDialog.setContentView(contentView);
    }

    /**
     * Position of the row whose swipe began, kept because onItemSwiped below deletes only when it
     * reports a position of -1.
     */
    private int swiPos = 0;
    private OnItemSwipeListener onItemSwipeListener = new OnItemSwipeListener() {
        @Override
        public void onItemSwipeStart(RecyclerView.ViewHolder viewHolder, int pos) {
            swiPos = pos;
        }

        @Override
        public void onItemSwipeMoving(Canvas canvas, RecyclerView.ViewHolder viewHolder, float dX, float dY, boolean isCurrentlyActive) {

        }

        @Override
        public void onItemSwiped(RecyclerView.ViewHolder viewHolder, int pos) {
            if (pos == -1) {
                // The deletion uses the position recorded at swipe start, not the -1 reported
                // here.
                mListener.delWindow(swiPos,true);
            }
        }

        @Override
        public void clearView(RecyclerView.ViewHolder viewHolder, int pos) {
        }
    };


    public void show(){
        mBottomDialog.show();
        // The no-trace tint is refreshed on every show so it reflects the current mode.
        reData();
        mList.re();
    }

    private void reData(){
        if(MSetupUtils.isNoTraceMode()){
            UView.setTint2(ctx,mNoTrace,R.color.selectedName);
        }else{
            UView.setTint2(ctx,mNoTrace,R.color.text);
        }
    }

    public void setListener(VdListener listener) {
        this.mListener = listener;
    }

    public interface VdListener{
        void addWindow();
        void delWindow(int pos,boolean hideList);
        void setWindow(int pos);
    }

    public void addItem(String name) {
        mList.add(new ItemList(name));
    }

    public void delItem(int pos) {
        mList.delItem(pos);
    }

    public IListView getList() {
        return mList;
    }

    public void dismiss() {
        if(mBottomDialog != null){
            mBottomDialog.dismiss();
        }
    }

    /**
     * Every row's highlight is cleared first so that only the row at pos ends up selected; pos is
     * expected to be a valid index.
     */
    public void setSelected(int pos){
        int selectColor = ctx.getResources().getColor(R.color.selectedName);
        int defaultColor = ctx.getResources().getColor(R.color.text);
        for (ItemList itemList : mList.getList()){
            itemList.color = defaultColor;
            itemList.select = false;
        }
        mList.get(pos).select = true;
        mList.get(pos).color =selectColor;
        mList.re();

    }

    public void reItem(PageInfo pageInfo) {
        // A window position of -1 or past the list end is ignored; an icon id of 0 is replaced by
        // the default browser icon.
        if(pageInfo.pos_win == -1)return;
        if(pageInfo.pos_win < mList.size()){
            mList.get(pageInfo.pos_win).imgId = pageInfo.page_icon;
            mList.get(pageInfo.pos_win).imgBmp = pageInfo.page_icon_bit;
            mList.get(pageInfo.pos_win).name = pageInfo.name;
            if(mList.get(pageInfo.pos_win).imgId == 0)
                mList.get(pageInfo.pos_win).imgId = R.mipmap.ic_browser;
        }
    }
}
