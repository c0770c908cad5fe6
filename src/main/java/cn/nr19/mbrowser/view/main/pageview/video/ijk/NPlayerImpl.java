/*
 * Abstract FrameLayout that inflates the player layout, embeds an NIjkPlayer and runs the
 * on-screen controls around it. One touch layer turns gestures into actions: a horizontal drag
 * moves the progress bar and seeks on release, a vertical drag changes screen brightness on the
 * left half or audio volume on the right half, and short taps are counted so that a double tap
 * toggles play or pause and a single tap toggles the menus. Several UTimer instances share this
 * visibility state, hiding the bars, the tip text and the settings list, and settling tap counts.
 * reloadView works out which controls show from isFloatMode, isLive, hasPlayList and isFullScreen.
 * A receiver registered at construction keeps the battery icon and clock current, and kill() stops
 * playback, unregisters it and drops the player.
 */
package cn.nr19.mbrowser.view.main.pageview.video.ijk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.view.main.pageview.video.VideoListManager;
import cn.nr19.mbrowser.view.main.pageview.video.vplayer.playview.NPlayViewLoadingView;
import cn.nr19.u.ScreenUtils;
import cn.nr19.u.UTimer;
import cn.nr19.u.event.OnBooleanEvent;
import cn.nr19.u.event.OnIntListener;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;
import cn.nr19.u.USystem;
import cn.nr19.utils.android.UUi;
import cn.nr19.u.view_list.i.IListItem;
import cn.nr19.u.view_list.i.IListView;

import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;

public abstract class NPlayerImpl extends FrameLayout {

    public static final int LayoutStyleDefault = 0;
    public static final int LayoutStyleSuspension = 1; //悬浮

    /**
     * Mode flags read by reloadView, showMenu and hideMenu; they only take effect after one of
     * those methods runs again.
     */
    protected boolean isLive;
    protected boolean isHorizontal;
    protected boolean isFullScreen;
    protected boolean isLockup;
    protected NPlayViewLoadingView mLoadingBackView;
    protected FrameLayout mVideoFrame;
    protected NIjkPlayer mVideoView;
    protected View mHead; // 头部 、底部
    protected View mBottom;
    protected View mLoadView;
    protected TextView mTips; //提示

    protected View mTouchView; //总触摸层
    /**
     * Touch start point; once a gesture type is chosen it is moved to the point where the type was
     * recognised, so the trigger distance itself adds nothing to the change.
     */
    protected float nDownX,nDownY;

    protected View mHeadButtonFrame;
    protected ImageView mReturn;
    protected TextView mTitle;
    protected ImageView mBattery;   //电量

    protected TextView mTime;
    protected BatteryReceiver mBatteryReceiver;

    protected ImageView mPlay1; //暂停按钮
    protected ImageView mNext;  //下一个
    protected SeekBar mProgressSeekBar;

    protected TextView mCurTime, mTotalTime;

    protected TextView mListButton; // 列表按钮
    protected TextView mDisplayMode; //显示比例
    protected TextView mSpeed;  //速度
    protected ImageView mLock;    //锁定屏幕控件
    protected ImageView mFullScreen; //全屏按钮

    protected View mBottomFunButtonFrame;

    public String nName,nUrl;

    private UTimer nMenuTimer;  // 控制 菜单 显示取消
    protected UTimer nTimer; //属于 播放控件 的时间更新控制器，暂停
    protected UTimer nTipsDisplayTimer; //消息显示时长计数器
    protected UTimer nTouchClickEventTimer; // 控制触屏单击事件
    /**
     * Number of quick taps seen since the last time nTouchClickEventTimer finished; a value of 2
     * when it finishes means a double tap.
     */
    protected int onClickSize;

    protected UTimer nSetupTimer; //设置 列表 隐藏时间计时器
    protected FrameLayout mSetupFrame;
    protected IListView mSetupList;

    protected boolean hasPlayList; //是否有播放列表
    protected LinearLayout mListFrame;
    protected VideoListManager nListManager;
    protected View mListView; // 列表的载体
    protected boolean isFloatMode; //是否处于 悬浮状态

    /**
     * Set while the progress bar is being dragged, either by the SeekBar itself or by a horizontal
     * swipe; hideMenu refuses to hide while it is true so the controls stay visible during the
     * drag.
     */
    protected boolean isUserSeeking; //用户正在 划动 SeekBar

