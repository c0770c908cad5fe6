/*
 * Runs the AVTransport Pause action and reports the outcome to the controller's handler as a bare
 * message code with no payload: 7 on success and -7 on failure.
 */
package app.cling.callback;

import android.util.Log;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.avtransport.callback.Pause;

public class PauseCallback extends Pause {

    public final DlnaController controller;

    public PauseCallback(DlnaController dlnaController, Service service) {
        super(service);
        this.controller = dlnaController;
    }

    @Override
    public void failure(ActionInvocation actionInvocation, UpnpResponse upnpResponse, String defaultMsg) {
        Log.e("ClingPlayer", "pause failed," + defaultMsg);
        this.controller.handler.obtainMessage(-7).sendToTarget();
    }

    /**
     * The superclass success runs first, then the success is logged and code 7 is posted.
     */
    @Override
    public void success(ActionInvocation actionInvocation) {
        super.success(actionInvocation);
        Log.d("ClingPlayer", "pause success");
        this.controller.handler.obtainMessage(7).sendToTarget();
    }
}
