/*
 * Manages the stored skills, BnrItem rows in LitePal, as a dialog page. onStart builds the list
 * and its handlers, and show reloads the rows each time the page appears. Tapping a row opens its
 * editor page; a long press offers edit, enable or disable, and delete. The add button offers
 * creating a new skill or importing one from clipboard text. After a toggle, delete or import,
 * either Manager.reloadBnrFunctionList or the browser's keyword list is refreshed, so matching
 * uses the changed set.
 */
package cn.nr19.mbrowser.view.bnr;

import android.view.View;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.utils.Manager;
import cn.nr19.mbrowser.view.bnr.item.BnrItem;
import cn.nr19.mbrowser.view.bnr.item.BnrUtils;
import cn.nr19.mbrowser.view.diapage.impl.DiaPage;
import cn.nr19.mbrowser.widget.TextEditor;
import cn.nr19.u.DiaTools;
import cn.nr19.u.event.InstallMode;
import cn.nr19.u.utils.Fun;
import cn.nr19.u.utils.J;
import cn.nr19.utils.android.UView;
import cn.nr19.u.view_list.i.IListItem;
import cn.nr19.u.view_list.i.IListView;

import org.litepal.LitePal;

import java.util.List;

/**
 * 技能管理列表
 * */
public class BugfunListDialog extends DiaPage {
    private IListView mList;

    @Override
    public void onStart() {
        mList = new IListView(ctx);
        mList.inin(R.layout.bug_fun_item);
        // List items carry the BnrItem id, so a tap opens the editor for that record.
        mList.nAdapter.setOnItemClickListener((adapter, view, position) -> open(mList.get(position).id));
        mList.nAdapter.setOnItemLongClickListener((adapter, view, position) -> {

            // The full record is loaded here because ininList reads only a few columns; the toggle
            // label is fixed when the menu opens.
            BnrItem bnrItem = LitePal.find(BnrItem.class, mList.get(position).id);
            String stop = bnrItem.stop ? "启用" : "停用";

            DiaTools.redio_mini(ctx, mList.nDownX, mList.nDownY, id -> {
                switch (id){
                    case 0:
                        open(mList.get(position).id);
                        break;
                    case 1:
                        bnrItem.stop = !bnrItem.stop;
                        bnrItem.save();
                        // Updates the shown row in place instead of reloading the whole list.
                        mList.get(position).name = (bnrItem.stop ? "[已停用] " : "") + bnrItem.name;
                        mList.re(position);
                        Manager.reloadBnrFunctionList();
                        break;
                    case 2:
                        DiaTools.text(ctx, "删除确认", (id1, obj) -> {
                            // Only choice 0 of the confirmation deletes; the row is removed at the
                            // position captured at long press.
                            if(id1 == 0) {
                                bnrItem.delete();
                                mList.delItem(position);
                                Manager.reloadBnrFunctionList();
                            }
                        });
                        break;
                }
            }, new String[]{"编辑", stop, "删除"});
            return true;
        });
        mView.findViewById(R.id.add).setVisibility(View.VISIBLE);
        mView.findViewById(R.id.add).setOnClickListener(v -> {
            DiaTools.redio_mini(ctx, UView.getX(v), UView.getY(v), id -> {
                // -1 means the menu was dismissed; returning here also skips hideBnr.
                if(id == -1) return;
                switch (id){
                    case 0:
                        Manager.load("m:bnr");
                        dismiss();
                        break;
                    case 1:
                        // The clipboard text prefills the editor, so copied code can be imported
                        // directly.
                        String s = Fun.system_getCopyText(ctx);
                        TextEditor.show(ctx, "导入技能", s, text -> {
                            if(J.empty(text)){
                                return;
                            }
                            BnrUtils.install(ctx, text, InstallMode.提示, isSuccess -> {
                                // On success both this list and the browser's keyword list are
                                // rebuilt, so the new skill can match at once.
                                if(isSuccess) {
                                    ininList();
                                    Manager.nBrowser.getBnr().initKeywordList();
                                    App.echo("添加成功");
                                }
                                else {
                                    DiaTools.text(ctx,"安装失败，请检测代码或口令是否有误");
                                }
                            });
                        });
                        break;
                }
                // Runs for both menu choices, right after the chosen action starts.
                Manager.hideBnr();
            }, new String[]{"创建技能","口令导入"});
        });
        addView("技能管理", mList, 0);
    }
    
    /**
     * Dismisses and hides before loading the edit page; the id becomes the query of "m:bnr?id=".
     */
    private void open(int id){
        dismiss();
        Manager.hideBnr();
        Manager.load("m:bnr?id=" + id);
    }

    private void ininList(){
        mList.clear();
        // Only these columns are read, so these records serve display only; the long-press handler
        // loads a full row before saving.
        List<BnrItem> bnrItems = LitePal.select("id","stop","name","keys","z","info").find(BnrItem.class);
        for (BnrItem bnrItem:bnrItems) {
            IListItem item = new IListItem();
            item.id = bnrItem.id;
            item.name = (bnrItem.stop ? "[已停用] " : "") + bnrItem.name;

            StringBuilder sb = new StringBuilder();
            // Example: weight 5, keys "a" and "b" and info "x" give " 权重：5    [a] [b] x".
            sb.append(" 权重：");
            sb.append(bnrItem.z);
            sb.append("    ");
            for (String ks:bnrItem.keys){
                sb.append("[");
                sb.append(ks);
                sb.append("] ");
            }
            if(!J.empty(bnrItem.info)){
                sb.append(bnrItem.info);
            }
            item.msg = sb.toString();

            mList.add2(item);
        }
        mList.re();
    }

    @Override
    public void show() {
        super.show();
        // Reloading on every show picks up skills added or edited while the page was hidden.
        ininList();
    }
}
