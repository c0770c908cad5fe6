/*
 * Builds the bottom navigation bar, which shows the current page's title, load progress, an
 * ad-block count badge and four configurable buttons, and which can be dragged partly or fully
 * off-screen. inin must be called once after construction: it inflates the layout, binds the
 * views, stores the activity, attaches the touch listeners and creates the timer, so every view
 * field is null until then. onPageChange redraws the title, button functions, badge and colors
 * from a PageItem and keeps that item for the title click and setDisplayWindowNum. setFootToolsPos
 * moves the bar by a drag delta and reFootToolPos snaps it on release; both go through scrollTop,
 * which also resizes the activity's window frame so content fills the space the bar gives up.
 */
package cn.nr19.mbrowser.frame.main.nav;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.AppConfig;
import cn.nr19.mbrowser.core.Manager;
import cn.nr19.mbrowser.core.data.setup.MSetupNames;
import cn.nr19.mbrowser.core.data.setup.MSetupUtils;
import cn.nr19.mbrowser.core.utils.MColor;
import cn.nr19.mbrowser.frame.diapage.ad.AdblockRecordDialog;
import cn.nr19.mbrowser.frame.main.UiActivity;
import cn.nr19.mbrowser.frame.page.impl.PageItem;
import cn.nr19.mbrowser.frame.page.impl.PageType;
import cn.nr19.mbrowser.frame.page.webview.WebPage;
import cn.nr19.u.UTimer;
import cn.nr19.u.colorui.widget.ColorImageView;
import cn.nr19.u.event.OnTouchType;
import cn.nr19.u.utils.Fun;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;
import cn.nr19.utils.android.UView;

//导航条

public class NavView extends FrameLayout {
    private View mFootFrame, mBtFrame;
    private LinearLayout mSearchBox;
    private View mNullFrame;
    private FrameLayout mNameFrame;
    private TextView mName, mAdSign;
    private ColorImageView [] mBtList;
    private ProgressBar mProgress;
    private View mXian;

    /**
     * Function codes for the four buttons, indexed like mBtList; NavUtils.open reads them on click
     * and NavUtils.getFunButtomImageResid turns them into icons.
     */
    private int[] nCurButtonFunList = new int[4];

    private UiActivity ctx;

    /**
     * Read from settings once, when the view is built, with false as the default.
     */
    private boolean displayWindowNum = MSetupUtils.get("displayWindowNum",false);

    public NavView(Context c){
        this(c,null);
    }
    public NavView(Context c, AttributeSet a){
        super(c, a);
    }

    public void setDisplayWindowNum(boolean value){
        displayWindowNum = value;
        // Redraws from the last remembered page item so the new setting appears at once.
        onPageChange(nCurrPageItem);
    }

    /**
     * Private and only called from inin, which must run first because the timer and listeners need
     * these views.
     */
    private void init(){
        inflate(getContext(), R.layout.main_nav,this);
        mFootFrame = findViewById(R.id.backview);
        mNullFrame = findViewById(R.id.nullfoot);
        mBtFrame = findViewById(R.id.tool1);

        mSearchBox = findViewById(R.id.navSearchBox);

        mName = findViewById(R.id.tt_name);
        mNameFrame = findViewById(R.id.tt_name_frame);

        mName = findViewById(R.id.tt_name);

        mBtList = new ColorImageView[4];
        mBtList[0] = findViewById(R.id.bt1);
        mBtList[1] = findViewById(R.id.bt2);
        mBtList[2] = findViewById(R.id.bt3);
        mBtList[3] = findViewById(R.id.bt4);


        for (int i = 0; i < mBtList.length; i++){
            // The click handler reads the array when the click happens, so later onPageChange
            // updates take effect without registering new listeners.
            final int j = i;
            mBtList[i].setOnClickListener(v -> {
                NavUtils.open(this,nCurButtonFunList[j]);
            });
        }

        mAdSign = findViewById(R.id.adsign);
        mAdSign.setVisibility(GONE);
        mAdSign.setOnClickListener(v -> {
            showAdblockRecordDialog();
        });

        mProgress = findViewById(R.id.progress);

        mXian = findViewById(R.id.navXian);

        // On a title tap, the page's search engine is set as the temporary engine first. Then a
        // keyword reopens the search frame with that keyword, else a URL is put into the search
        // fragment, else only the search content is shown.
        findViewById(R.id.tt_name).setOnClickListener(v -> {
            // 切换回 搜索页
            if( nCurrPageItem != null ){
                if( nCurrPageItem.searchEngine != 0 ){
                    ctx.getSearchFragment().setTmpSearchEngineID(nCurrPageItem.searchEngine);
                }
                if( nCurrPageItem.keyword != null ){
                    Manager.showSearchFrame(nCurrPageItem.keyword);
                }else if( nCurrPageItem.url != null ){
                    ctx.showContent2(1);
                    ctx.getSearchFragment().setUrl(nCurrPageItem.url);
                }else{
                    ctx.showContent2(1);
                }
            }else{
                ctx.showContent2(1);
            }
        });

        // 设置高度
        nHeight = Fun.dip2px(getContext(),55);
    }

