package list.view;

import androidx.recyclerview.widget.RecyclerView;

import cn.wellalix.widget.listview.utils.IStaggeredGridLayoutManager;

import org.jetbrains.annotations.NotNull;

public final class LayoutScrollListener extends RecyclerView.OnScrollListener {

    public final IStaggeredGridLayoutManager layoutManager;

    public LayoutScrollListener(IStaggeredGridLayoutManager layoutManager){
        this.layoutManager = layoutManager;
    }

    /**
     * Calls invalidateSpanAssignments on every scroll state change, including moves to idle, dragging and settling.
     */
    @Override
    public void onScrollStateChanged(@NotNull RecyclerView recyclerView, int newState) {
        layoutManager.invalidateSpanAssignments();
    }

}
