/*
 * Runs the browser's single main screen, which stacks a main, a search and a bnr fragment in one
 * container and switches between them by hiding and showing them. Startup shows a splash layout
 * and then, after a 100 ms post, either a first-run terms screen or init(), which builds the
 * fragments. The nBrowser object is handed to Manager and the fragments, so other code drives
 * windows, pages, search, tips and the download service through it. The same nBrowser state also
 * drives the back key, the theme change and incoming view intents.
 */
package cn.nr19.mbrowser.view.activity;

import android.Manifest;
import android.animation.Animator;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PersistableBundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.AppConfig;
import cn.nr19.mbrowser.core.data.OnActivityResultListener;
import cn.nr19.mbrowser.core.data.setup.MSetupNames;
import cn.nr19.mbrowser.core.data.setup.MSetupUtils;
import cn.nr19.mbrowser.core.sql.QFloatItem;
import cn.nr19.mbrowser.core.utils.MColor;
import cn.nr19.mbrowser.core.utils.MainUtils;
import cn.nr19.mbrowser.download.DownloadService;
import cn.nr19.mbrowser.fn.old.function.qfloat.QFloatUtils;
import cn.nr19.mbrowser.utils.FloatManager;
import cn.nr19.mbrowser.utils.Manager;
import cn.nr19.mbrowser.utils.StartUtils;
import cn.nr19.mbrowser.utils.qm.QmUtils;
import cn.nr19.mbrowser.view.bnr.BnrFt;
import cn.nr19.mbrowser.view.browser.BrowserInterface;
import cn.nr19.mbrowser.view.diapage.WindowListDialog;
import cn.nr19.mbrowser.view.main.MainFt;
import cn.nr19.mbrowser.view.main.nav.NavView;
import cn.nr19.mbrowser.view.main.page.Page;
import cn.nr19.mbrowser.view.main.page.PageItem;
import cn.nr19.mbrowser.view.main.pageview.home.HomePage;
import cn.nr19.mbrowser.view.main.touchButton.BottomTouchButtonView;
import cn.nr19.mbrowser.view.main.utils.ContentTouchUtils;
import cn.nr19.mbrowser.view.main.window.WindowFt;
import cn.nr19.mbrowser.view.search.SearchFt;
import cn.nr19.mbrowser.view.search.engine.EngineUtils;
import cn.nr19.mbrowser.widget.DragFloatActionButton;
import cn.nr19.mbrowser.widget.TipsView;
import cn.nr19.u.DiaTools;
import cn.nr19.u.Pw;
import cn.nr19.u.utils.UFile;
import cn.nr19.u.colorui.util.ColorUiUtil;
import cn.nr19.u.utils.Fun;
import cn.nr19.u.utils.UUrl;
import cn.nr19.utils.android.UView;
import cn.nr19.u.uutils.UColor;
import cn.nr19.u.view_list.i.IListItem;

