/*
 * Stand-in for Cling 2.1 (org.fourthline.cling), not served by any registry: a plain UPnP/DLNA stand-in with no network, so searches find no device and every action reports failure.
 * The AVTransport GetMediaInfo action; a success hands its outputs to received().
 */
package org.fourthline.cling.support.avtransport.callback;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.model.MediaInfo;

public abstract class GetMediaInfo extends ActionCallback {

    public GetMediaInfo(Service service) {
        super(new ActionInvocation(service.getAction("GetMediaInfo")));
        getActionInvocation().setInput("InstanceID", 0L);
    }

    @Override
    public void success(ActionInvocation invocation) {
        MediaInfo mediaInfo = new MediaInfo(
                str(invocation.getOutput("CurrentURI")),
                str(invocation.getOutput("CurrentURIMetaData")),
                str(invocation.getOutput("MediaDuration")),
                str(invocation.getOutput("PlayMedium")),
                str(invocation.getOutput("RecordMedium")));
        received(invocation, mediaInfo);
    }

    private static String str(Object o) {
        return o == null ? null : o.toString();
    }

    public abstract void received(ActionInvocation invocation, MediaInfo mediaInfo);
}
