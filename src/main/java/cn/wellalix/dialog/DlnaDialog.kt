/*
 * Builds a bottom-sheet screen that casts a media URL to a UPnP/DLNA renderer through the Cling
 * control point. The views are built only when resumeCallback runs, so a URL handed to playUrl
 * earlier is kept in pendingTitle and pendingUrl and replayed then. Devices come from the shared
 * DeviceRegistry. Picking one stores it in selectedDevice and points the DlnaController at it,
 * after which the send and pause buttons issue AVTransport actions. playUrl writes the DIDL-Lite
 * metadata by hand and dispatches a SetUriCallback.
 */
package cn.wellalix.dialog

import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import app.cling.callback.DeviceRegistry
import app.cling.callback.DlnaController
import app.cling.callback.PauseCallback
import app.cling.callback.SetUriCallback
import app.cling.callback.util.ServerAddress
import app.dlna.ui.BaseSheetDialog
import app.dlna.ui.DlnaPlayerListener
import app.dlna.ui.DlnaSearchCallback
import app.ui.UrlParser
import app.ui.AppUtils2
import cn.wellalix.config.App
import cn.wellalix.utils.DiaUtils
import cn.wellalix.widget.listview.ListItem
import cn.nr19.mbrowser.R
import java.text.SimpleDateFormat
import java.util.Date
import org.fourthline.cling.Main
import org.fourthline.cling.controlpoint.ControlPoint
import org.fourthline.cling.model.meta.Device
import org.fourthline.cling.model.types.UDAServiceType
import org.fourthline.cling.support.model.DIDLObject
import org.fourthline.cling.support.model.Res
import org.fourthline.cling.support.model.item.VideoItem
import org.seamless.util.MimeType

class DlnaDialog : BaseSheetDialog() {

    companion object {
        const val DEFAULT_MODE: Int = 0
    }

    /**
     * Created in resumeCallback when still null, before any click handler can run, which is why
     * the handlers dereference it with !!.
     */
    var controller: DlnaController? = null
    /**
     * Null until a device is picked from the list; the pause handler and playUrl both return early
     * while it is null, so nothing is sent without a chosen renderer.
     */
    var selectedDevice: Device<*, *, *>? = null
    /**
     * Handed to the controller each time a device is chosen, replacing the controller's own
     * controlPoint.
     */
    var controlPoint: ControlPoint? = null

    /**
     * Last title and URL given to playUrl, kept so a call made before the view exists can be
     * replayed once resumeCallback has built it.
     */
    var pendingTitle:String? = null
    var pendingUrl:String? = null

    lateinit var mRoot: View
    /**
     * Nullable, unlike the other views, because playUrl checks it to tell whether the layout has
     * been inflated yet.
     */
    var urlEdit: EditText? = null
    lateinit var deviceText: TextView
    lateinit var progressBar: AppCompatSeekBar
    lateinit var volumeBar: AppCompatSeekBar
    init {
        // All inflation and listener wiring happen here rather than in init, since ctx is needed
        // to inflate. The lateinit views stay unset until this runs, so refreshDevices must not be
        // called earlier.
        resumeCallback = {
            mRoot = View.inflate(ctx, R.layout.dialog_dlna, null)
            urlEdit = mRoot.findViewById(R.id.url)
            progressBar = mRoot.findViewById(R.id.progress)
            volumeBar = mRoot.findViewById(R.id.volume)

            progressBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(
                    seekBar: SeekBar,
                    progress: Int,
                    fromUser: Boolean
                ) {
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {}
                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            })

            volumeBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(
                    seekBar: SeekBar,
                    progress: Int,
                    fromUser: Boolean
                ) {
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {}
                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            })

