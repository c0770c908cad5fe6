package lib.base.utils.common

import android.view.View
import app.ui.AppUtils2

/**
 * Short helpers of the float player: stored int settings (the program's preferences) and a
 * view's translation.
 */
object L {
    @JvmStatic
    fun getInt(key: String, def: Int): Int = AppUtils2.getInt(key, def)

    @JvmStatic
    fun setInt(key: String, value: Int) = AppUtils2.putInt(key, value)

    @JvmStatic
    fun tX(view: View): Float = view.translationX

    @JvmStatic
    fun tY(view: View): Float = view.translationY
}
