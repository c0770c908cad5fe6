/*
 * Stand-in for Cling 2.1 (org.fourthline.cling), not served by any registry: a plain UPnP/DLNA stand-in with no network, so searches find no device and every action reports failure.
 */
package org.fourthline.cling.support.model;

import org.seamless.util.MimeType;

public class ProtocolInfo {
    private final String protocol;
    private final String network;
    private final String contentFormat;
    private final String additionalInfo;

    public ProtocolInfo(MimeType contentFormatMimeType) {
        this("http-get", "*", contentFormatMimeType.toString(), "*");
    }

    public ProtocolInfo(String protocol, String network, String contentFormat, String additionalInfo) {
        this.protocol = protocol;
        this.network = network;
        this.contentFormat = contentFormat;
        this.additionalInfo = additionalInfo;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getNetwork() {
        return network;
    }

    public String getContentFormat() {
        return contentFormat;
    }

    public MimeType getContentFormatMimeType() {
        return MimeType.valueOf(contentFormat);
    }

    public String getAdditionalInfo() {
        return additionalInfo;
    }

    @Override
    public String toString() {
        return protocol + ":" + network + ":" + contentFormat + ":" + additionalInfo;
    }
}
