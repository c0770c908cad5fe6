/*
 * Keeps one shared Cling UPnP service that searches the network for renderers. search clears the
 * known remote devices and sends a search. After the same 3-second window, on the main looper, it
 * refills mDeviceList with devices that offer AVTransport and calls the listener. getControlPoint
 * hands the same control point to players.
 */
package cn.nr19.browser.util.dlna;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.fourthline.cling.UpnpService;
import org.fourthline.cling.UpnpServiceImpl;
import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.types.UDAServiceType;

import java.util.ArrayList;
import java.util.List;

/*
    DLNA 设备搜索：发出搜索后等待应答，再通知刷新
    设备为带 AVTransport 服务 (可投屏) 的设备
*/
public class DLNAManager {

    public interface OnDeviceRefreshListener {
        void onRefresh();
    }

    // 等待设备应答的时间
    private static final int SEARCH_SECONDS = 3;

    private static DLNAManager sInstance;

    private final UpnpService mUpnpService;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Between search and the delayed refresh, this still holds the previous snapshot.
     */
    private final List<Device> mDeviceList = new ArrayList<>();
    private OnDeviceRefreshListener mRefreshListener;

    private DLNAManager() {
        mUpnpService = new UpnpServiceImpl();
    }

    /**
     * Synchronized, so concurrent first calls share one instance.
     */
    public static synchronized DLNAManager getInstance(Context ctx) {
        if (sInstance == null) sInstance = new DLNAManager();
        return sInstance;
    }

    public void setOnDeviceRefreshListener(OnDeviceRefreshListener l) {
        mRefreshListener = l;
    }

    public ControlPoint getControlPoint() {
        return mUpnpService.getControlPoint();
    }

    public List<Device> getDeviceList() {
        return mDeviceList;
    }

    public void search() {
        mUpnpService.getRegistry().removeAllRemoteDevices();
        // The same constant sets how many seconds devices have to reply.
        mUpnpService.getControlPoint().search(SEARCH_SECONDS);
        mHandler.postDelayed(() -> {
            mDeviceList.clear();
            // Keeps only devices with an AVTransport service, matched by service type.
            mDeviceList.addAll(mUpnpService.getRegistry().getDevices(new UDAServiceType("AVTransport")));
            if (mRefreshListener != null) mRefreshListener.onRefresh();
        }, SEARCH_SECONDS * 1000L);
    }
}
