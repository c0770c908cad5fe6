/*
 * Builds an internal page from an "m:" address. inin reads the type from the address, picks a
 * child view and page name for it, reports the page info through App.change, and installs the
 * child with ininView. Some types also read one key=value pair from the query to open an editor on
 * a given item, file or address. kill detaches the child's views before the base teardown, and
 * touch listeners are passed on to the child.
 */
package cn.nr19.mbrowser.ui.page.urlpage;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.FrameLayout;

import cn.nr19.browser.core.App;
import cn.nr19.mbrowser.MainActivity;
import cn.nr19.mbrowser.fun.bnr.bfn.er.BunfunEr;
import cn.nr19.mbrowser.ui.page.core.Page;
import cn.nr19.mbrowser.ui.page.msou.editor.MSouEr;
import cn.nr19.mbrowser.ui.page.urlpage.child.AboutView;
import cn.nr19.mbrowser.ui.page.urlpage.child.BottomTouchButtonSetupDialog;
import cn.nr19.mbrowser.ui.page.urlpage.child.M2InstallView;
import cn.nr19.mbrowser.ui.page.urlpage.child.M5InstallView;
import cn.nr19.mbrowser.ui.page.urlpage.child.MQZInstallView;
import cn.nr19.mbrowser.ui.page.urlpage.child.MSouInstallView;
import cn.nr19.mbrowser.ui.page.urlpage.child.NavSetupView;
import cn.nr19.mbrowser.ui.page.urlpage.child.PluginEditView;
import cn.nr19.mbrowser.ui.page.user.SharePayPage;
import cn.nr19.u.utils.UText;

@SuppressLint("ViewConstructor")
public class UrlPage extends Page {

    private View mChildView;

    public UrlPage( MainActivity context ) {
        super(context);
    }

    public void inin( String url ) {

        // Types with no case here, and "dh", leave mChildView null. In that case only the
        // App.change below runs, and inin does not mark the page ready.
        switch ( getType(url) ) {
            case "about":
                nPageInfo.name = "关于M浏览器";
                mChildView = new AboutView( ctx );
                break;
            case "msou":inin_msou(url);break;
            case "msou_in":{
                nPageInfo.name = "快搜导入";
                mChildView = new MSouInstallView( ctx );
                break;
            }
            case "qn_in":{
                nPageInfo.name = "轻站导入";
                mChildView = new MQZInstallView( ctx );
                break;
            }
            case "m2": ininBugfun(url);break;
            case "m2_in": {
                nPageInfo.name = "技能导入";
                mChildView = new M2InstallView( ctx );
                break;
            }
            case "m5_in": {
                nPageInfo.name = "卡片导入";
                mChildView = new M5InstallView( ctx );
                break;
            }
            case "pay":{
                // The pay page sets no name, so nPageInfo.name keeps its previous value.
                mChildView = new SharePayPage( ctx );
                break;
            }
            case "dh":{

                break;
            }
            case "plugin":{
                nPageInfo.name = "插件";
                inin_plugin( url );
                break;
            }
            case "nav": {
                mChildView = new NavSetupView( ctx );
                nPageInfo.name = "导航栏设置";
                break;
            }
            case "tb": {
                mChildView = new BottomTouchButtonSetupDialog( ctx );
                nPageInfo.name = "手势按钮个性化";
                break;
            }
            default:{
                break;
            }
        }

        // Runs before ininView, which reports the page info again after ready().
        App.change( nPageInfo );

        if (mChildView!=null) {
            ininView( mChildView );
        }
    }

    private String getType( String url ) {
        // With a query, the type is the UText.Center of the address between "m:" and "?". Without
        // one, it is the UText.Right after "m:".
        if( url.contains("?") ) {
            return UText.Center( url , "m:" , "?");
        } else {
            return UText.Right(url, "m:");
        }
    }
    private String[] getValue( String url ) {
        String arr_value[] = new String[2];
        String value = UText.Right(url, "?");
        // No query or no "=" gives null. Otherwise element 0 is the UText.Left at "=" and element
        // 1 the UText.Right at "=".
        if( value == null || !value.contains( "=" ) )
            return null;
        arr_value[0] = UText.Left( value , "=" );
        arr_value[1] = UText.Right( value , "=" );
        return arr_value;
    }

    private void inin_msou(String url){
        String[] values = getValue(url);
        nPageInfo.name = "快搜编辑";
        MSouEr msouEr = new MSouEr(getContext());
        // Only the value is used and its key is not checked. Without a usable query the editor is
        // left as newly built.
        if( values != null ) {
            msouEr.inin(UText.toInt(values[1]));
        }
        mChildView = msouEr;
    }

    private void ininBugfun(String url){
        String[] values = getValue(url);
        nPageInfo.name = "小虫技能";
        BunfunEr msouEr = new BunfunEr( ctx );
        // Same handling as the quick-search editor, applied to BunfunEr.
        if( values != null ) {
            msouEr.inin(UText.toInt(values[1]));
        }
        mChildView = msouEr;
    }

    private void inin_plugin(String url) {
        String[] values = getValue(url);
        PluginEditView pView = new PluginEditView(getContext() );
        //id编辑
        if( values != null && values[0].equals("id") ) {
            pView.inin( values[1] );
            nPageInfo.name = "编辑脚本";
        } else if (values != null && values[0].equals("add")) {//创建
            if( values.length == 2 ) {
                pView.ininNewFile(values[1]);
            }
            nPageInfo.name = "创建脚本";
        } else if( values != null && values[0].equals("url") ) {//网络文件
            String url1 = values[1];
            if( values.length == 2 ) {
                pView.ininNetFile(values[1]);
            }
        } else {
            nPageInfo.name = "创建脚本";
        }
        mChildView = pView;
    }

    public void ininView( View view ) {
        mChildView = view;
        // A null view is not installed, but ready() still runs.
        if (mChildView !=null) {
            super.setView( view );
        }
        ready();

        if (nTouchListener != null) {
            setOnTouchListener( nTouchListener );
        }

        App.change( nPageInfo );
    }

    @Override
    public void kill() {
        // The child's own views are removed before the base teardown, and a PluginEditView also
        // drops its drawing cache.
        if( mChildView instanceof PluginEditView ) {
            ((PluginEditView) mChildView).removeAllViews();
            ((PluginEditView) mChildView).destroyDrawingCache();
        } else if( mChildView instanceof FrameLayout) {
            ((FrameLayout) mChildView).removeAllViews();
        }

        super.kill();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void setOnTouchListener(View.OnTouchListener listener) {
        // A listener set before any child exists is dropped, which is why ininView assigns
        // mChildView before setting the touch listener.
        if( mChildView == null )
            return;
        mChildView.setOnTouchListener( listener );
    }

    @Override
    public boolean canSlide(float x, float y) {
        // Allows sliding at any touch point.
        return true;
    }

    @Override
    protected void onStart() {

    }
}
