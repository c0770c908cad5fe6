/*
 * Builds the browser's main screen and wires its controls together. A root pager holds two pages:
 * the main content at index 0 and a BnrPage at index 1. The main content hosts the current
 * WindowView, the foot nav and a floating quick-menu button. The search input, once submitted,
 * runs a search and hides itself. The quick menu is built on a worker thread from settings, the
 * database and the current page. A generation counter lets only the newest build reach the UI.
 * Clicking the button shows the latest list as a small popup.
 */
package cn.nr19.mbrowser.ui.frame.control;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import cn.m.cn.CnTransition;
import cn.m.cn.像素;
import cn.nr19.browser.app.m.M;
import cn.nr19.browser.widget.DragFloatActionButton;
import cn.nr19.browser.widget.cn.Cn键盘遮挡处理;
import cn.nr19.browser.widget.dia.DiaTools;
import cn.nr19.browser.widget.viewpage.CnViewPagerAdapter;
import cn.nr19.browser.widget.viewpage.CnViewPagerItem;
import cn.nr19.mbrowser.MainActivity;
import cn.nr19.mbrowser.MyApp;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.app.data.config.MSetupUtils;
import cn.nr19.mbrowser.app.data.config.setup.MSetupKeys;
import cn.nr19.mbrowser.fun.bnr.BnrPage;
import cn.nr19.mbrowser.or.list.i.ItemList;
import cn.nr19.mbrowser.or.viewpager.MViewPager;
import cn.nr19.mbrowser.sql.EngineSql;
import cn.nr19.mbrowser.sql.QuickMenuSql;
import cn.nr19.mbrowser.ui.diapage.setup.quick.QuickMenuItem;
import cn.nr19.mbrowser.ui.diapage.setup.quick.QuickMenuUtils;
import cn.nr19.mbrowser.ui.frame.window.WindowView;
import cn.nr19.mbrowser.ui.main.foot.BottomTouchButtonView;
import cn.nr19.mbrowser.ui.main.foot.FootNav;
import cn.nr19.mbrowser.ui.main.search.index.InputView;
import cn.nr19.mbrowser.ui.main.search.index.SearchUtils;
import cn.nr19.mbrowser.ui.page.core.Page;
import cn.nr19.mbrowser.ui.page.web.EWebPage;
import cn.nr19.utils.android.UView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.litepal.LitePal;

@SuppressLint("ViewConstructor")
public class MFUiFrame extends FrameLayout {

    public FrameLayout mFullScreenRoot;

    /**
     * Two-page root pager; page order is fixed by the addItem calls in init.
     */
    public MViewPager mRootPager;
    private CnViewPagerAdapter mRootPagerAdapter;

    public View mContent;
    public FrameLayout mWindowFrame;
    public BottomTouchButtonView mBottomTouchButtonView;
    public FootNav mNav;
    public DragFloatActionButton mQuickButton;
    public InputView mInput;

    private MainActivity ctx;

    /**
     * Second root page, placed after mContent in the root pager.
     */
    public BnrPage mBug;

    /**
     * Window currently shown in mWindowFrame; cur() reads the active page from it and returns null
     * while it is unset.
     */
    public WindowView mCurWindowView;

    public MFUiFrame(@NonNull MainActivity context) {
        super(context);
        this.ctx = context;
        init();
    }

