/*
 * Abstract video screen that holds one play view, a list of playable codes, an episode page and a
 * settings page, and drives playback among them. A caller passes the source through inin and then,
 * once the code list has entries, calls startPlay with an index. Network or format errors from the
 * play view move on to the next code, and progress reports are written into nRecord, so the record
 * must be set before playback because startPlay reads it too. The VideoFloat setting decides
 * whether the play view sits in this layout or in the floating window, and pause and onMoreClick
 * both depend on that mode.
 */
package cn.nr19.mbrowser.view.main.pageview.video.vplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.data.setup.MSetupUtils;
import cn.nr19.mbrowser.sql.BookmarkSql;
import cn.nr19.mbrowser.sql.HistorySql;
import cn.nr19.mbrowser.core.utils.MColor;
import cn.nr19.mbrowser.utils.FloatManager;
import cn.nr19.mbrowser.utils.Manager;
import cn.nr19.mbrowser.utils.qm.QMouUtils;
import cn.nr19.mbrowser.view.main.pageview.video.OnVideoEvent;
import cn.nr19.mbrowser.view.main.pageview.video.VideoListManager;
import cn.nr19.mbrowser.view.main.pageview.video.ijk.NPlayerView;
import cn.nr19.mbrowser.view.main.pageview.video.item.VideoItem;
import cn.nr19.mbrowser.view.main.pageview.video.item.VideoRecordItem;
import cn.nr19.mbrowser.view.main.pageview.video.vplayer.playview.VPlayView;
import cn.wellalix.widget.slidingtab.SlidingTabLayout;
import cn.nr19.u.DiaTools;
import cn.nr19.u.adapter.viewpage.UViewPagerAdapter;
import cn.nr19.u.adapter.viewpage.UViewPagerItem;
import cn.nr19.u.utils.Fun;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;
import cn.nr19.u.USystem;
import cn.nr19.utils.android.UView;
import cn.nr19.u.view_list.i.YListView;

public abstract class VPlayerFrame extends FrameLayout {

    public VideoItem nVideoItem;
    public OnVideoEvent nEvent;
    protected VPlayView mPlayView;
    @BindView(R.id.playerFrame) FrameLayout mPlayFrame;
    // 载入parser
    @BindView(R.id.parserDiv) FrameLayout mParserWebFrame;

    @BindView(R.id.videoSlidingTab) SlidingTabLayout mSlidingTabLayout;
    @BindView(R.id.video_viewpager) ViewPager mViewPager;

    @BindView(R.id.bookmarkButton) TextView mBookmarkButton;
    @BindView(R.id.floatButton) TextView mFloatButton;
    @BindView(R.id.videoTitle) TextView mTitle;
    @BindView(R.id.vplayerInfoTextView) TextView mInfo;

    @BindView(R.id.playcodebox) View mPlayCodeDiv;
    @BindView(R.id.playcodeList) YListView mPlayCodeList;
    @BindView(R.id.playCodeUrl) TextView mPlayCodeUrlText;

    @BindView(R.id.videoListFrame) LinearLayout mListFrame;

    protected UViewPagerAdapter nViewPagerAdapter;

    protected HistorySql nHistory;
    protected BookmarkSql nBookmark;
    protected VideoRecordItem nRecord;
    protected VideoListManager nListManager;

    /**
     * Index of the code now playing, or -1 when none is. startPlay skips a call for the same
     * index, the error handlers step to index + 1, the more menu acts only when this is valid, and
     * clear resets it.
     */
    protected int nCurrPlayCodeIndex = -1;

    private int nDefaultBrightness;
    private int nPlayerBrightness;

    public VPlayerFrame(Context context) {
        super(context);
        // init runs inside the constructor, so fields that a subclass assigns later are not yet
        // set while it runs.
        init();
    }

    abstract public String getName();

