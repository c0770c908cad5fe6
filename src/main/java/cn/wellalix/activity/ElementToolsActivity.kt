/*
 * Shows the element tools layout and tints the status and navigation bars to the back color,
 * picking dark icons when that color needs them, with content drawn behind the system bars.
 */
package cn.wellalix.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import cn.wellalix.R
import cn.nr19.u.uutils.UColor
import com.gyf.immersionbar.ImmersionBar

class ElementToolsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_element_tools)
        val isDarkFont = UColor.isDarkFont(getColor(R.color.back))
        ImmersionBar.with(this)
                .navigationBarDarkIcon(isDarkFont)
                .statusBarDarkFont(isDarkFont)
                .fitsSystemWindows(false)
                .navigationBarColorInt(getColor(R.color.back))
                .init()
        setContentView(R.layout.activity_element_tools)
    }
}
