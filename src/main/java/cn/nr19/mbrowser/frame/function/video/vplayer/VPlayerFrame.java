/*
 * Abstract video page view that inflates the layout and hosts an NPlayerBlock, with the title, a
 * selectable list of playback sources, an info box and a More menu around it. Subclasses fill
 * mPlayCodeList. Picking an entry, or a player error, goes through startPlay, which records the
 * index and starts the block at the saved progress on the main handler. nCurrPlayCodeIndex is the
 * shared cursor into the list, read by startPlay, the error handler and the menu. inin must run
 * before the menu's copy-source action, and kill ends use of the view.
 */
package cn.nr19.mbrowser.frame.function.video.vplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.Manager;
import cn.nr19.mbrowser.core.data.setup.MSetupNames;
import cn.nr19.mbrowser.core.data.setup.MSetupUtils;
import cn.nr19.mbrowser.sql.BookmarkSql;
import cn.nr19.mbrowser.sql.HistorySql;
import cn.nr19.mbrowser.core.utils.MColor;
import cn.nr19.mbrowser.frame.function.qz.edit.mou.QMUtils;
import cn.nr19.mbrowser.frame.function.video.NPlayerBlock;
import cn.nr19.mbrowser.frame.function.video.OnVideoEvent;
import cn.nr19.mbrowser.frame.function.video.VideoListManager;
import cn.nr19.mbrowser.frame.function.video.event.OnVideoListener;
import cn.nr19.mbrowser.frame.function.video.event.VideoInfoType;
import cn.nr19.mbrowser.frame.function.video.ijk.NPlayerView;
import cn.nr19.mbrowser.frame.function.video.item.VideoDataItem;
import cn.nr19.mbrowser.frame.function.video.item.VideoRecordItem;
import cn.nr19.mbrowser.frame.page.webview.WebUtils;
import cn.nr19.u.DiaTools;
import cn.nr19.u.event.OnBooleanEvent;
import cn.nr19.u.utils.Fun;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;
import cn.nr19.u.USystem;
import cn.nr19.utils.android.UView;
import cn.nr19.u.view_list.i_list.ItemList;
import cn.nr19.u.view_list.i.IListItem;
import cn.nr19.u.view_list.i_list.YListView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * nRecord and nListManager are not assigned in this class; startPlay and the progress callback
 * expect nRecord to be non-null.
 */
public abstract class VPlayerFrame extends FrameLayout {

    protected View mRoot;

    protected NestedScrollView mScroll;
    protected FrameLayout mPlayerFrame;
    protected NPlayerBlock mPlayerBlock;

    // 视频标题
    protected TextView mVideoName;

    // 播放源名称
    protected TextView mCurPlayName;
    //播放源
    protected View mPlayCodeDiv;
    protected YListView mPlayCodeList;

    // 信息框
    protected View mInfoFrame;
    protected TextView mInfo;

    protected ImageView mMoreButton;

    protected ImageView mBookmarkButton;

    protected LinearLayout mListFrame;


    // 解析模块容器
    protected FrameLayout mParserWebFrame;

    // 当前播放的解析源
    protected int nCurrPlayCodeIndex = -1;

    public OnVideoEvent nEvent;
    public VideoDataItem nVideoItem;
    public View.OnTouchListener nTouchListener;
    private int nDefaultBrightness;
    private int nPlayerBrightness;

    protected BookmarkSql nBookmark;
    protected HistorySql nHistory;
    protected VideoRecordItem nRecord;

    // 列表管理器
    protected VideoListManager nListManager;
    protected OnBooleanEvent nFloatStateChangeListener;
    public void setOnFloatStateChagneListener(OnBooleanEvent callback) {
        nFloatStateChangeListener = callback;
    }

    public VPlayerFrame(Context context) {
        super(context);

        init();
    }