    /*
    初始化
     */
    public void inin(UiActivity ctx){
        init();
        this.ctx = ctx;

        ininTouchListener();

        /*
        初始化计时器（用于nav自动回退效果）
         */
        nTouchTimer = new UTimer().inin(getContext());
        // On each tick, the window frame is sized to the screen height minus the part of the bar
        // still visible. For example, with a screen height of 2000, nHeight 165 and
        // curScrollHeight 60, the height is 2000 - 105 = 1895.
        nTouchTimer.setOnListener(new UTimer.OnListener() {
            @Override
            public void count(int span) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ctx.getWindowFrame().getLayoutParams();
                // 由于画布是 nHeight - curScrollHeight ， 要把下滑的高度加上，才是真正所需的高度
                lp.height = App.getWinInfo().height - ( nHeight - curScrollHeight );
                ctx.getWindowFrame().setLayoutParams(lp);
            }

            @Override
            public void finish() {

            }
        });
    }

    /**
     * 当前导航高度
     */
    public int nHeight;
    /**
     * 当前导航层滑动高度
     */
    public int curScrollHeight;

    /**
     * 当前页面的内部条目
     */
    protected PageItem nCurrPageItem;
    /**
     * 当前导航层滑动状态
     */
    public OnTouchType nTouchType;
    /**
     * 导航菜单回退自动效果定时器
     */
    private UTimer nTouchTimer;
    /**
     * 背景动画状态 当前是否处于动画状态
     */
    private boolean isTouching = false;

    /*
    当内置的item发生改变时，更新显示
     */
    public void onPageChange(PageItem item){
        nCurrPageItem = item;

        // 显示标题
        if( ! J.empty(item.keyword) ){
            mName.setText(item.keyword);
        }else if( !J.empty2(item.name)){
            mName.setText(item.name);
        }else{
            mName.setText(item.url);
        }

        setProgress(item.progress);

        // The home page always uses the fixed codes 1, 9, 6 and 4; other pages take the four codes
        // from the user's button configuration.
        if (item.type == PageType.home){
            nCurButtonFunList[0] = 1;
            nCurButtonFunList[1] = 9;
            nCurButtonFunList[2] = 6;
            nCurButtonFunList[3] = 4;
        }else{
            nCurButtonFunList[0] = App.getButtonConfig().u1;
            nCurButtonFunList[1] = App.getButtonConfig().u2;
            nCurButtonFunList[2] = App.getButtonConfig().u3;
            nCurButtonFunList[3] = App.getButtonConfig().u4;
        }

        // 是否有针对当前网页的按钮事件
        if( item.completeEventList != null ){
            for (NavEventItem i : item.completeEventList){
                int tmpFun = 0;
                if( i.type == 1 ){
                    tmpFun = 26;
                }
                nCurButtonFunList[i.bt - 1] = tmpFun;
            }
        }

        for (int i = 0; i < mBtList.length; i++){
            setNavBtImage(mBtList[i],nCurButtonFunList[i]);
        }

        // 是否设置广告拦截角标
        if( AppConfig.enableAdblockTips && item.adblockSize > 0 ){
            mAdSign.setText(UText.to(item.adblockSize));
            mAdSign.setVisibility(VISIBLE);
        }else{
            mAdSign.setVisibility(GONE);
        }

        // 设置背景颜色
        if( item.bottomColor == 0 ){
            setBackColor(MColor.fbg());
        }else{
            setBackColor(item.bottomColor);
        }
    }

    /*
    set bar color
     */
    private void setBackColor(int color){

        int font;
        // Light backgrounds get the day divider, search box, title color and button tint; dark
        // backgrounds get the night versions.
        if( isDarkFont(color) ){

            font = getResources().getColor(R.color.day_text);
            mXian.setBackgroundColor(getResources().getColor(R.color.day_xian));

            mSearchBox.setBackground(getResources().getDrawable(R.drawable.main_nav_search_frame_day));

            mName.setTextColor(getResources().getColor(R.color.day_text));

        }else{

            mXian.setBackgroundColor(getResources().getColor(R.color.night_xian));

            font = getResources().getColor(R.color.night_text);
            mSearchBox.setBackground(getResources().getDrawable(R.drawable.main_nav_search_frame_night));

            mName.setTextColor(getResources().getColor(R.color.night_text));

        }
        for (ColorImageView i : mBtList){
            UView.setTint(i,font);
        }

        mFootFrame.setBackgroundColor(color);
    }

    /*
    背景色较亮时使用深色文字
     */
    protected boolean isDarkFont ( int color ) {
        // A color of 0 is treated as white. The channel average uses integer division: white gives
        // 255 and dark text, while 0xFF808080 gives 128 and light text.
        if( color == 0 ){
            color = Color.WHITE;
        }
        return ( Color.red(color) + Color.green(color) + Color.blue(color) ) / 3 > 180.0;
    }

    /**
     * 设置底部导航按钮
     * @param img /
     * @param fun /
     */
    private void setNavBtImage( ImageView img , int fun ){
        int id = NavUtils.getFunButtomImageResid(fun);
        if( id == 0 ){
            img.setVisibility(GONE);
        }else{
            img.setVisibility(VISIBLE);
            img.setImageResource(id);
        }
    }

    /**
     * 设置底部的进度条
     * @param progress 进度
     */
    public void setProgress(int progress) {
        // The bar is hidden outside 1..90, so it disappears shortly before loading finishes; for
        // example, 95 hides it.
        if (progress < 1 || progress > 90 ){
            mProgress.setVisibility(GONE);
        }else{
            mProgress.setVisibility(VISIBLE);
            mProgress.setProgress(progress);
        }
    }

    /**
     * 底部按钮按下后滑动按钮框
     */
    public void setFootToolsPos( int mov ) {

        // A positive mov increases topMargin and pushes the bar down toward hidden. The direction
        // is recorded only on the first move of a gesture, and moves past either limit are
        // ignored.
        if( mov == 0 ){
            return;
        }
        // 下滑超屏后在手指继续下滑时不执行
        int mMargin = ((FrameLayout.LayoutParams)mFootFrame.getLayoutParams()).topMargin;

        if(mov > 0){
            if( nTouchType == null ){
                nTouchType = OnTouchType.toUp;
            }
            if( mMargin == nHeight ){
                return;
            }
        }else{
            if( nTouchType == null){
                nTouchType = OnTouchType.toBottom;
            }
            // 上滑超屏后在手指继续上滑时不执行
            if( mMargin == 0 ){
                return;
            }
        }

        // 当前位移
        mMargin += mov;
        // The margin is clamped to 0..nHeight. For example, a margin of 150 plus a mov of 30 with
        // nHeight 165 gives 180, which is clamped to 165.
        if( mMargin < 0 ){
            mMargin = 0;
        }else if(mMargin > this.nHeight){
            mMargin = this.nHeight;
        }

        scrollTop(mMargin);
    }

    /**
     * 手动释放底部按钮时
     * 重新定位按钮框位置
     * 是回退还是弹出
     */
    public void reFootToolPos(){
        // When released, the bar snaps to fully shown (0) or fully hidden (nHeight) based on a
        // one-third threshold. With nHeight 165, nJorin is 55: a toBottom gesture hides the bar
        // only when top is at least 110, and any other gesture hides it when top is above 55.
        if( getVisibility() == GONE ){
            return;
        }
        int top = ((LayoutParams)mFootFrame.getLayoutParams()).topMargin;
        int nJorin = this.nHeight / 3;

        if (nTouchType != null){
            if (nTouchType == OnTouchType.toBottom){
                if (top < this.nHeight-nJorin){
                    scrollTop(0);
                }else{
                    scrollTop(this.nHeight);
                }
            }else{
                if (top > nJorin){
                    scrollTop(this.nHeight);
                }else{
                    scrollTop(0);
                }
            }
        }else{
            if (top > nJorin){
                scrollTop(this.nHeight);
            }else{
                scrollTop(0);
            }
        }

        // The direction is cleared so the next gesture records its own first direction.
        nTouchType = null;
    }

    /**
     * top is the bar's offset: 0 means fully shown and nHeight means fully hidden. It is stored in
     * curScrollHeight for the timer's height calculation.
     */
    public void scrollTop(int top){

        // 记录当前位移
        curScrollHeight = top;

        /*
        底部按钮滑动
         */
        FrameLayout.LayoutParams btFrameLayoutParams = (FrameLayout.LayoutParams)mFootFrame.getLayoutParams();
        btFrameLayoutParams.topMargin = top;
        mFootFrame.setLayoutParams(btFrameLayoutParams);

        /*
        进度条跟随按钮框滑动
         */
        FrameLayout.LayoutParams progrLayoutParams = (FrameLayout.LayoutParams)mProgress.getLayoutParams();
        progrLayoutParams.topMargin = top;
        // At the fully hidden position, the progress bar is lifted by its own height so it stays
        // on screen at the bottom edge.
        if( top == nHeight ){
            // 按钮框完全收起时，进度条上移自身的高度
            progrLayoutParams.topMargin = top - progrLayoutParams.height;
        }
        mProgress.setLayoutParams(progrLayoutParams);

        // At either end, the window frame gets its final height (the full screen, or the screen
        // minus the bar), and the timer stops. In between, the timer is started at 10 only once
        // per partial stretch, because isTouching blocks repeated starts.
        if( top == nHeight || top == 0 ){
            // 滑到最顶或最底
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ctx.getWindowFrame().getLayoutParams();
            if ( top == nHeight ){
                lp.height = App.getWinInfo().height;
            }else{
                lp.height = App.getWinInfo().height - nHeight ;
            }
            ctx.getWindowFrame().setLayoutParams(lp);
            isTouching = false;
            nTouchTimer.stop();
            return;
        }else{
            if( ! isTouching ){
                // 启动替换定时器
                nTouchTimer.start(10);
                isTouching = true;
            }
        }
    }

    /**
     * 显示广告过滤记录
     */
    public void showAdblockRecordDialog(){
        // Only web pages keep an ad-block list; on any other page nothing happens.
        if( ! (Manager.cur() instanceof WebPage) )
            return;
        WebPage page = (WebPage)Manager.cur();
        // 然后显示对话框
        AdblockRecordDialog dialog = new AdblockRecordDialog();
        dialog.inin(page.getAdblockList());
        dialog.show(ctx.getSupportFragmentManager(),null);
    }

    /**
     * 配置按钮管理
     */
    public void ininTouchListener(){
        // Old listeners are removed first so this can be called again after the setting changes.
        // Mode 0 attaches touch handling to both the blank area and the title, mode 1 only to the
        // title, and other values to neither.
        int type = MSetupUtils.get(MSetupNames.touchButtonEnableMode,0);
        mNullFrame.setOnTouchListener(null);
        mName.setOnTouchListener(null);
        if (type == 0){
            mNullFrame.setClickable(true);
            mNullFrame.setOnTouchListener(new NavTouchListener(this, ctx.mBottomTouchButtonView,0.0f,0.0f));
        }
        if (type == 1 || type == 0){
            mName.setClickable(true);
            // 标题左侧的触摸偏移量
            int nameLeftMaxWidth = App.getWinInfo().width / 28 * 10;
            mName.setOnTouchListener(new NavTouchListener(this, ctx.mBottomTouchButtonView, nameLeftMaxWidth, Fun.dip2px(this.getContext(),13)));
        }
    }
}