    protected void init() {

        // The layout must be inflated into this frame before ButterKnife.bind, because binding
        // looks the annotated views up by id under this view.
        View.inflate(getContext(), R.layout.video_index_g3,this);
        ButterKnife.bind(this,this);

        mPlayView = new VPlayView(getContext());
        // nListManager is passed as it stands when init runs; the full-screen callback checks it
        // for null before using it.
        mPlayView.inin(nListManager , new VPlayView.OnVPlayListener() {
            @Override
            public void fullScreenChange(boolean is) {
                // On leaving full screen the episode list is shown in mListFrame again and that
                // frame is redrawn.
                if( !is ) {
                    if( nListManager !=null )
                        nListManager.show(mListFrame);
                    mListFrame.postInvalidate();
                }

            }

            @Override
            public void back() {
                Manager.goBack();
            }

            @Override
            public void preNext() {

            }
        });
        mPlayView.setOnVideoInfoListener((type, progress) -> {
            switch (type) {
                case err_net:
                    // Only an NPlayerView reports how far it got; any other player view leaves p
                    // at 0, which is treated as never having started.
                    int p = 0;
                    if( mPlayView.getPlayerView() instanceof NPlayerView ) {
                        p = ((NPlayerView)mPlayView.getPlayerView()).getCurrProgress();
                    }
                    // A code that failed before playing is skipped when another follows it. With 3
                    // codes, a failure on code 0 at progress 0 calls startPlay(1); a failure on
                    // code 2, or after playback began, shows a tip whose click resumes instead.
                    if( p <= 0 && nCurrPlayCodeIndex != (mPlayCodeList.getList().size() - 1) ) {
                        startPlay(nCurrPlayCodeIndex + 1);
                    } else {
                        mPlayView.showTips("链接数据失败", view -> {
                            mPlayView.resume();
                        });
                    }
                    break;
                case err_unsupported:
                    // An unsupported format always moves to the next code if there is one,
                    // whatever the progress; the message appears only after the last code fails.
                    if( nCurrPlayCodeIndex < (mPlayCodeList.getList().size() -1)){
                        startPlay(nCurrPlayCodeIndex + 1);
                    } else {
                        mPlayView.showTips("暂不支持此视频格式。", null);
                    }
                    break;
                case err_timer:
                    mPlayView.showTips("超时", view -> {
                        mPlayView.resume();
                    });
                    break;
                case info_progress_change:
                    // The latest position is kept in the record so that the next startPlay can
                    // resume from it.
                    nRecord.progress = progress;
                    break;
            }
        });
        mPlayView.showTips("读取播放列表",null);
        // The saved float setting picks where the play view lives: handed to FloatManager, or
        // added to mPlayFrame. The float button tint shows which mode is on.
        if(MSetupUtils.get("VideoFloat",false)) {
            UView.setTint(mFloatButton, MColor.selectedName());
            FloatManager.setFloatView(mPlayView);
        } else {
            UView.setTint(mFloatButton, MColor.text());
            mPlayFrame.addView(mPlayView);
        }

        // viewpager adapter
        nViewPagerAdapter = new UViewPagerAdapter();
        // The adapter is set before setViewPager, so the tab layout is attached to a pager that
        // already has an adapter.
        mViewPager.setAdapter(nViewPagerAdapter);
        mSlidingTabLayout.setViewPager(mViewPager);
        // video content
        View v = findViewById(R.id.videoContent);
        // Each page is added together with its tab in the same order, so tab 0 is the episode page
        // and tab 1 the settings page.
        nViewPagerAdapter.add(new UViewPagerItem(v ,"选集"));
        mSlidingTabLayout.addNewTab("选集");
        // setup
        VPlayerSetup vPlayerSetup = findViewById(R.id.videoSetup);
        vPlayerSetup.inin(new VPlayerSetup.OnListener() {
            @Override
            public void speed(String name) {
                mPlayView.setSpeed(name);
            }

            @Override
            public void modeChange(VPlayMode type) {
                mPlayView.setType(type);
            }

            @Override
            public void frameChange(int type) {
                // A frame change is only saved to the vplayer_frame setting; it does not change
                // the current play view.
                MSetupUtils.set("vplayer_frame",type);
            }
        });
        nViewPagerAdapter.add(new UViewPagerItem(findViewById(R.id.videoSetupFrame) ,"配置"));
        mSlidingTabLayout.addNewTab("配置");

        mPlayCodeList.inin(R.layout.item_tag);
        mPlayCodeList.nAdapter.name_selected_color = MColor.selectedName();
        mPlayCodeList.nAdapter.name_notselect_color = MColor.text();
        mPlayCodeList.nAdapter.bk_dw_notselected_resId = R.drawable.item_tag;
        mPlayCodeList.nAdapter.bk_dw_selected_resId = R.drawable.item_tag_select;
        // A tap plays that code; tapping the code already playing is ignored by startPlay.
        mPlayCodeList.nAdapter.setOnItemClickListener((adapter, view, position) -> {
            startPlay(position);
        });
        mPlayCodeList.nAdapter.setOnItemLongClickListener((adapter, view, position) -> {
            // Shows the code's url as text. Returns true, so the long press does not also play it.
            DiaTools.text(getContext(),mPlayCodeList.get(position).url);
            return true;
        });

        // This replaces the click listener ButterKnife set on the same view during bind, because a
        // View keeps only one click listener; playOnClick therefore runs without the binding's
        // debouncing.
        findViewById(R.id.hidePlayCode).setOnClickListener(view -> {
            playOnClick(view);
        });
    }