            deviceText = mRoot.findViewById(R.id.device)
            mRoot.findViewById<View>(R.id.pause).setOnClickListener {
                // Ignored until a device is chosen. Otherwise the controller is prepared and a
                // PauseCallback runs against the device's AVTransport service, or message -7 is
                // posted to the controller's handler when the device has no such service.
                if (selectedDevice == null) return@setOnClickListener
                val player = controller!!
                player.prepare()
                val service = player.device.findService(UDAServiceType("AVTransport"))
                if (service == null) {
                    Log.w("ClingPlayer", "pause failed, AVTransport service is null.")
                    player.handler.obtainMessage(-7).sendToTarget()
                } else {
                    player.controlPoint.execute(PauseCallback(player, service))
                }
            }
            mRoot.findViewById<View>(R.id.send).setOnClickListener {
                // A URL that UrlParser rejects only raises a toast. An accepted one is resolved
                // with no base and passed to playUrl with a null title, so playUrl falls back to
                // the URL as the metadata title.
                val url = urlEdit!!.text.toString()
                if (!UrlParser.isUrl(url)) {
                    App.toast("url填写不正确！")
                } else {
                    val s2: String = UrlParser.resolveUrl(url, null)
                    Main()
                    playUrl(null, s2)
                }

            }

            mRoot.findViewById<View>(R.id.device).setOnClickListener {
                // An empty registry only shows a toast. Otherwise the devices' friendly names
                // become list entries in registry order, so a list position maps straight onto the
                // same index in DeviceRegistry.devices.
                if (DeviceRegistry.getInstance(ctx)
                        .devices.size < 1) App.toast("未发现设备") else {
                    val list1 = run {
                        val list = ArrayList<ListItem>()
                        DeviceRegistry.getInstance(ctx).devices
                            .forEach {
                                val name = it.details.friendlyName
                                list.add(ListItem(name))
                            }
                        list
                    }


                    // The registry is read again on selection and may have shrunk since the list
                    // was built, so a position at or past its size is ignored. Otherwise the
                    // device and this dialog's controlPoint are pushed into the controller, and
                    // the label shows the picked name.
                    val o: (Int) -> Unit = { position ->
                        if (DeviceRegistry.getInstance(ctx)
                                .devices.size <= position
                        ) {

                        } else {
                            selectedDevice =
                                DeviceRegistry.getInstance(ctx).devices[position]
                            val player = controller!!
                            val device = selectedDevice
                            player.controlPoint = this@DlnaDialog.controlPoint
                            player.device = device
                            mRoot.findViewById<TextView>(R.id.device).text =
                                list1[position].name
                        }
                        Unit
                    }

                    DiaUtils.list(
                        "选择设备",
                        list1,
                        o
                    )


                }

            }


            mRoot.findViewById<View>(R.id.refreshdevice).setOnClickListener {
                refreshDevices()
            }

            if (controller == null) controller = DlnaController()
            DeviceRegistry.getInstance(ctx).searchCallback =
                DlnaSearchCallback(this)
            controller!!.playerListener = DlnaPlayerListener()

            refreshDevices()

            if(!AppUtils2.isEmpty(pendingUrl)){
                // Replays a URL that arrived before the view existed, now that the controller,
                // player listener and device search are in place.
                playUrl(pendingTitle,pendingUrl)
            }

