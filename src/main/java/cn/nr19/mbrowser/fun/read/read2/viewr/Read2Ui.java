/*
 * Base reader view that inflates the read2 layout and exposes its header, title, bookmark, sort
 * button, refresh button and content frame to subclasses. The header hides by moving its top
 * margin between -nHeadHeight and 0 as a vertical drag goes on, and snaps fully open or shut when
 * the finger lifts. nTouchListener is meant to be set on a content view. It drives the header and
 * passes every raw event to the listener stored by the setOnTouchListener override. The catalog
 * lives in a DiaPage created by setSort, and the sort button stays hidden until then.
 */
package cn.nr19.mbrowser.fun.read.read2.viewr;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.m.cn.DensityUtils;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.app.core.MFn;
import cn.nr19.mbrowser.app.core.event.OnTouchEvent;
import cn.nr19.mbrowser.app.core.event.OnTouchType;
import cn.nr19.mbrowser.ui.diapage.dia.DiaPage;
import cn.nr19.utils.android.aview.RefreshButton;

/** 阅读器基础 视图 与特定数据来源无关 */
public class Read2Ui extends FrameLayout {

    /**
     * Only assigned through the overridden setOnTouchListener, so it must be set before
     * nTouchListener receives its first event.
     */
    private View.OnTouchListener dTouchListener;


    /** 书名 */

    protected TextView mName;

    /** 内容框 */

    protected FrameLayout mContentFrame;

    /** 书签按钮 */

    protected ImageView mBookmark;

    /** 目录按钮 */

    protected ImageView mSortBt;

    /** 头部视图 */

    protected View mHeadView;

    /** 头部高度 */

    public int nHeadHeight;

    /** 刷新按钮 */

    protected RefreshButton mRefresh;



    /** 目录框 */

    protected DiaPage nSortDia;

    /** 当前触摸滑动的方向 */

    public OnTouchType nTouchType;


    public Read2Ui(@NonNull Context context) {
        super(context);
        init();
    }

    protected void init() {

        inflate(getContext(), R.layout.read2,this);

        mHeadView = findViewById(R.id.headview);
        // The distance the header moves to hide, 55dp in pixels.
        nHeadHeight = DensityUtils.dip2px(getContext(),55);
        mContentFrame = (FrameLayout) findViewById(R.id.contentFrame);
        mName = (TextView) findViewById(R.id.ttName);
        mBookmark = (ImageView) findViewById(R.id.btBookmark);
        mSortBt = (ImageView) findViewById(R.id.btSort);
        mRefresh = (RefreshButton) findViewById(R.id.btRefresh);


        findViewById(R.id.btBack).setOnClickListener(v -> MFn.back());
        // Only reachable after setSort, because the button is hidden until setSort creates
        // nSortDia.
        findViewById(R.id.btSort).setOnClickListener(v -> nSortDia.show());

        mSortBt.setVisibility(GONE);
    }

    protected OnTouchListener nTouchListener = new OnTouchEvent(new OnTouchEvent.Listener(){

        @Override
        public void up(View v, float x, float y) {
            reHvPos();
        }

        @Override
        public void vertical(View v, float x, float y, float dx, float dy) {
            setHvPos((int)dy);
        }

        @Override
        public void onTouch(View v, MotionEvent event) {
            // Every raw event is passed on as well as being read for drags.
            dTouchListener.onTouch(v,event);
        }
    });

    /** 输出布局 */

    protected void setBookView(View v){
        mContentFrame.addView(v);
    }

    /** 设置目录 */

    protected void setSort(View v){
        // Each call creates a new dialog and shows the sort button.
        nSortDia = new Read2SortDialog();
        // 加载到框内
        nSortDia.addView("目录",v,0);
        mSortBt.setVisibility(VISIBLE);
    }
    private class Read2SortDialog extends DiaPage{

        @Override
        protected void onStart() {

        }
    }

    /**
     * Positive dy pushes the header up. Example with nHeadHeight 165: topMargin -20 and dy 30 give
     * -50, while dy 200 gives -220, clamped to -165. The first non-zero move fixes the gesture's
     * direction.
     */
    public void setHvPos(int dy) {

        if(dy == 0){
            return;
        }
        FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) mHeadView.getLayoutParams();
        if(dy > 0){
            if(nTouchType==null){
                nTouchType = OnTouchType.toUp;
            }
            if(p.topMargin==-nHeadHeight){
                return;
            }
        }else {
            if(nTouchType==null){
                nTouchType = OnTouchType.toDown;
            }
            if(p.topMargin==0){
                return;
            }
        }
        int m = p.topMargin - dy;
        if(m<-nHeadHeight){
            m = -nHeadHeight;
        }else if(m>0){
            m = 0;
        }
        scrollTop(m);
    }

    /**
     * Snaps on release using a third of the height as the threshold. With nHeadHeight 165, b is
     * 55: in an upward gesture a margin of -60 hides the header and -40 shows it. In a downward
     * gesture any margin above -110 shows it. Clearing nTouchType lets the next gesture pick its
     * own direction.
     */
    public void reHvPos() {
        if(getVisibility()==GONE){
            return;
        }
        FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) mHeadView.getLayoutParams();
        int height = p.topMargin;
        int b = nHeadHeight/3;
        if(nTouchType == null){
            nTouchType = OnTouchType.toDown;
        }
        if(nTouchType == OnTouchType.toUp){
            if(height<0-b){
                scrollTop(-nHeadHeight);
            } else {
                scrollTop(0);
            }
        }else {
            if(height>0-b*2){
                scrollTop(0);
            }else {
                scrollTop(-nHeadHeight);
            }
        }
        nTouchType = null;
    }


    /**
     * Writes the margin directly; callers keep it within -nHeadHeight..0.
     */
    public void scrollTop(int i) {
        FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) mHeadView.getLayoutParams();
        p.topMargin = i;
        mHeadView.setLayoutParams(p);

    }


    /**
     * Stores the listener for nTouchListener to forward to, rather than attaching it to this view.
     */
    @Override
    public void setOnTouchListener(OnTouchListener onTouchListener) {
        dTouchListener = onTouchListener;
    }

}
