/*
 * Restores the home page's resting appearance when run as a Runnable. It sets the list, logo and
 * search frame to the page's defaultAlpha, sets the ttUpTouch text to alpha 0, and sets the search
 * frame's bottom margin to 10 dp.
 */
package app.pages.local

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.AppUtils2 as DisplayUtils
import app.ui.ids.ViewIds
import cn.wellalix.page.local.HomeLpage
import app.ui.AppUtils2

class HomePageRefresher(private val page: HomeLpage): Runnable {
    override fun run() {
        // If the search frame is missing, the method returns before any alpha or margin is
        // changed.
        val frame = page.findViewById<LinearLayout>(ViewIds.frameSearchdiv) ?: return
        AppUtils2.applyAlpha(page.findViewById<RecyclerView>(ViewIds.listView), page.defaultAlpha)
        AppUtils2.applyAlpha(page.findViewById<ImageView>(ViewIds.imgLogo), page.defaultAlpha)
        AppUtils2.applyAlpha(frame, page.defaultAlpha)
        AppUtils2.applyAlpha(page.findViewById<TextView>(ViewIds.ttUpTouch), 0f)
        // The cast requires the frame's parent to be a RelativeLayout, and reassigning
        // layoutParams makes the new margin take effect.
        val p = frame.layoutParams as RelativeLayout.LayoutParams
        p.bottomMargin = DisplayUtils.dp2px(page.context, 10)
        frame.layoutParams=p
    }
}
