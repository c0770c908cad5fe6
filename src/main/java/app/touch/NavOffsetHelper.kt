/*
 * Holds shared touch state for the navigation bar. applyOffset snaps the bar's hide offset to
 * fully shown or fully hidden and applies it as a negative bottom margin that pushes the bar down.
 */
package app.touch

import android.widget.RelativeLayout
import cn.wellalix.config.AppInfo
import cn.nr19.u.event.OnTouchType
import cn.wellalix.frame.nav.NavView

object NavOffsetHelper {
    var navView: NavView? = null

    var touchX = 0f
    var touchY = 0f
    var touchDelta = 0f
    var navVisible = false
    var touchType = OnTouchType.N

    var offset = 0
    var maxOffset = 0

    fun applyOffset (){
        if( navView == null){ return  }

        // With fixed navigation the offset is reset, so the rounding below always yields 0 and the
        // bar stays shown.
        if( AppInfo.fixedNavigation ){
            offset = 0
        }

        // With maxOffset 100, an offset of 60 snaps to 100 (hidden), and an offset of 50 snaps to
        // 0 (shown).
        offset = if(offset > maxOffset / 2){
            maxOffset
        }else{
            0
        }

        navView!!.layoutParams
                .let {
                    // The cast needs the bar to sit in a RelativeLayout. Params are reassigned
                    // only on change, which avoids needless relayouts.
                    val param = it as RelativeLayout.LayoutParams
                    if( param.bottomMargin != -offset ){
                        param.bottomMargin = -offset
                        navView!!.layoutParams = param
                    }
                }
    }
}
