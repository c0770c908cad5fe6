/*
 * Shows the web-script settings page: a header switch that turns web scripts on, a list of
 * installed scripts and an add menu. The switch stores the enableWebScript setting and asks for
 * storage write permission. Once permission is granted, ininList checks it again and loadList
 * builds one row per script in WebScriptUtils.plugins, marking the scripts the current WebPage has
 * already run. Each row keeps the script's sign in its t field, which the row menu and run use to
 * look the script up again. Most create and import actions hand an m:script address to
 * Manager.load and close the dialog.
 */
package cn.nr19.mbrowser.view.diapage.script;

import android.view.View;
import android.widget.Switch;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.data.setup.MSetupNames;
import cn.nr19.mbrowser.core.data.setup.MSetupUtils;
import cn.nr19.mbrowser.utils.Manager;
import cn.nr19.mbrowser.view.diapage.impl.DiaPage3;
import cn.nr19.mbrowser.view.main.pageview.web.WebPage;
import cn.nr19.mbrowser.view.main.pageview.web.c.WebScriptPutState;
import cn.nr19.mbrowser.widget.TextEditor;
import cn.nr19.u.DiaTools;
import cn.nr19.u.Pw;
import cn.nr19.u.utils.UFile;
import cn.nr19.u.fileselect.UFileSelectDialog;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UUrl;
import cn.nr19.utils.android.UView;
import cn.nr19.u.view_list.i.IListItem;
import cn.nr19.u.view_list.i.IListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 网页脚本设置
 */
public class ScriptSetupDialog extends DiaPage3 {

    private Switch mEnablePlugin;
    private IListView mList;

    @Override
    protected void init() {
        super.init();

        mView.findViewById(R.id.add).setVisibility(View.VISIBLE);

        mView.findViewById(R.id.add).setOnClickListener(v -> {
            // The popup appears at the button's position, and the index picked selects the action
            // below in the order of the label array passed last.
            DiaTools.redio_mini(ctx,
                    UView.getX(v),
                    UView.getY(v),
                    item -> {
                switch (item){
                    case 0: //创建脚本
                        Manager.load("m:script?add");
                        dismiss();
                        break;
                    case 1: //文本导入
                        // The dialog closes right after the editor opens; the pasted text reaches
                        // writeOutPlugin only when the editor returns it.
                        TextEditor.show(ctx, "油猴脚本导入", "", code -> WebScriptUtils.writeOutPlugin(ctx,code));
                        dismiss();
                        break;
                    case 2: //文件导入
                        UFileSelectDialog.show(ctx, "js", path -> {
                            // Only an existing file is passed on; for a missing path nothing
                            // happens and the dialog stays open.
                            if (UFile.has(path)) {
                                Manager.load("m:script?add="+ path);
                                dismiss();
                            }
                        });
                        break;
                    case 3: //网络导入
                        DiaTools.input(ctx, "导入网络脚本", "输入脚本URL", (text, des) -> {
                            if (UUrl.isUrl(text)){
                                Manager.load("m:script?url="+ text);
                                dismiss();
                            } else {
                                App.echo("输入地址有误");
                            }
                        });
                        break;
                    case 4: //获取扩展
                        App.echo2(ctx.getString(R.string.getExt));
                        break;
                    case 5: //使用帮助
                        Manager.load("https://help.example/41.html");
                        break;
                }
                    }
                    ,
                    new String[]{"创建脚本","文本导入","文件导入","网络导入","获取扩展","使用帮助" });
        });

        //列表
        mList = new IListView(ctx);
        mList.inin(R.layout.item_i_auto_height);


        //事件绑定
        mList.nAdapter.setOnItemClickListener((adapter, view, position) -> {
            // The row's t holds the script sign set in loadList; the menu opens only if both the
            // script and the text of its file can be read.
            IListItem i = mList.get(position);
            final WebScriptItem item = WebScriptUtils.getScript(i.t);
            if (item == null) {
                App.echo("操作有误");
                return ;
            }
            String c = UFile.getFile2String(item.filepath);
            if (c == null) {
                App.echo("该项目有误");
                return ;
            }
            DiaTools.redio_mini(ctx,
                    mList.nDownX,
                    UView.getY(view),
                    item1 -> {
                switch (item1){
                    case 0: //运行
                        run(position);
                        break;
                    case 1: //模式
                        DiaTools.redio_mini(ctx, mList.nDownX,
                                UView.getY(view), item11 -> {
                                    switch (item11){
                                        // The menu order differs from the constant values: the
                                        // first choice stores WebScriptRunat.start (1), the second
                                        // end (0) and the third s (2).
                                        case 0: item.run_at = 1; break;
                                        case 1: item.run_at = 0; break;
                                        case 2: item.run_at = 2; break;
                                    }
                            // The changed timing is saved and the list rebuilt so that the row
                            // label shows the new mode.
                            WebScriptUtils.save(item);
                                    ininList();
                                },new String[]{"加载开始","加载完毕","手动执行" });
                        break;
                    // Index 3 is the label "编辑2" and edits the file text in place, while index 2
                    // opens the full script editor page.
                    case 3: //文本编辑
                        TextEditor.show(ctx, "编辑脚本", c, code -> {
                            // Empty code is refused so the file cannot be blanked; removal goes
                            // through the delete entry.
                            if (J.empty(code)){
                                App.echo("代码不可为空，如需删除请选择删除");
                            } else {
                                UFile.save_text(new File(item.filepath), code);
                                ininList();
                            }
                        });
                        break;
                    case 2: //编辑
                        Manager.load("m:script?id="+item.filepath);
                        dismiss();
                        break;
                    case 4: //删除
                        DiaTools.text(ctx,null,"确认删除",
                                "确定",
                                "取消",
                                (which, alerDialog) -> {
                            // Index 0 is the confirm button; the file is removed only if it is a
                            // regular file, then the row is dropped and the plugin list reloaded.
                            if (which == 0){
                                File file = new File(item.filepath);
                                if (file.isFile()) file.delete();
                                mList.delItem(position);
                                WebScriptUtils.ininPluginList();
                            }
                        });
                        break;
                }
                    },
                    new String[]{"执行","模式","编辑","编辑2","删除" });
        });



        //启用开关
        View vh = View.inflate(ctx, R.layout.script_enable, null);
        mEnablePlugin = vh.findViewById(R.id.canplugin);
        // The setting is written before the permission result is known; a later denial turns the
        // switch off and stores false again.
        mEnablePlugin.setOnCheckedChangeListener((buttonView, isChecked) -> {
            MSetupUtils.set(MSetupNames.enableWebScript, isChecked);
            if (isChecked){
                //申请文件写权限
                new Pw(isEnable -> {
                    if (!isEnable){
                        App.echo("需要文件读取权限");
                        // Unchecking here runs this listener again with false, which also clears
                        // the list.
                        mEnablePlugin.setChecked(false);
                        mList.clear();
                        MSetupUtils.set(MSetupNames.enableWebScript,false);
                    } else {
                        mEnablePlugin.setChecked(true);
                        WebScriptUtils.inin();
                        ininList();
                    }
                },"android.permission.WRITE_EXTERNAL_STORAGE");
            } else {
                mList.clear();
            }
        });
        boolean ep = MSetupUtils.get(MSetupNames.enableWebScript,false);
        // If this changes the switch state, the listener above runs, and that is what fills the
        // list when scripts are enabled.
        mEnablePlugin.setChecked(ep);

        mList.nAdapter.addHeaderView(vh);
        setName("网页脚本");

        setView(mList);
    }

