/*
 * Shows the ad-blocking hits passed in through inin as a list, and lets the user delete or stop
 * the rule behind each hit. inin must run before init, because init reads nList only once. An
 * empty list shows a "NULL" placeholder. Otherwise a background thread turns each WebAdblockItem
 * into a row and then refreshes the view. Confirmed menu actions call AdgPut, then mark the row
 * with id -1 and struck-through text, which later clicks treat as already removed.
 */
package cn.nr19.mbrowser.view.diapage.ad;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.adg.AdgFileItem;
import cn.nr19.mbrowser.core.adg.AdgItem;
import cn.nr19.mbrowser.core.adg.AdgPut;
import cn.nr19.mbrowser.view.diapage.impl.DiaPage3;
import cn.nr19.mbrowser.view.main.pageview.web.c.WebAdblockItem;
import cn.nr19.mbrowser.widget.LoadingView;
import cn.nr19.u.DiaTools;
import cn.nr19.utils.android.UView;
import cn.nr19.u.view_list.i.IListItem;
import cn.nr19.u.view_list.i.IListView;

import java.util.ArrayList;
import java.util.List;

public class AdblockRecordDialog extends DiaPage3 {

    /**
     * Records to display. inin appends to this list, and init reads it once.
     */
    private List<WebAdblockItem> nList = new ArrayList<>();

    /**
     * Reused for each record while rows are built. It only carries one lookup result to the label
     * set just below it.
     */
    private AdgFileItem fileItem;

    @Override
    protected void init() {
        super.init();
        IListView view = new IListView(ctx);
        view.inin(R.layout.item_i_auto_height);
        view.nAdapter.setOnItemClickListener((adapter, view1, position) -> {
            // Both menu actions below set id -1, so clicking a row that was already deleted or
            // stopped only shows a notice.
            if ( view.get(position).id == -1 ) {
                App.echo("该规则已被移除");
                return;
            }
            DiaTools.redio_mini(ctx, view.nDownX , UView.getY(view1), action -> {
                        // Action indexes follow the labels passed last: 0 deletes the rule and 1
                        // stops it.
                        if ( action == 0 ) {
                            DiaTools.text(ctx, "是否确认删除", (which, dialogInterface) -> {
                                if ( which == 0 ) {
                                    AdgPut.del((AdgItem) view.get(position).obj);
                                    view.get(position).id = -1;
                                    view.get(position).name = "<del>"+view.get(position).name +"</del>";
                                    view.get(position).msg = "<del>"+view.get(position).msg +"</del>";
                                    view.re(position);
                                }
                            });
                        } else if ( action == 1 ) {
                            DiaTools.text(ctx, "暂停后可在对应的规则文件中进行恢复，是否确认停用该规则", (which, dialogInterface) -> {
                                if ( which == 0 ) {
                                    AdgItem adgItem = (AdgItem) view.get(position).obj;
                                    if ( adgItem != null ) {
                                        AdgPut.stop(adgItem);
                                    }
                                    view.get(position).id = -1;
                                    view.get(position).name = "<del>"+view.get(position).name +"</del>";
                                    view.get(position).msg = "<del>"+view.get(position).msg +"</del>";
                                    view.re(position);
                                }
                            });
                        }
                    }
                    , "删除", "停用");
        });
        setView(view);
        setName("拦截记录");
        if ( nList == null || nList.size() == 0 ) {
            LoadingView loadingView = new LoadingView(ctx);
            loadingView.setText("NULL");
            view.nAdapter.setEmptyView(loadingView);
        } else {
            new Thread( () -> {
                for ( WebAdblockItem item : nList ) {
                    IListItem item1 = new IListItem();

                    AdgItem adg = item.adg;
                    item1.obj = item.adg;

                    if ( adg != null ) {

                        // Rule id 0 marks a custom rule. Any other id is looked up as a rule file,
                        // so the row shows that file's name, or a fallback label when the lookup
                        // returns null.
                        if ( adg.id == 0 ) {
                            item1.name = "<font color=\"#008500\">自定义规则</font>  ";
                        } else {
                            fileItem =  AdgPut.getFileRuleItem(adg.id);
                            if ( fileItem == null ) {

                                item1.name = "<font color=\"#008500\">未知规则文件</font>  ";
                            } else {
                                item1.name = "<font color=\"#008500\">"+fileItem.name+"</font>  ";
                            }
                        }

                        item1.name = item1.name + " " + adg.regO;
                    } else {
                        item1.name = item1.name + "未知";
                    }

                    // When res is true the struck-through URL is shown. Otherwise a fixed
                    // element-hiding label is used.
                    if ( item.res ) {
                        item1.msg = "<del>"+item.url+"</del>";
                    } else {
                        item1.msg = "页面元素屏蔽";
                    }

                    view.add2(item1);
                }
                view.re();
            }).start();
        }
    }

    /**
     * Appends instead of replacing and ignores null, so repeated calls before init add up.
     */
    public void inin(List<WebAdblockItem> list) {
        if ( list != null ) {
            nList.addAll(list);
        }
    }

}
