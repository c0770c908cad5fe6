/*
 * Runs the AVTransport Play action and, when it succeeds, queues a GetMediaInfo query on the same
 * device, making it the middle step of the chain that SetUriCallback starts. Outcomes reach the
 * controller's handler as code 6 on success and -6 on failure.
 */
package app.cling.callback;

import android.util.Log;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.types.UDAServiceType;
import org.fourthline.cling.support.avtransport.callback.Play;

public class PlayCallback extends Play {

    public final DlnaController controller;

    public PlayCallback(DlnaController dlnaController, Service service) {
        super(service);
        this.controller = dlnaController;
    }

    @Override
    public void failure(ActionInvocation actionInvocation, UpnpResponse upnpResponse, String defaultMsg) {
        Log.e("ClingPlayer", "play failed," + defaultMsg);
        this.controller.handler.obtainMessage(-6).sendToTarget();
    }

    // Once playback starts, query the media info
    @Override
    public void success(ActionInvocation actionInvocation) {
        Log.e("ClingPlayer", "play success");
        this.controller.handler.obtainMessage(6).sendToTarget();
        DlnaController dlnaController = this.controller;
        // Code 6 is posted before the device lookup, so the handler hears of playback even when
        // the media info query cannot be sent.
        dlnaController.ensureReady();
        Service service = dlnaController.device.findService(new UDAServiceType("AVTransport"));
        // A missing AVTransport service only logs a warning and posts no failure code, because the
        // play success has already been posted.
        if (service == null) {
            Log.w("ClingPlayer", "getMediaInfo failed, AVTransport service is null.");
            return;
        }
        dlnaController.controlPoint.execute(new MediaInfoCallback(dlnaController, service));
    }
}
