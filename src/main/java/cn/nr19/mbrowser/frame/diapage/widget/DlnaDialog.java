/*
 * Casts a media URL to a DLNA device on the local network. init inflates the layout, wires the
 * controls, creates the player and registers device-refresh handling in ininDlna, then starts a
 * search; each refresh caches the control point, selects the first device and binds the player to
 * it. send(name, url) may be called before init: it stores the pair and returns while the views
 * are missing, and init replays it once they exist. A push only reaches a device after one has
 * been selected.
 */
package cn.nr19.mbrowser.frame.diapage.widget;

import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.view.diapage.impl.DiaPage3;
import cn.nr19.u.DiaTools;
import cn.nr19.browser.util.dlna.DLNAManager;
import cn.nr19.browser.util.dlna.DLNAPlayer;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UUrl;
import cn.nr19.utils.android.UView;
import cn.nr19.u.view_list.i.IListItem;

import java.util.ArrayList;
import java.util.List;

import org.fourthline.cling.Main;
import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.support.model.MediaInfo;
import org.fourthline.cling.support.model.PositionInfo;

public class DlnaDialog extends DiaPage3 {

    private EditText td_sendUrl;
    private View mRoot;
    private AppCompatSeekBar seek_progress;
    private AppCompatSeekBar seek_volume;
    private TextView tt_device;
    /**
     * Created in ininDlna; every player call assumes init has run.
     */
    private DLNAPlayer mPlayer;
    /**
     * nName and nUrl keep the last pair given to send, so init can replay it.
     */
    private String nName;
    private String nUrl;
    private boolean isPlaying;
    private boolean dlaning;
    /**
     * Device the player is bound to; null until a refresh finds one or the user picks one, and
     * send plays nothing while it is null.
     */
    private Device mDevice;
    /**
     * Taken from DLNAManager on the first refresh callback and reused for every later setUp.
     */
    private ControlPoint mControlPoint;

