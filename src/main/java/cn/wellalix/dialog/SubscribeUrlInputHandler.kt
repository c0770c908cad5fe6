/*
 * Takes the values from the bottom input dialog and uses only td0. It returns when J.empty2 holds
 * for td0, subscribes when td0 is a URL, and otherwise shows an input-error tip.
 */
package cn.wellalix.dialog

import cn.wellalix.R
import cn.wellalix.config.App
import cn.nr19.u.utils.J
import cn.nr19.u.utils.UUrl

internal class SubscribeUrlInputHandler(
    private val dialog: AdblockRuleListDialog
) : Function2<String, String, Unit> {

    override fun invoke(td0: String, td1: String) {
        if (J.empty2(td0))
            return
        if (UUrl.isUrl(td0)) {
            dialog.addSubscribe(td0)
        } else {
            App.echo(App.getString(R.string.tips_input_error))
        }
    }
}
