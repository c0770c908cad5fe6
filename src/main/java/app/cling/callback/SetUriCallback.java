/*
 * Sets the renderer's AVTransport URI and metadata and, on success, starts playback by queuing
 * PlayCallback, which in turn queues MediaInfoCallback. One execute of this class therefore drives
 * set URI, play and media info in that order. Each step posts its own code to the controller's
 * handler, 5 or -5 for this one.
 */
package app.cling.callback;

import android.util.Log;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.types.UDAServiceType;
import org.fourthline.cling.support.avtransport.callback.SetAVTransportURI;

public class SetUriCallback extends SetAVTransportURI {

    public final DlnaController controller;

    /**
     * The uri and metaData go straight to the SetAVTransportURI action, and this class keeps only
     * the controller.
     */
    public SetUriCallback(DlnaController dlnaController, Service service, String uri, String metaData) {
        super(service, uri, metaData);
        this.controller = dlnaController;
    }

    @Override
    public void failure(ActionInvocation actionInvocation, UpnpResponse upnpResponse, String defaultMsg) {
        Log.d("ClingPlayer", "setAVTransportURI failed," + defaultMsg);
        this.controller.handler.obtainMessage(-5).sendToTarget();
    }

    // Once the URI is set, start playback on the renderer
    @Override
    public void success(ActionInvocation actionInvocation) {
        Log.d("ClingPlayer", "setAVTransportURI success.");
        this.controller.handler.obtainMessage(5).sendToTarget();
        DlnaController dlnaController = this.controller;
        // The controller must be ready before its device and control point are used.
        dlnaController.ensureReady();
        Service service = dlnaController.device.findService(new UDAServiceType("AVTransport"));
        // Without the service no play can be sent, so code -6 is posted as if play had failed,
        // after code 5 has already been posted.
        if (service == null) {
            Log.w("ClingPlayer", "play failed, AVTransport service is null.");
            dlnaController.handler.obtainMessage(-6).sendToTarget();
            return;
        }
        dlnaController.controlPoint.execute(new PlayCallback(dlnaController, service));
    }
}
