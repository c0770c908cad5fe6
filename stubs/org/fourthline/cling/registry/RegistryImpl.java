/*
 * Stand-in for Cling 2.1 (org.fourthline.cling), not served by any registry: a plain UPnP/DLNA stand-in with no network, so searches find no device and every action reports failure.
 * Holds the listeners; with no network it never gets a device.
 */
package org.fourthline.cling.registry;

import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.RemoteDevice;
import org.fourthline.cling.model.types.ServiceType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RegistryImpl implements Registry {

    private final List<RegistryListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Nothing in this stub adds to this list, so it stays empty: the getDevices methods return
     * nothing and removeAllRemoteDevices calls no listener, unlike Cling, where discovery fills
     * the registry.
     */
    private final List<RemoteDevice> remoteDevices = new CopyOnWriteArrayList<>();

    @Override
    public void addListener(RegistryListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    @Override
    public void removeListener(RegistryListener listener) {
        listeners.remove(listener);
    }

    @Override
    public Collection<RegistryListener> getListeners() {
        return new ArrayList<>(listeners);
    }

    @Override
    public Collection<Device> getDevices() {
        return new ArrayList<Device>(remoteDevices);
    }

    @Override
    public Collection<Device> getDevices(ServiceType serviceType) {
        List<Device> found = new ArrayList<>();
        for (RemoteDevice d : remoteDevices) {
            if (d.findService(serviceType) != null) found.add(d);
        }
        return found;
    }

    @Override
    public Collection<RemoteDevice> getRemoteDevices() {
        return new ArrayList<>(remoteDevices);
    }

    @Override
    public void removeAllRemoteDevices() {
        for (RemoteDevice d : remoteDevices) {
            remoteDevices.remove(d);
            for (RegistryListener l : listeners) l.remoteDeviceRemoved(this, d);
        }
    }

    @Override
    public void shutdown() {
        for (RegistryListener l : listeners) l.beforeShutdown(this);
        remoteDevices.clear();
        for (RegistryListener l : listeners) l.afterShutdown();
    }
}