    @Override
    protected void init() {
        super.init();

        //加载播放器控件
        mRoot = View.inflate(ctx, R.layout.dialog_dlna,null);

        td_sendUrl = (EditText) mRoot.findViewById(R.id.url);
        seek_progress = (AppCompatSeekBar) mRoot.findViewById(R.id.progress);
        seek_volume = (AppCompatSeekBar) mRoot.findViewById(R.id.volume);
        // Every slider change, from the user or not, is forwarded to setProgress and setVolume.
        seek_progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                setProgress(i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        seek_volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                setVolume(i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        tt_device = (TextView) mRoot.findViewById(R.id.device);

        mRoot.findViewById(R.id.pause).setOnClickListener( (v)-> pause());
        mRoot.findViewById(R.id.send).setOnClickListener((v)-> send());
        mRoot.findViewById(R.id.device).setOnClickListener((v)-> {
            // Lists the devices found so far; the chosen index is read back from the same manager
            // list, so it matches the order shown.
            if( DLNAManager.getInstance(ctx).getDeviceList().size() < 1 ) {
                App.echo("未发现设备");
                return;
            }

            List<IListItem> list = new ArrayList<>();
            for( Device i : DLNAManager.getInstance(ctx).getDeviceList() ) {
                list.add(new IListItem(i.getDetails().getFriendlyName()));
            }

            DiaTools.list(ctx, "选择设备", "取消", list, (dialog, list1, name, i)->{
                if( i != -1 ) {
                    mDevice = DLNAManager.getInstance(ctx).getDeviceList().get(i);
                    // A manual choice rebinds the player, but the next refresh selects the first
                    // device again.
                    mPlayer.setUp(mDevice,mControlPoint);
                    UView.getTextView(mRoot,R.id.device).setText( name );
                }
            });
        });

        mRoot.findViewById(R.id.refreshdevice).setOnClickListener( (v)-> search() );

        // The player must exist before the search starts so the refresh callback can bind it.
        ininDlna();//初始化播放器
        search();//开始搜索设备

        // A pending send is replayed whenever a URL was stored, with or without a name.
        if( !J.empty(nUrl) ) {
            send(nName,nUrl);
        }

        setName("DLNA投屏");

        setView(mRoot);
    }

    private void stop() {
        mPlayer.stop();
    }

    private void setProgress(int progress) {

    }

    private void setVolume(int volume) {

    }

    private void pause() {
        mPlayer.pause();
    }

    private void send() {
        // Anything UUrl.isUrl rejects stops here with a message; a valid URL is normalized by
        // UUrl.newUrl and cast without a name.
        String u = td_sendUrl.getText().toString();
        if( !UUrl.isUrl(u) ) {
            App.echo("url填写不正确！");
            return;
        }
        u = UUrl.newUrl(u,null);
        Main main = new Main();

        send(null,u);
    }

    public void send(String name,String url) {
        nName = name;
        nUrl = url;
        // Before init the field is null, so only the pair is stored for init to replay.
        if( td_sendUrl == null ) return;
        td_sendUrl.setText(url);
        // With no device selected the label shows the title instead of a device name.
        if( name != null && mDevice == null )
            tt_device.setText(name);

        // The device receives the URL as the title when no name was given.
        if( name == null ) name = url;
        if( mDevice != null ) {
            mPlayer.play(name,url);
            App.echo("已推送到投屏设备");
        }
    }

    private void search() {
        // The spinner replaces the refresh button until the refresh callback swaps them back, and
        // the device label stays empty meanwhile.
        mRoot.findViewById(R.id.refreshdeviceing).setVisibility(View.VISIBLE);
        mRoot.findViewById(R.id.refreshdevice).setVisibility(View.GONE);
        DLNAManager.getInstance(ctx).search();
        UView.getTextView(mRoot,R.id.device).setText("");
    }


    /** 初始化在局域网模式DLNA */
    private void ininDlna() {
        mPlayer = new DLNAPlayer();

        //注册搜索设备成功的回调监听器
        DLNAManager.getInstance(ctx).setOnDeviceRefreshListener(() -> {
            if( mControlPoint == null ) {
                mControlPoint = DLNAManager.getInstance(ctx).getControlPoint();
            }

            int size = DLNAManager.getInstance(ctx).getDeviceList().size();

            if( size == 0 ) {
                App.echo("没有发现DLNA设备");
            }else {
                App.echo("共发现"+size+"个设备，点击设备名选择投屏设备。");

                // Each refresh selects the first device, replacing any earlier choice.
                mDevice = DLNAManager.getInstance(ctx).getDeviceList().get(0);
                mPlayer.setUp(mDevice,mControlPoint);
                tt_device.setText( mDevice.getDetails().getFriendlyName() );
            }

            // The refresh button comes back whether or not devices were found.
            mRoot.findViewById(R.id.refreshdeviceing).setVisibility(View.GONE);
            mRoot.findViewById(R.id.refreshdevice).setVisibility(View.VISIBLE);
        });

        //实现播放器回调监听器
        mPlayer.addListener(new DLNAPlayer.EventListener() {
            @Override
            public void onPlay() {
                App.log("<-onPlay->");
            }

            @Override
            public void onGetMediaInfo(MediaInfo mediaInfo) {
                //播放时长、播放资源类型、播放类型、播放资源地址
                App.log("onGetMediaInfo:" + mediaInfo.getMediaDuration() + ","
                        + mediaInfo.getPlayMedium() + "," + mediaInfo.getRecordMedium() + ","
                        + mediaInfo.getCurrentURI());
            }

            @Override
            public void onPlayerError() {
                App.log("onPlayError");
            }

            @Override
            public void onTimelineChanged(PositionInfo info) {
                App.log("onTimelineChanged:" + info.getTrackDuration() + ","
                        + info.getAbsTime() + "," + info.getRelTime());
            }

            @Override
            public void onSeekCompleted() {
                App.log("onSeekCompleted");
            }

            @Override
            public void onStop() {
            }

            @Override
            public void onPaused() {
                App.log("onPaused");
            }

            @Override
            public void onMuteStatusChanged(boolean isMute) {
                App.log("onMuteStatusChanged:" + isMute);
            }

            @Override
            public void onVolumeChanged(int volume) {
                App.log("onVolumeChanged:" + volume);
            }
        });
    }
}
