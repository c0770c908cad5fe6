/*
 * Manages ad-block rule files stored as AdRuleFileSql rows: it lists them and adds new ones from a
 * local txt file, a URL or typed text. For each item it can check for updates, edit, delete, or
 * switch the file on or off. show() clears isUpdata, opens the dialog and calls re(), which
 * rebuilds the list from the database. Each change to the rules sets isUpdata, and the dismiss
 * listener then calls ctx.upAdRule() once. Network fetches run on a new thread behind a loading
 * dialog, and their results are handled back on the UI thread.
 */
package cn.nr19.mbrowser.ui.diapage.setup.ad;

import android.view.View;

import cn.m.cn.Fun;
import cn.nr19.browser.app.m.M;
import cn.nr19.browser.core.App;
import cn.nr19.browser.widget.dia.DiaTools;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.fun.abp.AdsUtils;
import cn.nr19.mbrowser.fun.net.Net;
import cn.nr19.mbrowser.or.list.i.IListView;
import cn.nr19.mbrowser.or.list.i.ItemList;
import cn.nr19.mbrowser.sql.AdRuleFileSql;
import cn.nr19.mbrowser.ui.diapage.dia.DiaPage;
import cn.nr19.mbrowser.ui.diapage.editor.TextEditor;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UFile;
import cn.nr19.u.utils.UText;
import cn.nr19.utils.android.UFileSelectDialog;
import cn.nr19.utils.android.UView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class AdRuleFileDialog extends DiaPage {

    private IListView mList;
    /**
     * Records whether anything changed during this showing, so rules are reloaded only once, on
     * dismissal, and only when needed.
     */
    private boolean isUpdata;

    @Override
    public void onStart() {

        mView.findViewById(R.id.add).setVisibility(View.VISIBLE);
        mView.findViewById(R.id.add).setOnClickListener(view -> {
            // The three choices map to local import, network import and a new typed file, in the
            // order of the labels passed last.
            DiaTools.redio_mini(ctx, UView.getX(view), UView.getY(view), which -> {
                switch (which){
                    case 0:
                        UFileSelectDialog.show(ctx,"txt",path->{
                            // A selected path that no longer exists is ignored.
                            if(UFile.has(path)){
                                String name = UText.getFileName(path);
                                String cont = UFile.getFile2String(path);
                                AdsUtils.addRuleFile(ctx,name,cont,null);
                                re();
                                isUpdata = true;
                            }
                        });
                        break;
                    case 1:
                        DiaTools.input(ctx, "输入规则文件地址", "", (s, dialog) -> {
                            if(J.empty(s)) return;
                            String name = UText.getFileName(s);
                            if(J.empty(name)){
                                // When the URL yields no file name, a name is built from the
                                // current time, such as AdRule followed by month-day and time,
                                // then .txt.
                                name = "AdRule"+ Fun.时间_时间戳到日期文本(System.currentTimeMillis(),"MM-dd HH:mm:ss",false)+".txt";
                            }

                            App.showLoadingDialog();
                            // A copy is needed because the lambda below can only capture an
                            // effectively final variable.
                            String finalName = name;
                            // The download runs off the UI thread; the result is posted back with
                            // runOnUiThread, since the dialogs and list may only be touched there.
                            new Thread(() -> {
                                String ru = Net.getHttp(s);
                                ctx.runOnUiThread(() -> {
                                    App.exitLoadingDialog();
                                    // An empty or failed response adds nothing and shows an error
                                    // instead.
                                    if(J.empty(ru)){
                                        M.echo2("连接文件失败");
                                    }else{
                                        AdsUtils.addRuleFile(ctx, finalName,ru,null);
                                        M.echo("添加完毕");
                                        re();
                                        isUpdata = true;
                                    }
                                });
                            }).start();

                        });
                        break;
                    case 2:
                        TextEditor.show(TextEditor.TIPS_AD,"添加规则文件",null,s -> {
                            if(J.empty2(s)){
                                M.echo("没有内容");
                                return;
                            }
                            String name = "AdRule " + Fun.时间_时间戳到日期文本(System.currentTimeMillis(),"MM-dd HH:mm:ss",false)+".txt";

                            AdsUtils.addRuleFile(ctx, name,s,null);
                            re();
                            isUpdata = true;
                        });
                        break;
                }

            },new String[]{"本地导入","网络导入","新规则文件"});
        });

        mList = new IListView(ctx);
        mList.inin(R.layout.item_i);
        mList.setOnItemClickListener((adapter, view, position) -> {
            List<ItemList> list = new ArrayList<>();
            // Only network files, marked with type2 1 by re(), get an update check, so the menu
            // has three or four entries.
            if(mList.get(position).type2 == 1){
                list.add(new ItemList("检测更新"));
            }
            list.add(new ItemList("编辑"));
            list.add(new ItemList("删除"));
            // b holds the stop flag, so a stopped file offers enable and an active one offers
            // disable.
            String str = mList.get(position).b ? "启用":"停用";
            list.add(new ItemList(str));
            DiaTools.redio_mini(ctx,mList.nDownPositionX, UView.getY(view), list, which -> {
                // The switch uses the entry name rather than its index because the optional first
                // entry shifts every index.
                switch (list.get(which).name){
                    case "检测更新":
                        App.showLoadingDialog();
                        new Thread(() -> {
                            // Downloads from the file's stored update URL, copied into the item by
                            // re().
                            String rules = Net.getHttp(mList.get(position).url);
                            ctx.runOnUiThread(() -> {
                            App.exitLoadingDialog();
                            AdRuleFileSql file = LitePal.find(AdRuleFileSql.class,mList.get(position).id);
                            if(J.empty(rules)){
                                M.echo("获取数据失败");
                            }else{
                                // Equal MD5 counts as no update.
                                if(Fun.getMD5(rules).equals(file.md5)){
                                    M.echo("未发现更新");
                                    // When nothing changed, only the check time is saved, so the
                                    // list shows when the file was last checked.
                                    file.uptime = System.currentTimeMillis();
                                    file.save();
                                    re();
                                    return;
                                }

                                // The prompt compares the new text length with the stored size.
                                M.echo2(ctx,"发现有更新，是否进行更新？\n\n新文件长度："+rules.length()+"\n当前版本长度："+file.size, (which2, dialog) -> {
                                    // Only choice 0 (confirm) stores the new content, time, size and MD5.
                                    if(which2 == 0){
                                        UFile.outTextFile(file.path,rules);
                                        file.uptime = System.currentTimeMillis();
                                        file.size = rules.length();
                                        file.md5 = Fun.getMD5(rules);
                                        file.save();
                                        M.echo("已更新");
                                        isUpdata = true;
                                    }
                                });
                            }
                            });
                        }).start();
                        break;
                    case "启用":
                        isUpdata = true;
                        // file2 is declared in this case and reused by the next one, since all
                        // cases share the switch's scope.
                        AdRuleFileSql file2 = LitePal.find(AdRuleFileSql.class,mList.get(position).id);
                        file2.stop = false;
                        file2.save();
                        re();
                        break;
                    case "停用":
                        isUpdata = true;
                        file2 = LitePal.find(AdRuleFileSql.class,mList.get(position).id);
                        file2.stop = true;
                        file2.save();
                        re();
                        break;
                    case "编辑":
                        // t holds the file path from re(); a null read means the file is missing.
                        String str2 = UFile.getFile2String(mList.get(position).t);
                        if(str2 == null) {
                            M.echo("文件已不存在");
                            return;
                        }
                        // Large files, over 3000 characters, still open, but only after a warning.
                        if(str2.length() > 3000){
                            M.echo("文件较大，打开可能较慢！");
                        }

                        TextEditor.show(TextEditor.TIPS_AD,"编辑",str2,s->{
                            // Unchanged text is not written and does not mark the rules as
                            // changed.
                            if(str2.equals(s)) return;
                            UFile.outTextFile(mList.get(position).t,s);
                            isUpdata = true;
                        });
                        break;
                    case "删除":
                        M.echo2(ctx,"删除确认", (which1, dialog) -> {
                            if(which1 == 0){
                                // Only confirmation, choice 0, removes the row, after which the
                                // list is rebuilt.
                                LitePal.delete(AdRuleFileSql.class,mList.get(position).id);
                                re();
                                isUpdata = true;
                            }
                        });
                        break;
                }
            });

        });
        addView("ABP规则文件管理",mList,0);
        mDia.setOnDismissListener(dialog -> {
            if(isUpdata)
                ctx.upAdRule();
        });

    }


    /**
     * Rebuilds every list item from the stored rows, copying the fields the menu handlers read
     * later: id, url, b, t and type2.
     */
    public void re(){
        mList.clear();
        List<AdRuleFileSql> all = LitePal.findAll(AdRuleFileSql.class);
        for(AdRuleFileSql a : all){
            ItemList i = new ItemList();
            i.id = a.id;
            i.name = a.name;
            i.msg = Fun.时间_时间戳到日期文本(a.uptime,null,false);
            // A non-null update URL marks a network file; e.g. a stopped one shows as [停用] [网络文件]
            // then its time.
            if(a.upurl != null){
                i.msg = "[网络文件] "+ i.msg;
                i.type2 = 1;
                i.url = a.upurl;
            }
            i.b = a.stop;
            // The status tag is added last, so it comes before the network tag.
            i.msg = "["+(i.b?"停用":"可用")+"] "+ i.msg;
            i.t = a.path;
            mList.add(i);
        }
    }

    @Override
    public void show() {
        // Cleared before each showing so a reload happens only for changes made this time.
        isUpdata = false;
        super.show();
        re();
    }
}