import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.liulishuo.okdownload.core.dispatcher.DownloadDispatcher;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class BrowserActivity extends AppCompatActivity{
    private MainFt mMainFragment;
    private BnrFt mBnrFramge;
    private SearchFt mSearchFramge;
    //固定到屏幕边缘的按钮
    private DragFloatActionButton mFloatButton;
    private TipsView mTipsView;
    //快捷菜单列表
    protected List<IListItem> mQuickMenuList;
    /**
     * Overlay shown only while night mode is on; set in init(), so it is null until then and
     * onChangeTheme() checks for that.
     */
    protected View mNightModeBackView;
    /**
     * Created only once the search fragment reports it has loaded; until then dispatchTouchEvent()
     * skips it.
     */
    private ContentTouchUtils nTouchUtils;

    public ServiceConnection nDownConnection;
    public DownloadService.Binder nDownloadServiceBinder;
    public Intent nDownloadService;
    /**
     * Holds callers that ask for the download service while a bind is already in progress; all of
     * them are called and the list cleared once the service connects.
     */
    private final List<OnGetDoanloadServiceListener> nDownPendingListeners = new ArrayList<>();

    /**
     * Entry point that fragments and Manager use to control the browser; most methods check for
     * missing fragments because they can be called before init() has created them.
     */
    public BrowserInterface nBrowser = new BrowserInterface() {
        @Override
        public AppCompatActivity ctx() {
            return BrowserActivity.this;
        }

        @Override
        public NavView getNav(){
            return mMainFragment.getNav();
        }

        @Override
        public BottomTouchButtonView getTouchButton() {
            return mMainFragment.getTouchButton();
        }

        // Returns null before init() has created the main fragment; winList() returns an empty
        // list in the same case so callers can iterate safely.
        @Override
        public WindowFt win() {
            if( mMainFragment == null ){
                return null;
            }
            return mMainFragment.win();
        }

        @Override
        public List<WindowFt> winList() {
            if( mMainFragment == null ){
                return new ArrayList<>();
            }
            return mMainFragment.getList();
        }

        @Override
        public Page cur() {
            if( mMainFragment == null ){
                return null;
            }
            return mMainFragment.cur();
        }

        @Override
        public void onPageChange() {
            // Refreshes everything that depends on the current page: touch handling, the main
            // fragment, the system bar colours and the floating button. Any exception is swallowed
            // so a page switch never crashes the activity.
            try {
                Page cur = cur();
                if( cur == null ){
                    return;
                }
                nTouchUtils.onPageChange(cur);
                mMainFragment.onPageChange(cur);
                PageItem cur_item = cur.nPageItem;
                if( cur_item == null ){
                    return;
                }
                try {
                    // The status bar is hidden when the app is in global fullscreen mode or when
                    // the page item asks for it.
                    ininStateBarColor(AppConfig.fullscreenMode || cur_item.hideStateBar, cur_item.headColor, cur_item.bottomColor);
                } catch ( Exception ignored ){}
                // Building the quick-menu list runs off the UI thread; only the visibility changes
                // are posted back to the UI thread.
                App.thread(()->{
                    if( mFloatButton != null ){
                        if( !AppConfig.enableFButton ){
                            App.uiThread(()->mFloatButton.setVisibility( View.GONE) );
                        }else {
                            mQuickMenuList = QFloatUtils.getFunList(cur());
                            App.uiThread(()->{
                                if(mQuickMenuList.size() == 0){
                                    mFloatButton.setVisibility( View.GONE);
                                }else{
                                    mFloatButton.setVisibility( View.VISIBLE);
                                }
                            });
                        }
                    }
                });
            }catch (Exception ignored){}
        }

        @Override
        public void showWinList() {
            // Each window action in the dialog calls onPageChange() so the bars and floating
            // button follow the newly shown window. addWindow goes through nBrowser, which ignores
            // a null page.
            WindowListDialog wl = new WindowListDialog();
            wl.setListener(new WindowListDialog.VdListener() {
                @Override
                public void setWindow(int position) {
                    mMainFragment.setDisplayWindow(position);
                    onPageChange();
                }

                @Override
                public void delWindow(int position) {
                    mMainFragment.delWindow(position);
                    onPageChange();
                }

                @Override
                public void addWindow() {
                    nBrowser.addWindow( HomePage.newItem() );
                }

                @Override
                public List<WindowFt> getList() {
                    return mMainFragment.getList();
                }

                @Override
                public int getCurSelect() {
                    return mMainFragment.getCurDisplayIndex();
                }
            });
            wl.show( getSupportFragmentManager(),"window" );
        }

        @Override
        public void addWindow(Page page) {
            if( page == null ){
                return;
            }
            mMainFragment.addWindow( page );
        }

        @Override
        public void addPage(Page page) {
            if ( page == null ) {
                return;
            }
            // With no current window, the page opens as a new window instead of being dropped.
            WindowFt win = win();
            if( win!=null ){
                win.addPage(page);
            }else{
                addWindow(page);
            }
        }

        @Override
        public void delWindow(int index) {
            if( mMainFragment != null ){
                if( !mMainFragment.isDetached() ){
                    mMainFragment.delWindow(index);
                }
            }
        }

        @Override
        public void showSearch(int engine,String keyword) {
            if( mSearchFramge != null ) {
                if( !mSearchFramge.isDetached() ){
                    mSearchFramge.display();
                    if( engine != -1 ){
                        mSearchFramge.setEngine(engine);
                    }
                    if( UUrl.isUrl(keyword) ){
                        mSearchFramge.setUrl(keyword);
                    }else {
                        mSearchFramge.setKeyword(keyword);
                    }
                    getSupportFragmentManager().beginTransaction()
                            .hide(mMainFragment)
                            .show(mSearchFramge)
                            .commitAllowingStateLoss();
                    Manager.showGuide("n_search");
                }
            }
        }

        @Override
        public void hideSearch() {
            if( mSearchFramge != null ) {
                if( !mSearchFramge.isDetached() ){
                    mSearchFramge.hide();
                    getSupportFragmentManager().beginTransaction()
                            .hide(mSearchFramge)
                            .show(mMainFragment)
                            .commitAllowingStateLoss();
                }
            }
        }

        @Override
        public SearchFt getSearchFt() {
            return mSearchFramge;
        }

        @Override
        public void showBnr() {
            // Unlike search, the main fragment stays shown underneath; display() is called right
            // after commit, while the commit itself is still pending.
            getSupportFragmentManager().beginTransaction()
                    .show(mMainFragment)
                    .show(mBnrFramge)
                    .commitAllowingStateLoss();
            mBnrFramge.display();
        }

        @Override
        public void hideBnr() {
            if( mBnrFramge != null ) {
                if( !mBnrFramge.isDetached() ){
                    getSupportFragmentManager().beginTransaction()
                            .hide(mBnrFramge)
                            .show(mMainFragment)
                            .commitAllowingStateLoss();
                }
            }
        }

        @Override
        public BnrFt getBnr() {
            return mBnrFramge;
        }

        @Override
        public int winSize() {
            if( mMainFragment == null || mMainFragment.getList() == null ){
                return 0;
            }
            return mMainFragment.getList().size();
        }

        @Override
        public void getDownloadService(OnGetDoanloadServiceListener listener) {
            if( nDownloadServiceBinder == null ){
                ininDownloadService(listener);
            }else{
                listener.r(nDownloadServiceBinder);
            }
        }

        @Override
        public void showTips(String info, TipsView.OnClickListener l) {
            if( mTipsView == null ){ return ; }
            mTipsView.showTips(info,l);
            mTipsView.setVisibility(View.VISIBLE);
        }

        @Override
        public void closeTips() {
            if( mTipsView == null ){ return ; }
            mTipsView.showTips(null,null);
            mTipsView.setVisibility(View.GONE);
        }

        @Override
        public void goBack() {
            if( win()!= null &&  win().goBack() ){
                return;
            }
            if( isWakeUP && winSize() == 1 ){
                finish();
            }else {
                delWindow(-1);
            }
        }

        // b hides the status bar. A bottom_color of 0 falls back to MColor.fbg. Dark status icons
        // and dark navigation icons are each chosen from their own colour, and the header colour
        // is saved in App.nCurPageStateColor for others to read.
        private void ininStateBarColor(boolean b,int header_color,int bottom_color){
            try {
                BarHide barHide = BarHide.FLAG_SHOW_BAR;
                if( b ){
                    barHide = BarHide.FLAG_HIDE_STATUS_BAR;
                }
                if( bottom_color == 0 ){
                    bottom_color = MColor.fbg;
                }
                ImmersionBar.with(BrowserActivity.this)
                        .hideBar( barHide )
                        .navigationBarColorInt( bottom_color )
                        .statusBarDarkFont( UColor.isDarkFont(header_color))
                        .navigationBarDarkIcon(UColor.isDarkFont(bottom_color)) //导航栏图标深色
                        .init();
                App.nCurPageStateColor = header_color;
            }catch (Exception ignored){}
        }
    };

    /**
     * True when the last intent loaded a URL (see getDataFromBrowser); it stops the default home
     * window from opening and makes goBack() finish instead of closing the last window.
     */
    private boolean isWakeUP = false;

    // 从这里开始。。。
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is chosen before any setContentView so the layouts inflate with day or night
        // styles; the matching background colour is also used for the navigation bar.
        super.onCreate(savedInstanceState);

        App.browserAty = this;

        int nFbgColor = getResources().getColor( R.color.day_fbg  );
        if ( MSetupUtils.get(MSetupNames.enableNightMode,false) ){
            setTheme(R.style.theme_night);
            nFbgColor = getResources().getColor( R.color.night_fbg  );
        }else{
            setTheme(R.style.theme_day);
        }

        //完全沉浸式
        ImmersionBar.with(this)
                .navigationBarDarkIcon(true) //导航栏图标深色
                .statusBarDarkFont(true) //状态栏字体深色
                .fitsSystemWindows(false) //内容是否接管状态栏
                .navigationBarColorInt( nFbgColor )
                .init();

        //指定快速启动界面
        setContentView(R.layout.activity_welcome);

        // 获得Handler
        App.setHandler( new Handler());

        // 初始化为可调用
        new Handler().postDelayed(()->{
            // Deferred by 100 ms so the splash layout can draw first. Manager must get nBrowser
            // before StartUtils or init() run, since they reach the browser through Manager.
            Manager.nBrowser = nBrowser; // 让管理类获取操作浏览器的入口
            MainUtils.ininPhoneInfo(BrowserActivity.this); // 初始化手机数据
            new StartUtils().inin(BrowserActivity.this);
            if( !MSetupUtils.get("firstinit",false) ){
                initWelcome();
            }else{
                init();
            }
        },100);

    }

    @Override
    protected void onResume() {
        // A new Handler is stored on every resume so App's handler belongs to the activity now in
        // front.
        super.onResume();
        // 权限申请（cn.nr19.u.Pw）在当前显示的界面上进行
        cn.wellalix.config.App.currentActivity = this;
        App.setHandler(new Handler());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initWelcome(){
        // The two link targets in the HTML are plain identifiers, not URLs; setLinkClickable maps
        // them to asset texts. Pressing the start button records firstinit, so later launches go
        // straight to init().
        setContentView(R.layout.welcome);
        TextView text = findViewById(R.id.tetete);
        {
            CharSequence charSequence = getClickableHtml("欢迎使用M浏览器，使用此应用即表示您同意并遵守 <a href=\"fuwu\">服务条款</a> 和 <a href=\"yinsi\">隐私权声明</a> 。");
            text.setText(charSequence);
            text.setMovementMethod(LinkMovementMethod.getInstance());
        }
        findViewById(R.id.first_start).setOnClickListener((v)->{
            MSetupUtils.set("firstinit",true);
            StartUtils.ininDefaultData();
            init();
        });
    }
    // 使HTML里的连接可以点击
    private void setLinkClickable(final SpannableStringBuilder clickableHtmlBuilder, final URLSpan urlSpan) {
        // A ClickableSpan is laid over the exact range and flags of the existing URLSpan, so a tap
        // opens an asset text dialog instead of following the href. An href equal to "fuwu" opens
        // the text/fuwu asset, and any other href opens text/yinsi.
        int start = clickableHtmlBuilder.getSpanStart(urlSpan);
        int end = clickableHtmlBuilder.getSpanEnd(urlSpan);
        int flags = clickableHtmlBuilder.getSpanFlags(urlSpan);
        ClickableSpan clickableSpan = new ClickableSpan() {
            public void onClick(View view) {
                if( urlSpan.getURL().equals("fuwu") ){
                    DiaTools.text(BrowserActivity.this,"服务条款", UFile.getAssets2String(BrowserActivity.this,"text/fuwu"));
                }else{
                    DiaTools.text(BrowserActivity.this,"隐私权声明",UFile.getAssets2String(BrowserActivity.this,"text/yinsi"));
                }
            }

            public void updateDrawState(TextPaint ds) {// 去除链接的下划线
                // Links are drawn in a fixed opaque blue-grey (54, 92, 124) without an underline.
                ds.setColor(Color.argb(255, 54, 92, 124));
                ds.setUnderlineText(false);
            }
        };
        clickableHtmlBuilder.setSpan(clickableSpan, start, end, flags);
    }
    // 使HTML里的连接可以点击
    private CharSequence getClickableHtml(String html) {
        // Each URLSpan that the HTML parser produced gets a clickable span; the returned builder
        // keeps the original text and spans.
        Spanned spannedHtml = Html.fromHtml(html);
        SpannableStringBuilder clickableHtmlBuilder = new SpannableStringBuilder(spannedHtml);
        URLSpan[] urls = clickableHtmlBuilder.getSpans(0, spannedHtml.length(), URLSpan.class);
        for (URLSpan span : urls) {
            setLinkClickable(clickableHtmlBuilder, span);
        }
        return clickableHtmlBuilder;
    }
    // 当程序被初始化的时候
    private void init(){

        setContentView(R.layout.activity_browser);

        mFloatButton = findViewById(R.id.quickbutton);
        // The quick menu is a 130 dp wide popup placed beside the button. x starts at half the
        // button width plus 3 dp. When the button sits in the right half of the screen, x becomes
        // screen width minus 130 dp minus that value, so the menu opens to the button's left.
        mFloatButton.setClickable(true);
        mFloatButton.setOnClickListener((v)->{
            if( mQuickMenuList == null || mQuickMenuList.size() <=0  ){
                return;
            }

            List<IListItem> list = mQuickMenuList;

            int x = mFloatButton.getWidth()/2 + Fun.dip2px(this,3);

            if( UView.getX(mFloatButton) > App.getWinInfo().width / 2 ){
                x = App.getWinInfo().width - Fun.dip2px(this,130) - x;
            }

            // Each entry is taken as 45 dp high, and the menu is centred on the button's Y. For
            // example, 4 entries give 180 dp, so the menu top is 90 dp above the button's Y.
            int y = Fun.dip2px(this,list.size() * 45);
            y = UView.getY(mFloatButton) - y/2;

            DiaTools.redio_mini(this, Fun.dip2px(this,130), x, y, list, (index)->{
                IListItem curSelectItem = list.get(index);
                if (curSelectItem == null) {
                    return;
                }
                // The picked entry's id is used to load the stored QFloatItem through LitePal
                // before opening it.
                QFloatItem item = LitePal.find(QFloatItem.class,curSelectItem.id);
                QFloatUtils.openItem(item);
            });
        });
        mTipsView = findViewById(R.id.tipsView);

        mNightModeBackView = findViewById(R.id.nightBackView);

        // Once the main fragment has loaded, the launch intent is handled. If it did not load a
        // URL, a home page window is opened so the browser never starts empty.
        mMainFragment = MainFt.newItem(nBrowser);
        mMainFragment.nLoadCallbackEvent = (loaded)->{
            isWakeUP = getDataFromBrowser(getIntent());
            if( !isWakeUP ) {
                nBrowser.addWindow(HomePage.newItem());
            }
        };

        mSearchFramge = SearchFt.newItem(nBrowser);
        mBnrFramge = BnrFt.newItem(nBrowser);
        // All three fragments share the browser_start container; only the main fragment starts
        // visible, and the others are toggled later by the show and hide methods.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.browser_start, mMainFragment)
                .add(R.id.browser_start, mSearchFramge)
                .add(R.id.browser_start, mBnrFramge)
                .hide(mSearchFramge)
                .show(mMainFragment)
                .hide(mBnrFramge)
                .commitAllowingStateLoss();

        mSearchFramge.nLoadCallbackEvent = (loaded)->{
            // Touch handling is only set up after the search fragment has loaded.
            nTouchUtils = new ContentTouchUtils(BrowserActivity.this);
        };
    }

    public void ininDownloadService( OnGetDoanloadServiceListener listener ){
        // A connection without a binder means a bind is already in progress, so the listener is
        // queued instead of starting a second bind.
        if( nDownConnection != null && nDownloadServiceBinder == null ){
            if ( listener!=null ) nDownPendingListeners.add(listener);
            return;
        }
        // At most 3 downloads run in parallel through the download dispatcher.
        DownloadDispatcher.setMaxParallelRunningCount(3);
        nDownConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // bindComplete() runs before any listener is called. The listener that started the
                // bind is answered first, then every queued one.
                nDownloadServiceBinder = (DownloadService.Binder) service;
                nDownloadServiceBinder.bindComplete();
                if ( listener!=null )
                    listener.r(nDownloadServiceBinder);
                for( OnGetDoanloadServiceListener l : nDownPendingListeners ) l.r(nDownloadServiceBinder);
                nDownPendingListeners.clear();
            }
            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        nDownloadService = new Intent(this, DownloadService.class);
        // BIND_AUTO_CREATE starts the service if it is not running; the binder only arrives later
        // in onServiceConnected.
        bindService(nDownloadService, nDownConnection, BIND_AUTO_CREATE);
    }

    //更改主题，闪变效果
    public void onChangeTheme(){
        //设置主题
        if ( MSetupUtils.get(MSetupNames.enableNightMode,false) ){
            // Switching the theme also toggles the night overlay; MColor is re-initialised
            // afterwards so its colours follow the new theme.
            this.setTheme(R.style.theme_night);
            if ( mNightModeBackView != null ) {
                mNightModeBackView.setVisibility(View.VISIBLE);
            }
        }else{
            this.setTheme(R.style.theme_day);
            if ( mNightModeBackView != null) {
                mNightModeBackView.setVisibility(View.GONE);
            }
        }
        // 让mcolor类响应主题变化
        MColor.inin();// 初始化

        // Theme-change fade: the current screen is copied into a bitmap and laid over the decor
        // view as a full-size view. When the fade starts, ColorUiUtil repaints the real views
        // underneath with the new theme. The snapshot then fades out over 400 ms, after which it
        // is removed and its bitmap recycled.
        final View rootView = getWindow().getDecorView();
        // 获取界面快照
        rootView.setDrawingCacheEnabled(true);
        rootView.buildDrawingCache(true);
        final Bitmap cache = rootView.getDrawingCache();
        // The cache is copied because the drawing cache is turned off right after. With no
        // snapshot, or a decor view that is not a ViewGroup, the fade is skipped but the page
        // refresh below still runs.
        final Bitmap localBitmap = cache == null ? null : Bitmap.createBitmap(cache);
        rootView.setDrawingCacheEnabled(false);
        if (null != localBitmap && (rootView instanceof ViewGroup)) {
            final View localView2 = new View(getApplicationContext());
            BitmapDrawable localDrawable = new BitmapDrawable(getResources(), localBitmap);
            localView2.setBackgroundDrawable(localDrawable);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            ((ViewGroup) rootView).addView(localView2, layoutParams);
            localView2.animate().alpha(0.0F).setDuration(400L).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationCancel(Animator arg0) {
                }
                @Override
                public void onAnimationEnd(Animator animator) {
                    ((ViewGroup) rootView).removeView(localView2);
                    localBitmap.recycle();
                }
                @Override
                public void onAnimationRepeat(Animator arg0) {
                }
                @Override
                public void onAnimationStart(Animator arg0) {
                    ColorUiUtil.changeTheme(rootView,getTheme());
                }
            }).start();
        }
        // Triggers the page-change refresh, so bars and colours follow the new theme.
        Manager.onPageChange(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // App.browserAty is cleared only if it still points here, so a newer activity instance
        // keeps its reference.
        if( App.browserAty == this ) App.browserAty = null;
        // Running downloads are paused before the binder reference is dropped, and the service is
        // unbound.
        if( nDownloadService != null ){
            if( nDownloadServiceBinder != null ){
                nDownloadServiceBinder.pauseAll();
                nDownloadServiceBinder = null;
            }
            nDownloadService = null;
        }
        if( nDownConnection != null ){
            unbindService(nDownConnection);
            nDownConnection = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touch events are shown to the touch helper first, but the normal dispatch result is
        // always returned, so the helper never consumes a touch.
        if( nTouchUtils != null ){
            nTouchUtils.onTouch(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    private long onDownEnterTime;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //返回键
        if( keyCode == KeyEvent.KEYCODE_BACK ){
            if( nBrowser == null ){
                return false;
            }

            // Back-key priority: leave fullscreen content, then close search, then close bnr, then
            // finish if no window is open, then step back within the window. After that it closes
            // the tab or exits on a quick second press.
            if( Manager.getFullScreenView() != null ){
                Manager.closeFullScreen();
                return true;
            }

            if( mSearchFramge != null && mSearchFramge.isVisible() ){
                nBrowser.hideSearch();
                return true;
            }
            if( mBnrFramge != null && mBnrFramge.isVisible() ){
                nBrowser.hideBnr();
                return true;
            }

            WindowFt win = nBrowser.win();
            if( win == null ){
                // 无窗口则直接退出
                finish();
                return true;
            }

            if( win.canGoBack() ){
                //检查是否有上一页内容
                win.goBack();
                return true;
            }else{
                //检查是否有上一个窗口
                if( nBrowser.winSize() > 1 ){
                    //再点击一次关闭本标签
                    if( onDownEnterTime + 1300 < System.currentTimeMillis() ){
                        App.echo("再点击一次关闭本标签");
                    }else{
                        nBrowser.delWindow(-1);
                    }
                }else{
                    if( onDownEnterTime + 700 < System.currentTimeMillis() ){
                        App.echo("连续点击两次退出软件");
                    }else{
                        finish();
                    }
                }
                // Updated after both the hint and the action, so each press starts a new timing
                // window.
                onDownEnterTime = System.currentTimeMillis();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * One-shot result callback: it is called for the next activity result only and then cleared.
     */
    public OnActivityResultListener nResultListener;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if( nResultListener != null ) {
            nResultListener.r(requestCode, resultCode, data);
            nResultListener = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent re-decides isWakeUP; one that does not load a URL resets it to false.
        isWakeUP = getDataFromBrowser(intent);
    }

    /*
            处理其他方式打开的内容
     */
    public boolean getDataFromBrowser(Intent intent){
        // Returns true only when the intent's data was loaded as a page: http and https URIs, or
        // content and file URIs whose path has no file extension. Files with an extension are
        // opened asynchronously after the storage permission request, and the method still returns
        // false for them.
        if ( intent == null ) {
            return false;
        }
        if ( intent.getData() != null ) {
            Uri uri = intent.getData();
            if( uri == null ){
              return false;
            }
            String scheme = uri.getScheme();
            String host = uri.getHost();
            String path = uri.getPath();
            if ( scheme == null ) {
                return false;
            }

            int type = -1;
            switch (scheme) {
                case "http": type = 0; break;
                case "https": type = 1; break;
                case "content": type = 2; break;
                case "file": type = 3; break;
            }

            if( type == 0 || type == 1 ) {
                // 处理地址请求并创建页面
                Manager.load(intent.getData().toString());
                return true;
            }else if (type == 2 || type == 3){
                //打开本地文件
                String ext = UUrl.getFileExt(path);
                if( ext == null ){
                    Manager.load(uri.getPath());
                    return true;
                }
                // "/external_files" is removed from the path before the file is read; for example,
                // "/external_files/Download/a.js" becomes "/Download/a.js".
                path = path.replace("/external_files","");
                String finalPath = path;
                // On refusal, an error dialog is shown. On grant, the file is opened through the
                // app handler.
                Pw.get((b)-> {
                    if( !b ){
                        App.run((ac)->{
                            DiaTools.text(ac,"打开文件失败，未给予存储读写权限。");
                        });
                    }else{
                        App.getHandler().post(()-> {
                            openFile(ext, finalPath);
                        });
                    }
                },Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
        return false;
    }

    /*
            打开文件
     */
    protected void openFile( String ext, String path ){
        // The whole file is read as text first; if it cannot be read as text, a dialog says the
        // file is empty and nothing is installed or loaded.
        String text = UFile.getFile2String(path);
        if( text == null ){
            DiaTools.text(this,"文件是空的");
            return ;
        }
        switch ( ext ){
            // Search engine files are installed and the result is shown in a dialog. mqz files go
            // to QmUtils. js files are passed to the m:script page to be added. Any other
            // extension is loaded as a page path.
            case "msou":{ //搜索引擎
                App.run((ac)->{
                    EngineUtils.installAuto(ac, text, (isok)->{
                        if( isok ){
                            DiaTools.text(ac,"安装完成，进入搜索页即可切换使用。");
                        }else{
                            DiaTools.text(ac,"安装失败。");
                        }
                    });
                });
                break;
            }
            case "mqz":{ // qm
                QmUtils.install(this,text);
                break;
            }
            case "js":{ //程序脚本
                Manager.load("m:script?add="+path);
                break;
            }
            default:{
                Manager.load(path);
            }
        }
    }

    @Override
    public void finish() {
        App.log("finfish");
        // Floating windows are removed before the activity finishes.
        FloatManager.kill();
        super.finish();
    }

    /**
     * Callback that receives the download service binder once it is available, either at once or
     * after the bind completes.
     */
    public interface OnGetDoanloadServiceListener{
        void r(DownloadService.Binder service);
    }


}
