/*
 * Shows the open windows as a bottom sheet list, with buttons to add a window, toggle the
 * no-record setting and close the sheet. Everything about windows goes through VdListener:
 * onCreateView calls getList() and getCurSelect() and builds the rows on a new thread. Tapping a
 * row calls setWindow, and tapping a row's button calls delWindow. Windows without a current page
 * get no row, so mRowIndex translates list row positions back to window indices before any
 * listener call. setListener must therefore be called before the view is created.
 */
package cn.nr19.mbrowser.frame.main.window;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;

import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.data.setup.MSetupNames;
import cn.nr19.mbrowser.core.data.setup.MSetupUtils;
import cn.nr19.mbrowser.core.utils.MColor;
import cn.nr19.mbrowser.frame.function.msou.index.MsouPage;
import cn.nr19.mbrowser.frame.function.qz.edit.QRPage;
import cn.nr19.mbrowser.frame.function.qz.run.QNPage;
import cn.nr19.mbrowser.frame.page.impl.Page;
import cn.nr19.mbrowser.frame.page.url.UrlPage;
import cn.nr19.mbrowser.frame.page.webview.WebPage;
import cn.nr19.mbrowser.frame.page.widget.SourcePage;
import cn.nr19.mbrowser.frame.window.WindowFragment;
import cn.nr19.u.utils.J;
import cn.nr19.utils.android.UView;
import cn.nr19.u.view_list.i_list.IListView;
import cn.nr19.u.view_list.i_list.ItemList;

import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class WindowListDialog extends BottomSheetDialogFragment {

    protected Activity ctx;
    private View mRoot;
    public VdListener mListener;
    private IListView mList;
    private ImageView mNoTrace;
    /**
     * Maps each row position to its window's index in the listener's list. It is replaced as a
     * whole by reloadList.
     */
    private List<Integer> mRowIndex = new ArrayList<>();


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The context is cast to Activity, so this fragment expects to be attached to an Activity.
        ctx = (Activity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.win,null);
        // Add closes the sheet right after asking the listener for a new window.
        mRoot.findViewById(R.id.add).setOnClickListener(v -> {
            mListener.addWindow();
            dismiss();
        });
        mNoTrace = mRoot.findViewById(R.id.notrace);
        mNoTrace.setOnClickListener(v -> {
            // Flips the stored enableNoRecordMode flag (default false), then refresh() retints the
            // icon to match.
            MSetupUtils.set(MSetupNames.enableNoRecordMode,!MSetupUtils.get(MSetupNames.enableNoRecordMode,false));
            refresh();
        });
        mRoot.findViewById(R.id.exit).setOnClickListener(v -> dismiss());
        mList = new IListView(ctx);
        mList.setIsAutoHideView(false);
        mList.inin(R.layout.window_list_item);
        mList.nAdapter.setOnItemClickListener((adapter, view, position) -> {
            dismiss();
            // The row position is translated through mRowIndex, so setWindow receives a window
            // index, not a row index.
            mListener.setWindow(mRowIndex.get(position));
        });
        mList.nAdapter.setOnItemChildClickListener((adapter, view1, position1) -> {
            // Only taps on the row's R.id.button view delete a window; other child clicks are
            // ignored.
            if (view1.getId() == R.id.button){
                mListener.delWindow(mRowIndex.get(position1));
                dismiss();
            }
        });
        // Drag and swipe are handled by the adapter library's callback, attached through
        // ItemTouchHelper.
        ItemDragAndSwipeCallback cb = new ItemDragAndSwipeCallback(mList.getAdapter());
        new ItemTouchHelper(cb).attachToRecyclerView(mList);
        mList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        ((FrameLayout)mRoot.findViewById(R.id.frame)).addView(mList);
        refresh();
        // The rows are built on a new thread, using the listener's current list and selected
        // window index.
        new Thread(() -> reloadList(mListener.getList(),mListener.getCurSelect())).start();
        return mRoot;
    }

    public void setListener(VdListener mListener) {
        this.mListener = mListener;
    }

    protected void refresh(){
        // The icon is tinted with MColor.selected2() while the mode is on, and with MColor.text()
        // otherwise.
        if (MSetupUtils.get(MSetupNames.enableNoRecordMode,false)){
            UView.setTint(mNoTrace, MColor.selected2());
        }else {
            UView.setTint(mNoTrace,MColor.text());
        }
    }

    /**
     * A window whose cur() is null gets no row. mRowIndex maps each row position to the
     * window's index in the list. nSelected is a window index.
     */
    public void reloadList(List<WindowFragment> list,int nSelected){
        mList.clear();
        List<Integer> rowIndex = new ArrayList<>();
        for (WindowFragment fragment:list){
            Page item = fragment.cur();
            if (item == null) continue;
            // indexOf returns the first equal element, which gives the window's position in the
            // full list, including windows that were skipped.
            rowIndex.add(list.indexOf(fragment));
            mList.add2(getItem(item));
        }
        mRowIndex = rowIndex;
        // Example: windows [A with null cur(), B, C] and nSelected 2 give rows B and C, with
        // rowIndex [1, 2]. indexOf(2) is 1, so row 1 is highlighted. If the selected window has no
        // row, indexOf gives -1 and nothing is highlighted.
        setSelected(rowIndex.indexOf(nSelected));
    }

    private ItemList getItem(Page item){
        ItemList bean = new ItemList();
        bean.name = item.nPageItem.name;
        // The instanceof tests run in order and the first match picks the icon. Any other Page
        // type gets ic_m_mini.
        if (item instanceof WebPage){
            bean.imgId = R.mipmap.ic_browser;
        }else if (item instanceof SourcePage){
            bean.imgId = R.mipmap.ic_menu_code;
        }else if (item instanceof QNPage){
            bean.imgId = R.mipmap.ic_e2;
        }else if (item instanceof QRPage){
            bean.imgId = R.mipmap.ic_edit;
        }else if (item instanceof MsouPage){
            bean.imgId = R.mipmap.ic_msou;
        }else  if (item instanceof UrlPage){
            bean.imgId = R.mipmap.ic_browser;
        }else {
            bean.imgId = R.mipmap.ic_m_mini;
        }
        bean.name = item.nPageItem.name;
        // When the page name is empty by J.empty2, the row shows the page URL instead.
        if (J.empty2(bean.name)) bean.name = item.nPageItem.url;
        return bean;
    }

    public void setSelected(int pos){
        // Every row is first reset to unselected with the MColor.msg() colour.
        for (ItemList i:mList.getList()){
            i.color = MColor.msg();
            i.select = false;
        }
        // A pos of -1, or one past the end of the list, leaves no row highlighted.
        if (pos == -1 || pos >= mList.size()){
        }else {
            mList.get(pos).select = true;
            mList.get(pos).color = MColor.name();
        }
        mList.re();
    }

    /**
     * All int positions passed to these methods are window indices in the list returned by
     * getList(), not row positions.
     */
    public interface VdListener{
        List<WindowFragment> getList();
        int getCurSelect();
        void addWindow();
        void delWindow(int pos);
        void setWindow(int pos);
    }
}