    protected int nScreenWidth,nScreenHeight;
    /**
     * Pixels of finger travel per step of a gesture, and also the distance needed before a gesture
     * type is chosen; nTouchType holds 0 to 3 as noted below, and nTouchStartValue holds the value
     * the gesture starts from: a playback position for 1, a brightness for 2 and a volume for 3.
     */
    protected int nTouchTypeTriggerLength; //事件类型触发长度
    // 触摸时间类型 0:空 1:进度 2:亮度 3:音量
    protected int nTouchType,nTouchStartValue;

    protected int nLayoutStyle; //播放控件样式

    protected int nCurPosition;
    protected int nCurSpeenIndex = 2;


    public NPlayerImpl(Context context) {
        this(context,null);
    }

    /**
     * Builds the whole view tree through onStart; because Java runs this constructor body before
     * any subclass field initialisers, an overriding onStart cannot rely on subclass fields being
     * set yet.
     */
    public NPlayerImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
        onStart();
    }

    /**
     * Finds every view, attaches the listeners and creates the timers; steps that call a timer
     * must come after that timer is created.
     */
    protected void onStart(){
        inflate(getContext(), R.layout.nplayer_ijkplayer,this);
        // 设置总触屏层
        mTouchView = findViewById(R.id.touchView);
        // The touch listener returns false, so the view's own touch handling decides whether later
        // events arrive; being clickable makes it claim the gesture and keep receiving MOVE and UP
        // events.
        mTouchView.setClickable(true);
        mTouchView.setOnTouchListener(nTouchlistener);
        // 加载的背景控件
        mLoadingBackView = (NPlayViewLoadingView) findViewById(R.id.loadingBackView);
        // 获取播放控件 并 添加
        mVideoFrame = (FrameLayout) findViewById(R.id.videoFrame);
        mVideoView = new NIjkPlayer(getContext());
        mVideoFrame.addView(mVideoView);

        // 上底部菜单
        mHead = findViewById(R.id.headView);
        mBottom = findViewById(R.id.bottomView);
        mLoadView = findViewById(R.id.loadingView);

        mTips = (TextView) findViewById(R.id.tips);
        mTips.setVisibility(GONE);

        // 设置列表
        mSetupFrame = (FrameLayout) findViewById(R.id.setFrame);
        mSetupList = (IListView) findViewById(R.id.setList);
        // Rows of the settings list use this item layout; unselected names are drawn white and the
        // selected one uses the selectedName colour.
        mSetupList.inin(R.layout.nplayer_ijkplayer_setup_item);
        mSetupList.nAdapter.name_notselect_color = 0xffffffff;
        mSetupList.nAdapter.name_selected_color = getContext().getResources().getColor(R.color.selectedName);

        // 顶部菜单
        mReturn = (ImageView) findViewById(R.id.btReturn);
        mTitle = (TextView) findViewById(R.id.ttTitle);

        mHeadButtonFrame = findViewById(R.id.headFunFrame);
        mTime = (TextView) findViewById(R.id.time);
        mBattery = (ImageView) findViewById(R.id.electric);

        //set时间
        mTime.setText( UText.getTimeText(System.currentTimeMillis(), "HH:mm") );

        //其它
        mPlay1 = (ImageView) findViewById(R.id.play1);

        mNext = (ImageView) findViewById(R.id.next);
        mCurTime = (TextView) findViewById(R.id.curTime);
        mTotalTime = (TextView) findViewById(R.id.totalTime);
        mProgressSeekBar = findViewById(R.id.progress);
        // The progress bar's units are the same as the player's positions: seekTo and
        // getCurrentPositionWhenPlaying pass them straight across, and UText.stringForTime formats
        // them for display.
        mProgressSeekBar.setProgress(0);

        mBottomFunButtonFrame = findViewById(R.id.bottomFunButtonFrame);
        mListButton = findViewById(R.id.multiSet);
        mDisplayMode = findViewById(R.id.displayMode);
        mSpeed = findViewById(R.id.speed);
        mFullScreen = findViewById(R.id.fullscreen);

        //滑动进度条得到的参数赋值给该方法
        mProgressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            //触发操作，拖动
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // The first change with fromUser true marks a user drag; later changes during that
                // drag only show "current / total" tips, and programmatic updates never show tips.
                if(!isUserSeeking){
                    isUserSeeking = b;
                }else{
                    // 显示当前滑动时间
                    showTips(UText.stringForTime(i) + " / " + mTotalTime.getText().toString());
                }
            }

            //表示进度条刚开始拖动，开始拖动时候触发的操作
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            //停止拖动时候，也就是当某个拖动事件结束了，触发的操作;
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Hides the tip and restarts the menu timer so the bar stays a while after the
                // drag ends.
                exitTips();
                // 只有在 SeekBar 大于100项，且 进度在 100 - 全长 -100 才有拖动效果
                if(seekBar.getMax() > 100){
                    // A seek happens only when max is above 100 and the progress lies strictly
                    // between 100 and max-100; for example with max 60000, a release at 50 or
                    // 59950 is ignored while one at 30000 seeks.
                    if(seekBar.getProgress() > 100 && seekBar.getProgress() < seekBar.getMax() - 100){
                        // 重置 播放器的状态
                        if(mVideoView.getCurrentState()==6 || mVideoView.getCurrentState()==5){
                            mVideoView.onVideoResume(true);
                        }
                        mVideoView.seekTo(seekBar.getProgress());
                    }
                }
                // Cleared whether or not a seek was made, so the next programmatic progress update
                // is not taken for a drag.
                isUserSeeking = false;
            }

        });

        // 锁屏，全屏时使用
        mLock = findViewById(R.id.btLock);
        // Lock toggles between hiding every bar and bringing them back; unlocking also calls
        // reloadView so the controls match the current mode again.
        mLock.setOnClickListener(l ->{
            isLockup = !isLockup;
            if(isLockup){
                mLock.setImageResource(R.mipmap.ic_lock);
                hideMenu();
            }else{
                mLock.setImageResource(R.mipmap.ic_lock2);
                showMenu();
                reloadView();
            }
        });

        //列表
        mListFrame = (LinearLayout) findViewById(R.id.listFrame);
        mListView = findViewById(R.id.listView);
        mListButton.setOnClickListener(l ->{
            hideMenu();
            showPlayList();
        });

        // nListManager is not checked for null before toNext is called.
        mNext.setOnClickListener(l ->{
            nListManager.toNext();
        });

        mListView.setVisibility(GONE);

        mPlay1.setOnClickListener(l ->{
            onClickPlay();
        });

        //配置
        ininConfig();

        //开启广播
        ininReceiver();
        //界面配置
        reloadView();

        // 消息计数器
        nTipsDisplayTimer = new UTimer().inin(getContext());
        // Tips disappear when this timer finishes; showTips and each touch release restart it.
        nTipsDisplayTimer.setOnListener(new UTimer.OnListener(){

            @Override
            public void finish() {
                mTips.setVisibility(GONE);
            }

            @Override
            public void count(int time) {
            }
        });

        // 菜单计数器
        nMenuTimer = new UTimer().inin(getContext());
        nMenuTimer.setOnListener(new UTimer.OnListener(){

            @Override
            public void finish() {
                if(mVideoView==null){
                    return;
                }
                // The bars are hidden automatically only in player state 2 or 3; in any other
                // state they stay on screen.
                if(mVideoView.getCurrentState()==2 || mVideoView.getCurrentState()==3){
                    hideMenu();
                }
            }

            @Override
            public void count(int time) {
            }
        });

        // Runs last because showMenu starts nMenuTimer, which is only created just above.
        showMenu();

    }

    //触摸监听事件
    private View.OnTouchListener nTouchlistener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // DOWN records the start point, MOVE first picks a gesture type and then applies it,
            // and UP settles taps and any pending seek.
            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    // 触摸计数器，如果有值得先停止
                    if(nTouchClickEventTimer!=null){
                        // A new touch cancels a pending single-tap timer, which lets a second tap
                        // arrive and raise onClickSize to 2.
                        nTouchClickEventTimer.stop();
                    }
                    nTouchType = 0;
                    nDownX = event.getX();
                    nDownY = event.getY();
                    nDownTime = System.currentTimeMillis();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if(!isLockup){
                        // 先确认 触摸事件类型
                        if(nTouchType==0 ){
                            // Horizontal travel is tested first, so a diagonal drag that passes
                            // the trigger distance on both axes becomes a progress gesture.
                            if(Math.abs(nDownX - event.getX())>nTouchTypeTriggerLength){
                                nTouchType = 1;
                                nTouchStartValue = mVideoView.getCurrentPositionWhenPlaying();
                            }else if(Math.abs(nDownY - event.getY())>nTouchTypeTriggerLength){
                                // The screen sizes are read once in ininConfig and never swapped,
                                // so in horizontal full screen the stored height is used as the
                                // width to find the middle of the screen.
                                int halfWidth = nScreenWidth/2;
                                if(isFullScreen && isHorizontal){
                                    halfWidth = nScreenHeight/2;
                                }
                                if(nDownX<halfWidth){
                                    nTouchType = 2;
                                    nTouchStartValue = USystem.get屏幕亮度(getActivity());
                                    // A negative brightness reading is replaced by 100 so the
                                    // gesture has a start value inside the 1 to 255 range.
                                    if(nTouchStartValue<0){
                                        nTouchStartValue = 100;
                                    }
                                }else{
                                    nTouchType = 3;
                                    nTouchStartValue = USystem.getCurAudioVolume(getContext());;
                                }
                            }

                            // Resetting the start point here means that only movement after the
                            // type was chosen counts.
                            if(nTouchType!=0){
                                nDownX = event.getX();
                                nDownY = event.getY();
                            }
                        }else{
                            if(nTouchType == 1){
                                // Max is 0 while loading (reloadSetup) and after stop, so swipes
                                // do nothing then.
                                if(mProgressSeekBar.getMax()!=0){
                                    isUserSeeking = true;
                                    //左滑动 为 负数 右滑 为 正数
                                    int time  = ((int) (Math.abs(nDownX - event.getX())/nTouchTypeTriggerLength)) * 1000;
                                    if(nDownX>event.getX()){
                                        time = -time;
                                    }
                                    time = nTouchStartValue + time;
                                    mProgressSeekBar.setProgress(time);
                                    showMenu2();
                                }
                            }else{
                                // A downward drag gives a negative change, so moving up raises
                                // brightness or volume.
                                int changeValue = ((int) (Math.abs(nDownY - event.getY()) / nTouchTypeTriggerLength));
                                if(nDownY<event.getY()){
                                    changeValue = -changeValue;
                                }

                                if(nTouchType == 2){
                                    // Brightness moves 5 per step and is clamped to 1 to 255; for
                                    // example a start of 100 and 6 upward steps give 130, shown as
                                    // 130/255 ≈ 50%.
                                    float result = nTouchStartValue + changeValue*5;
                                    if(result < 1){
                                        result = 1;
                                    }
                                    if(result>255){
                                        result = 255;
                                    }
                                    showTips("亮度：" +(int)(result / 255.0 * 100.0) + "%");
                                    UUi.set屏幕亮度(getActivity(),(int) result);
                                }else if(nTouchType == 3){
                                    // Volume moves one level per step, clamped to 0 and the stream
                                    // maximum; for example max 15 and result 7 show 7/15 ≈ 46%.
                                    float result = nTouchStartValue + changeValue;
                                    int max = USystem.getMaxAudioVolume(getContext());
                                    if(result < 0){
                                        result = 0;
                                    }
                                    if(result>max){
                                        result = max;
                                    }
                                    USystem.setAudioVolume(getContext(),(int) result);
                                    String str = "音量：" +(int)((double) result / max * 100.0) + "%";
                                    showTips(str);
                                }

                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Restarts the tip timer so a gesture's brightness, volume or time tip fades
                    // after the finger lifts.
                    nTipsDisplayTimer.start(2,500);

                    // 计算点击事件触发
                    if( nTouchType==0 && System.currentTimeMillis()-nDownTime < 500){
                        // A tap counts only when no gesture type was chosen and the finger was
                        // down under 500 ms; any other release resets the count.
                        onClickSize++;
                        nTouchClickEventTimer.start(1,300);
                    }else{
                        onClickSize = 0;
                    }

                    if(isUserSeeking){
                        // The swipe seeks only when the target differs from the current position
                        // by more than 3000; with the 3-step swipe above, exactly 3000 away, no
                        // seek happens.
                        int progress = mProgressSeekBar.getProgress();
                        // 防止滑动量过小，即设定为 3秒
                        if( Math.abs(progress - mVideoView.getCurrentPositionWhenPlaying())>3000){
                            mVideoView.seekTo(progress);
                        }
                        isUserSeeking = false;
                    }

                    //setup
                    hideSetupView();
                    // Every release closes the settings panel and the play list.
                    mListView.setVisibility(GONE);
                    break;
            }
            // Returning false lets the clickable view's own touch handling run after this
            // listener.
            return false;
        }
    };

    /**
     * Falls back to App.getAty() when the context is not an Activity. Callers such as
     * hideStatebarAnNavbar check the result for null.
     */
    protected Activity getActivity(){
        if(getContext() instanceof Activity){
            return (Activity) getContext();
        }
        return App.getAty();
    }

    //屏幕触摸事件，时间
    protected long nDownTime;

    // 设定配置
    protected void ininConfig(){
        // Screen size is captured once here, so later rotation does not change the half-width test
        // or the list width in reloadView.
        nScreenWidth = ScreenUtils.getScreenWidth(getContext());
        nScreenHeight = ScreenUtils.getScreenHeight(getContext());

        // 事件触初始值
        nTouchTypeTriggerLength = nScreenWidth / 40;

        // Trigger length is a fortieth of the screen width clamped to 20 to 100; for example width
        // 1080 gives 27, and width 720 gives 18, raised to 20.
        if(nTouchTypeTriggerLength>100){
            nTouchTypeTriggerLength = 100;
        }
        if(nTouchTypeTriggerLength<20){
            nTouchTypeTriggerLength = 20;
        }

        // 触屏事件控制
        nTouchClickEventTimer = new UTimer().inin(getContext());
        // Decides what the settled taps mean: two taps toggle play unless locked; otherwise it
        // closes an open settings panel, or, if none is open, hides the menus when the bottom bar
        // or lock is showing and shows them when not.
        nTouchClickEventTimer.setOnListener(new UTimer.OnListener() {
            @Override
            public void finish() {
                App.log("onClickSize", onClickSize);
                // Three or more quick taps do not equal 2, so they act like a single tap.
                if(onClickSize==2 && !isLockup){
                    onClickPlay();
                }else{
                    if(mSetupFrame.getVisibility()==VISIBLE){
                        mSetupFrame.setVisibility(GONE);
                    }else{
                        if(mBottom.getVisibility()==VISIBLE || mLock.getVisibility()==VISIBLE){
                            hideMenu();
                        }else{
                            showMenu();
                        }
                    }
                }
                onClickSize = 0;
            }

            @Override
            public void count(int time) {
            }
        });

    }

    // 显示 消息
    protected void showTips(String text){
        // Showing a tip also restarts the menu timer, so the bars stay up while tips keep
        // changing.
        nMenuTimer.start(5,1000);
        nTipsDisplayTimer.start(3,1000);
        mTips.setVisibility(VISIBLE);
        mTips.setText(text);
    }

    // 退出 显示消息状态
    protected void exitTips(){
        // Restarts the menu timer with (5,3000) rather than the (5,1000) used by showTips.
        nMenuTimer.start(5,3000);
        mTips.setVisibility(GONE);
    }

    // 重新加载视图
    protected void reloadView(){
        // Float mode hides the head buttons, full screen toggle, lock and return button, then
        // returns before the live, list and full screen rules below are applied.
        if(isFloatMode){
            mHeadButtonFrame.setVisibility(GONE);
            mFullScreen.setVisibility(GONE);
            mLock.setVisibility(GONE);
            mReturn.setVisibility(GONE);
            return;
        }

        // A live stream has no seek bar; the current time text is replaced by a live label and the
        // total time is hidden.
        if(isLive){
            mProgressSeekBar.setVisibility(GONE);
            mCurTime.setVisibility(VISIBLE);
            mCurTime.setText("直播");
            mTotalTime.setVisibility(GONE);
        }else{
            mProgressSeekBar.setVisibility(VISIBLE);
            mTotalTime.setVisibility(VISIBLE);
            // When there is a play list, this branch leaves the next button's visibility
            // unchanged; the full screen branch below sets it from hasNext.
            if(hasPlayList){
                mListButton.setVisibility(VISIBLE);
            }else{
                mNext.setVisibility(GONE);
                mListButton.setVisibility(GONE);
            }

        }

        // In full screen the list view is as wide as the stored screen width, full height when
        // horizontal and square when vertical.
        if(isFullScreen){
            mHead.setVisibility(VISIBLE);
            mTitle.setVisibility(VISIBLE);
            mReturn.setVisibility(VISIBLE);
            mHeadButtonFrame.setVisibility(VISIBLE);
            mTime.setVisibility(VISIBLE);
            mBattery.setVisibility(VISIBLE);
            mBottomFunButtonFrame.setVisibility(VISIBLE);

            if(hasNext()){
                mNext.setVisibility(VISIBLE);
            }else{
                mNext.setVisibility(GONE);
            }

            FrameLayout.LayoutParams ps = (FrameLayout.LayoutParams) mListView.getLayoutParams();
            ps.width = nScreenWidth;
            if(isHorizontal){
                ps.height = FrameLayout.LayoutParams.MATCH_PARENT;
            }else{
                ps.height = ps.width;
            }
            mListView.setLayoutParams(ps);
        }else{
            mHead.setVisibility(GONE);
            mTitle.setVisibility(GONE);
            mTime.setVisibility(GONE);
            mBattery.setVisibility(GONE);
            mBottomFunButtonFrame.setVisibility(GONE);
            mNext.setVisibility(GONE);

        }
        // Any view refresh closes the play list.
        mListView.setVisibility(GONE);

    }

    //menu 自动隐藏 菜单
    public void showMenu2(){
        // Restarts the menu timer with (3,3000) after showMenu has started it with (6,1000), so
        // this call's timer values are the ones left running.
        showMenu();
        nMenuTimer.start(3,3000);
    }

    public void showMenu(){
        // Every call restarts the auto-hide timer, so frequent calls keep the bars visible.
        nMenuTimer.start(6,1000);
        if(isFullScreen){
            mLock.setVisibility(VISIBLE);
            if(!isLockup){
                mHead.setVisibility(VISIBLE);
                mBottom.setVisibility(VISIBLE);
            }else{
                mHead.setVisibility(GONE);
                mBottom.setVisibility(GONE);
            }
        }else{
            mBottom.setVisibility(VISIBLE);
            mLock.setVisibility(GONE);
        }
    }


    public void hideMenu(){
        // Does nothing during a drag so the progress bar cannot vanish under the finger.
        if(isUserSeeking){
            return;
        }
        mBottom.setVisibility(GONE);
        mLock.setVisibility(GONE);
        if(isFullScreen){
            mHead.setVisibility(GONE);
            if(nMenuTimer!=null){
                nMenuTimer.stop();
            }
        }else{
            mHead.setVisibility(GONE);
            if(nMenuTimer!=null){
                nMenuTimer.stop();
            }
        }

        if(isFullScreen){
            hideStatebarAnNavbar();
        }


    }

    /**
     * Receives the battery-changed and minute time-tick broadcasts and updates the battery icon or
     * the clock text.
     */
    private class BatteryReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if(Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())){
                // A missing level extra reads as 0 and shows the lowest icon.
                int level = intent.getIntExtra("level",0);
                // Level buckets: above 95 uses the 100 icon, 76 to 95 the 80 icon, 51 to 75 the 60
                // icon, 31 to 50 the 40 icon, 20 to 30 the 20 icon, and below 20 the 10 icon.
                if(level>95)
                {
                    mBattery.setImageResource(R.mipmap.ic_dl_100);
                }
                else if(level>75)
                {
                    mBattery.setImageResource(R.mipmap.ic_dl_80);
                }
                else if(level>50)
                {
                    mBattery.setImageResource(R.mipmap.ic_dl_60);
                }
                else if(level>30)
                {
                    mBattery.setImageResource(R.mipmap.ic_dl_40);
                }
                else if(level>=20)
                {
                    mBattery.setImageResource(R.mipmap.ic_dl_20);
                }
                else
                {
                    mBattery.setImageResource(R.mipmap.ic_dl_10);
                }
            }else if(Intent.ACTION_TIME_TICK.equals(intent.getAction())){
                // The clock text is otherwise set only once in onStart, so this tick is what keeps
                // it current.
                mTime.setText( UText.getTimeText(System.currentTimeMillis(), "HH:mm"));
            }
        }
    }

    /**
     * Registers on the view's context; because battery-changed is a sticky broadcast, the current
     * level is usually delivered right after registering, which fills the icon at once.
     */
    protected void ininReceiver(){
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        mIntentFilter.addAction(Intent.ACTION_TIME_TICK);
        mBatteryReceiver = new BatteryReceiver();
        getContext().registerReceiver(mBatteryReceiver,mIntentFilter);
    }

    /**
     * Must use the same context that registered the receiver; kill() is the only caller here.
     */
    private void killReceiver(){
        getContext().unregisterReceiver(mBatteryReceiver);
    }

    protected void showBufferingView(){
        mLoadView.setVisibility(VISIBLE);
    }

    protected void hideBufferingView(){
        mLoadView.setVisibility(GONE);
    }

    //显示设置列表
    protected void showSetupView(int checked,int width,int Y
            , OnIntListener listener, String... set){
        // Rebuilds the list from set each call; checked must be a valid index into set, since
        // get(checked) is used to mark the initial choice.
        mSetupList.clear();
        for (String item:set){
            mSetupList.add(new IListItem(item));
        }
        // The width argument is used as the panel's X position and Y as its Y position.
        mSetupFrame.setX(width);
        mSetupFrame.setY(Y);

        mSetupList.get(checked).select = true;

        mSetupList.nAdapter.notifyDataSetChanged();

        mSetupFrame.setVisibility(VISIBLE);

        //自动隐藏
        if(nSetupTimer==null){
            // The hide timer is created once and reused; each call and each item click restart it.
            nSetupTimer = new UTimer().inin(getContext());
            nSetupTimer.setOnListener(new UTimer.OnListener() {
                @Override
                public void finish() {
                    mSetupFrame.setVisibility(GONE);
                }

                @Override
                public void count(int time) {
                }
            });
        }
        nSetupTimer.start(3,1000);

        // The click listener is replaced on every call, so the listener argument of the latest
        // call receives the clicked index after the selection marks are moved to that row.
        mSetupList.setOnItemClickListener((adapter,view,position) ->{
            for(IListItem item:mSetupList.getList()){
                item.select = false;
            }
            mSetupList.get(position).select = true;
            mSetupList.re();
            listener.i(position);
            nSetupTimer.start(3,1000);
        });
    }

    //隐藏
    protected void hideSetupView(){
        mSetupFrame.setVisibility(GONE);
    }

    // 加入 播放列表管理
    public void setListManager(VideoListManager m){
        // hasPlayList simply mirrors whether a manager is set; reloadView is not called here, so
        // buttons update on the next refresh.
        nListManager = m;
        hasPlayList = m!=null;
    }

    // 如果有列表，是否有下一个
    protected boolean hasNext(){
        // Without a manager there is never a next item, which keeps nListManager from being
        // touched when null.
        if(!hasPlayList){
            return false;
        }
        return nListManager.isNext();
    }

    //显示播放列表
    protected void showPlayList(){
        // With no manager the list is not shown and the view is refreshed instead.
        if(nListManager ==null){
            reloadView();
            return;
        }
        mListView.setVisibility(VISIBLE);
    }

    //name 设置和场景无关
    public void setName(String name){
        mTitle.setText(name);
    }

    /**
     * The isLive argument shadows the field and is passed only to setUp; the isLive field that
     * reloadView reads is left as it was.
     */
    public void start(String url,boolean isLive){

        // nTimer is not created in this class, so it must be set before start is called.
        nTimer.start(500);//watchDog

        reloadView();//loading

        // Runs after reloadView so the seek bar and total time that reloadView may show are hidden
        // again, and max goes to 0, until loading finishes.
        reloadSetup();

        showBufferingView();

        showMenu();

        // The previous video is released before the new URL is set up and playback is started and
        // resumed.
        mVideoView.releaseVideos();

        mProgressSeekBar.setProgress(0);
        mProgressSeekBar.setSecondaryProgress(0);

        mVideoView.setUp(url,isLive,nName);
        mVideoView.startPlayLogic();
        mVideoView.onVideoResume();
    }

    //重载
    public void reloadSetup(){
        // Max 0 makes swipe seeking inactive until a real duration is set on the bar.
        mProgressSeekBar.setMax(0);
        mCurTime.setText("加载中");
        mTotalTime.setVisibility(GONE);
        mProgressSeekBar.setVisibility(GONE);
    }

    public void pause(){
        if(mVideoView!=null){
            mVideoView.onVideoPause();
        }
    }

    /**
     * Max is set to 0 so swipes cannot seek a stopped player.
     */
    public void stop(){
        if(mVideoView==null){
            return;
        }
        pause();
        mProgressSeekBar.setMax(0);
        mVideoView.onVideoPause();
    }

    // 设置控件样式
    public void setHorizontal(boolean isHorizontal) {
        this.isHorizontal = isHorizontal;
    }

    /**
     * Entering full screen hides the system bars; leaving it clears the lock so the normal
     * controls come back.
     */
    public void setFullScreen(boolean isFullScreen, boolean isHorizontal) {
        this.isFullScreen = isFullScreen;
        setHorizontal(isHorizontal);
        if(isFullScreen){
            hideStatebarAnNavbar();
        }
        if(!isFullScreen){
            isLockup = false;
        }
        reloadView();
        showMenu2();
    }

    /**
     * After this mVideoView is null; pause, stop and resume check for that and return, while other
     * calls still use it.
     */
    public void kill(){
        stop();
        killReceiver();
        mVideoView.kill();
        mVideoView.destroyDrawingCache();
        mVideoView = null;
    }

    public void resume() {
        if(mVideoView==null){
            return;
        }

        mVideoView.onVideoResume();
    }

    public void hideStatebarAnNavbar(){
        // getActivity may return null when neither the context nor App.getAty() gives an Activity,
        // so the bars are only hidden when one is found.
        if(getActivity()!=null){
            ImmersionBar.with(getActivity()).hideBar(BarHide.FLAG_HIDE_BAR).init();
        }
    }

    public int getCurrProgress(){
        return mProgressSeekBar.getProgress();
    }

    public int getVideoWidth(){
        // Any exception, such as calling this after kill when the player is null, gives 0.
        try{
            return mVideoView.getCurrentVideoWidth();
        }catch (Exception e){
            return 0;
        }

    }

    public int getVideoHeight(){
        try{
            return mVideoView.getCurrentVideoHeight();
        }catch (Exception e){
            return 0;
        }
    }

    // 显示连接服务器的加载提示
    public void setParserView(){
        mLoadingBackView.show("链接服务器",null);
        mLoadingBackView.setVisibility(VISIBLE);
    }

    // 播放 / 暂停 切换
    protected void onClickPlay(){
        // State 2 or 3 pauses and keeps the menus up; state 5 or 6 resumes; any other state does
        // nothing.
        int state = mVideoView.getCurrentState();
        if(state == 2 || state==3){
            pause();
            showMenu();
        }else if(state==5 || state==6){
            mVideoView.onVideoResume();
        }
    }

    //设置加载器 参数
    public void setLoadingTips(String text, View.OnClickListener l){
        // When J.empty2(text) is true the loading view is hidden; otherwise it shows the text with
        // the optional click handler.
        if(J.empty2(text)){
            mLoadingBackView.hide();
        }else{
            mLoadingBackView.show(text,l);
        }
    }

    public void setLoadingTips2(String text){
        mLoadingBackView.show(text);
    }

    /**
     * Only reloadView reads this flag, so the change shows at once through that call.
     */
    public void setFloatMode(boolean use){
        isFloatMode = use;
        reloadView();
    }

    public void setOnFullScreenStateChangeListener(OnBooleanEvent f){
        // The old full screen value is passed as the horizontal flag, so entering full screen
        // passes false and leaving passes true; the callback gets the new state before the play
        // list is shown in mListFrame.
        mFullScreen.setOnClickListener(l ->{
            boolean old = isFullScreen;
            setFullScreen(!isFullScreen,old);
            f.end(isFullScreen);
            if(isFullScreen){
                if(nListManager!=null){
                    nListManager.show(mListFrame);
                }
            }
        });
        // The return button only leaves full screen and does nothing when the view is not full
        // screen.
        mReturn.setOnClickListener(l ->{
            if(!isFullScreen){
                return;
            }
            setFullScreen(false,false);
            f.end(isFullScreen);
        });
    }

}
