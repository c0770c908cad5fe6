/*
 * Handles the two buttons of ScanActivity, chosen by index. Index 0 closes the activity. Index 1
 * sets up the shared SelectionSpec for picking one image and opens MatisseActivity with request
 * code 1, and ScanActivity.onActivityResult later reads that result. Both branches cast target to
 * ScanActivity, so another target type throws ClassCastException on click. Any other index does
 * nothing.
 */
package cn.wellalix.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.ui.MatisseActivity
import java.lang.ref.WeakReference
import com.zhihu.matisse.engine.impl.GlideEngine
import com.zhihu.matisse.internal.entity.SelectionSpec

class ButtonClickListener(
    private val index: Int,
    private val target: Any
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (index) {
            0 -> (target as ScanActivity).finish()
            1 -> {
                // The spec comes from getInstance rather than a new object, so these settings are
                // what MatisseActivity reads when it starts.
                val spec = SelectionSpec.getInstance()
                val act = target as ScanActivity
                val activityRef = WeakReference<Activity>(act)
                val fragmentRef = WeakReference<Fragment>(null)
                val mimeTypes = MimeType.ofImage()
                // reset the shared selection spec to its defaults
                spec.mimeTypeSet = null
                spec.mediaTypeExclusive = true
                spec.themeId = 0 // the picker's default theme
                spec.orientation = 0
                spec.countable = false
                spec.maxSelectable = 1
                spec.spanCount = 3
                spec.gridExpectedSize = 0
                spec.thumbnailScale = 0.5f
                spec.imageEngine = GlideEngine()
                spec.hasInited = true
                spec.originalMaxSize = Int.MAX_VALUE
                spec.showPreview = true
                // single image picker options
                spec.mimeTypeSet = mimeTypes
                // Later assignments override the reset block above. thumbnailScale ends at 0.85
                // rather than 0.5, showPreview ends false, gridExpectedSize ends at 300, and
                // themeId 0, spanCount 3, hasInited and originalMaxSize keep their reset values.
                spec.mediaTypeExclusive = true
                spec.orientation = -1
                spec.countable = false
                spec.maxSelectable = 1
                spec.gridExpectedSize = 300
                spec.orientation = -1
                spec.thumbnailScale = 0.85f
                spec.imageEngine = GlideEngine()
                spec.showPreview = false
                // act still holds the activity strongly, so get() returns it here and the launch
                // goes ahead.
                val activity = activityRef.get()
                if (activity != null) {
                    val intent = Intent(activity, MatisseActivity::class.java)
                    val fragment = fragmentRef.get()
                    if (fragment != null) {
                        fragment.startActivityForResult(intent, 1)
                    } else {
                        // Request code 1 must stay equal to the check in
                        // ScanActivity.onActivityResult, or the picked image is ignored.
                        activity.startActivityForResult(intent, 1)
                    }
                }
            }
        }
    }
}
