/*
 * Shows the network resources a web page loaded in a six-tab dialog. Every record goes into the
 * all tab and into one tab chosen by its file extension, and records tied to a blocking rule also
 * go into the blocked tab. show clears every list and feeds each non-null item to addRecord, which
 * fetches the lists by pager index, so those indices must match the order the tabs are built in
 * onCreate. Tapping a row opens a four-item menu to open, copy, open externally, or view or add a
 * blocking rule. Rule changes set isUpdata, and the dismiss handler then calls Manager.reload
 * once.
 */
package cn.nr19.mbrowser.frame.diapage.web;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.Manager;
import cn.nr19.mbrowser.core.adg.AdgFileItem;
import cn.nr19.mbrowser.core.adg.AdgItem;
import cn.nr19.mbrowser.core.adg.AdgPut;
import cn.nr19.mbrowser.frame.diapage.impl.DiaPage;
import cn.nr19.mbrowser.frame.function.video.VideoType;
import cn.nr19.mbrowser.frame.function.video.item.VideoDataItem;
import cn.nr19.mbrowser.frame.page.webview.c.WebResItem;
import cn.nr19.mbrowser.widget.TextEditor;
import cn.nr19.u.DiaTools;
import cn.nr19.u.adapter.viewpage.UViewPagerItem;
import cn.nr19.u.event.OnBooleanEvent;
import cn.nr19.u.utils.Fun;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UUrl;
import cn.nr19.utils.android.UView;
import cn.nr19.u.view_list.i_list.IListView;
import cn.nr19.u.view_list.i_list.ItemList;

import java.util.List;

