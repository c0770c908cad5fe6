/*
 * Builds the top-level settings page from two stacked lists: one opens the sub-settings dialogs,
 * the other holds the data actions. The cache-clearing action gets a dialog of its own. Every
 * sub-dialog except the floating-button one gets an exit listener that dismisses this page too. So
 * a sub-page that reports its end, as UiSetupDialog does before loading an internal page, closes
 * both levels. Entries in the second list either load an address through Manager.load and close
 * this page, or open showCacheClear, which wipes the chosen kinds of browser data for both WebView
 * engines at once.
 */
package cn.nr19.mbrowser.frame.diapage.setup;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewDatabase;
import android.widget.LinearLayout;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.Manager;
import cn.nr19.mbrowser.view.diapage.impl.DiaPage3;
import cn.nr19.mbrowser.frame.diapage.script.ScriptSetupDialog;
import cn.nr19.mbrowser.frame.function.qfloat.QFlostSetupDialog;
import cn.nr19.mbrowser.frame.page.webview.WebUtils;
import cn.wellalix.utils.third.DataCleanManagerUtils;
import cn.nr19.u.DiaTools;
import cn.nr19.u.utils.UFile;
import cn.nr19.u.utils.Fun;
import cn.nr19.utils.android.UView;
import cn.nr19.u.view_list.list_ed.EdListItem;
import cn.nr19.u.view_list.list_ed.EdListView;

import java.io.File;

public class SetupDialog extends DiaPage3 {

    @Override
    protected void init() {
        super.init();

        LinearLayout content = new LinearLayout(ctx);
        content.setOrientation(LinearLayout.VERTICAL);

        setName("设置");

        // Positions in this list are the case numbers of the click handler below, so adding or
        // reordering an item means renumbering the matching cases.
        EdListView show = new EdListView(ctx);
        show.inin();
        show.add(new EdListItem(5, "个性化"));
        show.add(new EdListItem(5, "通用设置"));
        show.add(new EdListItem(5, "搜索设置"));
        show.add(new EdListItem(5, "网页设置"));
        show.add(new EdListItem(5, "悬浮按钮"));
        show.add(new EdListItem(5, "广告拦截"));
        show.add(new EdListItem(5, "网页脚本"));
        show.nAdapter.setOnItemClickListener((adapter, view, position) -> {
            switch (position) {
                case 0:
                    UiSetupDialog uiSetupDialog = new UiSetupDialog();
                    // The listener ignores its flag, so whenever the sub-dialog ends through it,
                    // this settings page is dismissed as well.
                    uiSetupDialog.setExitPatentDialogEventListener(success -> dismiss());
                    uiSetupDialog.show(App.aty.getSupportFragmentManager(), null);
                    break;
                case 1:
                    DefaultSetupDialog defaultSetupDialog = new DefaultSetupDialog();
                    defaultSetupDialog.setExitPatentDialogEventListener(success -> dismiss());
                    defaultSetupDialog.show(App.aty.getSupportFragmentManager(), null);
                    break;
                case 2:
                    SearchSetupDialog searchSetupDialog = new SearchSetupDialog();
                    searchSetupDialog.setExitPatentDialogEventListener(success -> dismiss());
                    searchSetupDialog.show(App.aty.getSupportFragmentManager(), null);
                    break;
                case 3:
                    WebSetupDialog webSetupDialog = new WebSetupDialog();
                    webSetupDialog.setExitPatentDialogEventListener(success -> dismiss());
                    webSetupDialog.show(App.aty.getSupportFragmentManager(), null);
                    break;
                case 4:
                    // No exit listener is set here, so this page stays open behind the
                    // floating-button settings; the fragment manager comes from ctx rather than
                    // App.aty.
                    new QFlostSetupDialog().show(super.ctx.getSupportFragmentManager(),null);
                    break;
                case 5:
                    // The setter's return value is used to chain the show call, giving the same
                    // exit behaviour as the other entries.
                    new AdgSetupDialog().setExitPatentDialogEventListener(success -> dismiss()).show(App.aty.getSupportFragmentManager(), null);
                    break;
                case 6:
                    ScriptSetupDialog scriptSetupDialog = new ScriptSetupDialog();
                    scriptSetupDialog.setExitPatentDialogEventListener(success -> dismiss());
                    scriptSetupDialog.show(App.aty.getSupportFragmentManager(), null);
                    break;
            }
        });

        EdListView show2 = new EdListView(ctx);
        show2.inin();
        show2.add(new EdListItem(5, "数据备份"));
        show2.add(new EdListItem(5, "清理缓存"));
        show2.add(new EdListItem(5, "使用帮助"));
        show2.add(new EdListItem(5, "关于软件"));
        show2.nAdapter.setOnItemClickListener((adapter, view, position) -> {
            switch (position) {
                case 0:
                    // The backup, help and about entries hand an address to Manager.load and then
                    // close this page.
                    Manager.load("m:beifen");
                    dismiss();
                    break;
                case 1:
                    // Cache clearing opens its own dialog and leaves this page open.
                    showCacheClear();
                    break;
                case 2:
                    Manager.load("http://bbs.forum.example/?forum-3.htm");
                    dismiss();
                    break;
                case 3:
                    Manager.load("m:about");
                    dismiss();
                    break;
            }
        });


        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A 5 dip gap, converted to pixels by Fun.dip2px, separates the second list from the
        // first.
        params2.topMargin = Fun.dip2px(ctx, 5);


        content.addView(show);
        content.addView(show2, params2);

        setView(content);
    }


