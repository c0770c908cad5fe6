/*
 * Draws the browser's bottom navigation bar and keeps it in step with the current page. onChange
 * reads the page's PageItem to set the title, progress bar, four buttons, ad-block badge and bar
 * colour. Tapping the title opens the search window through nBrowser, which inin must set first.
 * The badge opens the ad-block record dialog for web pages. setBackColor keeps the last colour in
 * nNavColor so restyling is skipped when the colour has not changed.
 */
package cn.nr19.mbrowser.view.main.nav;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.AppConfig;
import cn.nr19.mbrowser.core.data.setup.MSetupNames;
import cn.nr19.mbrowser.core.data.setup.MSetupUtils;
import cn.nr19.mbrowser.core.utils.MColor;
import cn.nr19.mbrowser.view.browser.BrowserInterface;
import cn.nr19.mbrowser.view.diapage.ad.AdblockRecordDialog;
import cn.nr19.mbrowser.view.main.page.Page;
import cn.nr19.mbrowser.view.main.page.PageItem;
import cn.nr19.mbrowser.view.main.pageview.home.HomePage;
import cn.nr19.mbrowser.view.main.pageview.web.WebPage;
import cn.nr19.mbrowser.view.main.touchButton.OnTouchButtonUtils;
import cn.nr19.u.utils.Fun;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;
import cn.nr19.utils.android.UView;
import cn.nr19.u.uutils.UColor;

public class NavView extends FrameLayout implements OnNavButtonDataListener {

    //主浏览器接口
    public BrowserInterface nBrowser;

    //列表
    private NavButtonView[] mBtList;

    //进度条
    private ProgressBar mProgress;

    /**
     * mName shows the page title and opens search on click; mAdSign is the ad-block count badge,
     * hidden until onChange finds a positive count.
     */
    private TextView mName,mAdSign;
    private View mXian,mButtonFrame;
    private LinearLayout mSearchFrame;

    /**
     * Last colour applied by setBackColor; it starts at 0, so the first non-zero colour always
     * restyles the bar.
     */
    private int nNavColor;

    public NavView(Context context) {
        // Delegates with null attributes so init runs exactly once whichever constructor is used.
        this(context,null);
    }

    public NavView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Must run before the title is tapped, since the click handler and ininTouchListener both use
     * nBrowser; the touch listener is attached only after nBrowser is assigned here.
     */
    public void inin(BrowserInterface browserInterface) {
        nBrowser = browserInterface;
        ininTouchListener();
    }

    private void init() {

        // Inflating into this view must come first, as every findViewById below looks up views
        // from this layout.
        inflate(getContext(), R.layout.start_content_nav,this);

        mProgress = findViewById(R.id.progress);
        mXian = findViewById(R.id.navXian);
        mButtonFrame = findViewById(R.id.buttonFrame);

        mBtList = new NavButtonView[4];
        mBtList[0] = findViewById(R.id.bt1);
        mBtList[1] = findViewById(R.id.bt2);
        mBtList[2] = findViewById(R.id.bt3);
        mBtList[3] = findViewById(R.id.bt4);

        for ( NavButtonView navButtonView : mBtList ) {
            navButtonView.l = this;
            // The button's type is read when the click happens, not when the listener is set, so
            // later changes to it take effect without registering again.
            navButtonView.setOnClickListener(v -> {
                NavUtils.open(this,navButtonView.type);
            });
        }

        mSearchFrame = findViewById(R.id.navSearchBox);
        mName = findViewById(R.id.navName);
        mAdSign = findViewById(R.id.navAdSign);

        mAdSign.setVisibility(GONE);

        //点击显示搜索窗口
        mName.setOnClickListener(v -> {
            Page page = nBrowser.cur();
            if ( page == null ) return;
            PageItem item = page.nPageItem;
            // -1 is passed when the item has no search engine (searchEngine 0); the text offered
            // is keyword first, then url, then null.
            int engine = -1;

            if (item != null) {
                if ( item.searchEngine != 0 ) {
                    engine = item.searchEngine;
                }
                if ( item.keyword != null ) {
                    nBrowser.showSearch(engine,item.keyword);
                } else if ( item.url != null ){
                    nBrowser.showSearch(engine,item.url);
                } else {
                    nBrowser.showSearch(engine,null);
                }
            } else {
                nBrowser.showSearch(-1,null);
            }

        });

        mAdSign.setOnClickListener( v -> {
            showAdblockRecordDialog();
        });

    }

