/*
 * A video player overlay that inflates its layout, puts an NIjkPlayer into the video frame, and
 * wires the head and bottom menus, seek bar, lock button, playlist button and setup list around
 * it. One touch listener on the touch view sorts each gesture into a tap or double tap, a
 * horizontal seek drag, or a vertical drag that sets brightness on the left side and volume on the
 * right. Timers hide the tips, the menu and the setup list after a delay. State flags such as
 * isFullScreen, isLive, hasPlayList, isFloatMode and isLockup only take effect when reloadView and
 * showMenu run again. A receiver registered at construction updates the battery icon and clock
 * until kill() unregisters it and drops the video view.
 */
package cn.nr19.mbrowser.frame.function.video.ijk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.BatteryManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.frame.function.video.NPlayerLoadingView;
import cn.nr19.mbrowser.frame.function.video.VideoListManager;
import cn.nr19.u.ScreenUtils;
import cn.nr19.u.UTimer;
import cn.nr19.u.event.OnBooleanEvent;
import cn.nr19.u.event.OnIntListener;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;
import cn.nr19.u.USystem;
import cn.nr19.utils.android.UUi;
import cn.nr19.u.view_list.i_list.IListView;
import cn.nr19.u.view_list.i_list.ItemList;

import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;

public abstract class NPlayerImpl extends FrameLayout {

    /**
     * Created in onStart and set to null by kill(). pause, stop, resume and the menu timer check
     * for null; the other users of this field do not.
     */
    protected NIjkPlayer mVideoView;
    protected FrameLayout mVideoFrame;

    public String nUrl;
    public String nName;
    protected boolean isHorizontal;
    protected boolean isLockup;
    /**
     * Set by a user change on the seek bar or by a horizontal drag. While it is true, hideMenu
     * does nothing, and ACTION_UP applies the pending seek and then clears it.
     */
    protected boolean isUserSeeking;
    protected boolean isPlayIng;
    protected boolean isLive;
    /**
     * Changed only by setListManager, and it is true exactly when a manager was given.
     */
    protected boolean hasPlayList;
    protected boolean isFullScreen;
    /**
     * When true, reloadView hides the head frame, full-screen, lock and return views and returns
     * before any other branch runs.
     */
    protected boolean isFloatMode;
    private UTimer nMenuTimer;

    /**
     * Read once in ininConfig. These values set the drag threshold, the left/right split for
     * vertical drags and the width of the playlist view.
     */
    protected int nScreenWidth;
    protected int nScreenHeight;

    protected int nCurPosition;
    protected VideoListManager nListManager;

    protected int nCurSpeenIndex = 2;
    protected int nLayoutStyle;
    protected UTimer nSetupTimer;
    protected FrameLayout mSetupFrame;
    /**触摸事件*/
    protected View mTouchView;
    /**
     * Set on ACTION_DOWN, then moved to the current point once a gesture type is chosen, so later
     * deltas are measured from where the gesture was recognised.
     */
    protected float nDownX,nDownY;
    protected long nDownTime;
    /**
     * Counts quick taps while nTouchClickEventTimer runs. When the timer finishes, a count above 1
     * toggles play and a count of 1 acts as a single tap.
     */
    protected int onClickSize;
    protected UTimer nTouchClickEventTimer;
    protected UTimer nTipsDisplayTimer;

    /** 类型：0无、1播放进度、2屏幕亮度、3媒体声音*/
    protected int nTouchType;
    /**触发临界值*/
    protected int nTouchTypeTriggerLength;
    /**触媒起点值*/
    protected int nTouchStartValue;

    protected View mHead,mBottom;
    protected NPlayerLoadingView mLoadingBackView;

    protected View mLoadView;
    protected TextView mTips;
    protected TextView mListButton;
    protected ImageView mLock;
    protected IListView mSetupList;
    /**
     * start() calls nTimer.start(500) first, so this must be assigned before start is used.
     */
    protected UTimer nTimer;
    protected View mListView;

