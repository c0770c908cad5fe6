/*
 * Fragment page for internal m: addresses. The url argument names a type and may carry one
 * key=value after ?. init() maps the type to a settings, import or editor view, names the page,
 * places the view under a status bar and reports the page through onRefresh(). Unknown types and a
 * missing argument bundle give a page named 404.
 */
package cn.nr19.mbrowser.frame.page.url;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.core.utils.MColor;
import cn.nr19.mbrowser.frame.StateBarView;
import cn.nr19.mbrowser.frame.function.bnr.bfn.er.BunfunEr;
import cn.nr19.mbrowser.frame.function.msou.editor.MSouEr;
import cn.nr19.mbrowser.frame.page.impl.Page;
import cn.nr19.mbrowser.frame.page.url.localfile.LocalFileView;
import cn.nr19.mbrowser.frame.page.url.put.BnrInstallView;
import cn.nr19.mbrowser.frame.page.url.put.MsouInstallView;
import cn.nr19.mbrowser.frame.page.url.put.QzInstallView;
import cn.nr19.mbrowser.frame.page.url.setup.BottomTouchButtonSetupView;
import cn.nr19.mbrowser.frame.page.url.setup.NavSetupView;
import cn.nr19.mbrowser.frame.page.url.system.AboutView;
import cn.nr19.mbrowser.frame.page.url.system.BeifenView;
import cn.nr19.u.colorui.widget.ColorLinerLayout;
import cn.nr19.u.utils.UText;

public class UrlPage extends Page {

    private String nUrl;
    private View mChildView;
    private FrameLayout mFrame;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        ColorLinerLayout root = new ColorLinerLayout(ctx);
        root.setOrientation(LinearLayout.VERTICAL);

        StateBarView statebar = new StateBarView(ctx);
        root.addView(statebar);
        root.setBackgroundColor(MColor.fbg());

        mFrame = new FrameLayout(ctx);
        mFrame.setBackgroundColor(MColor.bg());
        // -1, -1 is MATCH_PARENT in both directions, so the frame takes all space under the status
        // bar.
        root.addView(mFrame,-1,-1);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();

        if(getArguments()==null) {
            // Without arguments there is no url, so the page is named 404 and no child view is
            // built.
            nPageItem.name = "404";
            onRefresh();
            ininNullPage();
            return;
        }

        nUrl = getArguments().getString("url");
        // onStart runs each time the fragment starts, so init() can run again; that is why it
        // clears mFrame before adding the new child.
        init();
    }

    private void init() {

        // With a ? present, the type is taken between m: and ?, as in m:msou?id=3 giving msou;
        // otherwise it is everything after m:.
        String type = getType(nUrl);

        switch (type) {
            case "qzin": {
                nPageItem.name = "轻站导入";
                mChildView = new QzInstallView(ctx);
            }break;
            case "msou": {
                String[] value = getValue(nUrl);
                nPageItem.name = "快搜编辑";
                MSouEr msouEditView = new MSouEr(ctx);
                if(value != null) {
                    // Only the value part is used: m:msou?id=3 passes 3 through UText.toInt,
                    // whatever the key is.
                    msouEditView.inin(UText.toInt(value[1]));
                }
                mChildView = msouEditView;
            }break;
            case "msouin": {
                nPageItem.name = "引擎导入";
                mChildView = new MsouInstallView(ctx);
            }break;
            case "script": {
                nPageItem.name = "脚本";
                // This case sets mChildView inside inin_plugin, which can also overwrite the name
                // set here.
                inin_plugin(nUrl);
            }break;
            case "about": {
                nPageItem.name = "关于软件";
                mChildView = new AboutView(ctx);
            }break;
            case "beifen": {
                nPageItem.name = "备份";
                mChildView = new BeifenView(ctx);
            }break;
            case "bnr": {
                ininBnrFunEdider(nUrl);
            }break;
            case "bnrin": {
                nPageItem.name = "小虫技能导入";
                mChildView = new BnrInstallView(ctx);
            }break;
            case "file": {
                nPageItem.name = "文件管理";
                mChildView = new LocalFileView(ctx);
            }break;
            case "nav": {
                mChildView = new NavSetupView(ctx);
                nPageItem.name = "导航栏设置";
            }break;
            case "ntb": {
                mChildView = new BottomTouchButtonSetupView(ctx);
                nPageItem.name = "手势按钮";
            }break;
            default:{
                //404
            }
        }

        mFrame.removeAllViews();
        // The page touch listener is forwarded to the child; ScriptEditView passes it on to its
        // scroll view.
        if(mChildView!=null) {
            App.log("nTouchLi",nTouchListener==null);
            mChildView.setOnTouchListener(nTouchListener);

            mFrame.addView(mChildView);
        } else {
            // Only the default branch reaches this, since every other case sets mChildView.
            nPageItem.name = "404";
            ininNullPage();
        }


        onRefresh();
    }

    private void ininNullPage() {

    }

    private String getType(String url) {

        if(url.contains("?")) {
            return UText.Center(url,"m:","?");
        }

        return UText.Right(url,"m:");
    }

    /**
     * Returns {key, value} from the part after ?; for example, id=abc gives [id, abc]. It returns
     * null when there is no ? part or no =.
     */
    private String[] getValue(String url) {
        String[] r = new String[2];
        String u = UText.Right(url,"?");
        if(u==null) {
            return null;
        }
        if(!u.contains("=")) {
            return null;
        }

        r[0] = UText.Left(u,"=");
        r[1] = UText.Right(u,"=");

        return r;
    }

    private void inin_plugin(String url) {

        String[] args = getValue(url);
        ScriptEditView ev = new ScriptEditView(getContext());
        // The id key edits the script at the value's path, while add, url and via create a new
        // file, download a script or import base64. Without a value the editor opens empty.
        if(args!=null && args[0].equals("id")) {
            ev.inin(args[1]);
            nPageItem.name = "编辑脚本";
        } else if(args!=null && args.length==2) {
            switch (args[0]) {
                case "add": {
                    ev.ininNewFile(args[1]);
                    nPageItem.name = "创建脚本";
                }break;
                case "url": {
                    ev.ininNetFile(args[1]);
                    nPageItem.name = "添加脚本";
                } break;
                case "via":{
                    ev.ininViaG(args[1]);
                }break;
            }
        } else {
            nPageItem.name = "创建脚本";
        }

        mChildView = ev;
    }

    private void ininBnrFunEdider(String nUrl) {
        String[] args = getValue(nUrl);
        nPageItem.name = "小虫技能";
        BunfunEr bunFunEdit = new BunfunEr(ctx);
        // Without a value the editor is left as constructed; otherwise the value is turned into an
        // int for BunfunEr.inin.
        if(args!=null) {
            bunFunEdit.inin(UText.toInt(args[1]));
        }
        mChildView = bunFunEdit;

    }


    @Override
    public void onDestroyView() {
        // The child is detached before the fragment view is torn down; a later onStart builds a
        // fresh one.
        mFrame.removeAllViews();
        super.onDestroyView();
    }
}
