/*
 * A FrameLayout base for local child pages: lifecycle hooks do nothing by default, onBack reports
 * false, and getString reads through App.
 */
package cn.wellalix.page.local

import android.content.Context
import android.widget.FrameLayout
import cn.wellalix.config.App

open class LocalChildPage : FrameLayout {

    constructor(context: Context) : super(context)

    fun getString(resID: Int): String {
        return App.getString(resID)
    }

    open fun onResume(){}

    open fun onPause(){}

    open fun onKill(){}

    open fun onBack():Boolean{return false}

    open fun onReload(){}
}
