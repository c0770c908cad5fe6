/*
 * Stand-in for Cling 2.1 (org.fourthline.cling), not served by any registry: a plain UPnP/DLNA stand-in with no network, so searches find no device and every action reports failure.
 * A DIDL-Lite resource: a URI with its protocol info.
 */
package org.fourthline.cling.support.model;

import org.seamless.util.MimeType;

public class Res {
    protected ProtocolInfo protocolInfo;
    protected Long size;
    protected String duration;
    protected String resolution;
    protected String value;

    public Res(MimeType mimeType, Long size, String value) {
        this.protocolInfo = new ProtocolInfo(mimeType);
        this.size = size;
        this.value = value;
    }

    public ProtocolInfo getProtocolInfo() {
        return protocolInfo;
    }

    public Long getSize() {
        return size;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getValue() {
        return value;
    }
}
