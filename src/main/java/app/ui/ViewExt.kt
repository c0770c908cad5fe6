@file:JvmName("ViewExt")

package app.ui

import android.view.View

/** 控件在屏幕上的顶部坐标 */
val View.floatY: Float
    get() = AppUtils2.getY(this)
