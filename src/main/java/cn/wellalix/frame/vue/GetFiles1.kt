package cn.wellalix.frame.vue

import android.view.View
import android.widget.TextView
import cn.nr19.mbrowser.R
import m.b.k.e

class GetFiles1(private val scan: VueQmScan, private val path: String) : Function1<e, Unit> {
    override fun invoke(activity: e) {
        // Shows the tips panel and the starting path before scanning begins.
        scan.mTips.visibility = View.VISIBLE
        var view: TextView? = scan.findViewById<TextView>(R.id.tipstext)
        if (view == null) {
            return
        }
        view.setText(path)
    }
}
