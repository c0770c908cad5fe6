/*
 * Builds a DLNA casting page: the user types a URL, picks a discovered renderer and pushes the URL
 * to it through a DLNAPlayer. onStart inflates the layout and wires the controls. show() then
 * creates the player, registers the device-refresh callback and starts a search, so the views from
 * onStart must exist before show() runs. Each refresh auto-selects the first device and binds it
 * to the player with the shared control point, and a later pick from the device list rebinds it.
 * send() validates and normalizes the typed URL before handing it to send(title, url), which plays
 * only when a device is selected.
 */
package cn.nr19.mbrowser.ui.diapage;

import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

import cn.nr19.browser.app.m.M;
import cn.nr19.browser.app.m.parse.MJo;
import cn.nr19.browser.util.dlna.DLNAManager;
import cn.nr19.browser.util.dlna.DLNAPlayer;
import cn.nr19.browser.widget.DiaList;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.or.list.i.ItemList;
import cn.nr19.mbrowser.ui.diapage.dia.DiaPage;
import cn.nr19.utils.android.UView;

import java.util.ArrayList;
import java.util.List;

import org.fourthline.cling.Main;
import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.support.model.MediaInfo;
import org.fourthline.cling.support.model.PositionInfo;

public class DlnaDialog extends DiaPage {

    private View mRoot;

    private EditText td_sendUrl;
    private AppCompatSeekBar seek_progress,seek_volume;
    private DLNAPlayer mPlayer;
    private boolean isPlaying;
    /**
     * Selected renderer, null until a refresh finds one or the user picks one; send(title, url)
     * skips playback while it is null.
     */
    private Device mDevice;
    private TextView tt_device;
    /**
     * Fetched from DLNAManager on the first refresh callback, then reused for every setUp call.
     */
    private ControlPoint mControlPoint;

