/*
 * Declares what the browser host offers to pages and fragments: the activity, its main views (nav,
 * search, Bnr fragment, bottom touch button), the window list and current page, and actions that
 * add, remove, list or switch windows and pages, show or close tips, and show or hide the search
 * and Bnr panels.
 */
package cn.nr19.mbrowser.view.browser;

import androidx.appcompat.app.AppCompatActivity;

import cn.nr19.mbrowser.view.activity.BrowserActivity;
import cn.nr19.mbrowser.view.bnr.BnrFt;
import cn.nr19.mbrowser.view.main.nav.NavView;
import cn.nr19.mbrowser.view.main.page.Page;
import cn.nr19.mbrowser.view.main.touchButton.BottomTouchButtonView;
import cn.nr19.mbrowser.view.main.window.WindowFt;
import cn.nr19.mbrowser.view.search.SearchFt;
import cn.nr19.mbrowser.widget.TipsView;

import java.util.List;

public interface BrowserInterface {
    AppCompatActivity ctx();
    NavView getNav();
    SearchFt getSearchFt();
    BnrFt getBnr();
    BottomTouchButtonView getTouchButton();
    /**
     * The download service comes back through the listener, not as a return value.
     */
    void getDownloadService(BrowserActivity.OnGetDoanloadServiceListener listener);
    void onPageChange();

    WindowFt win();
    Page cur();
    List<WindowFt> winList();
    int winSize();
    void addWindow(Page page);
    void goBack();

    void addPage(Page page);
    void showTips(String msg, TipsView.OnClickListener callback);
    void closeTips();
    void showWinList();
    void delWindow(int position);
    void hideSearch();
    void hideBnr();
    void showBnr();
    void showSearch(int type, String val);
}
