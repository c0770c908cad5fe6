/*
 * A child page showing a name label and one content frame; the constructor inflates getLayout()
 * and binds both views before setView or setName can use them.
 */
package cn.wellalix.page.local

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import cn.wellalix.config.App
import cn.nr19.mbrowser.R

open class Lpage3 : LocalChildPage {


    lateinit var mName: TextView
    lateinit var mFrame: FrameLayout

    constructor(ctx: Context) : super(ctx) {

        // Name view comes from cn.nr19.mbrowser.R, frame and layout from cn.wellalix.R.
        inflate(ctx, getLayout(), this)
        mName = findViewById(R.id.ttName)
        mFrame = findViewById(cn.wellalix.R.id.frame)
    }

    open fun getLayout(): Int {
        return cn.wellalix.R.layout.lpage_a
    }

    /**
     * Clears the frame first, so only the latest view is shown, sized to fill the frame in both
     * directions.
     */
    protected fun setView(v: View) {
        mFrame.removeAllViews()
        mFrame.addView(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    protected fun setName(n: String?) {
        mName.text = n
        App.log("setName", n)
    }
}
