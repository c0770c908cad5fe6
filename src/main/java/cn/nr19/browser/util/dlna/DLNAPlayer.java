/*
 * Controls playback on one UPnP device chosen by setUp, through its AVTransport service and Cling
 * action callbacks. play sets the media URI, sends Play once that succeeds, and then requests
 * media info, so each step starts only after the one before it succeeds. Results go to every
 * registered EventListener, and any failed action calls onPlayerError on all of them.
 */
package cn.nr19.browser.util.dlna;

import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.types.UDAServiceType;
import org.fourthline.cling.support.avtransport.callback.GetMediaInfo;
import org.fourthline.cling.support.avtransport.callback.Pause;
import org.fourthline.cling.support.avtransport.callback.Play;
import org.fourthline.cling.support.avtransport.callback.SetAVTransportURI;
import org.fourthline.cling.support.avtransport.callback.Stop;
import org.fourthline.cling.support.model.MediaInfo;
import org.fourthline.cling.support.model.PositionInfo;

import java.util.ArrayList;
import java.util.List;

/*
    向选定设备的 AVTransport 服务推送并控制播放，结果通知 EventListener
*/
public class DLNAPlayer {

    /**
     * Callbacks for cast playback events; this player itself calls only onPlay, onGetMediaInfo,
     * onPlayerError, onPaused and onStop.
     */
    public interface EventListener {
        void onPlay();
        void onGetMediaInfo(MediaInfo mediaInfo);
        void onPlayerError();
        void onTimelineChanged(PositionInfo positionInfo);
        void onSeekCompleted();
        void onPaused();
        void onMuteStatusChanged(boolean mute);
        void onVolumeChanged(int progress);
        void onStop();
    }

    /**
     * Null until setUp; without a device and control point no action runs.
     */
    private Device mDevice;
    private ControlPoint mControlPoint;
    /**
     * Every listener added receives each event, in the order added.
     */
    private final List<EventListener> mListeners = new ArrayList<>();

    public void setUp(Device device, ControlPoint controlPoint) {
        mDevice = device;
        mControlPoint = controlPoint;
    }

    public void addListener(EventListener l) {
        mListeners.add(l);
    }

    /**
     * Null when setUp has not run or the device lacks an AVTransport service.
     */
    private Service getAVTransport() {
        if (mDevice == null || mControlPoint == null) return null;
        return mDevice.findService(new UDAServiceType("AVTransport"));
    }

    private void error() {
        for (EventListener l : mListeners) l.onPlayerError();
    }

    // 推送地址后开始播放
    public void play(String title, String url) {
        Service s = getAVTransport();
        // Without a service, play reports an error, while pause and stop return without notice.
        if (s == null) { error(); return; }
        mControlPoint.execute(new SetAVTransportURI(s, url) {
            @Override
            public void success(ActionInvocation invocation) {
                // Play is sent only after the device accepts the new URI, so it starts the media
                // just set.
                mControlPoint.execute(new Play(s) {
                    @Override
                    public void success(ActionInvocation invocation) {
                        for (EventListener l : mListeners) l.onPlay();
                        // Media info is requested only after playback has started.
                        getMediaInfo(s);
                    }

                    @Override
                    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                        error();
                    }
                });
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                error();
            }
        });
    }

    /**
     * Reports the device's MediaInfo to all listeners; a failure counts as a player error.
     */
    private void getMediaInfo(Service s) {
        mControlPoint.execute(new GetMediaInfo(s) {
            @Override
            public void received(ActionInvocation invocation, MediaInfo mediaInfo) {
                for (EventListener l : mListeners) l.onGetMediaInfo(mediaInfo);
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                error();
            }
        });
    }

    /**
     * Sends Pause and reports onPaused on success or a player error on failure.
     */
    public void pause() {
        Service s = getAVTransport();
        if (s == null) return;
        mControlPoint.execute(new Pause(s) {
            @Override
            public void success(ActionInvocation invocation) {
                for (EventListener l : mListeners) l.onPaused();
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                error();
            }
        });
    }

    /**
     * Sends Stop and reports onStop on success or a player error on failure.
     */
    public void stop() {
        Service s = getAVTransport();
        if (s == null) return;
        mControlPoint.execute(new Stop(s) {
            @Override
            public void success(ActionInvocation invocation) {
                for (EventListener l : mListeners) l.onStop();
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                error();
            }
        });
    }
}
