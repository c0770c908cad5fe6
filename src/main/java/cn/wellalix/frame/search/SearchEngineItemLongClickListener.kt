package cn.wellalix.frame.search

import android.view.View
import cn.wellalix.config.App
import cn.wellalix.utils.Manager
import p.e.a.c.a.d_2
import p.e.a.c.a.h

object SearchEngineItemLongClickListener : d_2.d_3 {
    override fun a(adapter: d_2<Any, h>, view: View?, position: Int): Boolean {
        // Any long-pressed item, whatever its position, opens "m:engine" and closes the search
        // panel.
        Manager.load("m:engine")
        App.runWithBrowser { it.closeSearch() }
        return false
    }
}
