/*
 * Asks for runtime permissions through one PermissionFragment on the current activity, found by
 * tag or created, and reports the result to the listener; the request starts as soon as a Pw is
 * constructed.
 */
package cn.wellalix.utils

import app.ui.permission.PermissionFragment
import cn.wellalix.config.App

/**
 * 请求权限，结果通过 listener 回调
 */
class Pw (listener: (isok :Boolean) -> Unit,   vararg permissions: String) {

    val fragmentTag = "PermissionFragment"

    init {
        App.runOnCurrentActivity { a ->
            try {
                val fragment = a.supportFragmentManager.run {
                    (findFragmentByTag(fragmentTag) as PermissionFragment?) ?:
                    PermissionFragment().also {
                        beginTransaction().apply {
                            add(it,fragmentTag)
                            // commitNow attaches the fragment at once, so requestPermissions below
                            // runs on an added fragment.
                            commitNow()
                        }
                    }
                }
                // This replaces the callback of any reused fragment; any exception reports false
                // instead.
                fragment.callback = listener
                fragment.requestPermissions(permissions,1)
            } catch (e: Exception) {
                listener(false)
            }
        }
    }
}
