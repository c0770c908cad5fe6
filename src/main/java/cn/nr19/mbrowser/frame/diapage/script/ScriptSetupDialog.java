/*
 * Shows a dialog page that lists the user's web scripts, lets the user add scripts in four ways,
 * and lets them act on each listed script. A header switch stores the enableWebScript setting and
 * asks for storage permission; when permission is granted it initialises WebScriptUtils and fills
 * the list through ininList. ininList checks the permission again, and then loadList builds the
 * rows on a background thread from WebScriptUtils.plugins. Each row shows the script's run mode
 * and, when the current page is a WebPage, its run state on that page. Each row keeps the script
 * sign in its t field, and the click handlers look the script up again by that sign.
 */
package cn.nr19.mbrowser.frame.diapage.script;

import android.Manifest;
import android.view.View;
import android.widget.Switch;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.Manager;
import cn.nr19.mbrowser.core.data.setup.MSetupNames;
import cn.nr19.mbrowser.core.data.setup.MSetupUtils;
import cn.nr19.mbrowser.view.diapage.impl.DiaPage3;
import cn.nr19.mbrowser.frame.page.webview.WebPage;
import cn.nr19.mbrowser.frame.page.webview.c.WebScriptPutState;
import cn.nr19.mbrowser.view.diapage.script.WebScriptItem;
import cn.nr19.mbrowser.view.diapage.script.WebScriptUtils;
import cn.nr19.mbrowser.widget.TextEditor;
import cn.nr19.u.DiaTools;
import cn.nr19.u.Pw;
import cn.nr19.u.utils.UFile;
import cn.nr19.u.fileselect.UFileSelectDialog;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UUrl;
import cn.nr19.utils.android.UView;
import cn.nr19.u.view_list.i_list.IListView;
import cn.nr19.u.view_list.i_list.ItemList;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ScriptSetupDialog extends DiaPage3 {

    /**
     * List of scripts, with the enable switch as its adapter header.
     */
    private IListView mList;
    private Switch mEnablePlugin;

    @Override
    protected void init() {
        super.init();

        mView.findViewById(R.id.add).setVisibility(View.VISIBLE);
        // Menu indices 0 to 3 match the labels passed below: create, import from text, import from
        // a file, and import from a URL.
        mView.findViewById(R.id.add).setOnClickListener(v -> {
            DiaTools.redio_mini(ctx, UView.getX(v), UView.getY(v), id -> {
                switch (id) {
                    case 0:
                        // Creation and the file and URL imports are handled by loading an m:script
                        // page, and the dialog closes once that page is requested.
                        Manager.load("m:script?add");
                        dismiss();
                        break;
                    case 1:
                        TextEditor.show("油猴脚本导入","",text -> {
                            // Text import writes the pasted script through WebScriptUtils without
                            // opening a page.
                            WebScriptUtils.writeOutPlugin(ctx,text);
                        });
                        dismiss();
                        break;
                    case 2:
                        UFileSelectDialog.show(ctx, "js", path -> {
                            // A path that is not an existing file leaves the dialog open and does
                            // nothing.
                            if( UFile.has(path) ) {
                                Manager.load("m:script?add=" + path);
                                dismiss();
                            }
                        });
                        break;
                    case 3:
                        DiaTools.input(ctx, "导入网络脚本", "输入脚本URL", (str,id2) -> {
                            // Invalid input only shows a message, so the user can try again.
                            if( UUrl.isUrl(str) ) {
                                Manager.load("m:script?url=" + str);
                                dismiss();
                            }
                            else App.echo("输入地址有误");
                        });
                }
            },new String[]{"创建脚本","文本导入","文件导入","网络导入"});
        });

        mList = new IListView(ctx);
        mList.inin(R.layout.item_i_auto_height);
        mList.nAdapter.setOnItemClickListener((adapter, view, position) -> {
            // The row's t field holds the script sign, which is resolved to the current script
            // object on each click.
            WebScriptItem si = WebScriptUtils.getScript( mList.get(position).t );
            if( si == null ) {
                App.echo("操作有误");
                return;
            }
            // The file is read before the menu opens, so an unreadable file stops here, and the
            // editor in case 3 starts from the file's contents at click time.
            String code = UFile.getFile2String(si.filepath);
            if( code == null ) {
                App.echo("该项目有误");
                return;
            }
            // Menu indices follow the labels: run, mode, edit page, inline editor and delete.
            DiaTools.redio_mini(ctx, mList.nDownX, UView.getY(view), pos -> {
                switch (pos){
                    case 0:
                        run(position);
                        break;
                    case 1:
                        // The mode submenu maps its three labels to the start, end and manual
                        // constants of WebScriptRunat. It then saves the script and rebuilds the
                        // list so the row text shows the new mode.
                        DiaTools.redio_mini(ctx, mList.nDownX, UView.getY(view), mode -> {
                            switch (mode) {
                                case 0:
                                    si.run_at = WebScriptRunat.start;
                                    break;
                                case 1:
                                    si.run_at = WebScriptRunat.end;
                                    break;
                                case 2:
                                    si.run_at = WebScriptRunat.s;
                                    break;
                            }
                            WebScriptUtils.save(si);
                            ininList();
                        }, new String[]{"加载开始","加载完毕","手动执行"});
                        break;
                    case 2:
                        // Opens the script by its file path in an m:script page.
                        Manager.load("m:script?id=" + si.filepath);
                        dismiss();
                        break;
                    case 3:
                        TextEditor.show("编辑脚本",code,textv -> {
                            // Empty text is refused so the file is not overwritten with nothing;
                            // deletion is a separate menu entry.
                            if( J.empty(textv) ) {
                                App.echo("代码不可为空，如需删除请选择删除");
                                return;
                            }
                            UFile.save_text(new File(si.filepath),textv);
                            ininList();
                        });
                        break;
                    case 4:
                        DiaTools.text(ctx, null, "确认删除", "确定", "取消", (t,v) -> {
                            if( t == 0 ) {
                                File file = new File(si.filepath);
                                // The file is removed only if it is a regular file, while the row
                                // and the plugin list are updated either way.
                                if( file.isFile() ) file.delete();
                                mList.delItem(position);
                                // Rebuilds the WebScriptUtils plugin list so the deleted script is
                                // no longer found by its sign.
                                WebScriptUtils.ininPluginList();
                            }
                        });
                        break;
                }
            }, new String[]{"执行","模式","编辑","编辑2","删除"});

        });

        /*
        顶部操作区
         */
        View header = View.inflate(ctx,R.layout.script_enable,null);
        mEnablePlugin = header.findViewById(R.id.canplugin);
        mEnablePlugin.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The setting is stored before the permission result arrives, and it is reset to false
            // if permission is denied.
            MSetupUtils.set(MSetupNames.enableWebScript, isChecked);
            if( isChecked ) {
                new Pw(status -> {
                    if( !status ) {
                        App.echo("需要文件读取权限");
                        // Unchecking here runs this listener again with false, which also clears
                        // the list.
                        mEnablePlugin.setChecked(false);
                        mList.clear();
                        MSetupUtils.set( MSetupNames.enableWebScript, false );
                    } else {
                        mEnablePlugin.setChecked(true);
                        WebScriptUtils.inin();
                        ininList();
                    }
                },Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else {
                mList.clear();
            }
        });
        // Setting the stored value after the listener is attached means a change of state runs
        // that listener, so a stored true requests permission and loads the list when the dialog
        // opens.
        mEnablePlugin.setChecked(MSetupUtils.get(MSetupNames.enableWebScript,false));
        // Because the header takes adapter position 0, row refreshes by adapter position add one,
        // as in run.
        mList.nAdapter.addHeaderView(header);

        setName("网页脚本");
        setView(mList);
    }

    /*
     执行指定脚本
     */
    private void run(int position) {
        // A row flagged select is treated as already run and is not injected again.
        if( mList.get(position).select ) {
            App.echo("已执行");
            return;
        }
        WebScriptItem item = WebScriptUtils.getScript( mList.get(position).t );
        if( item == null ) {
            App.echo("脚本无效");
            return;
        }
        // Scripts can only be injected into a WebPage; on any other current page only a message is
        // shown.
        if( Manager.cur() instanceof WebPage ) {
            ((WebPage) Manager.cur()).putScript(item);
            // Marks the row as run and refreshes position + 1, which is the row's adapter position
            // after the header.
            mList.get(position).msg2 = " [已执行]";
            mList.re( position + 1 );
        } else {
            App.echo("仅可在网页中执行");
        }


    }

    /*
    刷新列表
     */
    private void ininList() {
        // The list is emptied first so no stale rows show while permission is checked.
        mList.clear();
        Pw.get(status -> {
            // The permission result overwrites the stored setting, so the setting stays false
            // whenever storage access is missing.
            MSetupUtils.set(MSetupNames.enableWebScript,status);
            if( !status ) {
                App.echo2("未取得文件读写权限，无法检索在<M浏览器/脚本>下的脚本文件（js），点击启用插件，可重新申请启用。");
                mEnablePlugin.setChecked(false);
            } else {
                loadList();
            }
        },Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /*
    开始加载列表数据
     */
    private void loadList() {
        new Thread(() -> {
            // If the plugin list is not loaded yet, it is initialised and loadList restarts on a
            // new thread.
            if( WebScriptUtils.plugins == null ) {
                WebScriptUtils.inin();
                loadList();
                return;
            }
            App.log("webscriptUtils.plugins",WebScriptUtils.plugins.size());
            //取得最新脚本状态
            List<ItemList> rows = new ArrayList<>();
            List<WebScriptPutState> putlist = new ArrayList<>();
            // Run states are only read from a WebPage; for any other page putlist stays empty and
            // each row shows only its mode.
            if( Manager.cur() instanceof WebPage ) {
                putlist = ((WebPage)Manager.cur()).getRunScriptList();
            }
            //获取脚本
            for (WebScriptItem item: WebScriptUtils.plugins) {
                ItemList iti = new ItemList( item.name );
                iti.t = item.sign;

                // A row starts with the manual label when run_at is s and the automatic label for
                // any other value.
                if( item.run_at == WebScriptRunat.s ) {
                    iti.msg = "手动启用";
                } else {
                    iti.msg = "自动启用";
                }

                //刷新状态
                if( putlist != null ) {
                    for (WebScriptPutState s1:putlist) {
                        // Only states whose sign equals this script's sign change its row.
                        if( !s1.sign.equals(item.sign) ) continue;
                        //若已在当前页面运行
                        if( s1.runState ) {
                            iti.msg = iti.msg + " [已执行]";
                        } else {
                            // When a script is matched but not run, runat 2 replaces the text with
                            // the manual label. Otherwise the not-run note is appended, giving for
                            // example "自动启用 [已匹配，未执行]".
                            if( s1.runat == 2 ) {
                                iti.msg = "[手动执行]";
                            } else {
                                iti.msg = iti.msg +" [已匹配，未执行]";
                            }
                        }
                    }
                }
                rows.add(iti);
            }
            // The rows are handed to the list on the UI thread, where it is cleared and drawn.
            mList.post(() -> {
                mList.clear();
                for (ItemList row : rows) {
                    mList.add(row);
                }
            });
        }).start();
        // This log runs right after the thread starts, before the rows are built.
        App.log("sdg");
    }
}
