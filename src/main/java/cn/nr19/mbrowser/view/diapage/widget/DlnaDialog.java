/*
 * Casts a video URL to a DLNA renderer found on the local network. init builds the view, wires its
 * controls, installs the player and device-refresh listener in ininDlna, then starts a search.
 * When the search reports back, the first device found is selected and handed with the control
 * point to the DLNAPlayer. send pushes either the typed URL or one given by a caller to the
 * selected device. A caller may call send before init; the pending URL is kept and sent once the
 * view exists. Player events are only logged.
 */
package cn.nr19.mbrowser.view.diapage.widget;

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

    private View mRoot;


    private AppCompatSeekBar seek_volume;
    private TextView tt_device;


    private DLNAPlayer mPlayer;

    /**
     * Taken from DLNAManager on the first device refresh and reused after that.
     */
    private ControlPoint mControlPoint;
    private Device mDevice;
    private boolean dlaning;
    private boolean isPlaying;

    private EditText td_sendUrl;
    private AppCompatSeekBar seek_progress;


    @Override
    protected void init() {
        super.init();
        mRoot = View.inflate(ctx, R.layout.dialog_dlna,null);

        td_sendUrl = mRoot.findViewById(R.id.url);
        seek_progress = (AppCompatSeekBar) mRoot.findViewById(R.id.progress);
        seek_volume = (AppCompatSeekBar) mRoot.findViewById(R.id.volume);
        seek_progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(final SeekBar seekBar, final int i, final boolean b) {
                setProgress(i);
            }
            @Override
            public void onStartTrackingTouch(final SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
            }
        });

        seek_volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(final SeekBar seekBar, final int i, final boolean b) {
                setVolume(i);
            }
            @Override
            public void onStartTrackingTouch(final SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
            }
        });
        tt_device = mRoot.findViewById(R.id.device);



        // The device label doubles as a picker: tapping it lists the friendly names of the devices
        // DLNAManager currently knows, and choosing one rebinds the player to that device.
        mRoot.findViewById(R.id.pause).setOnClickListener(view -> pause());
        mRoot.findViewById(R.id.send).setOnClickListener(view -> send());
        mRoot.findViewById(R.id.device).setOnClickListener(view -> {
            if (DLNAManager.getInstance(ctx).getDeviceList().size() < 1){
                App.echo("未发现设备");
                return;
            }
            List<IListItem> items = new ArrayList<>();
            for (Device device:
                 DLNAManager.getInstance(ctx).getDeviceList()) {
                items.add(new IListItem(device.getDetails().getFriendlyName()));
            }
            DiaTools.list(ctx, "选择设备", "取消", items, (dialog, item, name, which) -> {
                // which is -1 when the list is cancelled; any other value indexes the device list.
                if (which != -1) {
                    mDevice = DLNAManager.getInstance(ctx).getDeviceList().get(which);
                    mPlayer.setUp(mDevice,mControlPoint);
                    UView.getTextView(mRoot,R.id.device).setText(name);
                }
            });
        });
        mRoot.findViewById(R.id.refreshdevice).setOnClickListener(view -> search());

        // The player and refresh listener must exist before search, since search results arrive
        // through that listener and selecting a device calls mPlayer.setUp.
        ininDlna();
        search();
        // Replays a URL handed to send before init, when the text field did not yet exist.
        if (!J.empty(nUrl)){
            send(nName,nUrl);
        }
        setName("DLNA投屏");
        setView(mRoot);

    }

    private void stop() {
        mPlayer.stop();
    }

    private void pause() {
        mPlayer.pause();
    }

    private void setProgress(int i) {
    }

    private void setVolume(int i) {
    }

    /**
     * Sends the typed URL once UUrl.isUrl accepts it, normalised by UUrl.newUrl and with no title,
     * so the URL itself becomes the title.
     */
    private void send() {
        String url = td_sendUrl.getText().toString();
        if (!UUrl.isUrl(url)) {
            App.echo("url填写不正确！");
            return;
        }
        url = UUrl.newUrl(url, null);
        new Main();
        send(null,url);
    }
    private String nName;
    private String nUrl;
    /**
     * Stores the name and URL first so that a call before init is replayed there. The caller's
     * name fills the device label only while no device is chosen, and a null name falls back to
     * the URL. Without a selected device the URL only goes into the text field and nothing plays.
     */
    public void send(String name,String url){
        nName = name;
        nUrl = url;
        if (td_sendUrl==null) return;
        td_sendUrl.setText(url);
        if (name != null && mDevice == null)
            tt_device.setText(name);
        if (name == null)
            name = url;
        if (mDevice != null) {
            mPlayer.play(name,url);
            App.echo("已推送到投屏设备");
        }
    }
    /**
     * Shows the progress indicator in place of the refresh button and clears the device label; the
     * refresh listener in ininDlna swaps them back and refills the label.
     */
    private void search() {
        mRoot.findViewById(R.id.refreshdeviceing).setVisibility(View.VISIBLE);
        mRoot.findViewById(R.id.refreshdevice).setVisibility(View.GONE);

        DLNAManager.getInstance(ctx).search();

        UView.getTextView(mRoot,R.id.device).setText("");
    }
    private void ininDlna(){
        mPlayer = new DLNAPlayer();
        // Each refresh auto-selects the first device in the list, replacing any earlier manual
        // pick; with zero devices the current selection is kept and only a message shows.
        DLNAManager.getInstance(ctx).setOnDeviceRefreshListener(() -> {
            if (mControlPoint == null) mControlPoint = DLNAManager.getInstance(ctx).getControlPoint();
            int deviceCount = DLNAManager.getInstance(ctx).getDeviceList().size();
            if (deviceCount == 0) {
                App.echo("没有发现DLNA设备");
            } else {
                App.echo("共发现" + deviceCount + "个设备，点击设备名选择投屏设备。");
                mDevice = DLNAManager.getInstance(ctx).getDeviceList().get(0);
                mPlayer.setUp(mDevice,mControlPoint);
                tt_device.setText(mDevice.getDetails().getFriendlyName());
            }
            mRoot.findViewById(R.id.refreshdeviceing).setVisibility(View.GONE);
            mRoot.findViewById(R.id.refreshdevice).setVisibility(View.VISIBLE);
        });

        // Every callback only writes to the log, so the dialog's controls do not follow the
        // renderer's state.
        mPlayer.addListener(new DLNAPlayer.EventListener() {
            @Override
            public void onPlay() {
                App.log("<-onPlay->");
            }
            @Override
            public void onStop() {

            }
            @Override
            public void onGetMediaInfo(MediaInfo mediaInfo) {
                App.log("onGetMediaInfo:" + mediaInfo.getMediaDuration() + "," + mediaInfo.getPlayMedium() + "," + mediaInfo.getRecordMedium() + "," + mediaInfo.getCurrentURI());
            }

            @Override
            public void onPlayerError() {
                App.log("onPlayError");
            }

            @Override
            public void onTimelineChanged(PositionInfo positionInfo) {
                App.log("onTimelineChanged:" + positionInfo.getTrackDuration() + "," + positionInfo.getAbsTime() + "," + positionInfo.getRelTime());
            }

            @Override
            public void onSeekCompleted() {
                App.log("onSeekCompleted");
            }

            @Override
            public void onPaused() {
                App.log("onPaused");
            }

            @Override
            public void onMuteStatusChanged(boolean mute) {
                App.log("onMuteStatusChanged:" + mute);
            }

            @Override
            public void onVolumeChanged(int progress) {
                App.log("onVolumeChanged:" + progress);
            }

        });

    }
}
