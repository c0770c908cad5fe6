/*
 * Shows every stored skill record as a list inside a dialog page and lets the user edit, pause,
 * delete, create or import skills. Rows are rebuilt from the LitePal table each time the page is
 * shown, and each row's id points back to its BfnSql record. A tap, or "编辑" in the long-press
 * menu, closes the dialog and loads the editor page with that id. Pausing or deleting a record
 * changes the database first, then patches the one row, then calls Manager.reloadBnrFunctionList
 * so the running skill list matches.
 */
package cn.nr19.mbrowser.frame.function.bnr;

import android.view.View;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.Manager;
import cn.nr19.mbrowser.sql.BfnSql;
import cn.nr19.mbrowser.core.utils.kouling.KoulingUtils;
import cn.nr19.mbrowser.frame.diapage.impl.DiaPage;
import cn.nr19.mbrowser.widget.TextEditor;
import cn.nr19.u.DiaTools;
import cn.nr19.u.utils.Fun;
import cn.nr19.u.utils.J;
import cn.nr19.utils.android.UView;
import cn.nr19.utils.textzip.TextZipUtils;
import cn.nr19.u.view_list.i_list.IListView;
import cn.nr19.u.view_list.i_list.ItemList;

import com.tbruyelle.rxpermissions.RxPermissions;

import org.litepal.LitePal;

import java.util.List;

public class BugfunListDialog extends DiaPage {

    /**
     * One ItemList per BfnSql row; item.id is the record id and is the only link used to find the
     * record again.
     */
    private IListView mList;

    @Override
    public void onStart() {
        mList = new IListView(ctx);
        mList.inin(R.layout.bug_fun_item);
        mList.nAdapter.setOnItemClickListener((adapter, view, position) -> {
            open(mList.get(position).id);
        });
        mList.nAdapter.setOnItemLongClickListener((adapter, view, position) -> {
            // The record is read fresh from the database so the toggle works from the stored
            // paused state, not from the row text.
            BfnSql sql = LitePal.find(BfnSql.class, mList.get(position).id);
            // Second menu label: "暂时停用" (pause) for an active skill, "恢复可用" (restore) for a paused
            // one.
            String nouse = "暂时停用";
            if( sql.isNouse() ){
                nouse = "恢复可用";
            }
            // The menu opens at the last touch point, and its callback index is the position in
            // the label array: 0 edit, 1 toggle, 2 delete.
            DiaTools.redio_mini(ctx, mList.nDownX, mList.nDownY, i -> {
                switch ( i ) {
                    case 1:
                        // Only this row's name is rewritten, with or without the "[停用] " prefix,
                        // instead of rebuilding the whole list.
                        sql.setNouse( !sql.isNouse() );
                        sql.save();
                        String prefix = "";
                        if( sql.isNouse() ){
                            prefix = "[停用] ";
                        }
                        mList.get(position).name = prefix + sql.getName();
                        mList.re(position);
                        Manager.reloadBnrFunctionList();
                        break;
                    case 0:
                        open(mList.get(position).id);
                        break;
                    case 2:
                        DiaTools.text(ctx, "删除确认", (i1, dlg) -> {
                            // The record and the row are removed only when the confirm dialog
                            // reports choice 0.
                            if( i1 == 0 ) {
                                sql.delete();
                                mList.delItem(position);
                                Manager.reloadBnrFunctionList();
                            }
                        });
                        break;
                }
            }, new String[]{
                    "编辑",
                    nouse,
                    "删除"
            });
            return true;
        });

        mView.findViewById(R.id.add).setVisibility(View.VISIBLE);
        mView.findViewById(R.id.add).setOnClickListener(view -> {
            // Add menu: 0 opens an empty editor, 1 imports from a file, 2 imports from a kouling
            // text; -1 returns at once and so also skips Manager.hideBnr below.
            DiaTools.redio_mini(ctx, UView.getX(view), UView.getY(view),
                    index -> {
                        switch ( index ) {
                            case 0:
                                Manager.load("m:bnr");
                                dismiss();
                                break;
                            case -1:
                                return;
                            case 1:
                                // File import needs write access to storage; the import page is
                                // loaded only if the permission is granted.
                                RxPermissions.getInstance(ctx).request("android.permission.WRITE_EXTERNAL_STORAGE").subscribe(granted -> {
                                    if(granted){
                                        Manager.load("m:bnrin");
                                        dismiss();
                                    }else{
                                        App.echo2("失败，没有文件读写权限！");
                                    }
                                });
                                break;
                            case 2:
                                // The editor is prefilled with the clipboard text; an empty entry
                                // does nothing.
                                TextEditor.show("小虫口令", Fun.system_getCopyText(ctx), text -> {
                                    if( J.empty(text) ) {
                                        return;
                                    }
                                    // The entered text and the "фф" marker go to
                                    // KoulingUtils.getKouling, and its result is passed to
                                    // TextZipUtils.dn.
                                    String kl = KoulingUtils.getKouling(text,"фф");
                                    // 解码
                                    kl = TextZipUtils.dn(kl);
                                    // An empty decoded result is rejected with a message;
                                    // otherwise the skill is installed and the list is rebuilt in
                                    // the install callback.
                                    if( J.empty2(kl) ) {
                                        App.echo("非小虫技能口令或口令不完整");
                                    }else {
                                        BugUtils.install2(kl, rx -> ininList());
                                    }
                                });
                                break;
                        }
                        // Runs right after choices 0, 1 and 2 are handled, so for 1 and 2 the
                        // panel is hidden before the permission or editor callbacks finish.
                        Manager.hideBnr();
            },new String[]{
                         "创建技能",
                    "文件导入",
                    "口令导入"
            });
        });

        addView("技能管理", mList, 0);
    }

    /**
     * Closes this dialog and the panel before loading the editor URL with the record id as its
     * query.
     */
    private void open( int id ){
        dismiss();
        Manager.hideBnr();
        Manager.load("m:bnr?id="+id);
    }

    /**
     * Subtitle example: version 3, keywords [a, b], author x, info y gives ` [ 3 ]    "a"  "b"
     * byx    y`; an empty author or info leaves that part out.
     */
    private void ininList(){
        mList.clear();
        List<BfnSql> sqls = LitePal.findAll(BfnSql.class);
        for ( BfnSql sql : sqls ){
            ItemList item = new ItemList();
            item.id = sql.getId();
            String prefix = "";
            if( sql.isNouse() ){
                prefix = "[停用] ";
            }
            item.name = prefix + sql.getName();
            StringBuilder sb = new StringBuilder();
            sb.append(" [ ")
                    .append(sql.getVersion()).append(" ]")
                    .append("    ");
            for ( String key : sql.getKeywords() ){
                sb.append("\"").append(key).append("\"  ");
            }
            if( !J.empty(sql.getAuthor()) ){
                sb.append("by").append(sql.getAuthor()).append("    ");
            }
            if( !J.empty(sql.getInfo()) ){
                sb.append(sql.getInfo());
            }
            item.msg = sb.toString();

            mList.add2(item);
        }
        // Rows are added with add2 and the view is refreshed once, after the loop.
        mList.re();
    }

    @Override
    public void show() {
        super.show();
        ininList();
    }
}
