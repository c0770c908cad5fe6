package app.cling.callback;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.fourthline.cling.android.AndroidUpnpService;
import org.fourthline.cling.android.AndroidUpnpServiceImpl;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.types.UDAServiceType;
import org.fourthline.cling.registry.DefaultRegistryListener;
import org.fourthline.cling.registry.Registry;

/**
 * The renderers found on the network. refresh() binds the UPnP service on first use, searches,
 * and after SEARCH_TIME ms fills devices with the found devices that have an AVTransport service
 * and tells searchCallback on the main thread.
 */
public class DeviceRegistry {

    /** Told when a search has ended; devices then holds what was found. */
    public interface SearchListener {
        void onDevicesSearched();
    }

    private static final long SEARCH_TIME = 5000;
    private static DeviceRegistry instance;

    public static synchronized DeviceRegistry getInstance(Context context) {
        if (instance == null) instance = new DeviceRegistry(context.getApplicationContext());
        return instance;
    }

    public static DeviceRegistry getRegistry(Context context) {
        return getInstance(context);
    }

    public final List<Device> devices = new ArrayList<>();
    public AndroidUpnpService upnpService;
    public SearchListener searchCallback;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean binding;
    private boolean searchPending;

    private final DefaultRegistryListener registryListener = new DefaultRegistryListener() {
        @Override
        public void deviceAdded(Registry registry, Device device) {
            handler.post(() -> addDevice(device));
        }

        @Override
        public void deviceRemoved(Registry registry, Device device) {
            handler.post(() -> devices.remove(device));
        }
    };

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binding = false;
            upnpService = (AndroidUpnpService) service;
            upnpService.getRegistry().addListener(registryListener);
            if (searchPending) {
                searchPending = false;
                search();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            upnpService = null;
        }
    };

    private DeviceRegistry(Context context) {
        this.context = context;
    }

    private void addDevice(Device device) {
        if (device.findService(new UDAServiceType("AVTransport")) == null) return;
        if (!devices.contains(device)) devices.add(device);
    }

    /** Starts a new search; binds the UPnP service first if it is not bound yet. */
    public void refresh() {
        if (upnpService == null) {
            searchPending = true;
            if (!binding) {
                binding = context.bindService(new Intent(context, AndroidUpnpServiceImpl.class),
                        connection, Context.BIND_AUTO_CREATE);
                // The service cannot be bound: the search ends at once with nothing found.
                if (!binding) {
                    searchPending = false;
                    handler.post(this::searchEnded);
                }
            }
            return;
        }
        search();
    }

    private void search() {
        devices.clear();
        upnpService.getRegistry().removeAllRemoteDevices();
        upnpService.getControlPoint().search();
        handler.postDelayed(this::searchEnded, SEARCH_TIME);
    }

    private void searchEnded() {
        if (upnpService != null) {
            for (Device d : upnpService.getRegistry().getDevices()) addDevice(d);
        }
        if (searchCallback != null) searchCallback.onDevicesSearched();
    }
}
