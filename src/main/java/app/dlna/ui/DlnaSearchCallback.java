/*
 * Runs when device discovery ends and passes the result into DlnaDialog. It first makes sure the
 * dialog holds the UPnP control point from the shared DeviceRegistry, then shows the device count
 * in a toast. When devices were found, the first one becomes the selected device, goes to the
 * dialog's DlnaController along with the control point, and its friendly name is shown in the
 * device text. Either way, the progress view is hidden and the refresh button is shown again.
 */
package app.dlna.ui;

import android.view.View;
import android.widget.TextView;

import app.cling.callback.DeviceRegistry;
import app.cling.callback.DlnaController;

import cn.wellalix.config.App;
import cn.wellalix.dialog.DlnaDialog;
import cn.nr19.mbrowser.R;

import org.fourthline.cling.android.AndroidUpnpService;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.DeviceDetails;

import kotlin.jvm.internal.Intrinsics;

public final class DlnaSearchCallback implements DeviceRegistry.SearchListener {
    public final DlnaDialog dialog;

    public DlnaSearchCallback(DlnaDialog dlnaDialog) {
        this.dialog = dlnaDialog;
    }

    @Override
    public final void onDevicesSearched() {
        // The control point is fetched only while it is null; it stays null if the registry has no
        // bound UPnP service, and the next search tries again.
        if (this.dialog.getControlPoint() == null) {
            AndroidUpnpService androidUpnpService = DeviceRegistry.getRegistry(this.dialog.getCtx()).upnpService;
            this.dialog.setControlPoint(androidUpnpService == null ? null : androidUpnpService.getControlPoint());
        }

        int size = DeviceRegistry.getRegistry(this.dialog.getCtx()).devices.size();

        if (size == 0) {
            App.Companion.toast("没有发现DLNA设备");
        } else {
            App.Companion.toast("共发现" + size + "个设备，点击设备名选择投屏设备。");
            // The first device in the registry is picked by default; the toast asks the user to
            // tap a device name to pick another one.
            this.dialog.setSelectedDevice(DeviceRegistry.getRegistry(this.dialog.getCtx()).devices.get(0));

            DlnaController dlnaController = this.dialog.getController();
            if (dlnaController == null) {
                Intrinsics.throwNpe();

                throw null;
            }

            Device device = this.dialog.getSelectedDevice();
            // Both fields are assigned on every search that finds devices, so the controller
            // always targets the latest selection.
            dlnaController.controlPoint = this.dialog.getControlPoint();
            dlnaController.device = device;

            TextView textView = this.dialog.deviceText;
            if (textView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tt_device");

                throw null;
            }

            if (device == null) {
                Intrinsics.throwNpe();

                throw null;
            }

            DeviceDetails details = device.getDetails();
            Intrinsics.checkNotNullExpressionValue(details, "mDevice!!.details");
            textView.setText(details.getFriendlyName());
        }

        // This also runs when no device was found, so the search UI leaves its busy state in both
        // cases.
        View progressView = this.dialog.mRoot.findViewById(R.id.refreshdeviceing);
        Intrinsics.checkNotNullExpressionValue(progressView, "mRoot.findViewById<View>(R.id.refreshdeviceing)");
        progressView.setVisibility(View.GONE);

        View refreshButton = this.dialog.mRoot.findViewById(R.id.refreshdevice);
        Intrinsics.checkNotNullExpressionValue(refreshButton, "mRoot.findViewById<View>(R.id.refreshdevice)");
        refreshButton.setVisibility(View.VISIBLE);
    }
}