    protected void init() {
        // Inflating with this frame as root attaches the layout's views as its children and
        // returns the frame itself, so mRoot is this frame.
        mRoot = View.inflate( getContext() , R.layout.video_index_g2 ,this );

        mPlayerFrame = (FrameLayout) mRoot.findViewById(R.id.videodiv);
        mPlayerBlock = new NPlayerBlock(getContext());
        // The player type comes from the defaultPlayer setting, with 0 as the default;
        // setPlayerCore writes the same key.
        mPlayerBlock.setType( MSetupUtils.get(MSetupNames.defaultPlayer,0) );

        // 视频控件的全屏回调事件
        mPlayerBlock.setFullScreenStateChangeListener(new OnBooleanEvent() {
            @Override
            public void end(boolean callback) {
                // 退出全屏后，将集合的全部视图给回滚动容器
                if ( !callback ) {
                    // A false callback means full screen has been left; with no nListManager there
                    // is no list to give back.
                    if ( nListManager != null ) {
                        nListManager.show(mListFrame);

                        //回调事件
                        if ( nTouchListener != null ) {
                            // Reapplies the listener saved by setOnTouchListener, because the
                            // list's views were just re-shown into mListFrame.
                            nListManager.setOnTouchListener(nTouchListener);
                        }

                    }
                }

                // A redraw is requested both when entering and when leaving full screen.
                mListFrame.postInvalidate();
            }
        });

        mPlayerFrame.addView(mPlayerBlock, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        mPlayerBlock.setOnVideoErrorListener(new OnVideoListener() {
            @Override
            public void change(VideoInfoType type, int progress) {
                switch (type) {
                    // 当前播放链接数据失败
                    case err_net:
                        // Progress stays 0 unless the active view is an NPlayerView, so other
                        // player types choose between switching and the tip by index alone.
                        int currProgress = 0;
                        if ( mPlayerBlock.getPlayerView() instanceof NPlayerView ) {
                            currProgress = ((NPlayerView) mPlayerBlock.getPlayerView()).getCurrProgress();
                        }
                        // 如果当前数据已经播放过或已是最后一个，就提示，否则就尝试切换下一个数据
                        if ( currProgress > 0 || nCurrPlayCodeIndex == mPlayCodeList.getList().size() - 1 ) {
                            onTips("链接数据失败", new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Retry resumes the same source instead of moving on.
                                    mPlayerBlock.resume();
                                }
                            });

                            break;
                        }

                        startPlay( nCurrPlayCodeIndex + 1 );
                        break;

                    // 当前视频不支持播放，马上切换下一个
                    case err_unsupported:
                        // Moves on while a later source exists; the last source falls through to a
                        // plain tip with no retry.
                        if ( nCurrPlayCodeIndex < mPlayCodeList.getList().size() - 1 ) {
                            startPlay( nCurrPlayCodeIndex + 1 );
                            break;
                        }
                        onTips2("解码失败，视频不被支持。");
                    break;

                    // 当前视频超时
                    case err_timer:
                        // A timeout never moves to another source; the tip only offers resume.
                        onTips("超时", new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mPlayerBlock.resume();
                            }
                        });
                        break;


                    case info_progress_change:
                        // The saved progress is what startPlay passes as the start position for
                        // the next source.
                        nRecord.progress = progress;
                        break;
                }
            }
        });

        mVideoName = (TextView) mRoot.findViewById(R.id.videoname);

        mCurPlayName = (TextView) mRoot.findViewById(R.id.playname);
        mPlayCodeDiv = mRoot.findViewById(R.id.playcodebox);
        mPlayCodeList = (YListView) mRoot.findViewById(R.id.playcodeList);
        mPlayCodeList.inin(R.layout.item_tag);
        mPlayCodeList.nAdapter.name_selected_color = MColor.selectedName();
        mPlayCodeList.nAdapter.name_notselect_color = MColor.text();
        mPlayCodeList.nAdapter.bk_dw_notselected_resId = R.drawable.item_tag;
        mPlayCodeList.nAdapter.bk_dw_selected_resId = R.drawable.item_tag_select;
        // Tapping a source plays it; tapping the current one does not restart it, because
        // startPlay returns on an unchanged index.
        mPlayCodeList.nAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                startPlay( position );
            }
        });
        mPlayCodeList.nAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                // Returning true consumes the long press, so the source is not also played.
                App.echo2( mPlayCodeList.get(position).url );
                return true;
            }
        });
        // Toggles the source list and swaps the arrow icon to match.
        mRoot.findViewById(R.id.hidePlayCode).setOnClickListener(v->{
            if ( mPlayCodeList.getVisibility() == View.VISIBLE ) {
                mPlayCodeList.setVisibility(GONE);
                UView.getImageView(mRoot, R.id.hidePlayCode).setImageResource(R.mipmap.ic_to_right);
            } else {
                mPlayCodeList.setVisibility(View.VISIBLE);
                UView.getImageView(mRoot, R.id.hidePlayCode).setImageResource(R.mipmap.ic_down);
            }
        });

        // 信息框
        mInfoFrame = mRoot.findViewById(R.id.infobox);
        mInfo = (TextView) mRoot.findViewById(R.id.vplayerInfoTextView);
        mRoot.findViewById(R.id.blockHideInfoButton).setOnClickListener(v->{
            UView.hide( UView.getImageView( mRoot , R.id.vplayerInfoHideButton ) , mInfo );
        });
        // Stays hidden until setInfo receives non-empty text.
        mInfoFrame.setVisibility(GONE);

        // 当前播放源的相关按钮
        mScroll = (NestedScrollView) mRoot.findViewById(R.id.scroll);
        mListFrame = (LinearLayout)mRoot.findViewById(R.id.videoListFrame);
        mMoreButton = (ImageView)mRoot.findViewById(R.id.moreButton);
        mBookmarkButton = (ImageView)mRoot.findViewById(R.id.bookmarkButton);
        // Menu index i follows the label array at the end: 0 switch core, 1 cast, 2 download, 3
        // floating window, 4 external app, 5 copy play URL, 6 copy source URL.
        mMoreButton.setOnClickListener(v-> DiaTools.redio_mini(App.getCtx(), UView.getX(v), UView.getY(v), i -> {
                // Switching the core needs no current source, so it is handled before the index
                // check.
                if ( i == 0 ) {
                    setPlayerCore();
                    return;
                }

                // This rejects -1 and any stale index left after the list shrinks. clear() resets
                // nCurrPlayCodeIndex to -1 when it empties the list.
                if ( nCurrPlayCodeIndex == -1 || mPlayCodeList.getList().size() <= nCurrPlayCodeIndex  ) {
                    return;
                }

                // Every later action works on the URL of the currently selected source.
                String curplayCode = mPlayCodeList.getList().get(nCurrPlayCodeIndex).url;

                switch (i) {
                    // 投屏
                    case 1:
                        Manager.showDlna(mPlayCodeList.getList().get(nCurrPlayCodeIndex).name , curplayCode);
                        return;
                    case 2: {
                        WebUtils.download( getContext() , curplayCode);
                    }
                    break;
                    // 悬浮窗
                    case 3: {
                        App.echo("暂不支持");
                    }
                    break;

                    case 4: {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            Uri uri = Uri.parse(curplayCode);
                            //设置总类型
                            intent.setDataAndType(uri, "video/*");
                            //跳转
                            getContext().startActivity(intent);
                        } catch (Exception ex) {
                            App.echo2("未检测到可外置调用的播放器");
                        }
                    }
                    break;

                    //复制播放地址
                    case 5: {
                        Fun.system_copy(App.ctx, curplayCode);
                        App.echo("复制成功");
                    }
                    break;

                    //复制源站地址
                    case 6: {
                        // Copies the page URL that inin resolved, so inin must have run first or
                        // nVideoItem is null.
                        Fun.system_copy(App.ctx, nVideoItem.url);
                        App.echo("复制成功");
                    }
                    break;

                }
        } , new String[]{"切换内核" , "投屏" ,"下载", "悬浮窗", "外部应用播放", "复制播放地址", "复制源站地址"} ));

        // 解析视频
        mParserWebFrame = (FrameLayout) mRoot.findViewById(R.id.parserDiv);


        NestedScrollView nScroll = ((NestedScrollView)mRoot.findViewById(R.id.scroll));
        if (nScroll != null) {

            // Turns off the over-scroll effect on the scroll container.
            nScroll.setOverScrollMode(View.OVER_SCROLL_NEVER);

        }
    }

    /**
     * Normalizes item in place and makes it the current video. The name falls back to the host's
     * name var, and the URL falls back to net.url and then qm_host.url. Example: with an empty
     * url, no net and qm_host.url set, item.url becomes qm_host.url.
     */
    public void inin(VideoDataItem item, OnVideoEvent nEvent) {
        nVideoItem = item;
        this.nEvent = nEvent;

        if ( J.empty(item.name) && item.qm_host != null ) {
            item.name = QMUtils.getValue(item.qm_host.vars , "name");
        }

        String nurl = item.url;
        if ( J.empty( nurl ) ) {

            if ( item.net != null ) {
                nurl = item.net.url;
            } else if ( item.qm_host != null ) {
                nurl = item.qm_host.url;
            }

        }
        item.url = nurl;

        // Trimming runs after the fallback, so a name taken from the host is trimmed too; a null
        // name stays null.
        if ( item.name != null ) {
            item.name = item.name.trim();
        }
        mVideoName.setText(item.name);
        mPlayerBlock.setName( item.name );
    }

    public void startPlay(int index) {
        // 如果本页面是卸载状态，则不再进行播放
        if ( mPlayerBlock.isEndPage ) {
            return;
        }

        // Clears any tip first, even when the index turns out to be unchanged.
        onTips(null, null);

        // 当前播放源一样就退出
        if ( nCurrPlayCodeIndex == index ) {
            return;
        }
        // Set before the post, so an error handler that reads the index advances from the new one.
        nCurrPlayCodeIndex = index;

        final String url = mPlayCodeList.get(index).url;
        final int fIndex = index;
        // The URL is read now, while selection and playback run later on the main handler.
        App.getHandler().post(()->{
            mPlayCodeList.setSelected(fIndex);

            onTips(null, null);

            // 提示播放进度
            if ( nRecord.progress > 10 ) {
                App.echo("将从上次记录 [" + UText.stringForTime(nRecord.progress) + "] 处开始，请耐心等候");
            }

            mPlayerBlock.start( url , nRecord.progress);
        });
    }

    // 设置信息提示，设置为null将关闭提示
    public void onTips(String text, View.OnClickListener event ) {
        mPlayerBlock.showTips(text, event );
    }
    /**
     * Shows text with no click action; it is used when there is nothing left to retry.
     */
    public void onTips2(final String text) {
        mPlayerBlock.showTips(text);
    }

    /**
     * 设置当前影片名称
     */
    public void setName(String text) {
        mCurPlayName.setText(text);

        // 设置给播放控件显示
        if ( !J.empty( mVideoName.getText() .toString() ) ) {
            text = mVideoName.getText().toString() + "  " + text;
        }
        mPlayerBlock.setName( text );
    }

    /**
     * 显示影片信息
     */
    public void setInfo(String text) {
        // Empty or null text hides the whole info box; any other text is rendered as HTML.
        if ( J.empty(text) ) {
            mInfo.setText(null);
            mInfoFrame.setVisibility( View.GONE );
            return;
        }
        mInfo.setText( Html.fromHtml(text) );
        mInfoFrame.setVisibility( View.VISIBLE );
    }

    /**
     * Offers the two player cores and highlights the one in the setting. A different pick is saved
     * and applied to the block at once. A stored value other than 0 or 1 highlights neither core.
     */
    public void setPlayerCore() {
        List<IListItem> items = new ArrayList<>();
        items.add(new IListItem(0,"默认"));
        items.add(new IListItem(1,"X5"));

        int type = MSetupUtils.get( MSetupNames.defaultPlayer ,0);
        int color = MColor.selectedName();

        // 设置颜色
        switch (type) {
            case 0:
                items .get(0) .color = color;
                break;
            case 1:
                items .get(1) .color = color;
                break;
        }

        int x = UView.getX( mMoreButton );
        int y = UView .getY( mMoreButton);
        DiaTools.redio_mini(App.getCtx(), x, y,items, i -> {
                // Picking the core that is already active changes nothing.
                if ( items.get(i).id == type ) {
                    return;
                }

                MSetupUtils.set( MSetupNames.defaultPlayer ,items.get(i).id );

                mPlayerBlock.setType( items.get(i).id );

                App.echo("切换成功！");
        });
    }
    
    public void resume() {
        if ( mPlayerBlock != null ) {
            mPlayerBlock.resume();
        }
    }

    public void pause() {
        // Hands brightness back to automatic before pausing; the context must be an Activity, or
        // the cast throws ClassCastException.
        USystem.set屏幕亮度Auto( (Activity) getContext() );
        mPlayerBlock.pause();
    }

    // 销毁view中的所有内容
    public void kill() {
        // The order is pause (which restores brightness), release the player, then detach every
        // child, leaving this frame empty.
        pause();
        mPlayerBlock.kill();

        this.removeAllViews();
    }

    // 清空集数数据
    public void clear() {
        // This resets nCurrPlayCodeIndex and keeps the visibility of mPlayCodeDiv.
        pause();
        mPlayCodeList.clear();
        nCurrPlayCodeIndex = -1;
        // Removes the views placed in mListFrame, such as those nListManager.show adds.
        mListFrame.removeAllViews();
    }

    public abstract String getName();

    /**
     * 结束页面的时候调用
     */
    public void endPage() {
        if ( mPlayerBlock != null ) {
            // Only raises the flag; startPlay checks it and returns without playing.
            mPlayerBlock.isEndPage = true;
        }
    }

    /**
     * 用来获取悬浮窗时赋予视图
     */
    public View getFloatView() {
        // Detaches the block so it can be given another parent, since a view that already has a
        // parent cannot be added elsewhere.
        mPlayerFrame.removeAllViews();
        return mPlayerBlock;
    }

    /**
     * 用来重新回到播放器容器
     */
    public void resumeFloatView() {
        // The block must be detached from the floating container first, or addView throws
        // IllegalStateException.
        mPlayerFrame.addView(mPlayerBlock);
    }

    /**
     * 将用户的触摸事件同时提供给列表与播放器
     */
    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        // Keeps the frame's own listener and also passes it to child views that would otherwise
        // take the touch for themselves.
        super.setOnTouchListener(listener);

        // Saved so the full-screen exit callback can attach it to the list manager again.
        nTouchListener = listener;
        // Made clickable so the view keeps receiving the events that follow the initial down.
        mRoot .findViewById(R.id.backview).setClickable(true);
        mRoot .findViewById(R.id.backview).setOnTouchListener(listener);

        mRoot .findViewById(R.id.scroll).setClickable(true);
        mRoot .findViewById(R.id.scroll).setOnTouchListener(listener);

        mPlayerFrame.setOnTouchListener(listener);
        mListFrame.setOnTouchListener(listener);

        // 播放源列表
        if ( mPlayCodeList != null ) {
            mPlayCodeList.setOnTouchListener(listener);
        }
        if ( mPlayerBlock != null ) {
            mPlayerBlock.setOnTouchListener(listener);
        }
    }
}
