/*
 * Hosts the internal m: pages (settings, editors, importers, tools) inside one Page. The url
 * argument stored by newItem is read in onStart; getType takes the page kind from it and getValue
 * takes a single key=value parameter. init() builds the matching ChildView, names the page, and
 * places the view in the content frame, falling back to a 404 name when no view is built. Pause,
 * resume and teardown are passed on to the child view.
 */
package cn.nr19.mbrowser.view.main.pageview.url;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.fn.old.page.impl.ChildView;
import cn.nr19.mbrowser.view.bnr.er.BnrEr;
import cn.nr19.mbrowser.view.main.page.Page;
import cn.nr19.mbrowser.view.main.pageview.msou.editor.MSouEr;
import cn.nr19.mbrowser.view.main.pageview.url.localfile.LocalFileView;
import cn.nr19.mbrowser.view.main.pageview.url.put.MsouInstallView;
import cn.nr19.mbrowser.view.main.pageview.url.put.QzInstallView;
import cn.nr19.mbrowser.view.main.pageview.url.rss.RssView;
import cn.nr19.mbrowser.view.main.pageview.url.setup.BottomTouchButtonSetupView;
import cn.nr19.mbrowser.view.main.pageview.url.setup.NavSetupView;
import cn.nr19.mbrowser.view.main.pageview.url.system.AboutVue;
import cn.nr19.mbrowser.view.main.pageview.url.system.BeifenView;
import cn.nr19.u.utils.UText;

/*
用户页面
类似 m:xxxxx  在设置、书架、主页中，点击链接进入的页面就是这里
 */
public class UrlPage extends Page {


    /**
     * Created in onCreateView and cleared in onDestroyView; onStart reads mFrame's child count to
     * skip rebuilding after a restore.
     */
    private RelativeLayout mRoot;
    private FrameLayout mFrame;
    // 页面地址
    private String nUrl;
    // 子页面
    private ChildView mChildView;

    /**
     * The url travels in the fragment arguments so it is still available when the page is
     * recreated.
     */
    public static UrlPage newItem(String url){
        UrlPage page = new UrlPage();
        Bundle bundle = new Bundle();
        bundle.putString("url",url);
        page.setArguments(bundle);
        return page;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs before inflation so nPageItem is ready when onStart renames it.
        getPageItem();
        mRoot = (RelativeLayout) inflater.inflate(R.layout.page_url,null);
        mFrame = mRoot.findViewById(R.id.page_content);
        return mRoot;
    }

    @Override
    public void onStart() {
        super.onStart();
        // 重建后会自动恢复 不用再重建
        if( mFrame.getChildCount() > 0 ) return;

        // A page created without arguments has no url, so it is shown as 404 and init() is
        // skipped.
        if( getArguments() == null ){
            nPageItem.name = "404";
            onRefresh();
            ininNullPage();
            return;
        }

        nUrl = getArguments().getString("url");
        init();

    }

    private void init() {
        // For "m:rss?x=y" the type is "rss"; for "m:about" it is "about".
        String type = getType(nUrl);
        switch (type){
            case "rss":
                mChildView = new RssView(ctx);
                nPageItem.name = "订阅";
                break;
            case "ext":
                // 用户扩展页面
                ExtStore extStore = new ExtStore(ctx);
                // 载入配置
                String[] pair = getValue(nUrl);
                // Only a url=... parameter gives ExtStore a code address; any other or missing
                // parameter passes null.
                if( pair != null && pair.length == 2 && pair[0].equals("url") ){
                    // 来此网络
                    extStore.ininCodeUrl(pair[1]);
                }else {
                    extStore.ininCodeUrl(null);
                }

                mChildView = extStore;
                break;
            case "nav":
                mChildView = new NavSetupView(ctx);
                nPageItem.name = "导航栏设置";
                break;
            case "ntb":
                mChildView = new BottomTouchButtonSetupView(ctx);
                nPageItem.name = "手势按钮";
                break;
            case "qzin":
                nPageItem.name = "轻站导入";
                mChildView = new QzInstallView(ctx);
                break;
            case "msouin":
                nPageItem.name = "引擎导入";
                mChildView = new MsouInstallView(ctx);
                break;
            case "msou":
                // 快搜编辑器
                String[] pair100 = getValue(nUrl);

                nPageItem.name = "快搜编辑";
                MSouEr msouEr = new MSouEr(ctx);
                // The parameter value is read as a number, e.g. "m:msou?id=5" passes 5; without a
                // parameter the editor starts empty.
                if( pair100 != null ) msouEr.inin(UText.toInt(pair100[1]));
                mChildView = msouEr;

                break;
            // inin_plugin sets mChildView itself, so this case assigns nothing here.
            case "script":
                nPageItem.name = "脚本";
                inin_plugin(nUrl);
                break;
            case "about":
                nPageItem.name = "关于软件";
                mChildView = new AboutVue(ctx);
                break;
            case "beifen":
                nPageItem.name = "备份";
                mChildView = new BeifenView(ctx);
                break;
            case "bnr":
                ininBnrFunEdider(nUrl);
                break;
            case "file":
                nPageItem.name = "文件管理";
                mChildView = new LocalFileView(ctx);
                break;
        }
        // The frame is cleared first so only the view built here remains.
        mFrame.removeAllViews();
        if(mChildView != null){
            mChildView.setOnTouchListener(nTouchListener);
            mFrame.addView(mChildView);
        }else {
            // An unknown type leaves mChildView null and the page named 404.
            nPageItem.name = "404";
            ininNullPage();
        }
        // Runs after the name is set so the page shows its final name.
        onRefresh();
    }

