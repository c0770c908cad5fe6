/*
 * Stand-in for Cling 2.1 (org.fourthline.cling), not served by any registry: a plain UPnP/DLNA stand-in with no network, so searches find no device and every action reports failure.
 * A device found on the network (never, here).
 */
package org.fourthline.cling.model.meta;

public class RemoteDevice extends Device<String, RemoteDevice, Service> {
    public RemoteDevice(String identity, DeviceDetails details, Service... services) {
        super(identity, details, services);
    }
}
