package app.cling.callback;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.support.model.MediaInfo;
import org.fourthline.cling.support.model.PositionInfo;

/**
 * Holds the chosen renderer (device) and the control point that sends actions to it. The action
 * callbacks post their results to handler, which passes them to playerListener on the main
 * thread: 5 URI set, 6 playing, 7 paused, 16 media info (obj); -5, -6, -7 and 1 (no address) are
 * failures.
 */
public class DlnaController {

    /** What the renderer reports back. */
    public interface PlayerCallback {
        void onGetMediaInfo(MediaInfo mediaInfo);

        void onPlayError();

        void onMuteStatusChanged(boolean mute);

        void onPlay();

        void onPaused();

        void onSeekCompleted();

        void onStop();

        void onTimelineChanged(PositionInfo positionInfo);

        void onVolumeChanged(int volume);
    }

    public ControlPoint controlPoint;
    public Device device;
    public PlayerCallback playerListener;

    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            PlayerCallback l = playerListener;
            if (l == null) return;
            switch (msg.what) {
                case 6:
                    l.onPlay();
                    break;
                case 7:
                    l.onPaused();
                    break;
                case 16:
                    if (msg.obj instanceof MediaInfo) l.onGetMediaInfo((MediaInfo) msg.obj);
                    break;
                case 1:
                case -5:
                case -6:
                case -7:
                    l.onPlayError();
                    break;
                default:
                    break;
            }
        }
    };

    /** Fails at once when no renderer or control point has been chosen yet. */
    public void ensureReady() {
        if (device == null) throw new IllegalStateException("No DLNA device selected");
        if (controlPoint == null) throw new IllegalStateException("No DLNA control point");
    }

    /** Called before each action on the renderer. */
    public void prepare() {
        ensureReady();
    }
}
