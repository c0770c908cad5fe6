/*
 * Shows episode lists as a vertical stack of blocks, one per play source, each holding a title, a
 * collapse button and a TagListView of items. addPlayList appends a block and records it in two
 * parallel lists: nListBlocks keeps the tag view for selection, and nList keeps the name and data
 * for next-episode lookup and rebuilding. Clicks, whether from a tap or from onClickItem, leave
 * one item selected and report source index, item index, source name, item name and URL to
 * OnListener; isNext and toNext then step through the same source.
 */
package cn.nr19.mbrowser.frame.function.video;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.Manager;
import cn.nr19.u.DiaTools;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;
import cn.nr19.utils.android.UView;
import cn.nr19.u.view_list.i.IListItem;
import cn.nr19.u.view_list.tag.TagListView;

import java.util.ArrayList;
import java.util.List;

public class VideoPlayListView extends LinearLayout{

    public boolean isNight;
    private OnListener nListener;

    public VideoPlayListView(Context context, OnListener listener) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        nListener = listener;
    }

    // 选集
    private List<ListDataItemClass> nList = new ArrayList<>();
    /**
     * Parallel to nList: the entry at position sort in each list describes the same block, since
     * addPlayList appends to both.
     */
    private List<ListDataClass> nListBlocks = new ArrayList<>();

    public TagListView getTab(int sort) {
        // nListBlocks stays empty until the first addPlayList.
        if(nListBlocks.size() > sort && sort >= 0) {
            return nListBlocks.get(sort).tab;
        }else {
            return null;
        }
    }

    // 对外接口，响应事件，独立的控件，可以不通过外部点击进行响应
    public void onClickItem(int sort,int index) {
        TagListView tab = getTab(sort);
        if(tab == null) {
            return;
        }
        // 无效检测
        if(tab.getList().size() <= index || index < 0) {
            return;
        }
        // Selection is cleared in every block first, so only one item across all sources stays
        // selected.
        cancelSelected();
        setSelected(sort,index);
        String name = nListBlocks.get(sort).name;
        String title = tab.get(index).name;
        String url = tab.get(index).url;
        // The block name may be the default one that addPlayList generated.
        nListener.onClick(sort,index,name, title, url);
    }

    // 是否有下一集播放
    public boolean isNext() {
        // True when the current source has an item after the current one; with three items, index
        // 1 gives true and index 2 gives false.
        if(nList.size() <= 0
                || nList.size() <= nCurSelectSort
                || nList.get(nCurSelectSort).list == null
                || nList.get(nCurSelectSort).list.size() <= nCurSelectItem + 1
        ) {
            return false;
        }else {
            return true;
        }
    }

    public void toNext() {
        if(nListener != null) {
            // Expects isNext to be true; no bounds are checked here.
            IListItem da = nList.get(nCurSelectSort).list.get(
                    nCurSelectItem + 1
            );
            nListener.onClick(
                    nCurSelectSort,
                    nCurSelectItem + 1,
                    nList.get(nCurSelectSort).name,
                    da.name, da.url
            );
            // 编辑选集
            setSelected(nCurSelectSort, nCurSelectItem + 1);
        }
    }

    // 重新加载布局
    public void reloadLayout() {

        if(nList == null)
            return;

        nListBlocks.clear();
        removeAllViews();

        // A copy is taken because addPlayList appends to nList again; without clearing it, each
        // block would be recorded twice.
        List<ListDataItemClass> lst2 = new ArrayList<>(nList);
        nList.clear();

        // 重载全部
        for(int i = 0;i<lst2.size();i++) {
            // Passing i as pos keeps each click handler pointing at its own block; the stored
            // names are reused, so default names keep their numbers.
            addPlayList(i, lst2.get(i).name,lst2.get(i).list);
        }
    }

    public void cancelSelected() {
        if(nListBlocks == null) {
            return;
        }
        for(ListDataClass da : nListBlocks) {
            da.tab.cancelSelected();
        }
    }

    /**
     * Current selection; both start at 0 and are updated only by setSelected.
     */
    protected int nCurSelectItem;
    protected int nCurSelectSort;

    public void setSelected(int sort,int index) {
        // sort is bounds-checked, while index is only checked against negatives.
        if(nListBlocks.size() > sort && sort >= 0 && index >= 0) {
            nListBlocks.get(sort).tab.setSelected(index);
            nCurSelectSort = sort;
            nCurSelectItem = index;
        }
    }

    // 添加列表
    public void addPlayList(int pos,String name, List<IListItem> list) {
        View view = View.inflate(getContext(),R.layout.video_taglist,null);

        if(J.empty(name)) {
            // Unnamed sources get a numbered default built from pos + 1, so pos 0 gives number 1.
            name = "播放源" + UText.to(pos + 1);
        }

        TagListView tab = new TagListView(getContext());
        tab.inin(R.layout.item_tag);
        for(IListItem it : list) {
            tab.add(it);
        }
        // pos is captured here, so it must equal the block's position in nListBlocks for
        // onClickItem to reach this block.
        tab.setOnItemClickListener((v,index,it)->{
            onClickItem(pos,index);
        });

        tab.setOnItemLongClickListener((v,index,it) -> {
            // Long press offers two choices: 0 loads the item URL through Manager.load, and 1
            // shows its name and URL as text.
            DiaTools.redio_mini(App.getCtx(), UView.getX(v), UView.getY(v), which -> {
                switch (which) {
                    case 0 :    // 打开
                        Manager.load(it.url);
                        break;
                    case 1 :    // 详情
                        String msg = "";
                        msg += "[name]:" + it.name + "\n\n";
                        msg += "[url]:" + it.url;
                        DiaTools.text(getContext(),msg,(DiaTools.OnClickListener) null);
                        break;
                }
            },new String[]{"网页打开","数据详细"});
        });
        // 添加对齐布局
        FrameLayout lay = ((FrameLayout)view.findViewById(R.id.frame));
        lay.addView(tab);

        // 设置标题
        UView.getTextView(view,R.id.name).setText(Html.fromHtml(name));
        // 隐藏视图
        ImageView hideimg = view.findViewById(R.id.hidediv);
        view.findViewById(R.id.blockHideButton).setOnClickListener(v->{
            UView.hide(hideimg,lay);
        });

        // 初始化record
        if(nListBlocks == null)
            nListBlocks = new ArrayList<>();
        ListDataClass dc = new ListDataClass();
        dc.name = name;
        dc.tab = tab;
        nListBlocks.add(dc);

        // The data entry is added beside the block record so both lists keep the same index.
        nList.add(new ListDataItemClass(name,list));



        // Records are added at once, but the view is attached in a later main-thread message, so a
        // touch listener set right after this call is still applied to the new block.
        App.getHandler().post(()->{
            if(nTouchListener != null) {
                view.setOnTouchListener(nTouchListener);
                lay.setOnTouchListener(nTouchListener);
                if(view.findViewById(R.id.name) != null){
                    UView.getTextView(view,R.id.name).setOnTouchListener(nTouchListener);
                }
                view.findViewById(R.id.back).setOnTouchListener(nTouchListener);
            }
            VideoPlayListView.this.addView(view);
        });

    }





    /**
     * Kept so blocks attached later get the same touch listener as this view.
     */
    private View.OnTouchListener nTouchListener;
    @Override
    public void setOnTouchListener(View.OnTouchListener listener) {
        super.setOnTouchListener(listener);
        nTouchListener = listener;
    }

    public interface OnListener{
        /**
         * page is the source block's name and s is the item name.
         */
        void onClick(int sort, int index, String page, String s, String url);
    }

    /**
     * Per-block view record, indexed like nList.
     */
    private class ListDataClass{
        public TagListView tab;
        public String name;
    }

    /**
     * Name and items of one source, kept to rebuild the layout and to find the next item.
     */
    private class ListDataItemClass{
        public String name;
        public List<IListItem> list;
        public ListDataItemClass(String n,List<IListItem> data) {
            name = n;
            list = data;
        }
    }
}
