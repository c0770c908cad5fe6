/*
 * Builds the top-level settings page as two stacked tap lists: the first opens one sub-settings
 * dialog per row, and the second loads internal pages or opens a cache-clearing dialog. Most
 * sub-dialogs get an exit listener that dismisses this page, so when a sub-dialog asks its parent
 * to close, the settings page goes too. The cache-clearing dialog shows checkboxes and, on
 * confirm, clears each checked category in both the platform WebView and the smtt SDK WebView.
 */
package cn.nr19.mbrowser.view.diapage.setup;

import android.app.Dialog;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewDatabase;
import android.widget.LinearLayout;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.fn.old.function.qfloat.QFlostSetupDialog;
import cn.nr19.mbrowser.fn.rss.item.RssListItem;
import cn.nr19.mbrowser.utils.Manager;
import cn.nr19.mbrowser.view.diapage.impl.DiaPage3;
import cn.nr19.mbrowser.view.diapage.script.ScriptSetupDialog;
import cn.nr19.mbrowser.view.main.pageview.web.WebUtils;
import cn.wellalix.utils.third.DataCleanManagerUtils;
import cn.nr19.u.DiaTools;
import cn.nr19.u.utils.UFile;
import cn.nr19.u.utils.Fun;
import cn.nr19.utils.android.UView;
import cn.nr19.u.view_list.list_ed.EdListItem;
import cn.nr19.u.view_list.list_ed.EdListView;

import java.io.File;

import org.litepal.LitePal;

public class SetupDialog extends DiaPage3 {

    @Override
    protected void init() {
        super.init();

        LinearLayout layout = new LinearLayout(ctx);
        layout.setOrientation(LinearLayout.VERTICAL);

        setName("设置");

        // Row order matters because the click handler below switches on position. The seven rows
        // map to indices 0 to 6, so inserting a row means renumbering the cases.
        EdListView view = new EdListView(ctx);
        view.inin();
        view.add(new EdListItem(5,"个性化"));
        view.add(new EdListItem(5,"通用设置"));
        view.add(new EdListItem(5,"搜索设置"));
        view.add(new EdListItem(5,"网页设置"));
        view.add(new EdListItem(5,"悬浮按钮"));
        view.add(new EdListItem(5,"广告拦截"));
        view.add(new EdListItem(5,"网页脚本"));
        view.nAdapter.setOnItemClickListener((adapter, view1, i)-> {
            switch (i){
                case 0:
                    UiSetupDialog d = new UiSetupDialog();
                    // When the sub-dialog fires its exit listener, this settings page is dismissed
                    // as well. UiSetupDialog does this before loading an internal page.
                    d.setExitPatentDialogEventListener(open -> dismiss());
                    d.show(App.getAty().getSupportFragmentManager(),null);
                    break;
                case 1:
                    DefaultSetupDialog dd = new DefaultSetupDialog();
                    dd.setExitPatentDialogEventListener(open -> dismiss());
                    dd.show(App.getAty().getSupportFragmentManager(),null);
                    break;
                case 2:
                    SearchSetupDialog dt = new SearchSetupDialog();
                    dt.setExitPatentDialogEventListener(open -> dismiss());
                    dt.show(App.getAty().getSupportFragmentManager(),null);
                    break;
                case 3:
                    WebSetupDialog dw = new WebSetupDialog();
                    dw.setExitPatentDialogEventListener(open -> dismiss());
                    dw.show(App.getAty().getSupportFragmentManager(),null);
                    break;
                case 4:
                    // Unlike the other rows, this one sets no exit listener, so the
                    // floating-button dialog cannot close this page. Its fragment manager also
                    // comes from ctx instead of App.getAty().
                    new QFlostSetupDialog().show(ctx.getSupportFragmentManager(),null);
                    break;
                case 5:
                    new AdgSetupDialog().setExitPatentDialogEventListener(open -> dismiss()).show(App.getAty().getSupportFragmentManager(),null);
                    break;
                case 6:
                    ScriptSetupDialog d1 =new ScriptSetupDialog();
                    d1.setExitPatentDialogEventListener(open -> dismiss());
                    d1.show(App.getAty().getSupportFragmentManager(),null);
                    break;
            }
        });

        EdListView view1 = new EdListView(ctx);
        view1.inin();
        view1.add(new EdListItem(5,"数据备份"));
        view1.add(new EdListItem(5,"清理缓存"));
        view1.add(new EdListItem(5,"使用帮助"));
        view1.add(new EdListItem(5,"关于软件"));
        view1.nAdapter.setOnItemClickListener((adapter, view2, i)-> {
            switch (i){
                case 0:
                    // These rows load an m: internal address and then close the settings so the
                    // loaded page is visible. The cache row instead keeps this page open under its
                    // own dialog.
                    Manager.load("m:beifen");
                    dismiss();
                    break;
                case 1:
                    showCacheClear();
                    break;
                case 2:
                    Manager.load("https://docs.example/tags-10/");
                    dismiss();
                    break;
                case 3:
                    Manager.load("m:about");
                    dismiss();
                    break;
            }
        });

        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        // Only the second list gets this 5 dp top margin, which visually separates the two groups.
        mParams.topMargin = Fun.dip2px(ctx,5);

        layout.addView(view);
        layout.addView(view1,mParams);

        setView(layout);
    }





