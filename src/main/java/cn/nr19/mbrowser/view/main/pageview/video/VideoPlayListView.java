/*
 * Shows one block per play source, each holding a TagListView of items with a hide button, and
 * tracks the selected item. addPlayList appends to two parallel lists, nListBlocks for the views
 * and nList for the raw data, so a block's index is its append order in both. Clicks and toNext
 * report to OnListener with block index, item index, block name, item name and URL. The current
 * position in nCurSelectSort and nCurSelectItem is set by setSelected and drives isNext and
 * toNext.
 */
package cn.nr19.mbrowser.view.main.pageview.video;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.utils.Manager;
import cn.nr19.u.DiaTools;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;
import cn.nr19.utils.android.UView;
import cn.nr19.u.view_list.i.IListItem;
import cn.nr19.u.view_list.tag.TagListView;

import java.util.ArrayList;
import java.util.List;

/*
加载播放列表
 */
public class VideoPlayListView extends LinearLayout {



    private class ListDataClass{
        public String name;
        public TagListView tab;
    }
    /**
     * Keeps each block's name and original item list so reloadLayout can rebuild the blocks and
     * isNext and toNext can read items.
     */
    private class ListDataItemClass {
        public String name;
        public List<IListItem> list;

        public ListDataItemClass(String name,List<IListItem> list) {
            this.name = name;
            this.list = list;
        }
    }

    private OnListener nListener;
    /**
     * Both start at 0, so before any click isNext looks for a second item in the first block.
     */
    protected int nCurSelectItem,nCurSelectSort; // 当前选择的资源坐标
    public boolean isNight;

    private List<ListDataClass> nListBlocks = new ArrayList<>();// 所有的播放列表对象
    private List<ListDataItemClass> nList = new ArrayList<>();
    private View.OnTouchListener nTouchListener;

