/*
 * Handles video reports passed in as a callback. A null info string carries only a progress value.
 * Info starting with "error", in any letter case, sets duration to zero. Any other info is parsed
 * as JSON for its duration.
 */
package cn.wellalix.frame.view

import cn.wellalix.config.App
import org.json.JSONObject

class VideoInfoListener(private val view: WebwebVideoView) : (String?, Int) -> Unit {

    override fun invoke(videoinfo: String?, videoProgress: Int) {
        if (videoinfo == null) {
            view.progress = videoProgress
        } else {
            App.log("videoinfo", videoinfo)
            if (videoinfo.startsWith("error", true)) {
                view.duration = 0
            } else {
                // JSONObject throws JSONException when the text is not valid JSON.
                val videoObj = JSONObject(videoinfo)
                // optDouble falls back to 0 when duration is absent, null or non-numeric.
                view.duration = videoObj.optDouble("duration", 0.0).toInt()
                val src = videoObj.getString("src")
            }
        }
    }

}
