/*
 * Builds the top settings page: a six-row list where the clicked position picks the sub-dialog to
 * open, plus buttons for help, about and clearing stored browsing data. Sub-dialogs that load a
 * page get a callback that dismisses this dialog as well. The ad-blocking dialog triggers
 * App.reload() on dismissal, but only when it reports a change. Cache clearing creates temporary
 * WebViews of both kinds so their clear methods can be called, then destroys them.
 */
package cn.nr19.mbrowser.ui.diapage.setup;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import cn.m.cn.CnFile;
import cn.nr19.browser.app.m.M;
import cn.nr19.browser.core.App;
import cn.nr19.browser.widget.JenDia;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.app.core.MFn;
import cn.nr19.mbrowser.or.list.ed.EdListItem;
import cn.nr19.mbrowser.or.list.ed.EdListView;
import cn.nr19.mbrowser.ui.diapage.dia.DiaPage;
import cn.nr19.mbrowser.ui.diapage.setup.ad.AdSetupDialog;
import cn.nr19.mbrowser.ui.diapage.setup.quick.QuickSetupVv;
import cn.nr19.mbrowser.ui.page.web.web.core.WebUtils;
import cn.nr19.utils.android.UView;

import java.io.File;

/*
* 设置
* */
public class SetupDialog extends DiaPage {

    @Override
    public void onStart() {
        View view = View.inflate(ctx,R.layout.setup_index,null);

        EdListView listView = new EdListView(ctx);
        listView.inin();
        listView.setNestedScrollingEnabled(true);
        // Row order matters: the click handler below maps positions 0 to 5 onto these rows, so
        // inserting or reordering a row means renumbering its cases.
        listView.add(new EdListItem(5,"个性化"));//0
        listView.add(new EdListItem(5,"通用设置"));//1
        listView.add(new EdListItem(5,"搜索设置"));//2
        listView.add(new EdListItem(5,"网页设置"));//3
        listView.add(new EdListItem(5,"悬浮按钮"));//4
        listView.add(new EdListItem(5,"广告拦截"));//5

        listView.nAdapter.setOnItemClickListener((adapter, v, position) -> {
            switch (position) {
                case 0:
                    // The callback lets the child close this settings dialog too; UiSetupDialog,
                    // for example, fires it after loading an internal page.
                    new UiSetupDialog(ok->mDia.dismiss()).show();
                    break;
                case 1:
                    new DefaultSetupDialog().show();
                    break;
                case 2:
                    new SearchSetupDialog().show();
                    break;
                case 3:
                    new WebSetDialog(ok->mDia.dismiss()).show();
                    break;
                case 4:
                    new QuickSetupVv(ok->mDia.dismiss()).show();
                    break;
                case 5:
                    AdSetupDialog sdialog = new AdSetupDialog();
                    // The listener is attached before show(), so closing the ad-blocking dialog
                    // reloads the app only when isChange was set; a visit that changed nothing
                    // causes no reload.
                    sdialog.mDia.setOnDismissListener(di->{
                        if(sdialog.isChange){
                            App.reload();
                        }
                    });
                    sdialog.show();
                    break;
            }
        });
        ((LinearLayout)view.findViewById(R.id.ls1div)).addView(listView);

        view.findViewById(R.id.clear).setOnClickListener(v->delCache());
        view.findViewById(R.id.help).setOnClickListener(v->{
            // Both links load a page in the browser and then close this dialog so the page is not
            // left behind it.
            MFn.loadUrl("https://docs.example/help/26.html", false);
            mDia.dismiss();
        });
        view.findViewById(R.id.about).setOnClickListener(v->{
            MFn.loadUrl("m:about", false);
            mDia.dismiss();
        });

        // Registers the view as page 0 under the title; setCurPage(0) then displays it.
        addView("设置",view,0);

        setCurPage(0);
    }

    /*
    * 清除缓存
    * */
    private void delCache() {
        // Shows a view of checkboxes; on confirm it reads each box and clears only the selected
        // kinds of data, for both WebView implementations.
        View view = View.inflate(ctx,R.layout.delcache,null);
        Dialog dialog = JenDia.newView(ctx,view);
        view.findViewById(R.id.enter).setOnClickListener(v->{
            // The dialog is dismissed first, but its view object stays usable, so the checkbox
            // states below can still be read.
            dialog.dismiss();
            boolean cform = UView.getChecBox(view,R.id.form).isChecked();
            boolean ccookie = UView.getChecBox(view,R.id.ccookie).isChecked();
            boolean chistory = UView.getChecBox(view,R.id.chistory).isChecked();

            // New WebViews are created only to reach their clear methods; clearCache and
            // clearSslPreferences act on app-wide state rather than on this one instance.
            WebView w  = new WebView(ctx);
            com.tencent.smtt.sdk.WebView w5  = new com.tencent.smtt.sdk.WebView(ctx);
            if(cform) {
                w.clearFormData();
                w5.clearFormData();
            }
            if(ccookie) {
                WebUtils.removeMWebAllCookie(w);
                WebUtils.removeX5WebAllCookie(w5);
            }
            boolean cssl = UView.getChecBox(view,R.id.ssl).isChecked();
            if(cssl){
                w.clearSslPreferences();
                w5.clearSslPreferences();
            }
            // The history option also clears the WebView caches and empties the app's external
            // cache directory. getExternalCacheDir() returns null when external storage is
            // unavailable, hence the null checks.
            if(chistory){
                w.clearCache(true);
                w5.clearCache(true);
                File imgpath = ctx.getExternalCacheDir(); //默认路径
                if(imgpath!=null){
                    CnFile.clear(imgpath);
                }
                File pdfpath = ctx.getExternalCacheDir();
                if(pdfpath!=null){
                    CnFile.clear(pdfpath);
                }
            }
            // Both views were created whatever the boxes said, so both are always destroyed.
            w.destroy();
            w5.destroy();

            M.echo("已清除选中记录");
        });
    }
}
