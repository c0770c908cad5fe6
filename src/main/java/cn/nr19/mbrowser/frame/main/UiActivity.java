/*
 * The main browser activity, which keeps a list of WindowFragment windows in the content container
 * and shows only the one at index nCurrWindow. Startup waits for the main frame's first non-zero
 * height: start() then runs once, builds the navigation and creates the first window. When that
 * window reports it is initialised, the window loads the launching intent's URL or a home page.
 * Window switching, adding and deleting keep the shown fragment, nCurrWindow and the
 * paused/resumed page in step, and every switch refreshes the bars through onPageChange. The
 * activity also routes activity results by request code and handles the back key and external view
 * intents.
 */
package cn.nr19.mbrowser.frame.main;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.Manager;
import cn.nr19.mbrowser.core.data.OnActivityResultListener;
import cn.nr19.mbrowser.core.data.setup.MSetupNames;
import cn.nr19.mbrowser.core.data.setup.MSetupUtils;
import cn.nr19.mbrowser.frame.function.qfloat.QFloatUtils;
import cn.nr19.mbrowser.frame.main.window.WindowListDialog;
import cn.nr19.mbrowser.frame.page.impl.Page;
import cn.nr19.mbrowser.frame.page.impl.PageItem;
import cn.nr19.mbrowser.frame.window.OnWindowListener;
import cn.nr19.mbrowser.frame.window.WindowFragment;
import cn.nr19.u.Pw;
import cn.nr19.u.event.OnBooleanEvent;
import cn.nr19.u.event.OnTextListener;
import cn.nr19.u.utils.UUrl;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class UiActivity extends ContentActivity {

    /**
     * Receives the file path for request code 11; it is reset to null when a result arrives
     * without data and after the switch handles a result.
     */
    public OnTextListener nSelectResultListener;

    /*********active result*********/
    public OnActivityResultListener nResultListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static reference is set in both onCreate and onStart, so it points at this activity
        // again whenever it returns to the foreground.
        App.aty = this;
    }

    @Override
    protected void onStart() {
        super.onStart();
        App.aty = this;
    }

    @Override
    protected void initView() {
        super.initView();

        // Fires immediately on registration with the current height, then after every changed
        // layout.
        mMainFrame.setOnChangeListenr(new FView.onChangeListener() {
            @Override
            public void heightChange(int height) {
                // Skips the registration call made before the first layout, when the height is
                // still 0.
                if(height == 0) return;
                App.getWinInfo().height = mMainFrame.getHeight();

                // isLoaded makes start() run only on the first non-zero height, while reloadView
                // runs on every height change.
                if(!isLoaded) {
                    start();
                }

                reloadView();
            }
        });
    }

    private void start() {
        isLoaded = true;

        mNav.inin(this);

        mBottomTouchButtonView.refresh();

        // The night-mode overlay is shown only when the setting is on; it defaults to off.
        if(MSetupUtils.get(MSetupNames.enableNightMode,false))
            mNightModeBackView.setVisibility(View.VISIBLE);
        else mNightModeBackView.setVisibility(View.GONE);

        // This callback runs once the first window is initialised: a URL from the launching intent
        // is loaded if present, otherwise a home page is added.
        addWindow(new OnBooleanEvent() {
            @Override
            public void end(boolean isOk) {
                if(!getDataFromBrowser(getIntent())) {
                    win().addHomePage();
                }
                // The child at index 1 of the main frame is removed only after the first window
                // has finished initialising.
                mMainFrame.removeViewAt(1);
            }
        });

    }

    /*
      响应activity回调
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Request 13 only refreshes the search engine list; it returns before the data check and
        // leaves both listeners untouched.
        if (requestCode == 13) {
            getSearchFragment().reloadEngineList();
            return;
        } else {

            // A result without data clears both listeners, so a pending callback cannot fire on a
            // later, unrelated result.
            if(data == null) {

                nSelectResultListener = null;
                nResultListener = null;
                return;

            }
            switch (requestCode) {
                /*
                  用户选中文件commonSelectText 路径返回
                 */
                case 11:

                    if(nSelectResultListener == null) return;

                    Uri uri = data.getData();
                    // The picked content URI is resolved to a file path through the MediaStore
                    // DATA column. If there is no cursor, the cursor is empty or the column is
                    // missing, the method returns without calling the listener and skips the reset
                    // below.
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};

                    Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
                    if (cursor == null) return;
                    if (!cursor.moveToFirst()) {
                        cursor.close();
                        return;
                    }

                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    if (columnIndex < 0) {
                        cursor.close();
                        return;
                    }
                    String picturePath = cursor.getString(columnIndex);
                    cursor.close();

                    nSelectResultListener.end(picturePath);
                    break;
                case 12:
                    if (nResultListener != null) {
                        nResultListener.r(requestCode, resultCode, data);
                        App.log("sortAcitvitisdf");
                    }
                    break;
                case 8:

                    if(nResultListener != null) {
                        nResultListener.r(requestCode, resultCode, data);
                        nResultListener = null;
                    }
                    break;

                case 6:

                    if(data == null) return;

                    // The text in the "result" extra is loaded as a page when it is a URL;
                    // anything else opens the search frame with that text.
                    String s = data.getStringExtra("result");
                    data.getIntExtra("type", 0);
                    if(UUrl.isUrl(s)) {
                        Manager.load(UUrl.newUrl(s, null));
                    } else {
                        Manager.showSearchFrame(s);
                    }
                    break;
            }
            // Every handled code ends here, so each listener serves at most one result.
            nResultListener = null;
            nSelectResultListener = null;

        }
        if (resultCode == Activity.RESULT_OK ) {
            if (data.getData() == null)
                return;

        } else if (requestCode == 11) {
            nSelectResultListener = null;
        }

    }
    /*
      点击返回按钮
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is handled in priority order: leave full screen, hide the secondary content, drop a
        // window whose page is missing, go back in history, then close the window or exit.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (Manager.getFullScreenView() != null){ Manager.closeFullScreen(); }
            else if (mContent2.getVisibility() == View.VISIBLE) hideContnt2();
            else if(win() == null) { delWindow(nCurrWindow); }
            else if (win().canGoBack()) { win().goBack(); }
            else if (!win().canGoBack()) {
                if(mWindowList.size() == 1) {
                    // Exits only on a second press within 700 ms. Example: a press at t=1000
                    // records the time; a press at t=1500 finishes because 1700 > 1500; a press at
                    // t=1800 shows the toast again and records 1800.
                    if(nDownBackTime + 700 < System.currentTimeMillis()) {
                        App.echo("连续点击两次退出软件");
                        nDownBackTime = System.currentTimeMillis();
                    } else {
                        finish();
                    }
                } else {
                   delWindow(nCurrWindow);
                }
            }

        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 权限申请（cn.nr19.u.Pw）在当前显示的界面上进行
        cn.wellalix.config.App.currentActivity = this;

        // The analytics agent's resume and pause calls are paired with the activity lifecycle.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // The download service is unbound and stopped only when a connection was made.
        if(nDownConnection != null) {
            unbindService(nDownConnection);
            stopService(nDownloadService);
        }
        super.onDestroy();
    }
    /**
     * Time of the last back press in milliseconds; starting at 0 means the first press always
     * shows the toast.
     */
    private long nDownBackTime;

    /*************************** view manager *******************************/

    private OnWindowListener nWindowEventListener = new OnWindowListener() {

        // The same listener is given to every new window; only the two navigation-position
        // callbacks do anything.
        @Override
        public void refreshNavPosition() {
            mNav.reFootToolPos();
        }

        @Override
        public void onNavTouchPositionChange(float newHeight) {
            mNav.setFootToolsPos((int)newHeight);
        }

        @Override
        public void displayNav() {

        }

        @Override
        public void refreshWindowList() {

        }
    };

    public List<WindowFragment> getWindowList() {
        return mWindowList;
    }

    /**
     * cur() is called both before and after nCurrWindow changes, so the old page is paused and the
     * new one resumed. onPageChange(null) then applies the new page's bar colours and navigation
     * state.
     */
    protected void setCurWindow(int position) {

        if(cur() != null)
            cur().onPause();

        hideAllWindow();

        nCurrWindow = position;
        getSupportFragmentManager().beginTransaction().show(mWindowList.get(position)).commit();

        if(cur() != null)
            cur().onResume();
        onPageChange(null);
    }

    /**
     * Existing windows are hidden before the new fragment is added, so the new window is the only
     * one visible. The new window always becomes current at the last index.
     */
    public void addWindow(OnBooleanEvent initListener) {
        if(mWindowList == null) mWindowList = new ArrayList<>();


        hideAllWindow();

        WindowFragment fragment = new WindowFragment();
        fragment.nInitListener = initListener;
        fragment.inin(nWindowEventListener);
        mWindowList.add(fragment);

        // cur() runs before nCurrWindow moves, so the page paused here is the one that was current
        // before the new window was added.
        if(mWindowList.size() > 1) {
            if (cur() != null)
                cur().onPause();
        }

        nCurrWindow = mWindowList.size() -1;
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.content, fragment)
                .show(fragment)
                .commit();
    }

    /**
     * Passing -1 deletes the current window, and positions out of range are ignored. Example with
     * windows [A,B,C] and current 2: deleting 0 keeps C current as index 1, while deleting 2 shows
     * index 1. Deleting the last window creates a fresh default one.
     */
    public void delWindow(int position) {

        if(position == -1) {
            position = nCurrWindow;
        }

        if(position >= 0 && position < mWindowList.size()) {

            WindowFragment f = mWindowList.get(position);
            getSupportFragmentManager()
                    .beginTransaction()
                    .remove(f)
                    .commit();
            mWindowList.remove(position);

            if(mWindowList.size() == 0) {
                addDefaultWindow(false);
            } else if(position < nCurrWindow) {
                nCurrWindow--;
            } else if(position < mWindowList.size()) {
                setCurWindow(position);
            } else {
                setCurWindow(position -1);
            }

        }

    }

    /**
     * One transaction hides every window; callers then show or add the window they want.
     */
    protected void hideAllWindow() {
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        for(WindowFragment f : mWindowList) {
            transaction.hide(f);
        }
        transaction.commit();
    }

    /**
     * A null item means the current page's item. Bars, navigation and the quick-menu button are
     * updated only when the item belongs to the current page, so changes from background windows
     * are ignored.
     */
    public void onPageChange(PageItem item) {

        if(item == null) {
            Page p = cur();
            if(p !=  null) {
                item = p.nPageItem;
            }
            if(item == null) return;
        }

        if(cur() != null && cur().nPageItem == item) {
            ininStateBarColor(item.hideStateBar,item.hideSystemNav,item.headColor,item.bottomColor);
            mNav.onPageChange(item);
            hideNav(item.hideNav,item.hideSystemNav);

            // The float button is hidden when the current page offers no quick-menu functions;
            // visibility changes are posted to the UI thread.
            mQuickMenuList = QFloatUtils.getFunList(cur());
            if(mFloatButton != null) {
                if(mQuickMenuList.size() == 0){
                    runOnUiThread(() -> mFloatButton.setVisibility(View.GONE));
                } else {
                    runOnUiThread(() -> mFloatButton.setVisibility(View.VISIBLE));
                }
            }
        }

    }

    /**
     * The dialog reads and edits the window list through these callbacks, which forward to this
     * activity's own methods.
     */
    public void showWindowList() {
        WindowListDialog dialog = new WindowListDialog();
        dialog.setListener(new WindowListDialog.VdListener() {
            @Override
            public void setWindow(int pos) {
                setCurWindow(pos);
            }

            @Override
            public void delWindow(int pos) {
                UiActivity.this.delWindow(pos);
            }

            @Override
            public void addWindow() {
                addDefaultWindow(false);
            }

            @Override
            public List<WindowFragment> getList() {
                return mWindowList;
            }

            @Override
            public int getCurSelect() {
                return nCurrWindow;
            }
        });
        dialog.show(getSupportFragmentManager(), "window");
    }

    /**
     * isWakeUP is reset first. With wakeup true the current intent is tried, and a home page is
     * added only when the intent loaded nothing.
     */
    public void addDefaultWindow(boolean wakeup) {
        isWakeUP = false;
        addWindow(new OnBooleanEvent() {
            @Override
            public void end(boolean isOk) {
                if(wakeup) {
                    isWakeUP = getDataFromBrowser(getIntent());
                }
                if(!isWakeUP) {
                    win().addHomePage();
                }
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Records whether the new intent opened something, for addDefaultWindow to read.
        isWakeUP = getDataFromBrowser(intent);
    }

    /*
    捕捉从外部打开浏览器的url
 */
    public boolean getDataFromBrowser(Intent intent) {

        // Returns true only when the URL was loaded straight away: http and https load the full
        // URI, and content or file paths with no extension load the path. A file with an extension
        // opens asynchronously after the storage permission is granted, and the method returns
        // false, so callers still add a home page. Unknown schemes return false.
        if (intent == null || intent.getData() == null) {
            return false;
        }

        Uri uri = intent.getData();

        if (uri != null) {
            String scheme  = uri.getScheme();
            String host    = uri.getHost();
            String path  = uri.getPath();

            if(scheme == null) return false;

            int open = -1;
            final  int open_http  = 0;
            final  int open_https = 1;
            final  int open_file  = 2;
            final  int open_file2  = 3;

            switch (scheme) {
                case "http":
                    open = open_http;
                    break;
                case "https":
                    open = open_https;
                    break;
                case "content":
                    open = open_file;
                    break;
                case "file":
                    open = open_file2;
                    break;
            }

            if(open == open_http || open == open_https) {
                Manager.load(intent.getData().toString());
                return true;
            } else if(open == open_file || open == open_file2) {

                String ext = UUrl.getFileExt(path);
                if(ext == null) {
                    Manager.load(uri.getPath());
                    return true;
                }

                // The "/external_files" segment is stripped from the path before the file is
                // opened.
                String file_path = path.replace("/external_files","");

                Pw.get(suc -> {

                    if(!suc) {
                        App.echo2("打开失败，未取到文件读写权限");
                        return;
                    }
                    // The file is opened on the app handler, outside the permission callback.
                    App.getHandler().post(() -> {
                        openFile(ext,file_path);
                    });

                },Manifest.permission.WRITE_EXTERNAL_STORAGE);

                return false;
            }
        }
        return false;
    }

}
