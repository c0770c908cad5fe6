/*
 * Builds the video page view: it inflates the `video_index` layout into this frame, embeds a
 * `PlayerView` using the stored core setting, and wires the play-entry list, the info toggle and
 * the more-actions menu. `inin` attaches a `VideoHostItem`, filling in a missing name and URL from
 * fallbacks and showing them. `startPlay` chooses an entry from the play list and starts the
 * player. The chosen index, `nCutVideoCode`, is shared with the more menu and reset by `clear`.
 * `setMsg` switches between a status message and the player frame. Subclasses extend `init` and
 * `inin`, calling the super versions first.
 */
package cn.nr19.mbrowser.ui.page.video.vplayer;

import android.annotation.SuppressLint;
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

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;

import cn.m.cn.Fun;
import cn.nr19.browser.app.m.M;
import cn.nr19.browser.core.App;
import cn.nr19.browser.widget.cn.CnViewHide;
import cn.nr19.browser.widget.dia.DiaTools;
import cn.nr19.mbrowser.MyApp;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.app.core.MUi;
import cn.nr19.mbrowser.app.data.config.MColor;
import cn.nr19.mbrowser.app.data.config.MSetupUtils;
import cn.nr19.mbrowser.fun.qz.er.mou.QMUtils;
import cn.nr19.mbrowser.fun.videoplayer.OnVideoEvent;
import cn.nr19.mbrowser.fun.videoplayer.VideoHostItem;
import cn.nr19.mbrowser.or.list.YListView;
import cn.nr19.mbrowser.or.list.i.ItemList;
import cn.nr19.mbrowser.ui.page.video.PlayerView;
import cn.nr19.u.utils.J;
import cn.nr19.utils.android.UView;

import java.util.ArrayList;
import java.util.List;

public class VPlayerUi extends FrameLayout {

    protected View mRoot;
    protected YListView mPlayCodeList;//播放地址列表
    protected FrameLayout mPlayerFrame;//播放器外框
    protected View mPlayCodeDiv;//播放码控制外框
    protected PlayerView mPlay;
    protected TextView mCurPlayName;//当前播放名称
    protected ImageView mMoreButton; //更多按钮
    protected FrameLayout mParserWebFrame; //网页框
    protected LinearLayout mListFrame;//列表外框
    protected ImageView mBookmarkButton;//收藏按钮
    protected TextView mPlayerMsg;//播放状态
    protected TextView mVideoName;
    protected TextView mInfo;//视频介绍内容
    protected View mInfoFrame;//视频介绍框
    protected TextView mVideoHost; //视频地址

    public VideoHostItem nVideoItem;
    public OnVideoEvent nEvent;

    public VPlayerUi(@NonNull Context context) {
        super(context);
        // `init` runs inside the constructor, before subclass field initializers; overrides must
        // call `super.init` first because it assigns the views they use.
        init();
    }