            setName("DLNA投屏")
            setContent(mRoot)
        }

    }

    /**
     * Swaps the refresh button for its in-progress view, asks the registry to search again and
     * blanks the device label. selectedDevice and the controller keep the previously chosen
     * device, so sending still targets it.
     */
    fun refreshDevices() {
        mRoot.findViewById<View>(R.id.refreshdeviceing).visibility =
            View.VISIBLE
        mRoot.findViewById<View>(R.id.refreshdevice).visibility =
            View.GONE
        DeviceRegistry.getInstance(
            ctx
        ).refresh()

        mRoot.findViewById<TextView>(R.id.device).text = ""
    }

    /**
     * Records its arguments first, so a call before inflation is replayed from resumeCallback.
     * With the view present, it shows the title and URL but only goes on to the renderer when a
     * device is selected.
     */
    fun playUrl(title: String?, url: String?){
        pendingTitle = title
        pendingUrl = url
        urlEdit?: run {
            return
        }
        setName(title);
        urlEdit!!.setText(url)
        selectedDevice ?: run {

            return
        }

        val player = controller!!
        val videoTitle = title ?: url
        player.prepare()
        // An empty URL posts message 1 to the controller's handler and stops before the success
        // toast.
        if (TextUtils.isEmpty(url)) {
            Log.e("ClingPlayer", "播放地址为空！")
            player.handler.obtainMessage(1).sendToTarget()
            return
        } else {
            var uri: String = url!!
            // Relative paths are served by the local server
            if (!uri.startsWith("http") && !uri.startsWith("rtsp")) {
                uri = "http://" + ServerAddress.host + ":" + 6660 + "/" + uri
            }
            val service = player.device.findService(UDAServiceType("AVTransport"))
            if (service != null) {
                // DIDL-Lite metadata describing the item for the renderer
                val res = Res(MimeType("*", "*"), 0L, uri)
                // The VideoItem, with fixed id "id", parent "0", creator "unknow" and a wildcard
                // MIME type, only supplies the field values that the hand-written XML below reads
                // back.
                val item: DIDLObject = VideoItem("id", "0", videoTitle, "unknow", res)
                val builder = StringBuilder("<?xml version=\"1.0\"?><DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\" xmlns:dlna=\"urn:schemas-dlna-org:metadata-1-0/\">")
                builder.append(String.format("<item id=\"%s\" parentID=\"%s\" restricted=\"%s\">", item.id,
                    item.parentID, if (item.isRestricted) "1" else "0"))
                // The title is HTML-encoded so characters such as < or & cannot break the XML; the
                // artist only has its angle brackets replaced with underscores.
                builder.append(String.format("<dc:title>%s</dc:title>", TextUtils.htmlEncode(item.title)))
                val creator = item.creator
                builder.append(String.format("<upnp:artist>%s</upnp:artist>",
                    creator?.replace("<", "_")?.replace(">", "_")))
                builder.append(String.format("<upnp:class>%s</upnp:class>", item.clazz.value))
                // Stamped with the current local time, with no zone suffix.
                builder.append(String.format("<dc:date>%s</dc:date>",
                    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(Date())))
                val firstResource = item.firstResource
                if (firstResource != null) {
                    val protocolInfo = firstResource.protocolInfo
                    // When protocolInfo is present, its protocol, network, MIME type and
                    // additional info are joined by colons; when it is absent, the attribute is an
                    // empty string.
                    val protocolText = if (protocolInfo != null) {
                        String.format("protocolInfo=\"%s:%s:%s:%s\"", protocolInfo.protocol,
                            protocolInfo.network, protocolInfo.contentFormatMimeType,
                            protocolInfo.additionalInfo)
                    } else {
                        ""
                    }
                    Log.e("ClingPlayer", "protocolInfo: $protocolText")
                    // Resolution and duration attributes are written only when non-empty, and the
                    // element body is the encoded resource URI.
                    builder.append(String.format("<res %s %s %s>", protocolText,
                        if (firstResource.resolution != null && firstResource.resolution.length > 0)
                            String.format("resolution=\"%s\"", firstResource.resolution) else "",
                        if (firstResource.duration != null && firstResource.duration.length > 0)
                            String.format("duration=\"%s\"", firstResource.duration) else ""))
                    builder.append(TextUtils.htmlEncode(firstResource.value))
                    builder.append("</res>")
                }
                val metadata = builder.append("</item>").append("</DIDL-Lite>").toString()
                Log.e("ClingPlayer", "metadata: $metadata")
                // ControlPoint.execute runs the action asynchronously, so the toast below appears
                // before the renderer answers.
                player.controlPoint.execute(SetUriCallback(player, service, uri, metadata))
            } else {
                Log.w("ClingPlayer", "setAVTransportURI failed, AVTransport service is null.")
                // A device without AVTransport gets message -5 posted and returns before the
                // success toast.
                player.handler.obtainMessage(-5).sendToTarget()
                return
            }
        }



        // This toast is shown only after the URI was sent to the selected device.
        App.toast("已推送到投屏设备")
    }
}
