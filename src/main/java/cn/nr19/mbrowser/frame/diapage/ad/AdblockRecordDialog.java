/*
 * Lists the blocking records passed in through inin, one row per record. Each row shows which rule
 * file the matching rule came from, and either the blocked URL or a note that a page element was
 * hidden. Rows are built on a worker thread and shown with one refresh at the end. Tapping a row
 * offers to delete or disable its rule; after either, the row is struck through and its id set to
 * -1, so later taps only report that the rule has been removed.
 */
package cn.nr19.mbrowser.frame.diapage.ad;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.adg.AdgFileItem;
import cn.nr19.mbrowser.core.adg.AdgItem;
import cn.nr19.mbrowser.core.adg.AdgPut;
import cn.nr19.mbrowser.view.diapage.impl.DiaPage3;
import cn.nr19.mbrowser.frame.page.webview.c.WebAdblockItem;
import cn.nr19.mbrowser.widget.LoadingView;
import cn.nr19.u.DiaTools;
import cn.nr19.utils.android.UView;
import cn.nr19.u.view_list.i_list.IListView;
import cn.nr19.u.view_list.i_list.ItemList;

import java.util.List;

public class AdblockRecordDialog extends DiaPage3 {

    /**
     * Must be called before the dialog initialises, since init reads this list once to build the
     * rows.
     */
    public void inin(List<WebAdblockItem> nList) {
        this.nList = nList;
    }

    private List<WebAdblockItem> nList;

    /**
     * Holds the file looked up for the most recently processed record; each loop pass overwrites
     * it.
     */
    private AdgFileItem ruleFile;

    @Override
    protected void init() {
        super.init();
        IListView view = new IListView(ctx);
        view.inin(R.layout.item_i_auto_height);
        view.nAdapter.setOnItemClickListener((adapter, view1, position) -> {
            if (view.get(position).id == -1) {
                App.echo("该规则已被移除");
                return;
            }
            DiaTools.redio_mini(ctx, view.nDownX, UView.getY(view1), i -> {
                switch (i) {
                    case 0 :
                        //删除
                        DiaTools.text(ctx, "是否确认删除", (ii, di) -> {
                            if (ii == 0) {
                                // Deletion goes straight to the rule store. The row is marked
                                // rather than removed, so the positions of the other rows do not
                                // shift.
                                AdgPut.del((AdgItem) view.get(position).obj);
                                view.get(position).id = -1;
                                view.get(position).name = "<del>"+view.get(position).name+"</del>";
                                view.get(position).msg = "<del>"+view.get(position).msg+"</del>";
                                view.re(position);
                            }
                        });
                        break;
                    case 1 :
                        DiaTools.text(ctx, "暂停后可在对应的规则文件中进行恢复，是否确认停用该规则", (ii, di) -> {
                            if (ii == 0) {
                                AdgItem it = (AdgItem) view.get(position).obj;
                                // A record with no rule carries a null obj, so stopping is skipped
                                // in that case, but the row is still marked.
                                if (it != null) {
                                    AdgPut.stop(it);
                                }
                                view.get(position).id = -1;
                                view.get(position).name = "<del>"+view.get(position).name+"</del>";
                                view.get(position).msg = "<del>"+view.get(position).msg+"</del>";
                                view.re(position);
                            }
                        });
                        break;
                }
            },new String[]{"删除", "停用"});
        });
        setView(view);
        setName("拦截记录");

        // An empty or null list shows a placeholder view instead of starting the loader thread.
        if (nList == null || nList.size() == 0) {
            LoadingView LV = new LoadingView(ctx);
            LV.setText("NULL");
            view.nAdapter.setEmptyView(LV);
        } else {
            new Thread(() -> {
                for (WebAdblockItem item : nList) {
                    ItemList d = new ItemList();
                    AdgItem adg = item.adg;
                    d.obj = item.adg;
                    if (adg != null) {
                        // Rule id 0 is labelled as a custom rule. Any other id is looked up as a
                        // rule file, and the row falls back to an unknown-file label when the
                        // lookup returns null.
                        if (adg.id == 0) {
                            d.name = "<font color=\"#008500\">" + "自定义规则" + "</font>  ";
                        } else {
                            ruleFile = AdgPut.getFileRuleItem(adg.id);
                            if (ruleFile == null) {
                                d.name = "<font color=\"#008500\">" + "未知规则文件" + "</font>  ";
                            } else {
                                d.name = "<font color=\"#008500\">" + ruleFile.name + "</font>  ";
                            }
                        }
                        d.name += " "+adg.regO;
                    } else {
                        d.name += "未知";
                    }
                    // When res is true, the blocked request URL is shown struck through; otherwise
                    // the record is labelled as a page-element hiding hit.
                    if (item.res) {
                        d.msg = "<del>"+item.url+"</del>";
                    } else {
                        d.msg = "页面元素屏蔽";
                    }
                    // Rows are appended with add2 and then redrawn together by the single re()
                    // after the loop.
                    view.add2(d);
                }
                view.re();
            }).start();
        }

    }

}
