/*
 * Stand-in for Cling 2.1 (org.fourthline.cling), not served by any registry: a plain UPnP/DLNA stand-in with no network, so searches find no device and every action reports failure.
 * The Cling demo class; constructing it does nothing.
 */
package org.fourthline.cling;

public class Main {
    public Main() {
    }
}