    public void init(){

        inflate(getContext(), R.layout.main,this);

        mRootPager = this.findViewById(R.id.rootpager);

        mRootPagerAdapter = new CnViewPagerAdapter();
        mRootPager.setShadow();
        mRootPager.setSlideTrans();
        mRootPager.setAdapter(mRootPagerAdapter);

        mRootPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            // Sliding is enabled only on page 1, the BnrPage. From page 0 the user cannot swipe
            // the root pager; it must be changed in code.
            @Override
            public void onPageSelected(int i) {
                // 当在 1 页时允许滑动 否则禁止滑动
                mRootPager.setSlide(i == 1);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Must run before the addItem calls below, because it creates mContent, which becomes root
        // page 0.
        ininMainContentView();

        mBug = new BnrPage((MainActivity) getContext());

        mRootPagerAdapter.addItem(new CnViewPagerItem(mContent,null));
        mRootPagerAdapter.addItem(new CnViewPagerItem(mBug,null));


        mFullScreenRoot = this.findViewById(R.id.fullscreen);

        mInput = this.findViewById(R.id.input);
        // Callback receives an engine id and the query text. An empty or null query does nothing.
        mInput.inin((engineId, search) -> {

            if (search != null && !search.isEmpty()){
                EngineSql sql = LitePal.find(EngineSql.class,engineId);
                // No engine with that id: fall back to the input's current selection. If that is
                // also missing, a message is shown and the input stays open.
                if ( sql == null){
                    // 找不到指定引擎时使用当前选择的引擎
                    sql = mInput.getCutSelectEngine();
                    if ( sql == null ) {
                        M.echo2("未设定搜索引擎");
                        return;
                    }
                } 
                SearchUtils.search(sql,search);
                // Restore the previous engine, then hide the input and reveal the root pager, so
                // only a successful search closes the input.
                mInput.resumeOldEngine();
                mInput.setVisibility(View.GONE);

                mRootPager.setVisibility(View.VISIBLE);
            }

        });


        new Cn键盘遮挡处理(mInput);
    }

    // 隐藏或显示 nav，隐藏时窗口区域占满屏幕高度
    public void hideNav(boolean startHide){

        // Both visibility checks make repeated calls with the same flag do nothing.
        if ( mNav == null ) return;
        // 真实状态已经隐藏的情况 不重复隐藏
        if ( mNav.getVisibility() == GONE && startHide ) return;
        // 准备显示 且 当前状态就是显示 不重复显示
        if ( mNav.getVisibility() == VISIBLE && !startHide ) return;

        if ( startHide ) {
            mNav.setVisibility(GONE);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mWindowFrame.getLayoutParams();

            // While hidden, the window area takes the full screen height instead of stopping at
            // the nav top set by reloadLayout.
            params.height = MyApp.winInfo.height;

            mWindowFrame.setLayoutParams(params);

        } else {
            // 滚动到当前记录的高度
            mNav.scrollTop(mNav.curScrollHeight);

            mNav.setVisibility(VISIBLE);
        }

    }

    @Override
    public void unscheduleDrawable(Drawable who) {
        super.unscheduleDrawable(who);
    }

    public void showButtomTouchButton(boolean is) {
        if ( is ) {
            mBottomTouchButtonView.setVisibility(VISIBLE);
        } else {
            mBottomTouchButtonView.setVisibility(GONE);
        }

    }

    private void ininMainContentView(){
        mContent = inflate(getContext(), R.layout.main_index,null);

        mWindowFrame = mContent.findViewById(R.id.contframe);


        mBottomTouchButtonView = mContent.findViewById(R.id.touchbutton);


        mNav = mContent.findViewById(R.id.footnav);

        // 开启动画缓存
        mNav.setAnimationCacheEnabled(true);

        // Gives the nav a vertical show/hide layout transition, so changes to its children
        // animate.
        mNav.setLayoutTransition(CnTransition.垂直消失(getContext()));

        mNav.inin(((MainActivity) getContext()),mBottomTouchButtonView);



        mQuickButton = mContent.findViewById(R.id.quickbutton);

        mQuickButton.setClickable(true);

        mQuickButton.setOnClickListener(v->{
            onClickQuickButton();
        });

        // Runs last because it needs both mWindowFrame and mNav to have been found above.
        reloadLayout();
    }

    /**
     * Positions the nav and sizes the window area from the screen height. It also copies the
     * fixed-nav setting into ctx.In, which WindowView reads before letting vertical touches move
     * the nav.
     */
    public void reloadLayout(){

        // 同步设定中的固定 nav 状态
        ctx.In.isFixNavPosition = MSetupUtils.isFixNav();

        FrameLayout.LayoutParams windowParams = (FrameLayout.LayoutParams) mWindowFrame.getLayoutParams();
        FrameLayout.LayoutParams navParams = (FrameLayout.LayoutParams) mNav.getLayoutParams();


        // 重新计算 nav 位置和窗口区域高度，nav 高度为定值
        int navTop = MyApp.winInfo.height - 像素.dip2px(getContext(),55);

        navParams.topMargin = navTop;

        mNav.setLayoutParams(navParams);

        // 窗口区域高度到 nav 顶部为止
        windowParams.height = navTop;

        mWindowFrame.setLayoutParams(windowParams);

    }

    /**
     * 设置当前显示的窗口
     */
    public void setWindow(WindowView mCurWindowView) {

        this.mCurWindowView = mCurWindowView;

        // Only one window is shown at a time; the previous one is detached before the new one is
        // added.
        mWindowFrame.removeAllViews();

        mWindowFrame.addView(mCurWindowView);
    }

    /**
     * Latest built menu, written only on the UI thread. It is null while a build is pending, and
     * clicks are ignored then.
     */
    private volatile List<ItemList> mQuickMenuList;
    /**
     * Build generation. Each ininQuickMenu call increments it, and UI callbacks carrying an older
     * number drop their result.
     */
    private final AtomicInteger mQuickMenuGen = new AtomicInteger();


    /**
     * 在后台准备快捷菜单数据，并根据结果显示或隐藏快捷按钮
     */
    @SuppressLint("RestrictedApi")
    public void ininQuickMenu(){

        // Clearing the list first stops a click from showing stale entries during the rebuild.
        mQuickMenuList = null;
        final int gen = mQuickMenuGen.incrementAndGet();

        new Thread(()->{

            // When the setting disables the button it is hidden, guarded by the same generation
            // check as a full build.
            if ( !MSetupUtils.canDisplayQuickMenuButtion() ) {
                ctx.runOnUiThread(()->{
                    if ( gen != mQuickMenuGen.get() ) return;
                    mQuickButton.setVisibility(GONE);
                });
                return;
            }

            // Local list shadowing the field; it is published to the field only on the UI thread
            // after the generation check.
            List<ItemList> mQuickMenuList = new ArrayList<>();

            // Built-in entries come from a JSON setting. Each boolean flag adds one entry with a
            // fixed action id: 1, 2, 3, 4, 5 or 11. The toggle labels reflect the current on/off
            // state of their setting.
            QuickMenuItem nzItem = new Gson().fromJson(MSetupUtils.get(MSetupKeys.QuickMenuNzValue,""), QuickMenuItem.class);

            if ( nzItem != null){

                if ( nzItem.re  )
                    mQuickMenuList.add(new ItemList(1,"刷新"));

                // All built-in entries except refresh appear only when the current page is an
                // EWebPage.
                if ( cur() instanceof EWebPage ) {
                    if ( nzItem.by ){

                        String name = MSetupUtils.get(MSetupKeys.ad百隐启用,false ) ? "关闭" :"打开";

                        mQuickMenuList.add(new ItemList(4, name + "百隐"));
                    }


                    if ( nzItem.lm ){
                        String name = MSetupUtils.get(MSetupKeys.ad流氓启用,false ) ? "关闭" :"打开";

                        mQuickMenuList.add(new ItemList(3, name + "流氓"));
                    }

                    if ( nzItem.np ) {

                        String name = !MSetupUtils.get(MSetupKeys.ad规则文件启用,false ) ? "打开" : "关闭";
                        mQuickMenuList.add(new ItemList(5, name + "规则拦截"));
                    }

                    if ( nzItem.res )
                        mQuickMenuList.add(new ItemList(2,"资源记录"));

                    if ( nzItem.read ){
                        mQuickMenuList.add(new ItemList(11,"阅读模式"));
                    }
                }



            }

            // Saved custom entries are added when QuickMenuUtils matches them to the current page.
            // They are marked with id -1 and carry their database id in sqlId.
            List<QuickMenuSql> quickMenuSqls = LitePal.findAll(QuickMenuSql.class);

            for (QuickMenuSql quickMenuSql : quickMenuSqls) {
                if ( QuickMenuUtils.eqPage(cur(),quickMenuSql) ){
                    ItemList itemList = new ItemList();
                    itemList.id = -1;
                    itemList.name = quickMenuSql.getName();
                    itemList.sqlId = quickMenuSql.getId();
                    mQuickMenuList.add(itemList);
                }
            }


            ctx.runOnUiThread(()->{
                if ( gen != mQuickMenuGen.get() ) return;
                // An empty menu hides the button.
                if ( mQuickMenuList.size() == 0 ) {
                    mQuickButton.setVisibility(GONE);
                } else {
                    mQuickButton.setVisibility(VISIBLE);
                }
                this.mQuickMenuList = mQuickMenuList;
            });
        }).start();



    }

    public void onClickQuickButton(){

        // Nothing happens until a build has finished with at least one entry.
        if ( mQuickMenuList == null || mQuickMenuList.size() == 0 ) return;

        // Takes a local copy of the field so the popup and its click handler keep using this list
        // even if a rebuild replaces the field.
        List<ItemList> qs = mQuickMenuList;


        // Horizontal placement of the 130dp popup. If the button sits in the right half of the
        // screen, the popup is mirrored to the left. Example at density 1 with a 56px button on a
        // 1080px screen: x = 28 + 3 = 31, which then becomes 1080 - 130 - 31 = 919.
        int x = mQuickButton.getWidth() / 2 + 像素.dip2px(ctx,3);
        if ( UView.getX(mQuickButton) > MyApp.winInfo.width/2 ) {
            x = MyApp.winInfo.width -  像素.dip2px(ctx,130) - x;
        }

        // Popup height estimate of 45dp per entry. y centres the popup on the button; three
        // entries give 135dp, starting 67dp above it.
        int mH =	像素.dip2px(ctx,qs.size() * 45 );


        int y = UView.getY(mQuickButton) - mH / 2;

        DiaTools.redio_mini(ctx,像素.dip2px(ctx,130), x, y,
                qs, i -> {
                    ItemList select = qs.get(i);
                    if ( select == null ) return;
                    // Id -1 marks a saved database entry. Any other id is a built-in action code.
                    if ( select.id == -1)
                        QuickMenuUtils.parseQl(select.sqlId);
                    else
                        QuickMenuUtils.parse(select.id);
                    // Rebuild after every action, because toggle labels and entry matching may
                    // have changed.
                    ininQuickMenu();
                });
    }

    public Page cur(){
        if ( mCurWindowView == null ) return null;
        return mCurWindowView.getCutPageItem();
    }
}
