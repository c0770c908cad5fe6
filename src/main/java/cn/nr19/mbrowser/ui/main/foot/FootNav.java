/*
 * Bottom toolbar that shows the current page's title, load progress and four function buttons, and
 * slides in and out by changing the top margin of its background view. inin must run before
 * setPageInfo and before any touch handling, because the buttons read ctx.nNavConfig and each
 * FootOnTouchListener copies ctx and the gesture panel view when it is built. setPageInfo is
 * called for each page to refresh the title, buttons, padding and colour. setFootToolsPos moves
 * the bar by a drag delta, reFootToolPos snaps it fully open or closed, and both go through
 * scrollTop, which also resizes the activity's window frame at the two end positions.
 */
package cn.nr19.mbrowser.ui.main.foot;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.m.cn.DensityUtils;
import cn.nr19.mbrowser.MainActivity;
import cn.nr19.mbrowser.MyApp;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.app.core.MFn;
import cn.nr19.mbrowser.app.core.event.OnTouchType;
import cn.nr19.mbrowser.app.data.nav.NavEventItem;
import cn.nr19.mbrowser.app.data.nav.NavUtils;
import cn.nr19.mbrowser.ui.diapage.menu.MenuDialog;
import cn.nr19.mbrowser.ui.page.core.PageInfo;
import cn.nr19.u.utils.J;

public class FootNav extends FrameLayout {

    public MainActivity ctx;

    private MenuDialog vdMenu;

    public PageInfo mPageInfo;

    /**
     * Footer height in pixels (55dp); a top margin of 0 shows the bar and a margin of nHeight
     * hides it.
     */
    public int nHeight;

    /**
     * Last margin passed to scrollTop, from 0 (shown) to nHeight (hidden).
     */
    public int curScrollHeight;

    private View mFootBack;

    public BottomTouchButtonView m上滑手势按钮;

    private View mBtFrame;

    private TextView mName;
    private FrameLayout mNameFrame;

    private View mNullFoot;

    private ImageView mBtnU1,mBtnU3,mBtnU2,mBtnU4;

    private ProgressBar mProgress;

    /**
     * Direction of the current drag, set by the first setFootToolsPos call and cleared by
     * reFootToolPos.
     */
    public OnTouchType nTouchType;

