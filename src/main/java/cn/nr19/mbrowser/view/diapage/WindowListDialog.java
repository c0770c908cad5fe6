/*
 * Bottom sheet that lists open windows that have a current page, and reports the user's choices to
 * a VdListener: switch to a window, delete one, or add a new one. It also toggles the no-record
 * setting and tints its icon to match. The listener must be set before the view is created,
 * because onCreateView calls it to fill the list on a background thread. Rows skip windows without
 * a page, so mRowIndex maps each row back to its window index.
 */
package cn.nr19.mbrowser.view.diapage;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;

import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.data.setup.MSetupNames;
import cn.nr19.mbrowser.core.data.setup.MSetupUtils;
import cn.nr19.mbrowser.core.utils.MColor;
import cn.nr19.mbrowser.fn.old.page.widget.SourcePage;
import cn.nr19.mbrowser.view.main.page.Page;
import cn.nr19.mbrowser.view.main.pageview.msou.MsouPage;
import cn.nr19.mbrowser.view.main.pageview.qm.QmEditorPage;
import cn.nr19.mbrowser.view.main.pageview.qm.QmPage;
import cn.nr19.mbrowser.view.main.pageview.url.UrlPage;
import cn.nr19.mbrowser.view.main.pageview.web.WebPage;
import cn.nr19.mbrowser.view.main.window.WindowFt;
import cn.nr19.u.utils.J;
import cn.nr19.utils.android.UView;
import cn.nr19.u.view_list.i.IListItem;
import cn.nr19.u.view_list.i.IListView;

import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class WindowListDialog extends BottomSheetDialogFragment {

    protected Activity ctx;
    private View mRoot;
    private ImageView mNoTrace;
    private IListView mList;
    public VdListener mListener;
    /**
     * One entry per row, holding that row's window index. If windows 0, 1 and 2 exist and window 1
     * has no page, this is [0, 2], and tapping row 1 selects window 2.
     */
    private List<Integer> mRowIndex = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ctx = (Activity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRoot = inflater.inflate( R.layout.window_list_dialog,null);
        mRoot.findViewById(R.id.add).setOnClickListener((v)->{
            mListener.addWindow();
            dismiss();
        });
        mNoTrace = (ImageView) mRoot.findViewById(R.id.notrace);

        mNoTrace.setOnClickListener((v)->{
            // Flips the stored setting, then refresh updates the icon tint.
            boolean enbald = !MSetupUtils.get(MSetupNames.enableNoRecordMode, false);
            MSetupUtils.set(MSetupNames.enableNoRecordMode,enbald);
            refresh();
        });

        mRoot.findViewById(R.id.exit).setOnClickListener((v)->{
            dismiss();
        });

        mList = (IListView) mRoot.findViewById(R.id.list);

        mList.setIsAutoHideView(false);
        mList.inin( R.layout.window_list_item );
        // The position is the list row; mRowIndex maps it to the window index.
        mList.nAdapter.setOnItemClickListener((adapter, view, position) -> {
            dismiss();
            // setWindow receives the window index from mRowIndex, not the row position.
            mListener.setWindow(mRowIndex.get(position));
        });
        mList.nAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            // Only taps on the row's button delete a window.
            if ( view.getId() != R.id.button )return;
            mListener.delWindow(mRowIndex.get(position));
            dismiss();
        });

        // The adapter's drag-and-swipe callback is attached to the list through an
        // ItemTouchHelper.
        ItemDragAndSwipeCallback callback = new ItemDragAndSwipeCallback(mList.getAdapter());
        ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(mList);

        mList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        refresh();
        // getList and getCurSelect are called on this new thread, not on the thread that creates
        // the view.
        new Thread(()->{
            reloadList( mListener.getList(),
                    mListener.getCurSelect() );
        }).start();
        return mRoot;
    }

    public void setListener(VdListener listener) {
        this.mListener = listener;
    }

    protected void refresh() {
        // The icon tint shows whether no-record mode is on.
        if ( MSetupUtils.get(MSetupNames.enableNoRecordMode, false) ) {
            UView.setTint(mNoTrace, MColor.selected2());
        }else {
            UView.setTint(mNoTrace, MColor.text());
        }
    }

    public void reloadList(List<WindowFt> list,int selected) {
        mList.clear();
        // The map is built locally and assigned only once every row has been added.
        List<Integer> rowIndex = new ArrayList<>();
        for (WindowFt fragment:list) {
            Page p = fragment.cur();
            if( p == null ) continue;
            // indexOf finds the window's position in the full list, so skipped windows leave gaps
            // in the mapping.
            rowIndex.add(list.indexOf(fragment));
            IListItem item = getItem(p);
            mList.add2(item);
        }
        mRowIndex = rowIndex;
        // selected is a window index, so it is turned into a row index here. A window with no row
        // gives -1, which setSelected ignores.
        setSelected(rowIndex.indexOf(selected));
    }

    private IListItem getItem(Page fragment) {
        // An empty item stands in when there is no page or page item.
        if( fragment == null || fragment.nPageItem == null ) {
            return new IListItem();
        }
        IListItem item = new IListItem();
        item.name = fragment.nPageItem.name;
        // The icon is chosen by page class; WebPage and UrlPage share the browser icon, and any
        // other page gets the mini icon.
        if ( fragment instanceof WebPage ) {
            item.imgId = R.mipmap.ic_browser;
        } else if ( fragment instanceof SourcePage ) {
            item.imgId = R.mipmap.ic_menu_code;
        } else if ( fragment instanceof QmPage ) {
            item.imgId = R.mipmap.ic_e2;
        } else if ( fragment instanceof QmEditorPage ) {
            item.imgId = R.mipmap.ic_edit;
        } else if ( fragment instanceof MsouPage ) {
            item.imgId = R.mipmap.ic_msou;
        } else if( fragment instanceof UrlPage ) {
            item.imgId = R.mipmap.ic_browser;
        } else {
            item.imgId = R.mipmap.ic_m_mini;
        }
        item.name = fragment.nPageItem.name;
        // When J.empty2 reports the title empty, the page URL is shown instead.
        if ( J.empty2( item.name ) ) item.name = fragment.nPageItem.url;
        return item;
    }

    /**
     * Callbacks from the dialog to its host; every int here is a window index.
     */
    public interface VdListener {
        int getCurSelect();
        List<WindowFt> getList();
        void addWindow();

        void setWindow(int i);

        void delWindow(int i);
    }

    /**
     * Every row is reset to the msg colour and unselected, then the given row, if in range, is
     * marked with the name colour. The list is redrawn once at the end.
     */
    public void setSelected(int position) {
        for( IListItem item : mList.getList() ) {
            item.color = MColor.msg();
            item.select = false;
        }
        if ( position != -1 && position < mList.size() ) {
            mList.get(position).select = true;
            mList.get(position).color = MColor.name();
        }
        mList.re();
    }
}
