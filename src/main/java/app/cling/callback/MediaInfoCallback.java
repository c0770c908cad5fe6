/*
 * Runs the AVTransport GetMediaInfo action for the controller's renderer and passes the result to
 * the controller's handler. PlayCallback queues it after playback starts, and results and failures
 * are logged under the same tag as the other callbacks.
 */
package app.cling.callback;

import android.util.Log;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.avtransport.callback.GetMediaInfo;
import org.fourthline.cling.support.model.MediaInfo;

import app.util.text.StringHelper;

public class MediaInfoCallback extends GetMediaInfo {

    public final DlnaController controller;

    public MediaInfoCallback(DlnaController dlnaController, Service service) {
        super(service);
        this.controller = dlnaController;
    }

    /**
     * Logs the duration, the current URI and its metadata, then posts message code 16 with the
     * whole MediaInfo as the message object.
     */
    @Override
    public void received(ActionInvocation actionInvocation, MediaInfo mediaInfo) {
        Log.i("ClingPlayer", StringHelper.newStringBuilderFrom("getMediaInfo received,").append(mediaInfo.getMediaDuration()).append(",").append(mediaInfo.getCurrentURI()).append(",").append(mediaInfo.getCurrentURIMetaData()).toString());
        this.controller.handler.obtainMessage(16, mediaInfo).sendToTarget();
    }

    /**
     * A failure is only logged; unlike the pause, play and URI callbacks, nothing is posted to the
     * handler.
     */
    @Override
    public void failure(ActionInvocation actionInvocation, UpnpResponse upnpResponse, String defaultMsg) {
        Log.e("ClingPlayer", "getMediaInfo failed," + defaultMsg);
    }

    @Override
    public void success(ActionInvocation actionInvocation) {
        super.success(actionInvocation);
        Log.i("ClingPlayer", "getMediaInfo success");
    }
}