    public FootNav(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setProgress(int progress) {
        // The bar shows only for values from 1 to 90: for example 50 shows it, while 0 or 95 hides
        // it.
        if(progress <1 || progress>90){
            mProgress.setVisibility(GONE);
        }else {
            mProgress.setVisibility(VISIBLE);
            mProgress.setProgress(progress);
        }
    }

    private void init() {
        inflate(getContext(), R.layout.footnav,this);
        mFootBack = findViewById(R.id.backview);
        mNullFoot = findViewById(R.id.nullfoot);
        mBtFrame = findViewById(R.id.tool1);
        mName = findViewById(R.id.tt_name);
        mNameFrame = findViewById(R.id.tt_name_frame);
        mBtnU1 = findViewById(R.id.btu1);
        mBtnU3 = findViewById(R.id.btU3);
        mBtnU2 = findViewById(R.id.btu2);
        mBtnU4 = findViewById(R.id.btU4);
        mProgress = findViewById(R.id.progress);
        mNullFoot = findViewById(R.id.nullfoot);
        nHeight = DensityUtils.dip2px(getContext(),55);
    }

    /**
     * Sets ctx and the gesture panel before ininTouchListener, because each FootOnTouchListener
     * reads both fields in its constructor.
     */
    public void inin(MainActivity ctx, BottomTouchButtonView btv) {
        this.ctx = ctx;
        m上滑手势按钮 = btv;
        m上滑手势按钮.re(ctx);
        this.ininTouchListener();
    }

    public void setPageInfo(PageInfo pageInfo){
        this.setProgress(pageInfo.progress);
        if(pageInfo.hideMsg){
            mNameFrame.setVisibility(GONE);
        }else {
            mNameFrame.setVisibility(VISIBLE);
        }
        /* 显示标题 */
        if(pageInfo.name !=null){
            mName.setText(pageInfo.name);
        }

        // The listener reads the mPageInfo field when the title is clicked, not the argument, so
        // it uses whichever page was set most recently; before any page is set it opens an empty
        // input view.
        mName.setOnClickListener(v->{
            String keyword;
            if(mPageInfo == null){
                MFn.showInputView();
                return;
            }
            // Falls back to the page URL when the page opts out of search or has no keyword.
            if(mPageInfo.noSearch || J.empty(mPageInfo.keyword)){
                keyword = mPageInfo.url;
            }else {
                keyword = mPageInfo.keyword;
            }
            if(mPageInfo.searchEngine !=0){
                MFn.showInputView2(mPageInfo.searchEngine,keyword);
            }else {
                MFn.showInputView(keyword);
            }
        });

        this.ininButton(pageInfo);

        int pad;

        // ininButton must run first because it sets the visibility of U2 and U3; when both are
        // hidden the two remaining buttons get 20dp side padding instead of 5dp.
        if(mBtnU3.getVisibility() == GONE && mBtnU2.getVisibility() == GONE){
            pad = DensityUtils.dip2px(getContext(),20);
        }else {
            pad = DensityUtils.dip2px(getContext(),5);
        }
        mBtFrame.setPadding(pad,0,pad,0);

        if(pageInfo.backColor !=0){
            mFootBack.setBackgroundColor(pageInfo.backColor);
        }else {
            mFootBack.setBackgroundColor(getResources().getColor(R.color.white));
        }

        // Stored last; the title click listener relies on this field.
        mPageInfo = pageInfo;
    }

    private void ininButton(PageInfo pageInfo) {
        /* 底部按钮 */
        int[] ids = new int[4];
        // A u1 of -1 means the page has no buttons of its own, so all four slots come from the
        // global nav config.
        if(pageInfo.u1 == -1){
            ids[0] = ctx.nNavConfig.u1;
            ids[1] = ctx.nNavConfig.u2;
            ids[2] = ctx.nNavConfig.u3;
            ids[3] = ctx.nNavConfig.u4;
        }else {
            ids[0] = pageInfo.u1;
            ids[1] = pageInfo.u2;
            ids[2] = pageInfo.u3;
            ids[3] = pageInfo.u4;
        }

        if(pageInfo.completeEventList !=null){
            for (NavEventItem item: pageInfo.completeEventList){
                int resId = 0;
                if(item.type == 1){
                    resId = 26;
                }
                // bt is 1-based, so bt values 1..4 overwrite slots 0..3; type 1 puts function 26
                // in the slot and any other type puts 0.
                ids[item.bt-1] = resId;
            }
        }

        // One listener serves all four buttons and picks the slot from the clicked view's id; ids
        // is captured, so each click opens the function chosen for this page.
        OnClickListener listener = v->{
            switch (v.getId()) {
                case R.id.btu1:
                    NavUtils.open(this,ids[0]);
                    break;
                case R.id.btu2:
                    NavUtils.open(this,ids[1]);
                    break;
                case R.id.btU3:
                    NavUtils.open(this,ids[2]);
                    break;
                case R.id.btU4:
                    NavUtils.open(this,ids[3]);
                    break;
            }
        };

        mBtnU1.setOnClickListener(listener);
        mBtnU2.setOnClickListener(listener);
        mBtnU3.setOnClickListener(listener);
        mBtnU4.setOnClickListener(listener);

        this.setNavBtImage(mBtnU1,ids[0]);
        this.setNavBtImage(mBtnU2,ids[1]);
        this.setNavBtImage(mBtnU3,ids[2]);
        this.setNavBtImage(mBtnU4,ids[3]);
    }

    /**
     * A button whose function has no image resource (id 0) is hidden rather than left showing an
     * old icon.
     */
    private void setNavBtImage(ImageView btn,int fun){
        int resId = NavUtils.getFunButtomImageResid(fun);
        if(resId ==0){
            btn.setVisibility(GONE);
        }else {
            btn.setVisibility(VISIBLE);
            btn.setImageResource(resId);
        }
    }

    public void showMenu(){
        // The dialog is created on first use and reused afterwards.
        if(vdMenu == null){
            vdMenu = new MenuDialog(ctx);
        }
        vdMenu.show();
    }

    /**
     * 根据滑动比例设置底部样式
     * @param y
     */
    public boolean setFootToolsPos(int y){
        if(this.getVisibility() == GONE){
            return false;
        }
        if(y  == 0){
            return false;
        }
        boolean view = false;
        LayoutParams lp = (LayoutParams) mFootBack.getLayoutParams();
        int now = lp.topMargin;
        // A positive delta pushes the bar down toward hidden, and a negative one pulls it up
        // toward shown.
        if(y>0){
            if(nTouchType ==null){
                nTouchType = OnTouchType.toUp;
            }
            if(now == nHeight){
                return false;
            }
        }else {
            if(nTouchType ==null){
                nTouchType = OnTouchType.toDown;
            }
            if(now ==0){
                return false;
            }
        }
        // New margin is clamped to 0..nHeight: with nHeight 165, now 100 and y +80 the result 180
        // becomes 165, so the bar is fully hidden.
        y = now+y;
        if(y<0){
            y = 0;
        }else if(y>nHeight){
            y = nHeight;
        }
        scrollTop(y);
        view = true;
        return view;
    }

    /**
     * 根据状态决定底部到底显示或者隐藏
     */
    public void reFootToolPos(){
        if(this.getVisibility() == GONE){
            return;
        }
        LayoutParams lp = (LayoutParams) mFootBack.getLayoutParams();
        int now = lp.topMargin;
        // Snap threshold is a third of the height: with nHeight 165, a is 55.
        int a = nHeight/3;
        if(nTouchType !=null && nTouchType == OnTouchType.toDown){
            // After a downward drag the bar opens (margin 0) unless it is within a third of
            // hidden, so margin 100 opens and 120 hides.
            if(now<(nHeight-a)){
                scrollTop(0);
            }else {
                scrollTop(nHeight);
            }
        }else {
            // Otherwise the bar hides once it is more than a third of the way down, so margin 60
            // hides and 40 opens.
            if(now>a){
                scrollTop(nHeight);
            }else {
                scrollTop(0);
            }
        }
        // Clears the direction so the next drag sets it afresh.
        nTouchType = null;
    }

    /**
     * 滑动底部工具栏、包含 滑动到显示区和隐藏
     * @param y
     */
    public void scrollTop(int y){
        curScrollHeight = y;
        LayoutParams lp = (LayoutParams) mFootBack.getLayoutParams();
        lp.topMargin = y;
        mFootBack.setLayoutParams(lp);

        LayoutParams lp2 = (LayoutParams) mProgress.getLayoutParams();
        lp2.topMargin = y;
        // When the bar is fully hidden, the progress bar is raised by its own height so it sits
        // above the footer's top edge instead of below it.
        if(y == nHeight){
            lp2.topMargin = y - lp2.height;
        }
        mProgress.setLayoutParams(lp2);

        // The window frame is resized only at the two ends: full screen height when the footer is
        // hidden, and screen height minus the footer when it is shown; positions in between leave
        // it unchanged.
        if(y == nHeight || y == 0){
            LayoutParams wlp = (LayoutParams) ctx.mControl.getWindowFrame().getLayoutParams();
            if(y == nHeight){
                wlp.height = MyApp.winInfo.height;
            }else {
                wlp.height = MyApp.winInfo.height - nHeight;
            }
            ctx.mControl.getWindowFrame().setLayoutParams(wlp);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void ininTouchListener() {

        /* 手势事件 */
        mNullFoot.setClickable(true);
        // The blank footer area reports raw coordinates, so it needs no offset.
        mNullFoot.setOnTouchListener(new FootOnTouchListener(this,0,0));

        // Integer division comes first: for a width of 1080, 1080/28 is 38 and the offset is
        // 380px, added to the title's x so its touches line up with the screen columns used in
        // onMove.
        int wx = MyApp.winInfo.width /28*10;
        /* 名称的手势事件 */
        mName.setClickable(true);
        mName.setOnTouchListener(new FootOnTouchListener(this,wx,DensityUtils.dip2px(getContext(),13)));

    }
}