    @Override
    public void onStart() {
        mRoot = View.inflate(ctx, R.layout.vd_dlna,null);

        td_sendUrl = (EditText) mRoot.findViewById(R.id.url);
        seek_progress = (AppCompatSeekBar) mRoot.findViewById(R.id.progress);
        seek_volume = (AppCompatSeekBar) mRoot.findViewById(R.id.volume);
        seek_progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setProgress(progress);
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
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setVolume(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        tt_device = (TextView) mRoot.findViewById(R.id.device);

        mRoot.findViewById(R.id.pause).setOnClickListener(v->{
            pause();
        });
        mRoot.findViewById(R.id.send).setOnClickListener(v->{
            send();
        });
        mRoot.findViewById(R.id.device).setOnClickListener(v->{
            // With no devices known, only a toast is shown instead of an empty picker.
            if (DLNAManager.getInstance(ctx).getDeviceList().size() < 1) {
                M.echo("未发现设备");
            } else {
                // Names are added in getDeviceList order, so the picked position indexes the same
                // list below, provided it has not changed while the picker was open.
                List<ItemList> list = new ArrayList<>();
                for (Device dev : DLNAManager.getInstance(ctx).getDeviceList()) {
                    list.add(new ItemList(dev.getDetails().getFriendlyName()));
                }
                DiaList.show(ctx,"选择设备", "取消", list, (dialog, viewHolder, itemList, position) -> {
                    // A position of -1 leaves the current device as it was.
                    if (position == -1) {

                    } else {
                        mDevice = DLNAManager.getInstance(ctx).getDeviceList().get(position);
                        // mPlayer is created by ininDlna from show(), so a pick relies on show()
                        // having run.
                        mPlayer.setUp(mDevice,mControlPoint);
                        UView.getTextView(mRoot,R.id.device).setText(itemList);


                    }
                });
            }
        });
        mRoot.findViewById(R.id.refreshdevice).setOnClickListener(v->{
            search();
        });

        addView("DLNA投屏",mRoot, 0);

    }

    private void stop() {
        mPlayer.stop();
    }

    private void pause() {
        mPlayer.pause();

    }

    private void send() {
        String u = td_sendUrl.getText().toString();
        // Input that MJo.isUrl rejects stops here, before M.newUrl normalizes it.
        if(!MJo.isUrl(u)){
            M.echo("url填写不正确！");
            return;
        }
        u = M.newUrl(u,null);

        new Main();

        send(null,u);
    }

    /**
     * Always writes the URL into the input field, even when no device is selected. A non-null
     * title is shown in the device label while no device is selected.
     */
    public void send(String title,String url) {
        td_sendUrl.setText(url);
        if(title!=null && mDevice == null){
            tt_device.setText(title);
        }
        // The title falls back to the URL, so the send button plays with the URL as its title.
        if(title == null) title = url;

        if(mDevice != null){
            mPlayer.play(title,url);
            M.echo("已推送到投屏设备");
        }

    }

    /**
     * 刷新设备
     */
    private void search() {

        // Swaps the refresh button for its in-progress view; the refresh callback in ininDlna
        // swaps them back.
        mRoot.findViewById(R.id.refreshdeviceing).setVisibility(View.VISIBLE);
        mRoot.findViewById(R.id.refreshdevice).setVisibility(View.GONE);

        DLNAManager.getInstance(ctx).search();
        UView.getTextView(mRoot,R.id.device).setText("");

    }

    private void setVolume(int volume) {

    }

    private void setProgress(int progress) {


    }

    private void ininDlna() {

        mPlayer = new DLNAPlayer();
        // Each refresh replaces any earlier pick with device 0 and rebinds the player to it.
        DLNAManager.getInstance(ctx).setOnDeviceRefreshListener(() -> {
            if (mControlPoint == null) {
                mControlPoint = DLNAManager.getInstance(ctx).getControlPoint();
            }

            int count = DLNAManager.getInstance(ctx).getDeviceList().size();

            if (count == 0) {
                M.echo("没有发现DLNA设备");
            } else {
                M.echo("共发现" + count + "个设备，点击设备名选择投屏设备。");
                mDevice = DLNAManager.getInstance(ctx).getDeviceList().get(0);
                mPlayer.setUp(mDevice, mControlPoint);
                tt_device.setText(mDevice.getDetails().getFriendlyName());
            }
            mRoot.findViewById(R.id.refreshdeviceing).setVisibility(View.GONE);
            mRoot.findViewById(R.id.refreshdevice).setVisibility(View.VISIBLE);

        });

        // These callbacks only log player state; none of them touch the seek bars.
        mPlayer.addListener(new DLNAPlayer.EventListener() {
            @Override
            public void onPlay() {
                M.log("<-onPlay->");
            }

            @Override
            public void onGetMediaInfo(MediaInfo mediaInfo) {
                M.log("onGetMediaInfo:"+mediaInfo.getMediaDuration()+","+mediaInfo.getPlayMedium()+","+mediaInfo.getRecordMedium()+","+mediaInfo.getCurrentURI());
            }

            @Override
            public void onPlayerError() {
                M.log("onPlayError");
            }

            @Override
            public void onTimelineChanged(PositionInfo positionInfo) {
                M.log("onTimelineChanged:"+positionInfo.getTrackDuration()+","+positionInfo.getAbsTime()+","+positionInfo.getRelTime());
            }

            @Override
            public void onSeekCompleted() {
                M.log("onSeekCompleted");
            }

            @Override
            public void onPaused() {
                M.log("onPaused");
            }

            @Override
            public void onMuteStatusChanged(boolean mute) {
                M.log("onMuteStatusChanged:"+mute);
            }

            @Override
            public void onVolumeChanged(int progress) {
                M.log("onVolumeChanged:"+progress);
            }

            @Override
            public void onStop() {
                M.log("onStop");
            }
        });
    }
    @Override
    public void show() {
        // Each show() builds a fresh player and re-registers the refresh listener before the
        // search starts.
        ininDlna();
        search();
        super.show();
    }
}
