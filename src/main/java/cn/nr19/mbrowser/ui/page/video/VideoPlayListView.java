/*
 * Builds a vertical list of collapsible groups, each an inflated block holding a TagListView of
 * items. addPlayList builds and registers one group. A tap goes through onClickItem, which clears
 * the selection in every group, selects the tapped item and sends the group index, item index,
 * group name, item name and URL to the listener. A long press offers opening the item in a web
 * page or showing its name and URL.
 */
package cn.nr19.mbrowser.ui.page.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.nr19.browser.core.App;
import cn.nr19.browser.widget.cn.CnViewHide;
import cn.nr19.browser.widget.dia.DiaTools;
import cn.nr19.mbrowser.MyApp;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.app.core.MFn;
import cn.nr19.mbrowser.or.list.TagListView;
import cn.nr19.mbrowser.or.list.i.ItemList;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;
import cn.nr19.utils.android.UView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ViewConstructor")
public class VideoPlayListView extends LinearLayout {

    /**
     * The position in this list is the group index used by getTab and setSelected.
     */
    private List<ListDataClass> nListBlocks = new ArrayList<>();
    private OnTouchListener nTouchListener;
    /**
     * Must be non-null, because onClickItem calls it without a check.
     */
    private OnListener nListener;

    public VideoPlayListView(Context ctx, OnListener listener) {
        super(ctx);
        setOrientation(VERTICAL);
        nListener = listener;
    }

    //选中某一个选集
    public void onClickItem(int group,int cur){

        TagListView tab = getTab(group);
        // An out-of-range group makes getTab return null, so the click is ignored.
        if(tab == null)
            return;
        // Clearing every group before selecting keeps a single selection across all groups.
        cancelSelected();
        setSelected(group,cur);

        String nGroup = nListBlocks.get(group).name;
        String name = tab.get(cur).name;
        String url = tab.get(cur).url;

        nListener.onClick(group,cur,nGroup,name,url);

    }

    @SuppressLint("ClickableViewAccessibility")
    public void addPlayList(int index,String name, List<ItemList> items){
        View v = inflate(getContext(), R.layout.video_taglist,null);

        // An empty name becomes "P" plus UText.to(index + 1); for index 0, that is "P" +
        // UText.to(1).
        if(J.empty(name))
            name = "P" + UText.to(index+1);

        TagListView tagv = new TagListView(getContext());

        tagv.inin(R.layout.tag_item);
        for (ItemList item : items) {
            tagv.addItem(item);
        }
        tagv.setOnItemClickListener((v1, index2, item) -> onClickItem(index,index2));
        // The option popup opens at the pressed view's position. Option 0 loads the item URL
        // through MFn.loadUrl, and option 1 shows its name and URL as text.
        tagv.setOnItemLongClickListener((view, index2, item) -> DiaTools.redio_mini(App.getCtx(),UView.getX(view),UView.getY(view), index3 -> {
            switch (index3){
                //网页打开
                case 0:
                    MFn.loadUrl(item.url,false);
                    break;
                //数据详细
                case 1:
                    String msg = "[name]:" + item.name + "\n\n";
                    msg += "[url]:" + item.url;
                    DiaTools.text(getContext(),msg,null);
                    break;
            }
        },new String[]{"网页打开","数据详细"}));


        FrameLayout frame = v.findViewById(R.id.frame);
        frame.addView(tagv);


        // The group name is rendered as HTML, so any markup in it is interpreted.
        UView.getTextView(v,R.id.name).setText(Html.fromHtml(name));
        ImageView hidediv = v.findViewById(R.id.hidediv);
        // The arrow and the title share one listener that hides the item frame through CnViewHide.
        OnClickListener l = view -> CnViewHide.hide(hidediv,frame);

        hidediv.setOnClickListener(l);
        v.findViewById(R.id.name).setOnClickListener(l);


        if(nListBlocks == null)
            nListBlocks = new ArrayList<>();
        ListDataClass listDataClass = new ListDataClass();
        listDataClass.name = name;
        listDataClass.tab = tagv;
        // The group is registered at once, so getTab and setSelected work even before its view is
        // attached by the posted task.
        nListBlocks.add(listDataClass);

        // Attaching is deferred to the handler. A touch listener set before the task runs is still
        // applied to this block; one set afterwards is not.
        MyApp.handler.post(() -> {
            if(nTouchListener != null){
                v.setOnTouchListener(nTouchListener);
                frame.setOnTouchListener(nTouchListener);

                if(v.findViewById(R.id.name) != null){
                    UView.getTextView(v,R.id.name).setOnTouchListener(nTouchListener);
                }
                v.findViewById(R.id.back).setOnTouchListener(nTouchListener);
            }
            addView(v);
        });



    }

    public void cancelSelected(){
        if(nListBlocks == null)return;
        for (ListDataClass listDataClass : nListBlocks) {
            listDataClass.tab.cancelSelected();
        }
    }
    public void setSelected(int index,int selectby){
        // Negative or out-of-range group indexes and negative item indexes are ignored; the upper
        // bound on the item index is left to TagListView.
        if(nListBlocks.size() > index && index >= 0 && selectby >= 0){
            nListBlocks.get(index).tab.setSelected(selectby);
        }
    }

    public TagListView getTab(int index){
        if(nListBlocks.size() > index && index >= 0){
            return nListBlocks.get(index).tab;
        }
        return null;
    }

    private class ListDataClass{
        public String name;
        public TagListView tab;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void setOnTouchListener(OnTouchListener l) {
        super.setOnTouchListener(l);
        // Stored so that groups added later get the same listener in addPlayList.
        nTouchListener = l;
    }

    public interface OnListener{
        /**
         * The arguments are the group index, item index, group name, item name and item URL, in
         * that order.
         */
        void onClick(int index, int index2, String name, String title, String url);
    }
}
