/*
 * Stand-in for Cling 2.1 (org.fourthline.cling), not served by any registry: a plain UPnP/DLNA stand-in with no network, so searches find no device and every action reports failure.
 */
package org.fourthline.cling.registry;

import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.RemoteDevice;
import org.fourthline.cling.model.types.ServiceType;

import java.util.Collection;

public interface Registry {
    void addListener(RegistryListener listener);

    void removeListener(RegistryListener listener);

    Collection<RegistryListener> getListeners();

    Collection<Device> getDevices();

    Collection<Device> getDevices(ServiceType serviceType);

    Collection<RemoteDevice> getRemoteDevices();

    void removeAllRemoteDevices();

    void shutdown();
}
