/*
 * Shows the resources a web page loaded in a paged dialog with six tabs: all, media, images,
 * scripts, other and blocked. show clears every tab and passes each resource to addRecord.
 * addRecord sorts it by file extension into one category tab, always adds it to the all tab, and
 * also adds it to the blocked tab when it carries a matched blocking rule. Tapping a row opens a
 * four-item menu to load, copy, open externally, or view or add a blocking rule. Rule changes set
 * isUpdata, and the wrapped dismiss listener then reloads the page once when the dialog closes.
 */
package cn.nr19.mbrowser.view.diapage.web;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.adg.AdgFileItem;
import cn.nr19.mbrowser.core.adg.AdgItem;
import cn.nr19.mbrowser.core.adg.AdgPut;
import cn.nr19.mbrowser.utils.Manager;
import cn.nr19.mbrowser.view.diapage.impl.DiaPage;
import cn.nr19.mbrowser.view.main.pageview.video.VideoType;
import cn.nr19.mbrowser.view.main.pageview.video.item.VideoItem;
import cn.nr19.mbrowser.view.main.pageview.web.c.WebResItem;
import cn.nr19.mbrowser.widget.TextEditor;
import cn.nr19.u.DiaTools;
import cn.nr19.u.adapter.viewpage.UViewPagerItem;
import cn.nr19.u.event.OnBooleanEvent;
import cn.nr19.u.utils.Fun;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UUrl;
import cn.nr19.utils.android.UView;
import cn.nr19.u.view_list.i.IListItem;
import cn.nr19.u.view_list.i.IListView;

import java.util.List;

import org.litepal.LitePal;

public class WebResListDialog extends DiaPage {


    /**
     * Told false just before the dialog shows through the no-argument show, and true after a
     * resource is opened in the browser or in another app.
     */
    public OnBooleanEvent hideListener;

    @Override
    public void init() {
        super.init();




        // The call order fixes each tab's pager index, and addRecord fetches tabs by the indexes 0
        // to 5, so the two must stay in step.
        inlist(0,"全部");
        inlist(1,"媒体");
        inlist(2,"图片");
        inlist(3,"脚本");
        inlist(4,"其它");
        inlist(5,"拦截");
    }

