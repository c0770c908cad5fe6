/*
 * Editor for a user script: the fields of an inflated form show a WebScriptItem loaded from a file
 * path, a new-file path, a downloaded url or a base64 JSON bundle. save() rebuilds a
 * ==UserScript== header from the form, appends the code, picks a file under AppConfig.scriptPath
 * and writes it. nItem and nFileName are shared by loading and saving, and a null filepath on
 * nItem is what makes save() choose a new path.
 */
package cn.nr19.mbrowser.frame.page.url;

import android.Manifest;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.AppConfig;
import cn.nr19.mbrowser.core.Manager;
import cn.nr19.mbrowser.core.net.Net;
import cn.nr19.mbrowser.view.diapage.script.WebScriptItem;
import cn.nr19.mbrowser.view.diapage.script.WebScriptUtils;
import cn.nr19.u.DiaTools;
import cn.nr19.u.Pw;
import cn.nr19.u.utils.UFile;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;
import cn.nr19.utils.android.UView;

import java.io.File;

import org.json.JSONObject;

public class ScriptEditView extends FrameLayout {

    private View mRoot;
    private EditText mName,mDescription,mMatch,mRequire,mResource,mCode;

    /**
     * The script being edited; each inin replaces it, and it may be null after a failed parse, in
     * which case save() starts a fresh item.
     */
    private WebScriptItem nItem;

    /**
     * 保存文件时候使用此名称
     * url文件 可能无法直接获取到名称
     */
    private String nFileName;

    public ScriptEditView(Context context) {
        this(context,null);
    }

    public ScriptEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        nItem = new WebScriptItem();

        // This attaches the layout to this view, which is why the later findViewById calls on this
        // find the fields.
        mRoot = inflate(getContext(), R.layout.efun_plugin_add, this);
        mRoot.findViewById(R.id.runbt).setOnClickListener(v->{
            String ss[] = {"START","END","手动"};
            DiaTools.redio_mini(getContext(), UView.getX(v), UView.getY(v), i -> {
                switch (i) {
                    // Menu index and run_at do not match one to one: START gives 1, END gives 0
                    // and manual gives 2, the same pairs the label switch in inin(WebScriptItem)
                    // uses.
                    case 0: nItem.run_at = 1;break;
                    case 1: nItem.run_at = 0;break;
                    case 2: nItem.run_at = 2;break;
                }
                UView.getTextView(mRoot,R.id.run).setText(ss[i]);
            },ss);
        });

        mRoot.findViewById(R.id.save).setOnClickListener(v->{
            save();
        });

        mRoot.findViewById(R.id.back).setOnClickListener(v->{
            Manager.goBack();
        });

