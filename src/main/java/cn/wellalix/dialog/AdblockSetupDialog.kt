/*
 * Once creation completes, shows an AdblockSetupView in a page dialog titled for ad blocking.
 */
package cn.wellalix.dialog

import cn.wellalix.R
import cn.wellalix.config.App
import cn.wellalix.frame.view.AdblockSetupView

class AdblockSetupDialog: DiaPage3() {
    init {
        setOnCreateCompleteEvent {
            App.un {
                val view = AdblockSetupView(it)
                setView(view)
                setName(App.getString(R.string.广告拦截))
                // Dismissing the dialog calls the view's onKill.
                nDismissListener = {
                    view.onKill()
                }

            }
        }
    }

}