import org.litepal.LitePal;

    public class WebResListDialog extends DiaPage {

        /**
         * Domain of the page passed to show, taken from its URL by UUrl.getDomainName.
         */
        private String nWebsite;

        /**
         * Set when a blocking rule is added or deleted; the dismiss handler reads it to decide
         * whether to reload, then clears it.
         */
        private boolean isUpdata = false;

        /**
         * Told end(false) after a resource is opened in the app or externally; kill clears it.
         */
        public OnBooleanEvent nExitListener;


        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // addRecord reaches these lists by pager index (0 all, 1 media, 2 image, 3 script, 4
            // other, 5 blocked), so adding, removing or reordering tabs here must be matched
            // there.
            inlist("全部");
            inlist("媒体");
            inlist("图片");
            inlist("脚本");
            inlist("其它");
            inlist("拦截");

            // The reload happens at most once per dismissal, however many rules changed, and not
            // at all if none did.
            setOnDismissListener(v->{
                if( isUpdata ) {
                    isUpdata = false;
                    Manager.reload();
                }
            });
        }

        /**
         * Builds the list for one tab, with its row menu and a search box header, and adds it to
         * the pager under the tab's title; type also selects the media-specific actions in the
         * menu.
         */
        private void inlist(String type) {
            IListView lis = new IListView(ctx);
            lis.nRowSize = 1;
            lis.inin(R.layout.item_image_auto_height);


            // Menu positions are fixed as 0 open, 1 copy, 2 open externally, 3 rule; the last
            // label depends on whether the row is already blocked.
            lis.nAdapter.setOnItemClickListener((adapter, view, position)->{
                String targetUrl = lis.get(position).url;

                String adgBut = lis.get(position).b ? "查看拦截规则" : "添加拦截";

                DiaTools.redio_mini(ctx,
                        lis.nDownX,
                        UView.getY(view), (position1)->{
                            switch ( position1 ) {
                                case 0:
                                    // Media rows go to the video player as a single video named
                                    // after its URL; every other tab loads the row as a normal
                                    // address.
                                    if( type.equals("媒体" )) {
                                        VideoDataItem item =new VideoDataItem();
                                        item.net = null;
                                        item.name = targetUrl;
                                        item.url = targetUrl;
                                        item.videoType = VideoType.single;
                                        Manager.load_video(item,false);
                                    }else {
                                        Manager.load(targetUrl);
                                    }

                                    // Opening in the app closes this dialog and tells the
                                    // listener; opening externally below tells the listener but
                                    // leaves the dialog up.
                                    dismiss();
                                    if( nExitListener != null ) {
                                        nExitListener.end(false);
                                    }
                                    break;
                                case 1:
                                    Fun.system_copy(ctx,targetUrl);
                                    App.echo("已复制置剪辑版");
                                    break;
                                case 2:
                                    if( type.equals("媒体") ) {
                                        try {
                                            //判断系统是否存在可调用的播放器
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            Uri uri = Uri.parse(targetUrl);
                                            intent.setDataAndType(uri, "video/*");
                                            ctx.startActivity(intent);
                                        } catch ( Exception e ) {
                                            DiaTools.text(ctx,"没有可调用的播放器");
                                        }
                                    }else {
                                        UUrl.open2(ctx,targetUrl);
                                    }
                                    if( nExitListener != null ) {
                                        nExitListener.end(false);
                                    }
                                    break;
                                case 3:
                                    // obj holds the matching AdgItem only for blocked rows, so its
                                    // presence decides between showing the rule and adding one.
                                    if( lis.get(position).obj != null ) {
                                        AdgItem adg = (AdgItem) lis.get(position).obj;

                                        String Origin = "";
                                        // A rule id of 0 marks the user's own rules; any other id
                                        // is looked up as a stored rule file, with a fallback
                                        // label if no such row exists.
                                        if( adg.id == 0 ) {
                                            Origin = "来自《自定义规则》：";
                                        }else {
                                            AdgFileItem adgFileItem = LitePal.find(AdgFileItem.class,adg.id);
                                            if( adgFileItem == null ) {
                                                Origin = "《未知规则文件》：";
                                            }else {
                                                Origin = "来自规则文件《"+adgFileItem.name+"》:";
                                            }
                                        }
                                        Origin += "\n\n";
                                        //查看拦截
                                        DiaTools.text(ctx,null,Origin+adg.regO,"确定","删除该规则",(position2, dialog2)->{
                                            if( position2 == 1 ) {
                                                DiaTools.text(ctx, "删除确认", "确定", "取消", (position3, dialog3) -> {
                                                    if( position3 != 0 ) return;
                                                    // The flag is set first so the dismiss handler
                                                    // reloads. The row's b and obj are cleared so its menu
                                                    // offers adding again.
                                                    isUpdata = true;
                                                    AdgPut.del(adg);
                                                    lis.get(position).b = false;
                                                    lis.get(position).obj = null;
                                                });
                                            }
                                        });
                                    }else {
                                        // The editor starts with "|" followed by the URL as the
                                        // rule text; input that J.empty rejects adds nothing and
                                        // leaves the reload flag unchanged.
                                        TextEditor.show(TextEditor.TIPS_AD, "添加拦截规则", "|" + targetUrl,(v)->{
                                            if(!J.empty(v)) {
                                                isUpdata = true;
                                                App.showLoadingDialog();
                                                AdgPut.addRule(v);
                                                App.echo("添加完毕");
                                                App.closeLoadingDialog();
                                            }
                                        });
                                    }
                                    break;
                            }
                        },new String[]{"打开地址","复制地址","外部打开", adgBut});
            });



            lis.setOverScrollMode(View.OVER_SCROLL_NEVER);

            //添加搜索框
            View search = View.inflate(ctx,R.layout.listdialog_search,null);
            EditText input = search.findViewById(R.id.input);

            input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Filters this tab's rows on every keystroke with the box's full current text.
                    lis.search(s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            lis.nAdapter.addHeaderView(search);

            addView(type,lis,0);
        }


        /**
         * Shows the dialog first, then replaces the contents of every tab with addr.
         */
        public void show(String website, List<WebResItem> addr) {
            super.show();

            nWebsite = UUrl.getDomainName(website);

            // A null list returns after the dialog is shown, leaving whatever rows the tabs
            // already held.
            if( addr == null ) return;;
            //清空记录
            for( UViewPagerItem uViewPagerItem : nPagerAdapter.getList()) {
                IListView lis = (IListView) uViewPagerItem.view;
                lis.clear();
            }

            // Items are added in list order and null entries are skipped, so each tab keeps the
            // order of addr.
            for( int i=0;i<addr.size();++i ) {
                WebResItem item = addr.get(i);
                if( item != null ) {
                    addRecord(item);
                }
            }
        }



        /** 推送一个记录 */
        public void addRecord(WebResItem item) {
            // Extensions compare exactly and case-sensitively: "m3u8" lands in media, while "MP4",
            // an empty or a null extension lands in other.
            ItemList itemList = new ItemList();

            IListView postList;
            //媒体？
            if( is(item.ext,"mp4","avi","m3u8","mp3","m4a","ts") ) {
                itemList.type = "媒体";

                //格式化item为媒体模式
                postList = (IListView) nPagerAdapter.getItem(1).view;
            }
            //图片？处理为图片
            else if( is(item.ext,"png","jpg","gif") ) {
                itemList.img = item.url;
                itemList.type = "图片";
                postList = (IListView) nPagerAdapter.getItem(2).view;
            }
            //脚本？
            else if( is(item.ext,"js","jsp","min.js") ) {
                //格式化item为脚本模式
                itemList.type = "脚本";
                postList = (IListView) nPagerAdapter.getItem(3).view;
            }
            //其它
            else {
                postList = (IListView) nPagerAdapter.getItem(4).view;
            }

            // The extension, when present, becomes a green HTML prefix before the URL in the row
            // text.
            if( !J.empty2(item.ext) ) {
                itemList.name = "<font color=\"#008500\">"+item.ext+"  </font> ";
            }else {
                itemList.name = "";
            }

            itemList.name += item.url;

            // adgItem is the rule that blocked this resource, or null.
            itemList.obj = item.adgItem;
            itemList.url = item.url;

            // Blocked rows are struck through, flagged b and also put in the blocked tab; the same
            // ItemList object is shared by every tab it appears in, so the delete handler's
            // changes to b and obj show in each.
            if( itemList.obj != null ) {
                itemList.name = "<del>"+itemList.name+"</del>";
                itemList.b = true;
                IListView list = (IListView) nPagerAdapter.getItem(5).view;
                list.add(itemList);
            }

            //添加到专属分类
            postList.add(itemList);

            //添加到全部分类
            IListView postList2 = (IListView) nPagerAdapter.getItem(0).view;
            // Every record reaches the all tab, so a blocked "mp4" file ends up in three lists:
            // media, blocked and all.
            postList2.add(itemList);

        }

        /**
         * True when s equals any of types; a null s never matches because equals is called on the
         * type strings.
         */
        public boolean is(String s,String... types) {
            for( String v : types ) {
                if( v.equals(s)) return true;
            }
            return false;
        }




        @Override
        protected void onStop() {
            // Closing the dialog normally goes through onStop2; the parent's onStop runs only from
            // kill.
            super.onStop2();
        }

        public void kill() {
            super.onStop();
            // Drops the listener so later opens notify no one.
            nExitListener = null;
        }

        @Override
        public void show() {
            super.show();

        }
    }
