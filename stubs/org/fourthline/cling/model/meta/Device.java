/*
 * Stand-in for Cling 2.1 (org.fourthline.cling), not served by any registry: a plain UPnP/DLNA stand-in with no network, so searches find no device and every action reports failure.
 * A device with its details and services.
 */
package org.fourthline.cling.model.meta;

import org.fourthline.cling.model.types.ServiceType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class Device<DI, D extends Device, S extends Service> {
    protected final DI identity;
    protected final DeviceDetails details;
    protected final List<S> services = new ArrayList<>();

    @SafeVarargs
    protected Device(DI identity, DeviceDetails details, S... services) {
        this.identity = identity;
        this.details = details;
        if (services != null) this.services.addAll(Arrays.asList(services));
    }

    public DI getIdentity() {
        return identity;
    }

    public DeviceDetails getDetails() {
        return details;
    }

    public List<S> getServices() {
        return services;
    }

    public S findService(ServiceType serviceType) {
        for (S s : services) {
            if (s.getServiceType().equals(serviceType)) return s;
        }
        return null;
    }

    public String getDisplayString() {
        return details == null ? "" : details.getFriendlyName();
    }
}