        mName = findViewById(R.id.name);
        mDescription = findViewById(R.id.description);
        mMatch = findViewById(R.id.match);
        mRequire = findViewById(R.id.require);
        mResource = findViewById(R.id.resource);
        mCode = findViewById(R.id.scirptValue);

    }

    public void inin(String filepath) {
        inin(WebScriptUtils.parsePlugin(filepath,null));
    }

    public void ininNewFile(String filepath) {
        inin(filepath);
        if(nItem==null) {
            nItem = new WebScriptItem();
        }
        // The file name is kept and filepath is cleared, so save() builds a new path under
        // scriptPath from nFileName instead of writing back to this path.
        nFileName = UText.getFileName(filepath);
        nItem.filepath = null;
    }

    public void ininNetFile(String url) {

        if(J.empty2(url)) {
            App.echo2("文件有误");
            return;
        }

        App.showLoadingDialog();

        // The download runs off the main thread, and view updates are posted back through App's
        // handler; the dialog closes whether or not code arrived.
        new Thread(()-> {
            String code = Net.getHttp(url);
            App.getHandler().post(()->{
                if(J.empty(code)) {
                    App.echo("加载文件有误，若确认无网络问题，建议返回重进");
                } else {
                    WebScriptItem item = WebScriptUtils.parsePlugin(null, code);
                    inin(item);
                }
                App.closeLoadingDialog();
            });
        }).start();

    }

    /**
     * 导入 Via 编码的插件
     */
    public void ininViaG(String str) {
       App.showLoadingDialog("解析中");

       try {

           // The argument is base64 of a JSON object whose code field is base64 again; name and
           // code are required and url falls back to *. Any decoding or JSON error goes to the
           // catch, and the result is saved at once on success.
           JSONObject jo = new JSONObject(new String(Base64.decode(str, Base64.DEFAULT)));
           mName.setText(jo.getString("name"));
           mMatch.setText(jo.optString("url", "*"));
           mCode.setText(new String(Base64.decode(jo.getString("code"), Base64.DEFAULT)));
           save();
       } catch (Exception e) {
           App.echo2("解析脚本失败");
       }

       App.closeLoadingDialog();
    }

    private void inin(WebScriptItem item) {
        // nItem is assigned before the null check, so a failed load leaves nItem null.
        nItem = item;

        if(nItem==null) {
            App.echo("内容有误");
            return;
        }

        UView.getTextView(mRoot,R.id.title).setText("脚本编辑");

        mName.setText(nItem.name);
        mDescription.setText(nItem.description);

        // Lists are shown one entry per line, and each resource as key, two spaces, then value;
        // save() writes these lines back unchanged.
        StringBuilder ms = new StringBuilder();
        for (String m : nItem.match) {
            ms.append(m);
            ms.append("\n");
        }
        mMatch.setText(ms);

        ms.setLength(0);
        for (String m : nItem.require) {
            ms.append(m);
            ms.append("\n");
        }
        mRequire.setText(ms);

        ms.setLength(0);
        for (String m : nItem.resource.keySet()) {
            ms.append(m);
            ms.append("  ");
            ms.append(nItem.resource.get(m));
            ms.append("\n");
        }
        mResource.setText(ms);

        // A run_at outside 0 to 2 leaves the label as it was.
        switch (nItem.run_at) {
            case 0: UView.getTextView(mRoot,R.id.run).setText("END"); break;
            case 1: UView.getTextView(mRoot,R.id.run).setText("START"); break;
            case 2: UView.getTextView(mRoot,R.id.run).setText("手动"); break;
        }

        mCode.setText(nItem.code);
    }

    /**
     * 保存脚本到文件中
     */
    public void save() {

        if(nItem==null) {
            nItem = new WebScriptItem();
        }

        StringBuilder cotent = new StringBuilder();
        cotent.append("// ==UserScript== \n");

        String id = mName.getText().toString();

        // A name that is exactly / or \ becomes empty and is rejected below; slashes inside a
        // longer name stay in the header.
        if(id.equals("/")) {
            id = id.replace("/","");
        }
        if(id.equals("\\")) {
            id = id.replace("\\","");
        }
        if(J.empty(id)){
            App.echo2("标题不可为空");
            return;
        }
        nItem.name = id;
        nItem.description = mDescription.getText().toString();

        cotent.append("// @name   ");
        cotent.append(nItem.name);
        cotent.append("\n");
        cotent.append("// @description  ");
        cotent.append(nItem.description);
        cotent.append("\n");


        String match = mMatch.getText().toString();
        if(!J.empty(match)) {
            // Blank match lines are dropped, and each other line becomes one @match entry that is
            // also added to nItem.match; there is no trim check here, unlike for require and
            // resource.
            for (String is : match.split("\n")) {
                if(J.empty(is)) {
                    continue;
                }
                cotent.append("// @match   ");
                cotent.append(is);
                cotent.append("\n");
                nItem.match.add(is);
            }
        }

        for (String is : mRequire.getText().toString().split("\n")) {
            if(J.empty(is) || J.empty(is.trim())) {
                continue;
            }
            cotent.append("// @require   ");
            cotent.append(is);
            cotent.append("\n");
        }


        String res[] = mResource.getText().toString().split("\n");
        for (String is : res) {
            if(J.empty(is) || J.empty(is.trim())) {
                continue;
            }
            cotent.append("// @resource   ");
            cotent.append(is);
            cotent.append("\n");
        }

        cotent.append("// @run-at   ");
        cotent.append(WebScriptUtils.getRunAt(nItem.run_at));
        cotent.append("\n");

        cotent.append("// ==/UserScript==");
        cotent.append("\n\n\n");

        cotent.append(mCode.getText().toString());

        //检查文件是否存在
        String name = null;
        // A path is chosen only when the item has none: from nFileName if set, otherwise from the
        // name through UText.zy, with slashes removed. For example, nFileName demo/a gives
        // scriptPath + demoa.js.
        if(nItem.filepath==null) {
            if(nFileName==null) {
                name = UText.zy(nItem.name, "/");
                if(name!=null) {
                    name = name.replace("/","");
                }
            } else {
                name = nFileName.replace("/","");
            }

            String path = AppConfig.scriptPath +name+".js";

            //检查文件是否存在
            if(UFile.has(path)) {
                // An existing file triggers a prompt. Choice 0 sets filepath and writes; any other
                // choice leaves filepath null so the next save checks again. The return skips the
                // reparse below.
                DiaTools.text(getContext(), "相同文件名的文件已经存在，是否替换掉？ 点取消则重新编辑。", (i, di) -> {
                    if(i==0) {
                        nItem.filepath = path;
                        save(new File(path),cotent.toString());
                    }
                });
                return;
            }
            // Once filepath is set, later saves reuse this path and skip the existence check.
            nItem.filepath = path;
        }

        save(new File(nItem.filepath),cotent.toString());

        // nItem becomes what parsePlugin returns for the saved path and text; a null result makes
        // the next save start fresh with no path.
        nItem = WebScriptUtils.parsePlugin(nItem.filepath, cotent.toString());
    }

    public void save(File file,String value) {

        // The writing lambda goes to Pw.get with the write-storage permission name; it creates the
        // script folder and writes only when its flag is true.
        Pw.get(v -> {
            if(!v){
                App.echo("未给予权限！");
            } else {

                UFile.newDir(AppConfig.scriptPath);

                if(!UFile.save_text(file,value)){
                    App.echo("保存失败，未知错误");
                } else {
                    App.echo("保存到文件 "+file.getPath()+" 成功");
                }
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        WebScriptUtils.inin();
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        // Touch handling goes to the inner scroll view rather than this frame; UrlPage passes its
        // page touch listener in through this method.
        mRoot.findViewById(R.id.scroll).setOnTouchListener(l);
    }
}
