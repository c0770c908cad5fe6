/*
 * A form for editing a userscript plugin: name, description, match rules, require and resource
 * lines, run position and code. The public inin methods take raw data, a new file's data or a URL
 * to download on a background thread, and each ends in the private inin(PluginItem), which fills
 * the fields. save() builds a "==UserScript==" header from the fields followed by the code. If the
 * plugin has no filepath, it works out a path under the plugin directory and asks before
 * overwriting an existing file. It then writes through save(File,String) once storage permission
 * is granted.
 */
package cn.nr19.mbrowser.ui.page.urlpage.child;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import cn.nr19.browser.app.m.M;
import cn.nr19.browser.core.App;
import cn.nr19.browser.widget.DiaList;
import cn.nr19.browser.widget.JenDia;
import cn.nr19.browser.widget.cn.Pw;
import cn.nr19.mbrowser.MyApp;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.app.core.MFn;
import cn.nr19.mbrowser.fun.net.Net;
import cn.nr19.mbrowser.ui.page.web.web.plugin.PluginItem;
import cn.nr19.mbrowser.ui.page.web.web.plugin.PluginRunType;
import cn.nr19.mbrowser.ui.page.web.web.plugin.PluginUtils;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UFile;
import cn.nr19.u.utils.UText;
import cn.nr19.utils.android.UView;

import java.io.File;

/**
 *  插件编辑
 */
public class PluginEditView extends FrameLayout {

    private EditText mName;
    private EditText mDescription;
    private EditText mMatch;
    private EditText mRequire;
    private EditText mResource;

    private View mRoot;

    private PluginItem nPlugin;

    private String nFileName;   //编辑新脚本时需要此值填充保存路径地址

    public PluginEditView(Context context) {
        this(context,null);
    }

    public PluginEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    private void init(){
        // Starts with an empty item so that the run position menu and save() have an item to write
        // into even before any inin call.
        nPlugin = new PluginItem();
        mRoot = inflate(getContext(), R.layout.efun_plugin_add_g1,this);

        // Menu index 0 sets end, 1 sets start and 2 sets s; the chosen label text is shown in the
        // run field.
        mRoot.findViewById(R.id.runbt).setOnClickListener(view -> {
            DiaList.show(getContext(), "切换运行位置", "取消", (dia, list, str, id) -> {
                switch (id){
                    case 0: nPlugin.run_at = PluginRunType.end;break;
                    case 1: nPlugin.run_at = PluginRunType.start;break;
                    case 2: nPlugin.run_at = PluginRunType.s;break;
                }
                UView.getTextView(mRoot,R.id.run).setText(str);
            },new String[]{
                    "完全加载后",
                    "尽快加载",
                    "手动启用"
            });
        });

        mRoot.findViewById(R.id.save).setOnClickListener(view -> save());
        mRoot.findViewById(R.id.back).setOnClickListener(view -> MFn.back());

        mName = findViewById(R.id.name);
        mDescription = findViewById(R.id.description);
        mMatch = findViewById(R.id.match);
        mRequire = findViewById(R.id.require);
        mResource = findViewById(R.id.resource);

    }

    /**
     * The string goes in as parsePlugin's first argument, the same position save() uses for the
     * file path.
     */
    public void inin(String data){
        inin(PluginUtils.parsePlugin(data,null ));
    }

    /**
     * After loading, it clears filepath so save() treats the script as new and builds the file
     * name from nFileName. If parsing failed, nPlugin becomes an empty item first, so setting the
     * fields afterwards does not hit a null.
     */
    public void ininNewFile(String data){
        inin(data);
        if (nPlugin == null) nPlugin = new PluginItem();
        nFileName = UText.getFileName(data);
        nPlugin.filepath = null;
    }

    /**
     * A blank address is refused. The download runs on a new thread, the result is handled on the
     * main thread through MyApp.handler, and the loading dialog is closed whether the text is
     * empty or not.
     */
    public void ininNetFile(String httpPath){
        if (J.empty2(httpPath)){
            M.echo2("文件有误");
            return;
        }

        App.showLoadingDialog();
        new Thread(() -> {
            final String text = Net.getHttp(httpPath);
            MyApp.handler.post(() -> {
                if (J.empty(text)){
                    M.echo("加载文件有误，若确认无网络问题，建议返回重进");
                }else{
                    inin(PluginUtils.parsePlugin(null,text));
                }
                App.exitLoadingDialog();
            });
        }).start();

    }

