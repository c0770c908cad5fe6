/*
 * Stand-in for Cling 2.1 (org.fourthline.cling), not served by any registry: a plain UPnP/DLNA stand-in with no network, so searches find no device and every action reports failure.
 */
package org.fourthline.cling.model.meta;

public class Action<S extends Service> {
    private final String name;
    private final S service;

    public Action(String name, S service) {
        this.name = name;
        this.service = service;
    }

    public String getName() {
        return name;
    }

    public S getService() {
        return service;
    }
}