    protected void init() {

        // With this as root, the layout is attached here and the returned view is this frame
        // itself.
        mRoot = inflate(getContext(), cn.nr19.mbrowser.R.layout.video_index,this);
        mPlayerFrame = mRoot.findViewById(cn.nr19.mbrowser.R.id.videodiv);
        mPlay = new PlayerView(getContext());
        // The core id is read from `SETUP_PLAYER_CORE`, default 0; `setPlayerCore` writes the same
        // key.
        mPlay.inin(MSetupUtils.get("SETUP_PLAYER_CORE", 0));
        mPlayerFrame.addView(mPlay, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

        mPlayerMsg = mRoot.findViewById(cn.nr19.mbrowser.R.id.msg);

        mVideoName = mRoot.findViewById(R.id.videoname);
        mVideoHost = mRoot.findViewById(R.id.hosturl);
        mCurPlayName = mRoot.findViewById(R.id.playname);
        mPlayCodeDiv = mRoot.findViewById(R.id.playcodebox);
        mPlayCodeList = mRoot.findViewById(R.id.playcodeList);
        mPlayCodeList.inin(R.layout.tag_item);
        // A tap plays the entry at that position; `startPlay` ignores a repeat tap on the current
        // index.
        mPlayCodeList.getAdapter().setOnItemClickListener((adapter, view, position) -> {
            startPlay(position);
        });

        mPlayCodeList.getAdapter().setOnItemLongClickListener((adapter, view, position) -> {
            // Shows the entry's URL.
            M.echo2(mPlayCodeList.get(position).url);
            // Returning true consumes the long press, so the click does not also start playing.
            return true;
        });

        mRoot.findViewById(R.id.hidePlayCode).setOnClickListener((v->{
            // Toggles the list between visible and gone and swaps the arrow icon to match.
            if ( mPlayCodeList.getVisibility() == View.VISIBLE ) {
                mPlayCodeList.setVisibility(GONE);
                UView.getImageView(mRoot,R.id.hidePlayCode).setImageResource(R.mipmap.ic_right);
            } else {
                mPlayCodeList.setVisibility(View.VISIBLE);
                UView.getImageView(mRoot,R.id.hidePlayCode).setImageResource(R.mipmap.ic_down);
            }
        }));

        mInfoFrame = mRoot.findViewById(R.id.infobox);
        mInfo = mRoot.findViewById(R.id.info);
        mRoot.findViewById(R.id.hideinfo).setOnClickListener((v -> {
            CnViewHide.hide(v,mInfo);
        }));
        // The info box stays hidden until `setInfo` receives non-empty text.
        mInfoFrame.setVisibility(GONE);

        mListFrame = mRoot.findViewById(R.id.listFrame);
        mMoreButton = mRoot.findViewById(R.id.moreButton);
        mBookmarkButton = mRoot.findViewById(R.id.bookmarkButton);

        mMoreButton.setOnClickListener(v->{
            // Positions index the six labels passed at the end of this call. Position 0 opens the
            // core chooser; the others act on the current play entry.
            DiaTools.redio_mini(App.getCtx(), UView.getX(v),UView.getY(v),  (pos)-> {
                // 切换播放内核
                if ( pos == 0 ) {
                    setPlayerCore();
                    return;
                }

                // -1 means no entry has been chosen yet; the size check covers a list cleared or
                // shortened after the choice.
                if ( nCutVideoCode == -1 || mPlayCodeList.getList().size() <= nCutVideoCode) {
                    M.echo2(getContext(),"未取到播放地址");
                    return;
                }

                String url = mPlayCodeList.getList().get(nCutVideoCode).url;

                switch (pos) {
                    case 1://投屏
                        App.dlna(mPlayCodeList.getList().get(nCutVideoCode).name,url);
                        break;
                    // This case has no break, so after logging it continues into case 3 and also
                    // launches an external player.
                    case 2://下载
                        M.log("请自行选择第三方下载器进行下载");
                    case 3://外部应用播放
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.parse(url), "video/*");
                            getContext().startActivity(intent);
                        }catch (Exception e ) {
                            M.echo2(getContext(),"未检测到可外置调用的播放器");
                        }
                        // Full screen is reapplied after launching the external app, when the app
                        // is in full-screen mode.
                        if ( MUi.isFullScreen() ) {
                            MUi.resumeFullScreen();
                        }
                        break;

                    case 4://复制播放地址
                        Fun.system_copy(MyApp.getAty(),url);
                        M.echo("复制成功");
                        break;
                    case 5://复制源站地址
                        // Copies the source page URL, not the play entry's URL.
                        Fun.system_copy(MyApp.getAty(),nVideoItem.url);
                        M.echo("复制成功");
                        break;
                }
            },new String[]{"切换内核","投屏","下载","外部应用播放","复制播放地址","复制源站地址"});
        });

        mParserWebFrame = mRoot.findViewById(R.id.parserDiv);