    protected TextView mTitle;
    protected TextView mTime;
    protected ImageView mBattery;
    protected ImageView mFullScreen;
    protected ImageView mPlay1,mNext;
    protected TextView mCurTime,mTotalTime;
    protected SeekBar mProgressSeekBar;
    protected View mBottomFunButtonFrame;
    protected TextView mDisplayMode;
    protected TextView mSpeed;

    protected View mHeadFrame;
    protected ImageView mReturn;
    protected LinearLayout mListFrame;
    protected BatteryReceiver mBatteryReceiver;

    public final static int LayoutStyleDefault = 0;
    public final static int LayoutStyleSuspension = 1;

    public NPlayerImpl(Context context) {
        this(context, null);
    }

    /**
     * onStart runs inside this constructor, so a subclass override of onStart runs before that
     * subclass's own field initialisers.
     */
    public NPlayerImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
        onStart();
    }

    /**
     * The order matters: ininConfig creates the tap timer before any touch can reach the listener,
     * and the tips and menu timers are created before the final showMenu call, which starts
     * nMenuTimer.
     */
    protected void onStart(){
        inflate(getContext(), R.layout.nplayer_ijkplayer_g2, this);

        mTouchView = findViewById(R.id.touchView);
        mTouchView.setClickable(true);
        mTouchView.setOnTouchListener(nTouchlistener);

        mLoadingBackView = (NPlayerLoadingView) findViewById(R.id.loadingBackView);
        mVideoFrame = (FrameLayout) findViewById(R.id.videoFrame);
        // The player view is built in code and added to videoFrame, so every overlay view in the
        // layout stays separate from it.
        mVideoView = new NIjkPlayer(getContext());
        mVideoFrame.addView(mVideoView);

        /*顶*/
        mHead = findViewById(R.id.headView);
        mBottom = findViewById(R.id.bottomView);

        mLoadView = findViewById(R.id.loadingView);
        mTips = findViewById(R.id.tips);
        mTips.setVisibility(GONE);

        mSetupFrame = findViewById(R.id.setFrame);
        mSetupList = findViewById(R.id.setList);
        // Setup items use their own row layout: white text when not selected and the selectedName
        // colour when selected.
        mSetupList.inin(R.layout.nplayer_ijkplayer_setup_item);
        mSetupList.nAdapter.name_notselect_color = Color.WHITE;
        mSetupList.nAdapter.name_selected_color = getContext().getResources().getColor(R.color.selectedName);

        mReturn = findViewById(R.id.btReturn);
        mTitle = findViewById(R.id.ttTitle);
        mHeadFrame = findViewById(R.id.headFunFrame);
        mTime = findViewById(R.id.time);
        mBattery = findViewById(R.id.electric);
        // Sets the clock at once. After that, ACTION_TIME_TICK in BatteryReceiver refreshes it.
        mTime.setText(UText.getTimeText(System.currentTimeMillis(), "HH:mm"));

        mPlay1 = findViewById(R.id.play1);
        mNext = findViewById(R.id.next);
        /*底部*/
        mCurTime = findViewById(R.id.curTime);
        mTotalTime = findViewById(R.id.totalTime);

        mProgressSeekBar = findViewById(R.id.progress);
        mProgressSeekBar.setProgress(0);
        mBottomFunButtonFrame = findViewById(R.id.bottomFunButtonFrame);
        mListButton = findViewById(R.id.multiSet);
        mDisplayMode = findViewById(R.id.displayMode);
        mSpeed = findViewById(R.id.speed);
        mFullScreen = findViewById(R.id.fullscreen);

        mProgressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The first change with fromUser true only turns isUserSeeking on. Tips appear
                // from the next change on, including programmatic setProgress calls made while a
                // drag seek is active.
                if( !isUserSeeking ){
                    isUserSeeking = fromUser;
                }else {
                    showTips(UText.stringForTime(progress) +" / "+mTotalTime.getText().toString());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                exitTips();
                // Seeks only when the target lies strictly between 100 and max-100. With max
                // 60000, a release at 50 or 59950 is ignored, but isUserSeeking is still cleared
                // below.
                if( seekBar.getMax() > 100 && seekBar.getProgress() > 100 && seekBar.getProgress() < seekBar.getMax() - 100){
                    // In states 5 or 6 the player is resumed before seekTo is called.
                    if(mVideoView.getCurrentState() == 6 || mVideoView.getCurrentState() == 5)
                        mVideoView.onVideoResume(true);
                    mVideoView.seekTo(seekBar.getProgress());
                }
                isUserSeeking = false;
            }
        });

        mLock = findViewById(R.id.btLock);
        // When locked, showMenu hides the head and bottom but still shows the lock in full screen,
        // so the user can tap it again to unlock.
        mLock.setOnClickListener((view)->{
            isLockup = !isLockup;
            if(isLockup){
                mLock.setImageResource(R.mipmap.ic_lock);
                hideMenu();
            }else {
                mLock.setImageResource(R.mipmap.ic_lock2);
                showMenu();
            }
            reloadView();
        });
        mListFrame = (LinearLayout) findViewById(R.id.listFrame);
        mListView = findViewById(R.id.listView);

        // Closes the menu first so the playlist view is not covered by it.
        mListButton.setOnClickListener(view -> {
            hideMenu();
            showPlayList();
        });
        mNext.setOnClickListener((view -> {
            // Calls nListManager without a null check. reloadView shows this button only in full
            // screen and only when hasNext() is true, and hasNext() requires a manager.
            nListManager.toNext();
        }));
        mListView.setVisibility(GONE);
        mPlay1.setOnClickListener((view -> {
            onClickPlay();
        }));

        ininConfig();
        ininReceiver();
        reloadView();

        /*tips显示时长*/
        nTipsDisplayTimer = new UTimer().inin(getContext());
        nTipsDisplayTimer.setOnListener(new UTimer.OnListener() {
            @Override
            public void finish() {
                mTips.setVisibility(GONE);
            }

            @Override
            public void count(int i) {

            }
        });

        /*菜单显示时长*/
        nMenuTimer = new UTimer().inin(getContext());
        nMenuTimer.setOnListener(new UTimer.OnListener() {
            @Override
            public void finish() {
                // This callback can still fire after kill() has set mVideoView to null.
                if(mVideoView == null)
                    return;
                // The menu auto-hides only in states 2 or 3. In any other state it stays visible.
                if( mVideoView.getCurrentState() == 2
                    || mVideoView.getCurrentState() == 3 )
                    hideMenu();
            }

            @Override
            public void count(int i) {

            }
        });

        // Must come after nMenuTimer is created, because showMenu starts that timer.
        showMenu();
    }

    /**
     * Reads the screen size and sets the drag threshold. The threshold is width/40, clamped to
     * 20..100: width 1080 gives 27, width 720 gives 18 which becomes 20, and width 4800 gives 120
     * which becomes 100.
     */
    protected void ininConfig(){
        nScreenWidth = ScreenUtils.getScreenWidth(getContext());
        nScreenHeight = ScreenUtils.getScreenHeight(getContext());

        /*触摸类型触发距离临界值,20~100*/
        nTouchTypeTriggerLength = nScreenWidth/40;
        if( nTouchTypeTriggerLength > 100){
            nTouchTypeTriggerLength = 100;
        }
        if( nTouchTypeTriggerLength < 20){
            nTouchTypeTriggerLength = 20;
        }
        /*触摸点击事件延时*/
        nTouchClickEventTimer = new UTimer().inin(getContext());
        nTouchClickEventTimer.setOnListener(new UTimer.OnListener() {
            @Override
            public void finish() {
                // A count of 2 or more at finish means a double tap, which toggles play or pause.
                if( onClickSize > 1){
                    onClickPlay();
                }else {
                    if( mSetupFrame.getVisibility() == VISIBLE){
                        mSetupFrame.setVisibility(GONE);
                    }else {
                        // The lock is checked as well, because a locked full-screen player shows
                        // only the lock and not the bottom bar.
                        if(mBottom.getVisibility() == VISIBLE || mLock.getVisibility() == VISIBLE )
                            hideMenu();
                        else
                            showMenu();
                    }
                }
                // Resets the count so the next tap sequence starts from zero.
                onClickSize = 0;
            }
            @Override
            public void count(int i) {

            }
        });
    }

    /**
     * Shows a transient message. It starts the tips timer, which hides mTips on finish, and starts
     * the menu timer so the menu stays up while the message is visible.
     */
    protected void showTips(String s){
        nMenuTimer.start(5,1000);
        nTipsDisplayTimer.start(3,1000);
        mTips.setVisibility(VISIBLE);
        mTips.setText(s);
    }
    /**
     * Hides the tip at once and starts the menu timer with longer arguments, so the menu stays up
     * for a while after the seek ends.
     */
    protected void exitTips(){
        nMenuTimer.start(5,3000);
        mTips.setVisibility(GONE);
    }

    /**状态改变后重置视图显示*/
    protected void reloadView(){
        if( isFloatMode ){
            mHeadFrame.setVisibility(GONE);
            mFullScreen.setVisibility(GONE);
            mLock.setVisibility(GONE);
            mReturn.setVisibility(GONE);
            return;
        }

        // For a live stream the seek bar and total time are hidden and the current-time label
        // shows the live text. mListButton is left untouched in this branch.
        if(isLive){
            mProgressSeekBar.setVisibility(GONE);
            mCurTime.setVisibility(VISIBLE);
            mCurTime.setText("直播");
            mTotalTime.setVisibility(GONE);
        }else {
            mProgressSeekBar.setVisibility(VISIBLE);
            mTotalTime.setVisibility(VISIBLE);
            if(hasPlayList){
                mListButton.setVisibility(VISIBLE);
            }else {
                mNext.setVisibility(GONE);
                mListButton.setVisibility(GONE);
            }
        }
        if( isFullScreen ){
            mReturn.setVisibility(VISIBLE);
            mHeadFrame.setVisibility(VISIBLE);
            mBottomFunButtonFrame.setVisibility(VISIBLE);
            if(hasNext()){
                mNext.setVisibility(VISIBLE);
            }else {
                mNext.setVisibility(GONE);
            }

            // In full screen the playlist is as wide as the screen: it fills the parent height
            // when horizontal and is square (nScreenWidth high) otherwise.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mListView.getLayoutParams();
            layoutParams.width = nScreenWidth;
            if(isHorizontal)
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            else
                layoutParams.height = nScreenWidth;
            mListView.setLayoutParams(layoutParams);
        }else {
            mReturn.setVisibility(GONE);
            mHeadFrame.setVisibility(GONE);
            mBottomFunButtonFrame.setVisibility(GONE);
            mNext.setVisibility(GONE);
        }

        // Every refresh closes the playlist, so any state change also dismisses it.
        mListView.setVisibility(GONE);
    }

    /**
     * Shows the menu and then starts the menu timer again with (3,3000), replacing the (6,1000)
     * start made inside showMenu.
     */
    public void showMenu2(){
        showMenu();
        nMenuTimer.start(3,3000);
    }
    /**
     * The lock button appears only in full screen. In locked full screen the head and bottom stay
     * hidden, so only the lock is shown.
     */
    public void showMenu(){
        nMenuTimer.start(6,1000);
        if(isFullScreen)
            mLock.setVisibility(VISIBLE);
        else
            mLock.setVisibility(GONE);
        if( isFullScreen ){
            if( !isLockup ){
                mHead.setVisibility(VISIBLE);
                mBottom.setVisibility(VISIBLE);
            }else {
                mHead.setVisibility(GONE);
                mBottom.setVisibility(GONE);
            }
        }else {
            mHead.setVisibility(VISIBLE);
            mBottom.setVisibility(VISIBLE);
            mLock.setVisibility(GONE);
        }
    }
    public void hideMenu(){
        // Keeps the menu visible for the whole of a seek drag.
        if( isUserSeeking ) return;
        mBottom.setVisibility(GONE);
        mLock.setVisibility(GONE);
        mHead.setVisibility(GONE);
        if( nMenuTimer != null )
            nMenuTimer.stop();
        // Hiding the menu in full screen also hides the system bars again.
        if( isFullScreen )
            hideStateANavbar();
    }

    private class BatteryReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                // Level bands pick an icon: above 95 gives 100, 76–95 gives 80, 51–75 gives 60,
                // 31–50 gives 40, 20–30 gives 20, and anything lower, including a missing extra
                // that defaults to 0, gives 10.
                if( level > 95 ){
                    mBattery.setImageResource(R.mipmap.ic_dl_100);
                }else if( level > 75 ){
                    mBattery.setImageResource(R.mipmap.ic_dl_80);
                }else if( level > 50 ){
                    mBattery.setImageResource(R.mipmap.ic_dl_60);
                }else if( level > 30 ){
                    mBattery.setImageResource(R.mipmap.ic_dl_40);
                }else if( level >= 20 ){
                    mBattery.setImageResource(R.mipmap.ic_dl_20);
                }else {
                    mBattery.setImageResource(R.mipmap.ic_dl_10);
                }
            }else if( Intent.ACTION_TIME_TICK.equals(intent.getAction())){
                mTime.setText(UText.getTimeText(System.currentTimeMillis(), "HH:mm"));
            }
        }
    }

    /**
     * ACTION_BATTERY_CHANGED is a sticky broadcast, so the icon is set as soon as the receiver
     * registers. ACTION_TIME_TICK then refreshes the clock every minute.
     */
    protected void ininReceiver(){
        IntentFilter iF = new IntentFilter();
        iF.addAction(Intent.ACTION_BATTERY_CHANGED);
        iF.addAction(Intent.ACTION_TIME_TICK);
        mBatteryReceiver = new BatteryReceiver();
        getContext().registerReceiver(mBatteryReceiver, iF);
    }

    /**
     * Android throws IllegalArgumentException if a receiver is unregistered twice, so kill() must
     * run at most once per player.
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

    /**显示设置列表，selectIndex为选中项，offsetX/offsetY为显示位置，选择后回调listener*/
    protected void showSetupView(int selectIndex, int offsetX, int offsetY, OnIntListener listener, String ...string ){
        mSetupList.clear();
        for(String s:string)
            mSetupList.add(new ItemList(s));

        mSetupFrame.setX(offsetX);
        mSetupFrame.setY(offsetY);

        mSetupList.get(selectIndex).select = true;
        mSetupList.nAdapter.notifyDataSetChanged();
        mSetupFrame.setVisibility(VISIBLE);

        if( nSetupTimer == null ) {
            nSetupTimer = new UTimer().inin(getContext());
            nSetupTimer.setOnListener(new UTimer.OnListener() {
                @Override
                public void finish() {
                    mSetupFrame.setVisibility(GONE);
                }
                @Override
                public void count(int i) {}
            });
        }
        nSetupTimer.start(3,1000);

        // A click moves the selection to the clicked row, reports its position to listener and
        // starts the hide timer again, so the list stays open while the user keeps choosing.
        mSetupList.setOnItemClickListener((adapter, view, position) -> {
            for(ItemList it:mSetupList.getList())
                it.select = false;
            mSetupList.get(position).select = true;
            mSetupList.re();
            listener.i(position);
            nSetupTimer.start(3,1000);
        });
    }
    protected void hideSetupView(){
        mSetupFrame.setVisibility(GONE);
    }

    /**
     * Does not refresh the views itself. Buttons that depend on hasPlayList change only at the
     * next reloadView.
     */
    public void setListManager( VideoListManager manager){
        nListManager = manager;
        hasPlayList = manager!=null;
    }
    protected boolean hasNext(){
        if( !hasPlayList ) return false;
        return nListManager.isNext();
    }
    /**
     * With no manager this only refreshes the views, and that refresh ends by hiding mListView.
     */
    protected void showPlayList(){
        if(nListManager == null){
            reloadView();
            return;
        }
        mListView.setVisibility(VISIBLE);
    }

    /**
     * Changes only the title text. nName, which start passes to setUp, is a separate field.
     */
    public void setName(String name){
        mTitle.setText(name);
    }
    /**开始播放*/
    public void start(String url,boolean loop){
        // Throws if nTimer was never assigned.
        nTimer.start(500);

        reloadView();
        // Runs after reloadView so that the loading state (hidden seek bar and total time, loading
        // text) overrides what reloadView showed.
        reloadSetup();
        showBufferingView();
        showMenu();

        // The previous video is released and the progress is reset before the new url is set up,
        // so no old progress carries over.
        mVideoView.releaseVideos();
        mProgressSeekBar.setProgress(0);
        mProgressSeekBar.setSecondaryProgress(0);

        mVideoView.setUp(url, loop, nName);
        mVideoView.startPlayLogic();
        mVideoView.onVideoResume();
    }
    /**
     * Setting max to 0 also makes horizontal drags return early until a real duration is set.
     */
    public void reloadSetup(){
        mProgressSeekBar.setMax(0);
        mCurTime.setText("加载中");
        mTotalTime.setVisibility(GONE);
        mProgressSeekBar.setVisibility(GONE);
    }
    public void pause(){
        if( mVideoView != null )
            mVideoView.onVideoPause();
    }
    public void stop(){
        if( mVideoView == null) return;
        pause();
        // Max 0 turns off drag seeking while the player is stopped.
        mProgressSeekBar.setMax(0);
        mVideoView.onVideoPause();
    }

    /**设置是否水平*/
    public void setHorizontal(boolean horizontal) {
        // Only stores the flag. The layout follows at the next reloadView.
        isHorizontal = horizontal;
    }

    /**
     * 设置全屏/非全屏
     * @param fullScreen 全屏
     * @param horizontal 水平
     */
    public void setFullScreen(boolean fullScreen,boolean horizontal) {
        isFullScreen = fullScreen;
        setHorizontal(horizontal);
        if( isFullScreen ){
            hideStateANavbar();
        }
        // Leaving full screen always unlocks, because showMenu hides the lock button outside full
        // screen and the user could not unlock otherwise.
        if( !isFullScreen ){
            isLockup = false;
        }
        reloadView();
        showMenu2();
    }

    /**
     * After this call, the methods that use mVideoView without a null check (start, onClickPlay,
     * the getters, and the seek and touch handlers) throw, so the player must not be used again.
     */
    public void kill(){
        stop();
        killReceiver();
        mVideoView.kill();
        mVideoView.destroyDrawingCache();
        mVideoView = null;
    }

    public void resume(){
        if( mVideoView == null )
            return;
        mVideoView.onVideoResume();
    }

    public void hideStateANavbar(){
        // The cast requires this view to be created with an Activity context. The brightness
        // gesture relies on the same cast.
        ImmersionBar.with((Activity) getContext()).hideBar(BarHide.FLAG_HIDE_BAR).init();
    }

    public int getCurrProgress(){
        // During a drag this is the pending seek target rather than the playback position.
        return mProgressSeekBar.getProgress();
    }

    public void getVideoInfo(){
        App.log("w-h",mVideoView.getCurrentVideoWidth(),mVideoView.getCurrentVideoHeight());
    }

    public int getVideoWidth(){
        return mVideoView.getCurrentVideoWidth();
    }
    public int getVideoHeight(){
        return mVideoView.getCurrentVideoHeight();
    }

    /**解析中 显示链接服务器提示*/
    public void setParserView(){
        mLoadingBackView.show("链接服务器", null);
        mLoadingBackView.setVisibility(VISIBLE);
    }

    /**
     * States 2 or 3 pause and show the menu, states 5 or 6 resume, and any other state is ignored.
     */
    protected void onClickPlay(){
        int t = mVideoView.getCurrentState();
        if( t == 2 || t == 3 ){
            pause();
            showMenu();
        }else if(t == 5 || t == 6 ){
            mVideoView.onVideoResume();
        }
    }

    public void setLoadingTips(String text,View.OnClickListener listener){
        // Text that J.empty2 reports as empty hides the loading view. Otherwise the view shows the
        // text and the click listener.
        if(J.empty2(text)){
            mLoadingBackView.hide();
        }else {
            mLoadingBackView.show(text, listener);
        }
    }
    public void setLoadingTips2(String text){
        mLoadingBackView.show(text);
    }

    /**
     * Turning float mode on hides the full-screen controls through reloadView's early return.
     */
    public void setFloatMode(boolean b){
        isFloatMode = b;
        reloadView();
    }

    /**
     * Returns false so the clickable touch view still handles each event itself. That keeps the
     * down event consumed, so move and up events continue to arrive here.
     */
    private View.OnTouchListener nTouchlistener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:{
                    // Stopping the tap timer on each new down lets a second quick tap add to
                    // onClickSize before the first tap is handled.
                    if(nTouchClickEventTimer != null )
                         nTouchClickEventTimer.stop();
                    nTouchType = 0;
                    nDownX = event.getX();
                    nDownY = event.getY();
                    nDownTime = System.currentTimeMillis();
                }break;
                case MotionEvent.ACTION_UP:{
                    // Any finger-up starts the tips timer again with (2,500), so a gesture tip
                    // disappears soon after release.
                    nTipsDisplayTimer.start(2,500);

                    // A tap is a touch with no recognised gesture, released within 500 ms. Two
                    // such taps before the (3,200) timer finishes give onClickSize 2, which means
                    // a double tap.
                    if( nTouchType == 0 && System.currentTimeMillis()-nDownTime < 500 ){
                        onClickSize++;
                        nTouchClickEventTimer.start(3,200);
                    }else {
                        onClickSize = 0;
                    }

                    // The drag seek is applied only when the target differs from the current
                    // position by more than 3000, so tiny drags do not seek.
                    if( isUserSeeking ){
                        int seekPosition = mProgressSeekBar.getProgress();
                        int curr = mVideoView.getCurrentPositionWhenPlaying();
                        if( Math.abs(seekPosition - curr) > 3000)
                            mVideoView.seekTo(seekPosition);
                        isUserSeeking = false;
                    }

                    // Every finger-up closes the setup list and the playlist.
                    hideSetupView();
                    mListView.setVisibility(GONE);
                }break;
                case MotionEvent.ACTION_MOVE:{
                    // While locked, drags do nothing, so only taps work.
                    if( !isLockup ){
                        if( nTouchType == 0){
                            // Horizontal travel is checked first, so a diagonal move past the
                            // threshold on both axes becomes a seek.
                            if(Math.abs(nDownX-event.getX()) > nTouchTypeTriggerLength ){
                                /*进度*/
                                nTouchType = 1;
                                nTouchStartValue = mVideoView.getCurrentPositionWhenPlaying();
                            }else {
                                if( Math.abs(nDownY-event.getY()) > nTouchTypeTriggerLength ){
                                    /*确定左右*/
                                    int l = nScreenWidth/2;
                                    if( isFullScreen && isHorizontal )
                                        l = nScreenHeight/2;
                                    if( nDownX < l ){
                                        /*屏幕亮度*/
                                        nTouchType = 2;
                                        nTouchStartValue = USystem.get屏幕亮度((Activity) getContext());
                                        // A negative brightness reading is replaced by 100 as the
                                        // starting value.
                                        if( nTouchStartValue < 0 ) nTouchStartValue = 100;
                                    }else {
                                        /*音量*/
                                        nTouchType = 3;
                                        nTouchStartValue = USystem.getCurAudioVolume(getContext());
                                    }
                                }
                            }
                            if( nTouchType != 0){
                                nDownX = event.getX();
                                nDownY = event.getY();
                            }
                        }else if(nTouchType == 1){
                            // Max 0 means loading or stopped, so seeking is refused.
                            if( mProgressSeekBar.getMax() == 0 ) return false;
                            isUserSeeking = true;
                            // The int cast comes before the multiplication, so seeks move in whole
                            // steps of 1000 per threshold length. With a threshold of 27, a 100 px
                            // drag to the right gives (int)3.7 = 3, which is +3000 from the start
                            // position; the same drag to the left gives -3000.
                            int st = (int) (Math.abs(nDownX-event.getX())/nTouchTypeTriggerLength)*1000;
                            if(nDownX > event.getX()){
                                st = -st;
                            }
                            st += nTouchStartValue;

                            // setProgress triggers onProgressChanged, which shows the time tip.
                            // The real seek happens on ACTION_UP.
                            mProgressSeekBar.setProgress(st);
                            showMenu2();
                        }else {
                            // Counts threshold-sized steps. Dragging up is positive and dragging
                            // down is negative.
                            int st = (int) (Math.abs(nDownY-event.getY())/nTouchTypeTriggerLength);
                            if(nDownY < event.getY()){
                                st = -st;
                            }
                            if(nTouchType == 2){
                                // Each step changes brightness by 5, clamped to 5..255. Starting
                                // at 100 and moving up 4 steps gives 120, shown as (120/255)·100 =
                                // 47%.
                                float bs = (float) (nTouchStartValue+(st*5));
                                if(bs < 5)bs = 5;
                                if(bs > 255)bs = 255;
                                showTips("亮度："+ (int)((bs/255.0)*100.0)+"%");
                                UUi.set屏幕亮度((Activity) getContext(),(int)bs);
                            }
                            else if(nTouchType == 3){
                                // Volume moves one unit per step, clamped to 0..max. With max 15,
                                // starting at 7 and moving up 3 steps gives 10, shown as 66%.
                                float bs = nTouchStartValue+st;
                                int maxVolume = USystem.getMaxAudioVolume(getContext());
                                if(bs < 0)
                                    bs = 0;
                                if(bs > maxVolume)
                                    bs = maxVolume;
                                USystem.setAudioVolume(getContext(),(int)bs);
                                String s = "音量："+ (int)(((double) bs/maxVolume)*100.0)+"%";
                                showTips(s);
                            }
                        }
                    }
                }break;
            }
            return false;
        }
    };

    /**
     * The full-screen button flips isFullScreen and passes the old full-screen value as the
     * horizontal flag. It then reports the new state, and when entering full screen with a manager
     * it shows the playlist in mListFrame.
     */
    public void setOnFullScreenStateChangeListener(final OnBooleanEvent event){
        mFullScreen.setOnClickListener((view)->{
            setFullScreen(!isFullScreen,isFullScreen);
            event.end(isFullScreen);
            if(isFullScreen && nListManager != null ){
                nListManager.show(mListFrame);
            }
        });
        // Return works only in full screen. It leaves full screen with horizontal off and reports
        // false.
        mReturn.setOnClickListener((view)->{
            if( !isFullScreen )
                return;
            setFullScreen(false,false);
            event.end(isFullScreen);
        });
    }
}
