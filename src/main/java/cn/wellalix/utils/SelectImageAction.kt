package cn.wellalix.utils

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import cn.wellalix.config.App
import cn.nr19.mbrowser.R
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.ui.MatisseActivity
import java.lang.ref.WeakReference
import p.o.a.j.a.d_2

/**
 * The callback always gets an answer: an empty string means no image, whether from denial or an
 * error.
 */
class SelectImageAction(private val callback: (String) -> Unit) : (Boolean) -> Unit{
    override fun invoke(p1: Boolean) {
        if(!p1) {
            App.toast(App.getStringRes(R.string.tips_noFileRead2WritePw))
            callback("")
        } else {
            App.runOnBrowserActivity {
                val spec = d_2.b.a
                try {
                    val activityRef = WeakReference<Activity>(it)
                    // fragmentRef holds null, so the picker is always started from the activity.
                    val fragmentRef = WeakReference<Fragment>(null)
                    val mimeTypes = MimeType.ofImage()
                    // 重置选择参数
                    spec.a = null
                    spec.b = true
                    spec.c = p.o.a.h.Matisse_Zhihu
                    spec.d = 0
                    spec.e = false
                    spec.f = 1
                    spec.g = 3
                    spec.h = 0
                    spec.i = 0.5f
                    spec.j = p.o.a.i.b.a()
                    spec.k = true
                    spec.l = Int.MAX_VALUE
                    spec.m = true
                    // 仅选择一张图片
                    spec.a = mimeTypes
                    spec.b = true
                    spec.d = -1
                    spec.e = false
                    spec.f = 1
                    spec.h = 300
                    spec.d = -1
                    spec.i = 0.85f
                    spec.j = p.o.a.i.b.a()
                    spec.m = false
                    val activity = activityRef.get()
                    if (activity != null) {
                        val intent = Intent(activity, MatisseActivity::class.java)
                        val fragment = fragmentRef.get()
                        if (fragment != null) {
                            fragment.startActivityForResult(intent, 3)
                        } else {
                            // Request code 3 identifies this picker result.
                            activity.startActivityForResult(intent, 3)
                        }
                    }
                    // Only RESULT_OK calls back, with the first selected path. A cancelled picker
                    // never calls back.
                    it.activityResultCallback = { _, resultCode, data ->
                        if(resultCode == Activity.RESULT_OK){
                            callback(data!!.getStringArrayListExtra("extra_result_selection_path")!![0] ?: "")
                        }
                    }
                }catch (e : Exception){
                    // Any failure while setting up the picker is shown and reported as an empty
                    // result.
                    DiaUtils.showMessage(e.toString())
                    callback("")
                }
            }
        }
    }
}
