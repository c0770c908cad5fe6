/*
 * Shows the locally stored web scripts in a dialog page and lets the user add, run, edit, switch
 * the start mode of, or delete them. A header switch stores whether scripts are enabled, and
 * turning it on asks for storage permission before a rescan. ininList checks permission and
 * rescans through PluginUtils, then loadList builds rows on a background thread from
 * PluginUtils.plugins and posts them to the list. Row positions index straight into
 * PluginUtils.plugins, so the click handlers first check that both have the same size.
 */
package cn.nr19.mbrowser.ui.diapage.plugin;

import android.Manifest;
import android.view.View;
import android.widget.Switch;

import cn.m.cn.CnFile;
import cn.nr19.browser.app.m.M;
import cn.nr19.browser.core.App;
import cn.nr19.browser.widget.JenDia;
import cn.nr19.browser.widget.cn.Pw;
import cn.nr19.browser.widget.dia.DiaTools;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.app.core.MFn;
import cn.nr19.mbrowser.app.data.config.MSetupUtils;
import cn.nr19.mbrowser.app.data.config.setup.MSetupKeys;
import cn.nr19.mbrowser.or.list.i.IListView;
import cn.nr19.mbrowser.or.list.i.ItemList;
import cn.nr19.mbrowser.ui.diapage.dia.DiaPage;
import cn.nr19.mbrowser.ui.diapage.editor.TextEditor;
import cn.nr19.mbrowser.ui.page.web.EWebPage;
import cn.nr19.mbrowser.ui.page.web.web.plugin.PluginItem;
import cn.nr19.mbrowser.ui.page.web.web.plugin.PluginRunType;
import cn.nr19.mbrowser.ui.page.web.web.plugin.PluginUtils;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UFile;
import cn.nr19.u.utils.UUrl;
import cn.nr19.utils.android.UFileSelectDialog;
import cn.nr19.utils.android.UView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PluginDialog extends DiaPage {

    /**
     * Script rows kept in the same order as PluginUtils.plugins; it stays null until onStart runs,
     * and show uses that to build the page lazily.
     */
    private IListView mList;
    /**
     * Header switch that mirrors the EnableWebPlugin setting.
     */
    private Switch mEnablePlugin;

    @Override
    public void onStart() {

        mView.findViewById(R.id.add)
                .setVisibility(View.VISIBLE);

        mView.findViewById(R.id.add)
                .setOnClickListener(v -> {

                    // Small menu anchored at the button; the chosen index follows the four labels
                    // below: 0 create, 1 text import, 2 file import, 3 network import.
                    DiaTools.redio_mini(
                    ctx,
                    UView.getX(v),
                    UView.getY(v),
                    i -> {
                        switch (i) {
                            case 0:
                                //创建脚本
                                MFn.loadUrl("m:plugin?add", false);
                                mDia.dismiss();
                                break;
                            case 1:
                                // Pasted code is written out as a new script through PluginUtils,
                                // with null as the second argument; the list is not rebuilt here.
                                TextEditor.show("油猴脚本导入", "", code -> {
                                    // 写入文件
                                    PluginUtils.writeOutPlugin(ctx, null, code);
                                });
                                mDia.dismiss();
                                break;
                            case 2:
                                // Only js files are offered; the path reaches the add page only if
                                // UFile reports that the file exists, otherwise the dialog stays
                                // open.
                                UFileSelectDialog.show(ctx, "js", path -> {
                                    if (UFile.has(path)) {
                                        MFn.loadUrl("m:plugin?add=" + path,false);
                                        mDia.dismiss();
                                    }
                                });

                                // This hint appears as soon as the file picker opens, before any
                                // file is chosen.
                                M.echo("您也可以手动将该类型的脚本文件移动到《M浏览器/脚本》目录中，如没有该目录请手动创建！");
                                break;
                            case 3:
                                // 导入网络脚本
                                DiaTools.input(ctx, "导入网络脚本", "输入脚本URL", (url, text) -> {

                                    // Text that UUrl does not accept as a URL keeps the dialog
                                    // open and only shows a notice.
                                    if (UUrl.isUrl(url)) {
                                        MFn.loadUrl("m:plugin?url="+url, false);
                                        mDia.dismiss();
                                    } else {
                                        M.echo("非合法URL");
                                    }
                                });
                                break;
                        }
                    },

                            new String[]{"创建脚本","文本导入","文件导入","网络导入"});
                });

        mList = new IListView(ctx);

        mList.inin(R.layout.plugin_item);

        mList.nAdapter.setOnItemClickListener((adapter, view, position) -> {
            // The position comes from the list but is used as an index into PluginUtils.plugins;
            // if a rescan changed the count after the rows were built, the action is refused
            // rather than applied to another script.
            if (PluginUtils.plugins.size() != mList.size()) {
                M.echo("操作有误");
                return;
            }
            PluginItem plugins = PluginUtils.plugins.get(position);
            // The script source is read before the menu opens; a null result aborts, and the text
            // is reused as the starting content of the edit option.
            String file = CnFile.getFile2String(ctx, plugins.filepath);

            if (file == null) {
                M.echo("该项目有误");
                return;
            }

            String tglMsg2;

            // The label names the mode the script would switch to: run_at s, which loadList shows
            // as manual, offers automatic, and any other value offers manual.
            if (plugins.run_at == PluginRunType.s) {
                tglMsg2 = "自动启用";
            } else {
                tglMsg2 = "手动启用";
            }
            // Indexes follow the label order: run, open the plugin page by file path, edit text,
            // switch mode, delete.
            DiaTools.redio_mini(ctx, mList.nDownPositionX, UView.getY(view), which -> {
                switch (which) {
                    case 0:
                        run(position);

                        break;
                    case 1:
                        MFn.loadUrl("m:plugin?id=" + plugins.filepath,false);
                        mDia.dismiss();
                        break;
                    case 2:
                        TextEditor.show("编辑脚本", file, code -> {
                            // Empty code is refused so a script file is never blanked; deletion
                            // has its own option.
                            if (J.empty(code)) {
                                M.echo("代码不可为空，如需删除请选择删除");
                                return;
                            }
                            // The file is overwritten in place, then the list is rebuilt from a
                            // fresh scan.
                            CnFile.save_text(new File(plugins.filepath),code);
                            ininList();
                        });
                        break;
                    case 3:
                        // 修改模式
                        if (tglMsg2.equals("手动启用")) {
                            plugins.run_at = PluginRunType.s;
                        } else {
                            plugins.run_at = PluginRunType.end;
                        }
                        // Example: a script at end shows the manual label, so it becomes s here,
                        // and one at s becomes end; the list is rebuilt only when PluginUtils.save
                        // reports success.
                        if (PluginUtils.save(plugins)) {
                            ininList();
                        } else {
                            M.echo("修改失败");
                        }
                        break;
                    case 4:

                        JenDia.text(ctx, null, "确认删除", "确定", "取消", (which1, dialog) -> {
                            // which1 0 is the first of the two button labels, the confirm one; the
                            // file is removed only if it is a regular file, and the row is dropped
                            // before ininList rebuilds the whole list anyway.
                            if (which1 == 0) {
                                File file2 = new File(plugins.filepath);
                                if (file2.isFile()) {
                                    file2.delete();
                                }
                                mList.delItem(position);
                                ininList();
                            }
                        });

                        break;
                }
            }, new String[]{"执行", "编辑","编辑2", tglMsg2,"删除"});
        });

        View view = View.inflate(ctx, R.layout.plugin, null);

        mEnablePlugin = view.findViewById(R.id.canplugin);

        // The new state is stored at once; turning it on then asks for storage permission, and a
        // refusal reverts the switch, the setting and the list.
        mEnablePlugin.setOnCheckedChangeListener((v, done) -> {
            MSetupUtils.set(MSetupKeys.EnableWebPlugin, done);
            if (done) {
                new Pw(result -> {
                    if (result) {
                        mEnablePlugin.setChecked(true);
                        ininList();
                    } else {
                        M.echo("需要文件读取权限");
                        // Unchecking here runs this listener again with done false, which clears
                        // the list too.
                        mEnablePlugin.setChecked(false);
                        mList.clear();
                        MSetupUtils.set(MSetupKeys.EnableWebPlugin, false);
                    }
                }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else {
                mList.clear();
            }
        });

        // The listener is attached first, so restoring a stored true value fires it, which
        // requests permission and loads the list.
        mEnablePlugin.setChecked(MSetupUtils.get(MSetupKeys.EnableWebPlugin, false));

        // The switch layout becomes the adapter header, which is why a single-row refresh uses
        // position + 1.
        mList.nAdapter.addHeaderView(view);

        addView("网页脚本",mList,0);
    }

    /**
     * Injects one script into the current page, and marks its row, only when that page is an
     * EWebPage; rows that loadList marked selected count as already running and are skipped.
     */
    private void run(int position) {
        if (mList.get(position).select) {
            M.echo("已执行");
            return;
        }
        // 清除执行状态
        mList.get(position).msg2 = null;
        // Same size check as the item click handler, since position indexes PluginUtils.plugins.
        if (PluginUtils.plugins.size() != mList.size()) {
            M.echo("操作有误");
        } else {
            PluginItem plugins = PluginUtils.plugins.get(position);
            // Only an EWebPage has the web helper that injects scripts; other page types get a
            // notice and the row keeps no run message.
            if (App.control().cut() instanceof EWebPage) {
                EWebPage eWebPage = (EWebPage) App.control().cut();
                eWebPage.nWebHelper.startIninPlugin(plugins);
                mList.get(position).msg2 = "已执行";
            } else {
                M.echo("本页面不可注入JS脚本");
            }
        }
        mList.re(position + 1); // 因为插入了HeaderView
    }

    /**
     * Clears the rows, then checks storage permission and writes the result back as the enabled
     * setting; only on grant does PluginUtils rescan before loadList fills the list.
     */
    private void ininList() {
        mList.clear();
        Pw.get(result -> {
            MSetupUtils.set(MSetupKeys.EnableWebPlugin, result);
            if (!result) {
                M.echo("需要文件读取权限");
                // Unchecking runs the switch listener, which clears the list and stores false
                // again.
                mEnablePlugin.setChecked(false);
            } else {
                PluginUtils.ininPluginList();
                loadList();
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
    /**
     * Rows are built off the main thread and swapped in through mList.post; they follow
     * PluginUtils.plugins order so list positions keep matching it.
     */
    private void loadList() {
        if (PluginUtils.plugins == null) {
            return;
        }
        new Thread(() -> {
            List<ItemList> rows = new ArrayList<>();
            List<PluginItem> runItem = new ArrayList<>();
            // The current web page's plugin list tells which scripts already ran there; on any
            // other page runItem stays empty and no row is marked.
            if (App.control().cut() instanceof EWebPage) {
                EWebPage eWebPage = (EWebPage) App.control().cut();
                runItem = eWebPage.nWebHelper.nPluginList;
            }
            for (PluginItem item:PluginUtils.plugins) {
                ItemList itemList = new ItemList(item.name);
                if (item.run_at == PluginRunType.s) {
                    itemList.msg = "手动启用";
                } else {
                    itemList.msg = "自动启用";
                }
                // 额外标定执行状态
                if (runItem != null) {
                    for (PluginItem item2:runItem) {
                        // Matching is by file path; if several entries share a path, the last one
                        // decides select.
                        if (item.filepath.equals(item2.filepath)) {
                            itemList.select = item2.isRun;
                            if (item2.isRun) {
                                itemList.msg += " [已启用]";
                            }
                        }
                    }
                }
                rows.add(itemList);
            }
            // Each post replaces the whole list, so when loads overlap, the last one to finish
            // wins.
            mList.post(() -> {
                mList.clear();
                for (ItemList row : rows) {
                    mList.add(row);
                }
            });
        }).start();
    }

    @Override
    public void show() {
        super.show();
        // The page is built on first show; scripts are listed only when the setting is on,
        // otherwise a notice is shown.
        if (mList == null) {
            onStart();
        }
        if (MSetupUtils.get(MSetupKeys.EnableWebPlugin, false)) {
            ininList();
        } else {
            M.echo("未启用脚本功能，暂无法扫描本地脚本！");
        }
    }
}
