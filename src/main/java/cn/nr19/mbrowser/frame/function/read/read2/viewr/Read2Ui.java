/*
 * Reading screen shell: it inflates a layout with a head bar over a content frame, hosts the book
 * view given to setBookView and, once setSort is called, a contents dialog opened by the sort
 * button. The head bar slides by its top margin. nTouchListener feeds vertical drags into
 * setHvPos, which keeps the bar within -nHeadHeight to 0. On finger up, reHvPos snaps the bar
 * fully shown or hidden by the gesture direction held in nTouchType. Every raw touch event is also
 * passed on to the listener stored through setOnTouchListener.
 */
package cn.nr19.mbrowser.frame.function.read.read2.viewr;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.Manager;
import cn.nr19.mbrowser.frame.diapage.impl.DiaPage;
import cn.nr19.mbrowser.widget.RefreshButton;
import cn.nr19.u.event.OnTouchEvent;
import cn.nr19.u.event.OnTouchType;
import cn.nr19.u.utils.Fun;

/**
 * read2界面
 * 1. 头部功能栏隐藏/显示
 * 2. 目录弹窗
 */
public class Read2Ui extends FrameLayout {

    //头部高度
    public int nHeadHeight ;
    //头部容器
    protected View mHeadView;
    //头部控件
    protected TextView mName;
    protected ImageView mSortBt;
    protected ImageView mBookmark;
    protected RefreshButton mRefresh;

    //内容区
    protected FrameLayout mContentFrame;

    /**
     * Receives every raw event that nTouchListener sees; it is stored by the overridden
     * setOnTouchListener, not attached to this view.
     */
    private OnTouchListener dTouchListener ;

    //构造
    public Read2Ui(Context context) {
        super(context);
        // init runs in the constructor, so the head views and nHeadHeight exist before any touch
        // or setSort call.
        init();
    }

    //初始化操作
    protected void init(){

        //载入视图
        inflate(getContext(),R.layout.read2_g2,this);
        //头部控件容器
        mHeadView = findViewById(R.id.headview);
        //头部控件高度
        nHeadHeight = Fun.dip2px(getContext(),55);
        //内容区
        mContentFrame = findViewById(R.id.contentFrame);
        //头部显示名字
        mName = findViewById(R.id.ttName);
        //头部收藏按钮
        mBookmark = findViewById(R.id.btBookmark);
        //头部目录按钮
        mSortBt = findViewById(R.id.btSort);
        //头部刷新按钮
        mRefresh = findViewById(R.id.btRefresh);

        //返回按钮
        findViewById(R.id.btBack).setOnClickListener(v -> Manager.goBack() );
        //目录按钮
        findViewById(R.id.btSort).setOnClickListener(v -> nSortDia.show() );
        //隐藏目录按钮
        mSortBt.setVisibility(GONE);
    }

    //设置小说view
    protected void setBookView(View view){
        mContentFrame.addView(view);
    }

    //设置目录view
    protected DiaPage nSortDia;
    /**
     * Contents dialog type: a DiaPage whose onStart does nothing; setSort fills it with the
     * supplied view.
     */
    private class Read2SortDialog extends DiaPage{        @Override
    protected void onStart() {

    }
    }
    /**
     * Builds a fresh dialog on each call with the view as its single 目录 page, then reveals the
     * sort button; until then init keeps the button GONE, so its click, which calls
     * nSortDia.show(), cannot be reached before a dialog exists.
     */
    protected void setSort(View view){
        nSortDia = new Read2SortDialog();
        nSortDia.addView("目录",view,0);

        //显示目录按钮
        mSortBt.setVisibility(VISIBLE);
    }


    /**
     * Direction of the current gesture, fixed by its first non-zero move because setHvPos only
     * sets it while null, and cleared by reHvPos on finger up; toUp hides the head, toBottom shows
     * it.
     */
    public OnTouchType nTouchType;
    /**
     * y is the drag delta, and a positive delta lifts the head by that many pixels. Example with
     * nHeadHeight 165: top -100 and y 80 give -180, clamped to -165; top -20 and y -50 give 30,
     * clamped to 0. A move that pushes further against a limit already reached returns early.
     */
    public void setHvPos(int y) {
        //不处理横向事件
        if( y == 0 ) return ;
        //头部当前高度
        int top = ((LayoutParams)mHeadView.getLayoutParams()).topMargin;
        if( y > 0 ){
            if( nTouchType == null )
                nTouchType = OnTouchType.toUp;
            //当前top最小 = -head高度
            if( top == -nHeadHeight )return ;
        }else{
            if( nTouchType == null )
                nTouchType = OnTouchType.toBottom;
            //顶部已经全部显示
            if( top == 0 ) return;
        }


        //更新位置
        top = top-y;

        if( top < -nHeadHeight ){
            top = -nHeadHeight;
        }else
        if( top > 0 ){
            top = 0;
        }

        //更新位置
        scrollTop(top);
    }

    protected OnTouchListener nTouchListener = new OnTouchEvent(new OnTouchEvent.Listener() {
        @Override
        public void up( View view, float x, float y) {
            reHvPos();
        }

        @Override
        public void vertical( View view, float x, float y,float dx, float dy) {
            setHvPos((int) dy);
        }

        @Override
        public void onTouch(View view, MotionEvent motionEvent) {
            dTouchListener.onTouch(view,motionEvent);
        }
    });

    /**
     * Snaps on release, with a third of the head height as threshold. With nHeadHeight 165, point
     * is 55: a toUp gesture hides the head once top is below -55 and otherwise shows it; a
     * toBottom gesture shows it while top is above -110 and otherwise hides it. Either direction
     * therefore wins after a third of the travel. Does nothing while this view is GONE.
     */
    public void reHvPos() {
        //已经关闭
        if( getVisibility() == View.GONE){
            return;
        }

        //当前顶部
        int top = ((LayoutParams)mHeadView.getLayoutParams()).topMargin;
        //开启或关闭临界点值
        int point = nHeadHeight/3;

        // A tap with no vertical move leaves the type null; it is treated as toBottom, so the head
        // is shown unless more than two thirds of it is hidden.
        if( nTouchType == null )
            nTouchType = OnTouchType.toBottom;

        if( nTouchType == OnTouchType.toUp){

            if( top < 0 - point ){
                scrollTop(-nHeadHeight);
            }else{
                scrollTop(0);
            }


        }else{

            if( top > 0 - point*2 ){
                scrollTop(0);
            }else{
                scrollTop(-nHeadHeight);
            }
        }

        // Cleared so that the next gesture records its own direction.
        nTouchType = null;
    }

    /**
     * Moves the head through its top margin; setting the LayoutParams again makes the new margin
     * take effect in layout.
     */
    public void scrollTop(int top){
        LayoutParams layoutParams = (LayoutParams) mHeadView.getLayoutParams();
        layoutParams.topMargin = top;
        mHeadView.setLayoutParams(layoutParams);
    }

    /**
     * Stores the listener instead of attaching it; it is reached only when nTouchListener receives
     * events.
     */
    @Override
    public void setOnTouchListener(OnTouchListener onTouchListener) {
        dTouchListener = onTouchListener;
    }
}
