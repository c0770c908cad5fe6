/*
 * Stand-in for Cling 2.1 (org.fourthline.cling), not served by any registry: a plain UPnP/DLNA stand-in with no network, so searches find no device and every action reports failure.
 */
package org.fourthline.cling.model.meta;

public class DeviceDetails {
    private final String friendlyName;

    public DeviceDetails(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public String getFriendlyName() {
        return friendlyName;
    }
}