    @OnClick({R.id.floatButton , R.id.moreButton})
    void onMoreClick(View v){
        if( v.getId() == R.id.floatButton ) {
            // The float setting is flipped and saved first, so init picks the same mode the next
            // time the frame is built.
            boolean now = MSetupUtils.get("VideoFloat",false);
            now = !now;
            MSetupUtils.set("VideoFloat",now);
            mPlayView.setFloatMode(now);
            if( now ){
                // The play view is removed from mPlayFrame before going to the floating window,
                // and the float is cancelled before it is added back, since an Android view can
                // have only one parent.
                mPlayFrame.removeAllViews();
                UView.setTint(mFloatButton, MColor.selectedName());
                FloatManager.setFloatView(mPlayView);
            } else {
                FloatManager.cancelFloat();
                UView.setTint(mFloatButton, MColor.text());
                mPlayFrame.addView(mPlayView);
            }
        } else if (v.getId() == R.id.moreButton) {
            // The menu positions follow the label array at the end: 0 floating window, 1 external
            // player, 2 copy play url, 3 copy source url. Any choice, including 3, does nothing
            // while no code is playing or the index is outside the list.
            DiaTools.redio_mini(App.getCtx(), UView.getX(v), UView.getY(v), position -> {
                if( nCurrPlayCodeIndex != -1 &&
                        mPlayCodeList.getList().size() > nCurrPlayCodeIndex ) {
                    String playurl = mPlayCodeList.getList().get(nCurrPlayCodeIndex).url;
                    switch (position) {
                        case 0:
                            // 悬浮窗
                            App.echo("暂不支持");
                            break;
                        case 1:
                            // 外部应用播放器
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(Uri.parse(playurl), "video/*");
                                getContext().startActivity(intent);
                            } catch (Exception e) {
                                DiaTools.text(getContext(),"未检测到可外置调用的播放器");
                            }
                            break;
                        case 2:
                            //  复制播放地址
                            Fun.system_copy(App.ctx,playurl);
                            App.echo("复制成功");
                            break;
                        case 3:
                            //  复制源站地址
                            Fun.system_copy(App.ctx, nVideoItem.url);
                            App.echo("复制成功");
                            break;
                    }
                }
            }, new String[]{"悬浮窗", "外部应用播放", "复制播放地址", "复制源站地址"});
        }
    }

    // 信息区
    @OnClick({R.id.showInfo , R.id.videoTitle})
    void onClick(View v){
        // 展开或收起信息框
        UView.hide(findViewById(R.id.showInfo),mInfo);
    }

    // 展开播放code
    @OnClick(R.id.hidePlayCode)
    void playOnClick(View v){
        // Toggles the code list between shown and gone and swaps the arrow icon on the clicked
        // view to match; v must be an ImageView.
        if( mPlayCodeList.getVisibility() == VISIBLE ) {
            mPlayCodeList.setVisibility(GONE);
            ((ImageView)v).setImageResource(R.mipmap.ic_to_right);
        } else {
            mPlayCodeList.setVisibility(VISIBLE);
            ((ImageView)v).setImageResource(R.mipmap.ic_down);
        }
    }

    /**
     * Stores the source and event handler, then completes the item in place. An empty name is
     * taken from the host's "name" var; an empty url is taken from net first, then from the host,
     * so with both present net.url wins. If neither exists the url stays as it was. The trimmed
     * name becomes the title and the play view's name.
     */
    public void inin(VideoItem item , OnVideoEvent event ) {
        nVideoItem = item;
        nEvent = event;
        if( J.empty(item.name) && item.qm_host !=null ) {
            item.name = QMouUtils.getValue(item.qm_host.vars, "name");
        }

        String url = item.url;
        if( J.empty(url) ) {
            if( item.net != null ) {
                url = item.net.url;
            } else if( item.qm_host !=null ) {
                url = item.qm_host.url;
            }
        }
        item.url = url;


        if( item.name !=null )
            item.name = item.name.trim();
        mTitle.setText(item.name);
        mPlayView.setName(item.name);

    }

    /**
     * Runs on the UI thread. It returns when the list has no entry at index, and after clearing
     * tips it also returns when index is already playing, so playing the same code again needs
     * clear first. Otherwise it selects and shows the code's url and starts the play view at
     * nRecord.progress, with a resume notice when that value is above 10.
     */
    public void startPlay(int index) {
        App.uiThread( () -> {
            if( mPlayCodeList.get(index) ==null )
                return;
            mPlayView.showTips(null,null);
            if( nCurrPlayCodeIndex == index ) {
                return;
            }
            nCurrPlayCodeIndex = index;
            // 地址
            String url = mPlayCodeList.get(index).url;
            // 选中name
            mPlayCodeList.setSelected(index);
            // 地址显示
            mPlayCodeUrlText.setText(url);
            mPlayView.showTips(null,null);
            if( nRecord.progress > 10 ) {
                App.echo("将从上次记录 [" + UText.stringForTime(nRecord.progress) + "] 处开始，请耐心等候");
            }
            mPlayView.start( url , nRecord.progress);
        });

    }

    /**
     * Only the play view's name changes: with title "A" and n "ep1" it gets "A  ep1"; with an
     * empty title it gets n alone. The title view keeps its text.
     */
    public void setName(String n) {
        if( !J.empty(mTitle.getText().toString()) ) {
            n = mTitle.getText().toString() + "  " +n;
        }
        mPlayView.setName(n);
    }

    public void resume() {
        if( mPlayView != null ){
            mPlayView.resume();
        }
    }

    /**
     * In float mode this does nothing, so the floating window keeps playing; otherwise screen
     * brightness goes back to automatic and playback pauses.
     */
    public void pause() {
        if( !mPlayView.isFloatMode ) {
            // 调节亮度
            USystem.set屏幕亮度Auto((Activity) getContext());
            mPlayView.pause();
        }
    }

    public boolean isFloatMode() {
        return mPlayView.isFloatMode;
    }

    public void kill() {
        // Child views are removed before pausing and killing the play view; in float mode pause
        // does nothing, but the play view is still killed.
        removeAllViews();
        pause();
        mPlayView.kill();
    }

    /**
     * Besides pausing, this resets the current index to -1 so that any code, including the last
     * one, can be started again, and empties the code list and the episode list frame.
     */
    public void clear() {
        pause();
        nCurrPlayCodeIndex = -1;
        mPlayCodeList.clear();
        mListFrame.removeAllViews();
    }
}