    /**
     * The four checkboxes (cache, form, ccookie, ssl) are read only when enter is tapped, and each
     * checked group is cleared on its own. With none checked, nothing is cleared but the success
     * message still appears.
     */
    private void showCacheClear() {
        View view = View.inflate(ctx, R.layout.setup_delcache_g2, null);

        Dialog dialog = DiaTools.newView(App.aty, view);

        view.findViewById(R.id.enter).setOnClickListener(v -> {

            dialog.dismiss();
            // All clearing below runs synchronously inside this click handler, so the loading
            // dialog is shown and closed within the same call.
            App.showLoadingDialog();

            // Throwaway WebViews of both engines exist only to reach the instance-level clear
            // methods; both are destroyed at the end of the handler.
            WebView web = new WebView(ctx);
            com.tencent.smtt.sdk.WebView vvv = new com.tencent.smtt.sdk.WebView(ctx);

            if (UView.getChecBox(view, R.id.cache).isChecked()) {
                // clearCache(true) also deletes disk-cached files, not only the memory cache, and
                // this is done for both engines.
                web.clearCache(true);
                web.clearMatches();
                web.clearHistory();

                vvv.clearCache(true);
                vvv.clearMatches();
                vvv.clearHistory();

                File file;
                // getExternalCacheDir returns null when external storage is unavailable, hence the
                // null checks before clearing its files.
                file = ctx.getExternalCacheDir();
                if (file != null) UFile.clear(file);

                file = ctx.getExternalCacheDir();
                if (file != null) UFile.clear(file);

                DataCleanManagerUtils.clearAllCache(App.aty);
            }

            if (UView.getChecBox(view, R.id.form).isChecked()) {
                web.clearFormData();
                vvv.clearFormData();
                // Form data is cleared per view and in each engine's WebViewDatabase, and all web
                // storage used by page scripts is deleted with it.
                WebStorage.getInstance().deleteAllData();

                WebViewDatabase da = WebViewDatabase.getInstance(getContext());
                da.clearFormData();
                // Saved HTTP authentication usernames and passwords are removed together with the
                // form data.
                da.clearHttpAuthUsernamePassword();

                com.tencent.smtt.sdk.WebViewDatabase ddb = com.tencent.smtt.sdk.WebViewDatabase.getInstance(getContext());
                ddb.clearFormData();
                ddb.clearHttpAuthUsernamePassword();

                com.tencent.smtt.sdk.WebStorage.getInstance().deleteAllData();
            }
            if (UView.getChecBox(view, R.id.ccookie).isChecked()) {

                WebUtils.removeMWebAllCookie(web);
                WebUtils.removeX5WebAllCookie(vvv);

                // removeAllCookies(null) runs without a completion callback; site storage is wiped
                // along with the cookies in both engines.
                CookieManager.getInstance().removeAllCookies(null);
                WebStorage.getInstance().deleteAllData();


                com.tencent.smtt.sdk.CookieManager.getInstance().removeAllCookie();
                com.tencent.smtt.sdk.WebStorage.getInstance().deleteAllData();
            }
            if (UView.getChecBox(view, R.id.ssl).isChecked()) {
                // Drops the remembered answers to SSL certificate errors in both engines.
                web.clearSslPreferences();
                vvv.clearSslPreferences();
            }
            App.closeLoadingDialog();
            App.echo("已清除选中记录");
            // The temporary views were never attached to a layout; destroying them here releases
            // their resources once clearing is done.
            web.destroy();
            vvv.destroy();
        });

        view.findViewById(R.id.cancel).setOnClickListener(v -> {
            dialog.dismiss();
        });

        dialog.show();
    }
}