    /**
     * 执行
     * @param position 列表位置
     */
    private void run(int position){
        if (mList.get(position).select) {
            App.echo("已执行");
        } else {
            WebScriptItem scrip = WebScriptUtils.getScript(mList.get(position).t);
            if (scrip == null) {
                App.echo("脚本无效");
            } else {
                // Scripts can only be injected into a web page; after injection the row label gets
                // the executed marker.
                if (Manager.cur() instanceof WebPage){
                    ((WebPage) Manager.cur()).putScript(scrip);
                    mList.get(position).msg2 = " [已执行]";
                    // The refresh uses position + 1, one past the list index, matching the header
                    // view added to the adapter in init.
                    mList.re(position+1);
                } else App.echo("仅可在网页中执行");
            }
        }
    }

    private void ininList(){
        mList.clear();
        // The permission result is written back to the setting each time; on denial a message
        // explains why the scripts folder cannot be read and the switch is turned off.
        Pw.get(t -> {
            MSetupUtils.set(MSetupNames.enableWebScript,t);
            if (!t) {
                DiaTools.text(ctx, "未取得文件读写权限，无法检索在<M浏览器/脚本>下的脚本文件（js），点击启用插件，可重新申请启用。");
                mEnablePlugin.setChecked(false);
            }
            else loadList();
        },"android.permission.WRITE_EXTERNAL_STORAGE");
    }

    private void loadList(){
        // If the plugin list has not been read yet, it is initialised and the method runs again.
        if (WebScriptUtils.plugins == null){
            WebScriptUtils.inin();
            loadList();
        }else {
            List<WebScriptPutState> rs = new ArrayList<>();
            if (Manager.cur() instanceof WebPage) {
                rs = ((WebPage) Manager.cur()).getRunScriptList();
            }
            for (WebScriptItem i : WebScriptUtils.plugins){
                IListItem li = new IListItem(i.name);
                li.t = i.sign;

                // Base label: manual timing shows "手动启用", and any other timing shows "自动启用".
                if (i.run_at == WebScriptRunat.s){
                    li.msg = "手动启用";
                }else {
                    li.msg = "自动启用";
                }

                if (rs != null){
                    // Each run state from the current page with the same sign adjusts the label. A
                    // script that has run appends " [已执行]"; one not yet run but recorded as manual
                    // replaces the label with "[手动执行]"; any other appends " [已执行]". For example,
                    // an automatic script the page reports as not run shows "自动启用 [已执行]".
                    for (WebScriptPutState r : rs){
                        if (r.sign.equals(i.sign)){
                            if (r.isRun) {
                                li.msg += " [已执行]";
                            } else {
                                if (r.runat == WebScriptRunat.s){
                                    li.msg = "[手动执行]";
                                } else {
                                    li.msg += " [已执行]";
                                }
                            }
                        }
                    }
                }

                mList.add(li);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Shows the guide keyed "n_script" each time the page starts.
        Manager.showGuide("n_script");
    }
}