        NestedScrollView vu = mRoot.findViewById(R.id.scroll);
        // `findViewById` returns null when the layout has no view with this id.
        if ( vu != null )
            vu.setOverScrollMode(View.OVER_SCROLL_NEVER);

    }
    public void inin(VideoHostItem vp,OnVideoEvent event) {
        nVideoItem = vp;
        nEvent = event;

        // An empty name falls back to the `name` variable of `qm_host`.
        if ( J.empty(vp.name) ) {
            if( vp.qm_host != null ) {
                vp.name = QMUtils.getValue(vp.qm_host.vars,"name");
            }
        }

        // URL priority is `vp.url`, then `net.url`, then `qm_host.url`. Example: url empty, `net`
        // null, `qm_host.url` "a" gives "a". The result is written back to `vp.url` for later
        // readers.
        String url = vp.url;
        if ( J.empty(url) ) {
            if ( vp.net != null ) {
                url = vp.net.url;
            } else {
                if ( vp.qm_host != null ) {
                    url = vp.qm_host.url;
                }
            }
        }
        vp.url = url;
        // Trimmed so the displayed name and the name used for record lookups have no outer
        // whitespace.
        if ( vp.name != null ) {
            vp.name = vp.name.trim();
        }
        mVideoName.setText(vp.name);
        mVideoHost.setText(url);
        mPlay.setName(vp.name);
    }

    // 加载播放信息
    protected int nCutVideoCode = -1;
    public void startPlay(int index) {
        setMsg(null);
        // Re-selecting the current index only clears the message; the player is not restarted.
        if ( nCutVideoCode == index ) {
            return;
        }
        nCutVideoCode = index;
        String url = mPlayCodeList.get(index).url;
        // View changes and the player start go through `runOnUiThread`, so `startPlay` can be
        // called off the UI thread.
        App.getCtx().runOnUiThread(()->{
            setMsg(null);
            mPlayerFrame.setVisibility(VISIBLE);
            mPlay.start(url);
        });
    }


    public void setMsg(String msg) {
        // Null shows the player and hides the message; text does the reverse.
        if ( msg == null ) {
            mPlayerMsg.setVisibility(View.GONE);
            mPlayerFrame.setVisibility(View.VISIBLE);
        } else {
            mPlayerMsg.setVisibility(View.VISIBLE);
            mPlayerFrame.setVisibility(View.GONE);
            mPlayerMsg.setText(msg);
        }
    }

    public void setName(String x) {
        mCurPlayName.setText(x);
        String title = null;
        // The player title joins the video name and the entry name with two spaces, e.g. "Show"
        // and "Ep 3" give "Show  Ep 3"; with an empty video name the title is just `x`.
        if ( !J.empty(mVideoName.getText().toString())) {
            title = mVideoName.getText().toString()+ "  " + x;
        } else {
            title = x;
        }
        mPlay.setName(title);
    }

    public void setInfo(String info) {
        if ( J.empty(info) ) {
            mInfo.setText(null);
            mInfoFrame.setVisibility(GONE);
        } else {
            // The info text is rendered as HTML markup.
            mInfo.setText(Html.fromHtml(info));
            mInfoFrame.setVisibility(VISIBLE);
        }
    }

    public void setPlayerCore() {
        List<ItemList> array = new ArrayList<>();
        // Ids 0 and 1 match the values stored under `SETUP_PLAYER_CORE`; the active one is
        // highlighted.
        array.add(new ItemList(0,"默认"));
        array.add(new ItemList(1,"X5"));
        int v = MSetupUtils.get("SETUP_PLAYER_CORE", 0);
        int color_select = MColor.selectedName();
        switch (v) {
            case 0: array.get(0).color = color_select;break;
            case 1: array.get(1).color = color_select;break;
        }

        int x = UView.getX(mMoreButton);
        int y = UView.getY(mMoreButton);

        DiaTools.redio_mini(App.getCtx(),x,y,array,pos->{
            // Choosing the active core does nothing; otherwise the setting is saved and the player
            // reinitialized with the new core.
            if ( array.get(pos).id == v ) return;
            MSetupUtils.set("SETUP_PLAYER_CORE", array.get(pos).id);
            mPlay.inin(array.get(pos).id);
            M.echo("切换成功！");
        });

    }


    public void resume() {
        mPlay.resume();
    }
    public void pause() {
        mPlay.pause();
    }

    public void kill() {
        mPlay.kill();
        // The inflated layout is removed after the player is killed, so the view holds no children
        // afterward.
        removeAllViews();
    }

    public void clear() {
        pause();
        // Resetting the index lets the next `startPlay` run even for the index that was playing
        // before.
        nCutVideoCode = -1;
        mPlayCodeList.clear();
        mListFrame.removeAllViews();
    }

    /**
     * Holds the last listener passed to `setOnTouchListener`.
     */
    public View.OnTouchListener nTouchListener;
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void setOnTouchListener(View.OnTouchListener onTouchListener) {
        super.setOnTouchListener(onTouchListener);
        nTouchListener = onTouchListener;
        // Clickable views consume the down event, so later events of the same gesture reach them
        // and the shared listener.
        mRoot.findViewById(R.id.backview).setClickable(true);
        mRoot.findViewById(R.id.backview).setOnTouchListener(onTouchListener);

        mRoot.findViewById(R.id.scroll).setClickable(true);
        mRoot.findViewById(R.id.scroll).setOnTouchListener(onTouchListener);

        mPlayerFrame.setOnTouchListener(onTouchListener);
        mListFrame.setOnTouchListener(onTouchListener);
        if ( mPlayCodeList != null )
            mPlayCodeList.setOnTouchListener(onTouchListener);
        if ( mPlay != null )
            mPlay.setOnTouchListener(onTouchListener);
    }

}