    /**
     * 获取地址中的调配器参数
     * @param url 原地址
     * @return 参数
     */
    private String getType(String url) {
        // With a query the type is the text between "m:" and "?"; without one it is everything
        // after "m:".
        if(url.contains("?")){
            // URL网络路径 m:xxx?xx=xxx&xx=xx
            return UText.Center(url,"m:","?");
        }else {
            // 本地 m:xxx
            return UText.Right(url,"m:");
        }
    }

    /**
     * Only one key=value pair is read from the text after "?".
     */
    private String[] getValue(String url) {
        String[] values = new String[2];
        String valueString = UText.Right(url,"?");
        if( valueString != null && valueString.contains("=")){
            // For "m:script?id=/sdcard/a.js" this gives ["id", "/sdcard/a.js"]; no "=" after "?"
            // returns null.
            values[0] = UText.Left(valueString,"=");
            values[1] = UText.Right(valueString,"=");
            return values;
        }else {
            return null;
        }
    }

    private void inin_plugin(String nUrl) {
        String[] pair = getValue(nUrl);
        // 脚本编辑器,未分开页面
        ScriptEditView sev = new ScriptEditView(getContext());
        // id edits an existing script file; add, url and via create, download or decode a new one.
        if(pair !=null && pair[0].equals("id")){
            sev.inin(pair[1]);
            nPageItem.name = "编辑脚本";
        }else if (pair !=null && pair.length == 2){
            switch (pair[0]){
                case "add":
                    sev.ininNewFile(pair[1]);
                    nPageItem.name = "创建脚本";
                    break;
                case "url":
                    sev.ininNetFile(pair[1]);
                    nPageItem.name = "添加脚本";
                    break;
                // The Base64 import keeps the default name "脚本"; ininViaG itself shows the save
                // prompt.
                case "via":
                    sev.ininViaG(pair[1]);
                    break;
            }
        }else {
            // No parameter gives an empty editor, saved as a new file.
            nPageItem.name = "创建脚本";
        }
        mChildView = sev;
    }

    private void ininBnrFunEdider(String nUrl) {
        String[] pair100 = getValue(nUrl);

        nPageItem.name = "小虫技能";
        BnrEr bnrEr = new BnrEr(ctx);
        // As with msou, the value is converted to a number and an empty editor is shown without
        // one.
        if( pair100 != null ) bnrEr.inin(UText.toInt(pair100[1]));
        mChildView = bnrEr;
    }

    private void ininNullPage() {


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Returns early if the view was never created or is already torn down, so nothing is
        // released twice.
        if( mRoot == null ) return;
        mFrame.removeAllViews();
        // onKill lets the child release its own resources before the reference is dropped.
        if( mChildView != null ) mChildView.onKill();
        mChildView = null;
        mFrame = null;
        mRoot.removeAllViews();
        mRoot = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwarded so the child view pauses and resumes together with the page.
        if( mChildView != null ) mChildView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if( mChildView != null ) mChildView.onResume();
    }

}
