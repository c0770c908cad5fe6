/*
 * Edits a user script's header and body in form fields and writes them out as a ==UserScript==
 * file under AppConfig.scriptPath. A public inin entry point loads a WebScriptItem from a local
 * path, a fetched URL or a Base64 JSON payload, and the private inin(WebScriptItem) copies it into
 * the fields. save() rebuilds the header text from the fields, picks a target path and hands the
 * text to save(File, String). nItem is the shared state: init() creates it, the loaders replace
 * it, and save() fills it and then replaces it by reparsing the written text. The fields must be
 * looked up by init() before any loader writes into them.
 */
package cn.nr19.mbrowser.view.main.pageview.url;

import android.content.Context;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.AppConfig;
import cn.nr19.mbrowser.core.net.HttpUtils;
import cn.nr19.mbrowser.fn.old.page.impl.ChildView;
import cn.nr19.mbrowser.utils.Manager;
import cn.nr19.mbrowser.view.diapage.script.WebScriptItem;
import cn.nr19.mbrowser.view.diapage.script.WebScriptUtils;
import cn.nr19.u.DiaTools;
import cn.nr19.u.Pw;
import cn.nr19.u.utils.UFile;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;
import cn.nr19.utils.android.UView;

import com.zhy.http.okhttp.callback.Callback;

