/*
 * Shows a DiaPage titled for skill management that lists every stored BfnSql record, disabled ones
 * marked with a prefix. A tap opens the record's editor page. A long press offers edit, toggle
 * disabled, or delete, and both the toggle and delete call MFn.refreshBugfun. The add button
 * offers creating a skill, importing a file once storage permission is granted, or importing a
 * pasted code through BugUtils.install2, which reloads the list. onStart builds the list view, and
 * show fills it after super.show().
 */
package cn.nr19.mbrowser.fun.bnr;

import android.Manifest;
import android.view.View;

import cn.m.cn.Fun;
import cn.nr19.browser.app.m.M;
import cn.nr19.browser.widget.JenDia;
import cn.nr19.browser.widget.dia.DiaTools;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.app.core.MFn;
import cn.nr19.mbrowser.app.core.MUi;
import cn.nr19.mbrowser.or.list.i.IListView;
import cn.nr19.mbrowser.or.list.i.ItemList;
import cn.nr19.mbrowser.sql.BfnSql;
import cn.nr19.mbrowser.ui.diapage.dia.DiaPage;
import cn.nr19.mbrowser.ui.diapage.editor.TextEditor;
import cn.nr19.u.utils.J;
import cn.nr19.utils.KoulingUtils;
import cn.nr19.utils.android.UView;
import cn.nr19.utils.textzip.TextZipUtils;

import com.tbruyelle.rxpermissions.RxPermissions;

import org.litepal.LitePal;

public class BugfunListDialog extends DiaPage {

    private IListView mList;

    @Override
    public void onStart() {
        mList = new IListView(ctx);
        mList.inin(R.layout.bug_fun_item);

        mList.nAdapter.setOnItemClickListener((a,v,p)->{
            open(mList.get(p).id);
        });

        //长按
        mList.nAdapter.setOnItemLongClickListener((a,v,p)->{

            // The record is loaded fresh on each long press, so the second menu label and the
            // toggle reflect its current state.
            BfnSql sql = LitePal.find(BfnSql.class, mList.get(p).id);

            String nouseStr = "暂时停用";

            if (sql.isNouse()){
                nouseStr = "恢复可用";
            }

            // The menu is anchored at the list's last touch-down position. Choices 0, 1 and 2
            // follow the label array below.
            DiaTools.redio_mini(ctx, mList.nDownPositionX, mList.nDownPositionY, w->{
                switch (w){
                    case 0:
                        open(mList.get(p).id);
                        break;
                    case 1:
                        // Flips the flag, saves, then rewrites only this row's label and redraws
                        // that row instead of reloading the whole list.
                        sql.setNouse(!sql.isNouse());
                        sql.save();

                        String nouseHit = "";

                        if (sql.isNouse()){
                            nouseHit = "[停用] ";
                        }

                        mList.get(p).name = nouseHit + sql.getName();
                        mList.re(p);
                        //更新技能列表
                        MFn.refreshBugfun();
                        break;
                    case 2:
                        JenDia.text(ctx, "删除确认", (w1, d1) -> {
                            // Button 0 confirms. The record and its row are removed, and the
                            // shared skill list is refreshed.
                            if ( w1 == 0 ){
                                sql.delete();
                                mList.delItem(p);
                                MFn.refreshBugfun();
                            }
                        });
                        break;
                }
            },new String[]{"编辑",nouseStr,"删除"});
            // Returning true consumes the long press, so the item click does not fire as well.
            return true;
        });

        mView.findViewById(R.id.add).setVisibility(View.VISIBLE);
        mView.findViewById(R.id.add).setOnClickListener((v1)->{
            DiaTools.redio_mini(ctx, UView.getX(v1), UView.getY(v1), (p) -> {
                switch (p){
                    // Dismissing the menu returns early, so the panel stays visible.
                    case -1: return;
                    case 1:
                        RxPermissions
                                .getInstance(ctx)
                                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                .subscribe((b)->{
                                    // File import opens only after write-storage permission is
                                    // granted; otherwise an error is shown.
                                    if ( b ) {
                                        MFn.loadUrl("m:m2_in", false);
                                        mDia.dismiss();
                                    } else {
                                        M.echo2(ctx, "失败，没有文件读写权限！");
                                    }
                                });
                        break;
                    case 0:
                        MFn.loadUrl("m:m2",false);
                        mDia.dismiss();
                        break;
                    case 2:
                        // The editor is prefilled with the clipboard text. The code is extracted
                        // with KoulingUtils and unpacked with TextZipUtils.dn, and a result that
                        // J.empty2 rejects stops the import with a message.
                        TextEditor.show("小虫口令", Fun.system_getCopyText(ctx), (text)->{
                            if (J.empty(text)) return;
                            String s1 = KoulingUtils.getKouling(text,"фф");
                            s1 = TextZipUtils.dn(s1);
                            if (J.empty2(s1)){
                                M.echo("非小虫技能口令或口令不完整");
                                return;
                            }
                            BugUtils.install2(s1,(b)->{
                                ininList();
                            });
                        });
                        break;
                }
                //关闭窗口
                MUi.hideBnr();
            },
            new String[]{
                    "创建技能",
                    "文件导入",
                    "口令导入"
            });
        });

        addView("技能管理",mList,0);
    }

    private void open(int id){
        mDia.dismiss();
        // Closes both the dialog and the panel before loading the editor page with the record id
        // as its query.
        MUi.hideBnr();
        MFn.loadUrl("m:m2?id="+id,false);
    }

    //初始列表
    private void ininList(){
        mList.clear();
        for (BfnSql log : LitePal.findAll(BfnSql.class)) {
            ItemList i = new ItemList();
            i.id = log.getId();

            String nouseHit = "";
            if (log.isNouse()){
                nouseHit = "[停用] ";
            }

            i.name = nouseHit + log.getName();

            // The secondary line shows the version in brackets, then each keyword quoted, then
            // "by" joined to the author with no space, then the info. For version 2 with keyword
            // abc, it reads ` [ 2 ]    "abc"  ` followed by the author part.
            StringBuilder sb = new StringBuilder();
            sb.append(" [ "+log.getVersion()+" ]    ");
            for (String key : log.getKeywords()) {
                sb.append('\"').append(key).append("\"  ");
            }
            if (!J.empty( log.getAuthor() ))
                sb.append("by").append(log.getAuthor()).append("    ");
            if (!J.empty(log.getInfo())){
                sb.append(log.getInfo());
            }
            i.msg = sb.toString();
            mList.add2(i);
        }
        // The rows are added with add2 inside the loop, and the list is redrawn once here.
        mList.re();
    }

    @Override
    public void show() {
        super.show();
        // The list is rebuilt on every show, so state changed elsewhere (disabled flags, new
        // imports) appears when the dialog opens.
        ininList();
    }
}
