/*
 * Stand-in for Cling 2.1 (org.fourthline.cling), not served by any registry: a plain UPnP/DLNA stand-in with no network, so searches find no device and every action reports failure.
 */
package org.fourthline.cling.support.model;

public class PositionInfo {
    private final String trackDuration;
    private final String relTime;
    private final String absTime;

    public PositionInfo() {
        this("00:00:00", "00:00:00", "00:00:00");
    }

    public PositionInfo(String trackDuration, String relTime, String absTime) {
        this.trackDuration = trackDuration;
        this.relTime = relTime;
        this.absTime = absTime;
    }

    public String getTrackDuration() {
        return trackDuration;
    }

    public String getRelTime() {
        return relTime;
    }

    public String getAbsTime() {
        return absTime;
    }
}