    /**
     * On a null item it only shows a message; nPlugin stays null and the fields keep their old
     * text.
     */
    private void inin(PluginItem item){
        nPlugin = item;
        if (nPlugin == null){
            M.echo("内容有误");
            return;
        }
        UView.getTextView(mRoot,R.id.title).setText("脚本编辑");

        mName.setText(nPlugin.name);
        mDescription.setText(nPlugin.description);

        StringBuilder match = new StringBuilder();
        // Each match rule goes on its own line, require shows only each entry's url, and resource
        // shows "key  value" per line.
        for (String s : nPlugin.match) match.append(s).append("\n");
        mMatch.setText(match);

        StringBuilder rs = new StringBuilder();
        for (PluginItem.RequireData itr : nPlugin.require) rs.append(itr.url).append("\n");
        mRequire.setText(rs);

        StringBuilder res = new StringBuilder();
        for (String s : nPlugin.resource.keySet()) {
            res.append(s).append("  ").append(nPlugin.resource.get(s)).append("\n");
        }
        mResource.setText(res);

        switch (nPlugin.run_at){
            case end:
                UView.getTextView(mRoot,R.id.run).setText("完全加载后");
                break;
            case start:
                UView.getTextView(mRoot,R.id.run).setText("尽快加载");
                break;
            case s:
                // This label is "手动" while the run position menu shows "手动启用" for the same value.
                UView.getTextView(mRoot,R.id.run).setText("手动");
                break;
            default:
                break;
        }

        UView.getEditText(mRoot,R.id.value).setText(nPlugin.code);
    }

    public void save(){

        StringBuilder info = new StringBuilder();
        info.append("// ==UserScript== \n");

        String name = mName.getText().toString();
        // A name that is exactly "/" or "\" becomes empty and is then refused by the blank check
        // below.
        if (name.equals("/")) name = name.replace("/","");
        if (name.equals("\\")) name = name.replace("\\","");

        if (J.empty(name)){
            M.echo2("标题不可为空");
            return;
        }
        nPlugin.name = name;
        nPlugin.description = mDescription.getText().toString();

        info.append("// @name   ").append(nPlugin.name).append("\n");
        info.append("// @description  ").append(nPlugin.description).append("\n");

        String match = mMatch.getText().toString();
        if (!J.empty(match)){
            String[] matchs = match.split("\n");
            for (String s : matchs){
                if (J.empty(s)) continue;
                info.append("// @match   ").append(s).append("\n");
                nPlugin.match.add(s);
            }
        }

        String[] re = mRequire.getText().toString().split("\n");
        for (String s : re){
            // Lines that are empty or only whitespace are left out of the header.
            if (J.empty(s) || J.empty(s.trim())) continue;
            info.append("// @require   ").append(s).append("\n");
        }

        re = mResource.getText().toString().split("\n");
        for (String s : re){
            if (J.empty(s) || J.empty(s.trim())) continue;
            info.append("// @resource   ").append(s).append("\n");
        }

        info.append("// @run-at   ").append(PluginUtils.getRunAt(nPlugin.run_at)).append("\n");

        info.append("// ==/UserScript==").append("\n\n\n");

        String code = UView.getTextView(mRoot,R.id.value).getText().toString();
        info.append(code);

        // Without a filepath the base name is nFileName if set, otherwise UText.zy(name, "/") with
        // slashes removed. For example, nFileName "demo" gives pluginDir + "demo.js".
        if (nPlugin.filepath == null){
            String path = nFileName;

            if (path == null) {
                path = UText.zy(nPlugin.name,"/");
                if (path != null) path = path.replace("/","");
            }

            String savePath = MyApp.config.pluginDir + path + ".js";

            // If the file exists, it writes only when the dialog returns 0. It returns in both
            // cases, so the re-parse at the end does not run on this branch.
            if (UFile.has(savePath)){
                JenDia.text(getContext(), "相同文件名的文件已经存在，是否替换掉？ 点取消则重新编辑。", (result, dia) -> {
                    if (result == 0){
                        nPlugin.filepath = savePath;
                        save(new File(savePath),info.toString());
                    }
                });
                return;
            }else{
                nPlugin.filepath = savePath;
            }
        }
        save(new File(nPlugin.filepath),info.toString());
        // Re-parses the generated text together with its path so nPlugin matches the header that
        // was just built.
        nPlugin = PluginUtils.parsePlugin(nPlugin.filepath,info.toString());
    }

    /**
     * Writing happens only in the permission callback when it is granted; it creates the plugin
     * directory first and reports success or failure with the file path.
     */
    public void save(File file,String content){

        Pw.get(result -> {
                if (!result) {
                    M.echo("未给予权限！");
                } else {
                    UFile.newDir(MyApp.config.pluginDir);
                    if (!UFile.save_text(file,content))
                    {
                        M.echo("保存失败，未知错误");
                    }else{
                        M.echo("保存到文件 "+file.getPath()+" 成功");
                    }
                }
            }, "android.permission.WRITE_EXTERNAL_STORAGE");

    }

    /**
     * Touch listeners go to the inner scroll view instead of this frame.
     */
    @Override
    public void setOnTouchListener(OnTouchListener l) {
        mRoot.findViewById(R.id.scroll).setOnTouchListener(l);
    }

}