    /**
     * Returns without touching any view if the page has no PageItem, as happens after
     * Page.onDestroyView clears it.
     */
    public void onChange(Page page) {

        PageItem item = page.nPageItem;

        if ( item == null ) return;

        //改变进度条进度
        setProgress(item.progress);

        //标题#########################
        if ( !J.empty(item.keyword) ) {
            // Title precedence is keyword, then name, then url as the last fallback.
            mName.setText(item.keyword);
        } else {
            if ( !J.empty2(item.name) ) {
                mName.setText(item.name);
            } else {
                mName.setText(item.url);
            }
        }

        //按钮样式#########################

        if ( page instanceof HomePage ) {
            // Home pages get a fixed set of button types; other pages take the four types from the
            // saved button configuration.
            NavUtils.set(mBtList[0],1);
            NavUtils.set(mBtList[1],9);
            NavUtils.set(mBtList[2],6);
            NavUtils.set(mBtList[3],4);
        } else {
            NavUtils.set(mBtList[0],NavUtils.getButtonConfig().u1);
            NavUtils.set(mBtList[1],NavUtils.getButtonConfig().u2);
            NavUtils.set(mBtList[2],NavUtils.getButtonConfig().u3);
            NavUtils.set(mBtList[3],NavUtils.getButtonConfig().u4);
        }

        //刷新完成事件列表#####################
        {

            if ( item.completeEventList != null  ){

                // Completion events override the buttons set above: bt counts from 1, so bt 2
                // changes mBtList[1]; an event of type 1 sets button type 26 and any other type
                // sets 0.
                for ( NavEventItem eventItem : item.completeEventList ) {

                    int type = 0;

                    if ( eventItem.type == 1 ) {
                        type = 26;
                    }

                    NavUtils.set(mBtList[eventItem.bt - 1],type);

                }

            }

        }

        //广告拦截编号############
        if ( AppConfig.enableAdblockTips && item.adblockSize > 0 ) {
            // Shown only when tips are enabled and at least one item was blocked; a count of 0
            // hides the badge.
            mAdSign.setText(UText.to(item.adblockSize));
            mAdSign.setVisibility(View.VISIBLE);
        } else {
            mAdSign.setVisibility(View.GONE);
        }

        // A bottomColor of 0 means unset and falls back to MColor.fbg().
        if ( item.bottomColor == 0 ) {
            setBackColor(MColor.fbg());
        } else {
            setBackColor(item.bottomColor);
        }

    }

    /**
     * Chooses day or night styling by whether the colour needs dark text, then tints all four
     * button icons to match.
     */
    private void setBackColor(int color) {

        // Skips all restyling when the colour is unchanged.
        if ( nNavColor == color ) return;

        int tintColor ;

        if ( UColor.isDarkFont(color) ) {
            tintColor = getResources().getColor(R.color.day_text);

            mXian.setBackgroundColor(getResources().getColor(R.color.day_xian));
            mSearchFrame.setBackground(getResources().getDrawable(R.drawable.main_nav_search_frame_day));
            mName.setTextColor(getResources().getColor(R.color.day_text));

        } else {

            tintColor = getResources().getColor(R.color.night_text);
            mXian.setBackgroundColor(getResources().getColor(R.color.night_xian));
            mSearchFrame.setBackground(getResources().getDrawable(R.drawable.main_nav_search_frame_night));
            mName.setTextColor(getResources().getColor(R.color.night_text));

        }

        for ( NavButtonView navButtonView : mBtList ) {
            UView.setTint(navButtonView.getImageView(),tintColor);
        }

        // Stored after the styling above so the cached colour matches what is shown.
        this.nNavColor = color;
        mButtonFrame.setBackgroundColor(nNavColor);

    }

    /**
     * Required by OnNavButtonDataListener; this view does nothing when the window size changes.
     */
    @Override
    public void curWindowSize() {
    }

    //改变进度条进度
    public void setProgress(int i) {
        // Visible only for 1 to 90: 0 and 100 both hide the bar, while 50 shows it with progress
        // 50.
        if ( i < 1 || i > 90 ) {
            mProgress.setVisibility(GONE);
        } else {
            mProgress.setVisibility(VISIBLE);
            mProgress.setProgress(i);
        }
    }

    /**
     * 显示广告记录对话框
     */
    public void showAdblockRecordDialog() {

        // Other page types do nothing here.
        if ( nBrowser.cur() instanceof WebPage ) {
            WebPage webPage = (WebPage)nBrowser.cur();
            AdblockRecordDialog dialog = new AdblockRecordDialog();
            dialog.inin(webPage.getAdblockList());
            dialog.show(nBrowser.ctx().getSupportFragmentManager(),null);
        }

    }

    /**
     * The touch handler is attached unless touchButtonEnableMode is 2 (default 1).
     */
    public void ininTouchListener() {

        System.currentTimeMillis();

        //判断手势触发方式
        if ( MSetupUtils.get(MSetupNames.touchButtonEnableMode,1) != 2 ) {

            // Needs nBrowser for the touch button; the handler also gets the window width and 13dp
            // converted to pixels.
            if ( nBrowser != null ) {
                OnTouchButtonUtils onTouchButtonUtils = new OnTouchButtonUtils(this
                        ,nBrowser.getTouchButton()
                        , App.getWinInfo().width
                        , Fun.dip2px(getContext(),13));

                mName.setOnTouchListener(onTouchButtonUtils);

            }
        }

    }

}
