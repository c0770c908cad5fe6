/*
 * Stand-in for Cling 2.1 (org.fourthline.cling), not served by any registry: a plain UPnP/DLNA stand-in with no network, so searches find no device and every action reports failure.
 */
package org.fourthline.cling.support.model;

public class MediaInfo {
    private final String currentURI;
    private final String currentURIMetaData;
    private final String mediaDuration;
    private final String playMedium;
    private final String recordMedium;

    public MediaInfo() {
        this("", "", "00:00:00", "NONE", "NOT_IMPLEMENTED");
    }

    public MediaInfo(String currentURI, String currentURIMetaData, String mediaDuration,
                     String playMedium, String recordMedium) {
        this.currentURI = currentURI;
        this.currentURIMetaData = currentURIMetaData;
        this.mediaDuration = mediaDuration;
        this.playMedium = playMedium;
        this.recordMedium = recordMedium;
    }

    public String getCurrentURI() {
        return currentURI;
    }

    public String getCurrentURIMetaData() {
        return currentURIMetaData;
    }

    public String getMediaDuration() {
        return mediaDuration;
    }

    public String getPlayMedium() {
        return playMedium;
    }

    public String getRecordMedium() {
        return recordMedium;
    }
}