import java.io.File;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class ScriptEditView extends ChildView {

    private View mRoot;
    /**
     * Match, require and resource hold one entry per line; save() splits them on newlines and
     * skips blank lines.
     */
    private EditText mName,mDescription,mMatch,mRequire,mResource;
    private EditText mCode;

    /**
     * Script being edited; a failed parse leaves it null until save() recreates it.
     */
    private WebScriptItem nItem;

    public ScriptEditView(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        /**
         * 初始化数据，最优先
         */
        nItem = new WebScriptItem();

        /**
         * 加载视图
         */
        mRoot = View.inflate(getContext(), R.layout.efun_plugin_add,this);

        /**
         * 按钮
         */
        mRoot.findViewById(R.id.runbt).setOnClickListener(v->{
            // Labels follow dialog order, but the stored run_at values do not: index 0 START
            // stores 1, index 1 END stores 0 and index 2 manual stores 2, the same mapping
            // inin(WebScriptItem) uses to pick a label.
            String[] items = new String[]{
                    "START",
                    "END",
                    "手动"
            };
            DiaTools.redio_mini(getContext(), UView.getX(v), UView.getY(v),ID->{
                switch (ID){
                    case 0:
                        nItem.run_at = 1;
                        break;
                    case 1:
                        nItem.run_at = 0;
                        break;
                    case 2:
                        nItem.run_at = 2;
                        break;
                }
                // ID indexes the same array shown in the dialog, so the label always matches the
                // chosen option.
                UView.getTextView(mRoot,R.id.run).setText(items[ID]);
            },items);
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



    // 导入
    public void inin(String path) {
        // Parses from the file path with no inline code, so the existing file's contents fill the
        // form.
        inin(WebScriptUtils.parsePlugin(path,null));
    }

    // 新建
    private String nFileName;
    /**
     * Loads the named file like an import, then clears filepath so save() treats the script as new
     * and derives the path from nFileName.
     */
    public void ininNewFile(String fileName) {
        inin(fileName);
        // inin(WebScriptItem) leaves nItem null when parsing fails, so a blank item is needed
        // before filepath can be cleared.
        if(nItem == null){
            nItem = new WebScriptItem();
        }
        nFileName = UText.getFileName(fileName);
        nItem.filepath = null;
    }


    // 导入 网络
    public void ininNetFile(String url) {
        // An empty URL stops here, before any loading dialog is shown.
        if( J.empty2(url) ){
            DiaTools.text(App.getCtx(),"文件有误");
            return ;
        }

        App.showLoadingDialog();
        HttpUtils.get(url, new Callback() {
            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {
                // Runs off the UI thread; the returned body string is the Object that reaches
                // onResponse.
                return response.body().string();
            }
            @Override
            public void onError(Call call, Exception e, int id) {
                App.closeLoadingDialog();
                App.echo2(url + "\n\n" + e.toString());
            }
            @Override
            public void onResponse(Object response, int id) {
                App.closeLoadingDialog();
                String code = (String)response;
                // The downloaded text is parsed with no path, so the item has no filepath and
                // save() will choose one from the script name.
                inin(WebScriptUtils.parsePlugin(null,code));
            }
        });
    }

    // 导入 Base64 编码的脚本（确认后保存）
    public void ininViaG(String path) {
        App.showLoadingDialog("解析中");
        try {

            // The payload is Base64 of a JSON object whose code field is itself Base64; name and
            // code are required, while url falls back to "*".
            JSONObject json = new JSONObject(new String(Base64.decode(path,Base64.DEFAULT)));
            mName.setText(json.getString("name"));
            mMatch.setText(json.optString("url", "*"));
            mCode.setText(new String(Base64.decode(json.getString("code"),Base64.DEFAULT)));
            // Only the confirming choice (id 0) saves; any other choice leaves the filled form for
            // editing.
            DiaTools.text(getContext(), "是否保存脚本 " + mName.getText().toString() + " ？\n匹配：" + mMatch.getText().toString(), (id, dialog) -> {
                if(id == 0){
                    save();
                }
            });
        } catch (Exception e) {
            // Any decode or JSON failure lands here, possibly after some fields were already
            // filled.
            DiaTools.text(App.getCtx(),"解析脚本失败");
        }
        // Runs on both paths, so the loading dialog closes whether parsing succeeded or not.
        App.closeLoadingDialog();
    }

    /**
     * 重构
     */
    private void inin(WebScriptItem item) {
        nItem = item;

        // A null item keeps the fields as they were; nItem stays null until save() recreates it.
        if( nItem == null ){
            App.echo("内容有误");
            return;
        }

        UView.getTextView(mRoot,R.id.title).setText("脚本编辑");

        mName.setText(nItem.name);
        mDescription.setText(nItem.description);


        StringBuilder t = new StringBuilder();
        for(String s:nItem.match){
            t.append(s).append("\n");
        }
        mMatch.setText(t);

        StringBuilder r = new StringBuilder();
        for(String t2:nItem.require){
            r.append(t2).append("\n");
        }
        mRequire.setText(r);

        StringBuilder r2 = new StringBuilder();
        // Each resource is shown as key, two spaces, value, the same line form save() writes after
        // @resource.
        for(String t2:nItem.resource.keySet()){
            r2.append(t2).append("  ").append(nItem.resource.get(t2)).append("\n");
        }

        mResource.setText(r2);

        // A run_at outside 0 to 2 leaves the label unchanged.
        switch (nItem.run_at){
            case 0:
                UView.getTextView(mRoot,R.id.run).setText("END");
                break;
            case 1:
                UView.getTextView(mRoot,R.id.run).setText("START");
                break;
            case 2:
                UView.getTextView(mRoot,R.id.run).setText("手动");
                break;
        }

        mCode.setText(nItem.code);
    }

    /**
     * 保存
     */
    public void save() {
        // Guards the case where a load failed and left nItem null.
        if(nItem == null){
            nItem = new WebScriptItem();
        }
        StringBuilder code = new StringBuilder();

        // 开始
        code.append("// ==UserScript== \n");

        // 名称
        String title = mName.getText().toString();
        // Only a title that is exactly "/" or "\" is emptied and then rejected below; slashes
        // inside a longer title are kept here.
        if(title.equals("/")){
            title = title.replace("/","");
        }
        if(title.equals("\\")){
            title = title.replace("\\","");
        }
        if(J.empty(title)){
            DiaTools.text(App.getCtx(),"标题不可为空");
            return ;
        }
        nItem.name = title;
        nItem.description = mDescription.getText().toString();

        // 开头
        code.append("// @name   ").append(nItem.name).append("\n");
        code.append("// @description  ").append(nItem.description).append("\n");

        // url
        String match = mMatch.getText().toString();
        // Non-empty lines are appended to nItem.match, which keeps the entries already in that
        // list.
        if( !J.empty(match) ){
            for(String s:match.split("\n")){
                if(!J.empty(s)){
                    code.append("// @match   ").append( s ).append("\n");
                    nItem.match.add(s);
                }
            }
        }

        // require
        String require = mRequire.getText().toString();
        // Lines that are empty or only whitespace are dropped; the other lines are copied as
        // typed.
        for(String s:require.split("\n")){
            if(!J.empty(s) && !J.empty(s.trim()) ){
                code.append("// @require   ").append(s).append("\n");
            }
        }

        // resource
        String resource = mResource.getText().toString();
        for(String s:resource.split("\n")){
            if(!J.empty(s) && !J.empty(s.trim()) ){
                code.append("// @resource   ").append(s).append("\n");
            }
        }

        // run-at
        // @run-at   document-start
        code.append("// @run-at   ").append(WebScriptUtils.getRunAt(nItem.run_at)).append("\n");

        // 结尾
        code.append("// ==/UserScript==");

        // The blank lines separate the header block from the script body.
        code.append("\n\n\n");
        code.append(mCode.getText().toString());
        // A script without a file gets a new path; an existing one is overwritten in place.
        if(nItem.filepath == null) {

            // nFileName, set by ininNewFile, takes priority over a name derived from the title.
            String filename = nFileName;
            if( filename == null ){
                // Slashes are stripped from the derived name so it stays a single file name inside
                // scriptPath.
                filename = UText.zy(nItem.name,"/");
                if(filename!=null){
                    filename = filename.replace("/","");
                }
            }
            // 防止相同的脚本文件移动覆盖
            final String path = AppConfig.scriptPath + filename + ".js";
            // An existing file is overwritten only after confirmation; filepath is set only when
            // the user agrees, so cancelling leaves it null.
            if(UFile.has(path)){
                DiaTools.text(getContext(), "相同文件名的文件已经存在，是否替换掉？ 点取消则重新编辑。", (id, dialog) -> {
                    if(id == 0){
                        nItem.filepath = path;
                        save(new File(path),code.toString());
                    }
                });
                // Returns without reparsing; the confirmed write happens later in the dialog
                // callback.
                return;
            }else {
                nItem.filepath = path;
            }
        }

        save(new File(nItem.filepath),code.toString());
        // Reparsing the written text keeps nItem matching the saved file, including its new
        // filepath.
        nItem = WebScriptUtils.parsePlugin(nItem.filepath,code.toString());
    }

    public void save(File path,String js) {
        // The write happens only inside the permission callback; a refusal saves nothing.
        Pw.get(allow->{
            if(!allow){
                App.echo("未给予权限！");
            }else {
                // The script directory is created before writing so a first save does not fail on
                // a missing folder.
                UFile.newDir(AppConfig.scriptPath);
                if(!UFile.save_text(path,js)){
                    App.echo("保存失败，未知错误");
                }else {
                    App.echo("保存到文件 " + path.getPath() + " 成功");
                }
            }
        }, "android.permission.WRITE_EXTERNAL_STORAGE");
        // Called outside the permission callback, once the permission request has been made.
        WebScriptUtils.inin();
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        // Touch handling goes to the scroll container instead of this view.
        mRoot.findViewById(R.id.scroll).setOnTouchListener(l);
    }
}