    public VideoPlayListView(Context context,OnListener listener) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);

        nListener = listener;


    }

    /**
     * 获取当前的播放列表 tab
     * @param sort int
     * @return TagListView
     */
    public TagListView getTab(int sort) {
        // An index outside the added blocks gives null, which onClickItem treats as a no-op.
        if(nListBlocks.size() <= sort || sort < 0)
            return null;
        return nListBlocks.get(sort).tab;
    }

    public void onClickItem(int sort, int item) {
        TagListView tab = getTab(sort);
        if(tab == null)
            return;
        if(tab.getList().size() <= item || item < 0)
            return;
        // Selection is cleared in every block before marking the new item, so only one item is
        // selected across all sources.
        cancelSelected();
        setSelected(sort,item);
        String sname = nListBlocks.get(sort).name;
        String name = tab.get(item).name;
        String path = tab.get(item).url;
        nListener.onClick(sort,item,sname,name,path);
    }

    public boolean isNext() {
        // True when the current block exists and has an item after the current one, e.g. with 3
        // items and current index 1 the check 3 > 2 passes, at index 2 it fails.
        if(nList.size() > 0 && nList.size() > nCurSelectSort)
            if(nList.get(nCurSelectSort).list != null)
                if(nList.get(nCurSelectSort).list.size() > (nCurSelectItem + 1))
                    return true;
        return false;

    }

    /**
     * Checks no bounds itself and expects isNext to be true, as VideoListManager.toNext ensures;
     * the listener is told before the selection moves.
     */
    public void toNext() {
        if(nListener == null)
            return;
        // 获取下一集
        IListItem item = nList.get(nCurSelectSort).list.get(nCurSelectItem+1);
        nListener.onClick(nCurSelectSort,
                nCurSelectItem+1,
                nList.get(nCurSelectSort).name,
                item.name,
                item.url
        );
        setSelected(nCurSelectSort,nCurSelectItem+1);
    }

    /**
     * Rebuilds every block from a copy of nList, since addPlayList appends to nList again; each
     * block's position becomes its new sort index.
     */
    public void reloadLayout() {
        if(nList == null)
            return;
        nListBlocks.clear();
        removeAllViews();
        List<ListDataItemClass> temp = new ArrayList<>(nList);// 临时缓存
        nList.clear();
        for (int i=0;i<temp.size();i++) {
            addPlayList(i,temp.get(i).name,temp.get(i).list);
        }
    }

    public void cancelSelected() {
        if(nListBlocks == null)
            return;
        for (ListDataClass ldc : nListBlocks) {
            ldc.tab.cancelSelected();
        }
    }

    public void setSelected(int blockSort,int id) {
        if(nListBlocks.size() <= blockSort || blockSort < 0)
            return;
        if(id < 0)
            return;
        nListBlocks.get(blockSort).tab.setSelected(id);
        nCurSelectSort = blockSort;
        nCurSelectItem = id;
    }

    public void addPlayList(int sort, String name, List<IListItem> list) {

        View player_ll = View.inflate(getContext(), R.layout.video_taglist,null);
        // A blank name becomes a default label numbered from sort + 1, so sort 0 is labelled with
        // 1.
        if(J.empty(name)) {
            name = "播放源"+UText.to(sort+1);
        }

        TagListView mTagListView = new TagListView(getContext());
        // 加载布局项
        mTagListView.inin(R.layout.video_item_tag);

        // 加入布局数据项
        for (IListItem item : list) {
            mTagListView.add(item);
        }

        // Clicks carry the sort given here while getTab looks blocks up by position, so sort must
        // equal the number of blocks already added.
        mTagListView.setOnItemClickListener((v, position, item) -> onClickItem(sort,position));
        mTagListView.setOnItemLongClickListener((v, position, item) -> {
            // Long-press menu: choice 0 opens the item URL as a page, choice 1 shows its name and
            // URL in a text dialog.
            DiaTools.redio_mini(App.getCtx(), UView.getX(v), UView.getY(v), which -> {
                switch (which) {
                    case 0:
                        Manager.load(item.url);
                        break;
                    case 1:
                        String str = "[name]:"+item.name+"\n\n";
                        str += "[url]:"+item.url;
                        DiaTools.text(getContext(),str);
                        break;
                }
            },new String[]{"网页打开","数据详细"});
        });

        FrameLayout layout = player_ll.findViewById(R.id.frame);
        layout.addView(mTagListView);

        // The name is parsed as HTML, so markup in a source name is rendered.
        UView.getTextView(player_ll,R.id.name).setText(Html.fromHtml(name));

        ImageView hideButtonIcon = player_ll.findViewById(R.id.hidediv);
        player_ll.findViewById(R.id.blockHideButton).setOnClickListener(v -> UView.hide(hideButtonIcon,layout));


        // -------处理加入数据
        if(nListBlocks == null) {
            nListBlocks = new ArrayList<>();
        }
        ListDataClass ldc = new ListDataClass();
        ldc.name = name;
        ldc.tab = mTagListView;
        nListBlocks.add(ldc);

        nList.add(new ListDataItemClass(name,list));

        // The data lists are updated at once while the view is added through App.uiThread. The
        // touch listener reaches the block, its list frame, name and back views only if
        // setOnTouchListener was called before this block was added.
        App.uiThread(() -> {
            if(nTouchListener != null) {
                // 处理触摸事件
                player_ll.setOnTouchListener(nTouchListener);
                layout.setOnTouchListener(nTouchListener);
                View blockName = player_ll.findViewById(R.id.name);
                if(blockName!=null) {
                    UView.getTextView(player_ll,R.id.name).setOnTouchListener(nTouchListener);
                }
                player_ll.findViewById(R.id.back).setOnTouchListener(nTouchListener);

            }
            addView(player_ll);
        });

    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        // Stores the listener so blocks added afterwards pass it to their inner views as well.
        super.setOnTouchListener(l);
        nTouchListener = l;
    }

    public interface OnListener {
        void onClick(int blockId, int id,String blockName, String name, String path);
    }
}
