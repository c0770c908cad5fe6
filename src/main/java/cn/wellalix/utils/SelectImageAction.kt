/*
 * Takes the Boolean result of the storage permission step. When it is true, the class opens a
 * single-image picker in the browser activity and passes the chosen file path to callback.
 */
package cn.wellalix.utils

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import cn.wellalix.config.App
import cn.nr19.mbrowser.R
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.GlideEngine

class SelectImageAction(private val callback: (String) -> Unit) : (Boolean) -> Unit{
    override fun invoke(p1: Boolean) {
        // A denial shows a toast and calls back with an empty string, which selectImage filters
        // out.
        if(!p1) {
            App.toast(App.getStringRes(R.string.tips_noFileRead2WritePw))
            callback("")
        } else {
            App.runOnBrowserActivity {
                try {
                    // 仅选择一张图片
                    // Request code 3 identifies this picker result.
                    Matisse.from(it)
                        .choose(MimeType.ofImage(), true)
                        .restrictOrientation(-1)
                        .countable(false)
                        .maxSelectable(1)
                        .gridExpectedSize(300)
                        .thumbnailScale(0.85f)
                        .imageEngine(GlideEngine())
                        .showPreview(false)
                        .forResult(3)
                    // The result handler is set on the activity right after the picker is
                    // launched. Only RESULT_OK delivers the first path of the selection list, so a
                    // cancelled pick never calls back.
                    it.activityResultCallback = { _, resultCode, data ->
                        if(resultCode == Activity.RESULT_OK){
                            callback(data!!.getStringArrayListExtra("extra_result_selection_path")!![0] ?: "")
                        }
                    }
                }catch (e : Exception){
                    // If the picker fails to launch, the error is shown and the callback gets an
                    // empty path.
                    DiaUtils.showMessage(e.toString())
                    callback("")
                }
            }
        }
    }
}
