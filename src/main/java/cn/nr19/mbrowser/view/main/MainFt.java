/*
 * Hosts the browser's windows as child fragments inside one content frame and tracks which one is
 * shown. The window list is created in onCreateView, so win and cur return null before then.
 * addWindow, setDisplayWindow and delWindow keep nCurDisplayWindow in step with that list and with
 * the fragment transactions that hide and show windows. If delWindow removes the last window, it
 * opens a fresh home-page window, so the list is not left empty.
 */
package cn.nr19.mbrowser.view.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;

import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.view.browser.BrowserInterface;
import cn.nr19.mbrowser.view.browser.StartBaseFragment;
import cn.nr19.mbrowser.view.main.nav.NavView;
import cn.nr19.mbrowser.view.main.page.Page;
import cn.nr19.mbrowser.view.main.pageview.home.HomePage;
import cn.nr19.mbrowser.view.main.touchButton.BottomTouchButtonView;
import cn.nr19.mbrowser.view.main.window.WindowFt;

import java.util.ArrayList;
import java.util.List;

public class MainFt extends StartBaseFragment {
    //当前显示窗口索引
    private int nCurDisplayWindow;

    public static MainFt newItem(BrowserInterface browser) {
        MainFt ft = new MainFt();
        ft.nBrowser = browser;
        return ft;
    }
    public WindowFt win() {
        if (this.nWindowList==null) {
            return null;
        }
        // Guards against a stale index, e.g. nCurDisplayWindow 2 after the list has shrunk to two
        // windows.
        if (this.nCurDisplayWindow<0 || this.nWindowList.size()<=this.nCurDisplayWindow) {
            return null;
        }
        return this.nWindowList.get(this.nCurDisplayWindow);
    }
    public Page cur() {
        WindowFt win = win();
        if (win!=null) {
            return win.cur();
        }
        return null;
    }
    //视图
    public NavView getNav() {
        return mNav;
    }
    public BottomTouchButtonView getTouchButton() {
        return mTouchButton;
    }

    private NavView mNav;
    private BottomTouchButtonView mTouchButton;

    //内部视图数组
    private List<WindowFt> nWindowList;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        //不保存状态
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.start_content,null);
        mNav = view.findViewById(R.id.content_nav);
        mTouchButton = view.findViewById(R.id.content_touchButton);
        nWindowList = new ArrayList<>();
        // The window list exists from here on, so the management methods below need onCreateView
        // to have run.
        mNav.inin(nBrowser);
        return view;
    }

    // ============================管理

    public List<WindowFt> getList() {
        return this.nWindowList;
    }
    public int getCurDisplayIndex() {
        return this.nCurDisplayWindow;
    }

    public void addWindow(Page page) {
        final WindowFt[] win = {new WindowFt()};
        win[0].nBrowser = this.nBrowser;
        // The page is not added straight away; it reaches the new window only through that
        // window's load callback.
        win[0].nLoadCallbackEvent = b -> {
            win[0].addPage(page);
        };
        this.nWindowList.add(win[0]);
        getChildFragmentManager().beginTransaction().add(R.id.content_content_frame,win[0]).show(win[0]).commit();
        // The new window is appended last, so it becomes the shown one.
        this.nCurDisplayWindow =this.nWindowList.size()-1;
        this.setDisplayWindow(this.nCurDisplayWindow);

    }
    public void setDisplayWindow(int index) {
        // Hides every window, then shows the one at index, in a single transaction; index must be
        // within the list or get throws.
        FragmentTransaction ts=getChildFragmentManager().beginTransaction();
        for (WindowFt item:nWindowList) {
            ts.hide(item);
        }
        ts.show(nWindowList.get(index)).commit();
        this.nCurDisplayWindow =index;
    }
    public void delWindow(int i ) {
        // -1 selects the window currently shown.
        if (i==-1) {
            i=this.nCurDisplayWindow;
        }
        if (i<0 || i>= nWindowList.size()) {
            return;
        }
        getChildFragmentManager().beginTransaction().remove(this.nWindowList.get(i)).commit();
        this.nWindowList.remove(i);
        if (this.nWindowList.size()==0) {
            addWindow(HomePage.newItem());
            return;
        }
        // Removing a window after the shown one keeps the index. Removing one before it shifts the
        // shown window down by one slot.
        if (i>this.nCurDisplayWindow ) {
            this.setDisplayWindow(this.nCurDisplayWindow);
        }else if (i<this.nCurDisplayWindow ) {
            this.setDisplayWindow(this.nCurDisplayWindow -1);
        }else{
            // Removing the shown window shows its right neighbour, which has slid into slot i, or
            // else the new last window. With windows A, B, C and C shown, deleting index 2 leaves
            // size 2, so index 1 (B) is shown.
            if (i<nWindowList.size()) {
                setDisplayWindow(i);
            }else{
                setDisplayWindow(i-1);
            }
        }
    }

    //事件回调
    public void onPageChange(Page page) {
        this.mNav.onChange(page);
    }
}