    private boolean isUpdata = false;
    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        // Wraps the caller's listener so a pending rule change triggers one Manager.reload before
        // that listener runs; the passed listener must not be null, since it is always called.
        super.setOnDismissListener(dialog -> {
            if (isUpdata) {
                isUpdata = false;
                Manager.reload();
            }
            listener.onDismiss(dialog);
        });
    }

    private void inlist(int index,String type_name){
        IListView listView = new IListView(ctx);
        listView.nRowSize = 1;
        listView.inin(R.layout.item_image_auto_height);
        listView.nAdapter.setOnItemClickListener((adapter, view, position) -> {
            String url = listView.get(position).url;
            // 添加拦截，查看广告
            String type = listView.get(position).b ?"查看拦截规则":"添加拦截";
            // The menu pops up at the touch point; which is the index into the four-label array at
            // the end of this call.
            DiaTools.redio_mini(ctx, listView.nDownX, UView.getY(view), which -> {
                if (which == 0){
                    // Media URLs go to the video player as a single item named by its URL;
                    // anything else loads as a page. Both paths then close the dialog.
                    if (type_name.equals("媒体")){
                        VideoItem videoItem = new VideoItem();
                        videoItem.net = null;
                        videoItem.name = url;
                        videoItem.url = url;
                        videoItem.videoType = VideoType.single;
                        Manager.load_video(videoItem,false);


                    } else Manager.load(url);
                    dismiss();
                    if (hideListener != null) hideListener.end(true);
                } else if (which == 1){
                    Fun.system_copy(ctx,url);
                    App.echo("已复制置剪辑版");
                } else if (which == 2) {
                    if (type_name.equals("媒体")) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            Uri uri = Uri.parse(url);
                            intent.setDataAndType(uri, "video/*");
                            ctx.startActivity(intent);
                        } catch (Exception e) {
                            DiaTools.text(ctx,"没有可调用的播放器");
                        }
                    } else
                        UUrl.open2(ctx, url);
                    if (hideListener != null) hideListener.end(true);
                } else if (which == 3){
                    if (listView.get(position).obj != null){
                        AdgItem adgItem = (AdgItem) listView.get(position).obj;
                        String txt;
                        // An id of 0 marks the user's own custom rules; any other id is looked up
                        // as a rule file record, with a fallback label when that record is gone.
                        if (adgItem.id == 0){
                            txt = "来自《自定义规则》：";
                        } else {
                            // 所属规则文件信息
                            AdgFileItem adgFileItem = LitePal.find(AdgFileItem.class,adgItem.id);
                            if (adgFileItem != null) txt = "来自规则文件《"+adgFileItem.name+"》:";
                            else txt = "《未知规则文件》：";
                        }
                        txt+="\n\n";
                        txt+=adgItem.regO;
                        DiaTools.text(ctx,null,txt, "确定", "删除该规则", (which1, dialog1) -> {
                            if (which1 == 1){
                                // Deletion only runs after this second confirmation. The shared
                                // item's b flag and obj are cleared so every tab holding it shows
                                // the change.
                                DiaTools.text(ctx,"删除确认","确定","取消",(which2, dialog2) -> {
                                    if (which2 != 0) return;
                                    isUpdata = true;
                                    AdgPut.del(adgItem);
                                    listView.get(position).b = false;
                                    listView.get(position).obj = null;
                                });
                            }
                        });
                    }else {
                        // The editor opens prefilled with | followed by the URL as a starting
                        // rule; an empty result adds nothing and leaves isUpdata unchanged.
                        TextEditor.show(ctx, TextEditor.TIPS_AD, "添加拦截规则", "|" + url, text -> {
                            if (!J.empty(text)) {
                                isUpdata = true;
                                App.showLoadingDialog();
                                AdgPut.addRule(text);
                                App.echo("添加完毕");
                                App.closeLoadingDialog();
                            }
                        });
                    }
                }
            },new String[] {"打开地址","复制地址","外部打开",type});
        });
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Only the all tab gets a search box; each keystroke re-filters that list with the full
        // current text.
        if (index == 0){
            View head = View.inflate(ctx,R.layout.listdialog_search,null);


            EditText editText = head.findViewById(R.id.input);
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    listView.search(s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            listView.nAdapter.addHeaderView(head);

        }
        addView(type_name, listView,0);
    }

    /**
     * Calls the parent's show directly, so the hideListener notice in the no-argument show below
     * is skipped here. A null list returns after showing and leaves the previous lists in place.
     * Otherwise every tab is cleared before the non-null items are added.
     */
    public void show(String url, List<WebResItem> list) {
        super.show();
        UUrl.getDomainName(url);
        if (list == null) return;
        for (UViewPagerItem item :
                nPagerAdapter.getList()) {
            IListView listView = (IListView) item.view;
            listView.clear();
        }
        for (int o = 0;o < list.size(); o++) {
            WebResItem item = list.get(o);
            if (item != null)
                addRecord(item);
        }
    }

    /**
     * Extensions must match exactly and case-sensitively, so mp4 goes to media but MP4 falls to
     * other. Example: ext m3u8 with a matched rule gives a green m3u8 label plus the URL, wrapped
     * in del tags, with b true. That item lands in the blocked, media and all tabs as one shared
     * instance.
     */
    public void addRecord(WebResItem item){
        IListView listView;
        IListItem iListItem = new IListItem();
        if (is(item.ext,"mp4","avi","m3u8","mp3","m4a","ts")){
            iListItem.type = "媒体";
            listView = (IListView) nPagerAdapter.getItem(1).view;
        } else if (is(item.ext,"png","jpg","gif")){
            iListItem.img = item.url;
            iListItem.type = "图片";
            listView = (IListView) nPagerAdapter.getItem(2).view;
        } else if (is(item.ext,"js","jsp","min.js")){
            iListItem.type = "脚本";
            listView = (IListView) nPagerAdapter.getItem(3).view;
        } else
            listView = (IListView) nPagerAdapter.getItem(4).view;


        // The extension is prepended as a green HTML label only when J.empty2 rejects it;
        // otherwise the name is just the URL.
        if (!J.empty2(item.ext))
             iListItem.name = "<font color=\"#008500\">"+item.ext + "  </font> ";
        else iListItem.name = "";
        iListItem.name += item.url;
        iListItem.obj = item.adgItem;
        iListItem.url = item.url;

        if (iListItem.obj != null) {
            iListItem.name = "<del>" + iListItem.name + "</del>";
            iListItem.b = true;
            ((IListView) nPagerAdapter.getItem(5).view).add(iListItem);
        }


        listView.add(iListItem);

        ((IListView) nPagerAdapter.getItem(0).view).add(iListItem);

    }

    /**
     * True when val equals any of the given strings; a null val matches none, since equals(null)
     * is false.
     */
    public boolean is(String val,String... str){
        for (String str0:
                str) {
            if (str0.equals(val)) return true;
        }
        return false;
    }

    @Override
    protected void onStop() {
        super.onStop2();
    }



    /**
     * Reaches the parent's onStop, which the override above routes to onStop2 instead. It also
     * drops hideListener, so later opens and shows notify nobody.
     */
    public void kill(){
        super.onStop();
        hideListener = null;

    }

    @Override
    public void show() {
        if (hideListener != null) hideListener.end(false);
        super.show();
    }
}