    /**
     * Shows the setup_delcache view in a dialog. Confirming clears every checked category
     * independently, and cancel just closes the dialog.
     */
    private void showCacheClear(){
        View v = View.inflate(ctx, R.layout.setup_delcache,null);

        Dialog dff = DiaTools.newView(App.getAty(),v);

        v.findViewById(R.id.enter).setOnClickListener(v1 -> {
            // The dialog closes first, but the checkboxes are still read from v afterwards. This
            // works because the lambda keeps v referenced.
            dff.dismiss();

            // These temporary views exist only to reach instance-level clear methods on each
            // engine. Both are destroyed at the end of this handler and are never attached to a
            // window.
            WebView wv = new WebView(ctx);
            com.tencent.smtt.sdk.WebView smtt = new com.tencent.smtt.sdk.WebView(ctx);

            if(UView.getChecBox(v,R.id.cache).isChecked()){
                wv.clearCache(true);
                wv.clearMatches();
                wv.clearHistory();

                smtt.clearCache(true);
                smtt.clearMatches();
                smtt.clearHistory();

                // File deletion runs on a background thread, so the completion toast below can
                // appear before these directories are emptied.
                App.thread(()->{
                    File file =ctx.getExternalCacheDir();
                    if (null != file) {
                        UFile.clear(file);
                    }
                    File file2 =ctx.getExternalCacheDir();
                    if (null != file2) {
                        UFile.clear(file2);
                    }

                    DataCleanManagerUtils.clearAllCache(App.getAty());
                });

            }

            // Deletes every stored RssListItem row through LitePal, not just cached content.
            if(UView.getChecBox(v,R.id.rss).isChecked()){
                // 删除RSS
                LitePal.deleteAll(RssListItem.class);
            }

            if(UView.getChecBox(v,R.id.form).isChecked()){


                wv.clearFormData();
                smtt.clearFormData();

                // deleteAllData drops site storage, such as localStorage, for all origins of the
                // platform engine.
                WebStorage.getInstance().deleteAllData();

                // Saved form entries and HTTP auth usernames and passwords are cleared in each
                // engine's WebViewDatabase.
                WebViewDatabase db = WebViewDatabase.getInstance(getContext());
                db.clearFormData();
                db.clearHttpAuthUsernamePassword();



                com.tencent.smtt.sdk.WebViewDatabase db2 =  com.tencent.smtt.sdk.WebViewDatabase.getInstance(getContext());
                db2.clearFormData();
                db2.clearHttpAuthUsernamePassword();

                com.tencent.smtt.sdk.WebStorage.getInstance().deleteAllData();

            }

            if (UView.getChecBox(v,R.id.ccookie).isChecked()){
                WebUtils.removeMWebAllCookie(wv);
                WebUtils.removeX5WebAllCookie(smtt);

                // removeAllCookies with a null callback runs asynchronously and reports no
                // completion. Web storage is cleared here too, so ticking only the cookie box
                // still wipes site storage.
                CookieManager.getInstance().removeAllCookies(null);
                WebStorage.getInstance().deleteAllData();

                com.tencent.smtt.sdk.CookieManager.getInstance().removeAllCookie();
                com.tencent.smtt.sdk.WebStorage.getInstance().deleteAllData();
            }

            if (UView.getChecBox(v,R.id.ssl).isChecked()){
                // clearSslPreferences forgets choices the user made on certificate error prompts.
                wv.clearSslPreferences();
                smtt.clearSslPreferences();
            }


            // Destroying the temporary views releases their native resources. They must not be
            // used after this point.
            wv.destroy();
            smtt.destroy();


            App.echo("清理完毕");
        });

        v.findViewById(R.id.cancel).setOnClickListener(v1 -> dff.dismiss());

        dff.show();

    }

}
