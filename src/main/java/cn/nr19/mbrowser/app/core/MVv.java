/*
 * Opens the resource-record dialog of the current page when it is an EWebPage, and otherwise shows
 * a short message that the page has none.
 */
package cn.nr19.mbrowser.app.core;

import cn.nr19.browser.app.m.M;
import cn.nr19.browser.core.App;
import cn.nr19.mbrowser.ui.page.web.EWebPage;

/*
    打开当前页相关的对话框
*/
public class MVv {

    // 当前网页的资源记录
    public static void openReslist(){
        if (App.control().cut() instanceof EWebPage) {
            ((EWebPage) App.control().cut()).showWebResRecordDialog();
        } else {
            M.echo("本页面没有资源记录");
        }
    }
}
