/*
 * Takes user-entered text, rejects it when empty, and otherwise hands it to an InstallExtend wired
 * to an InstallTypeCallback. If the text contains the marker character, two keys are tried in turn
 * with KoulingUtils.getValue, and the first non-empty value is passed on with its key as the type.
 * Otherwise the raw text goes on with an empty type.
 */
package cn.wellalix.frame.view

import cn.wellalix.config.App
import cn.wellalix.utils.InstallExtend
import cn.wellalix.utils.KoulingUtils
import cn.nr19.mbrowser.R

class InstallCallback(val outer: SearchAction) : Function2<String, String, Unit> {
    override fun invoke(td0: String, td1: String) {
        if (td0.isEmpty()) {
            App.toast(App.getString(R.string.tips_nameNoNull))
            return
        }
        val install = InstallExtend(
            InstallTypeCallback(this), null, td0
        )
        try {
            if (!td0.contains("\u0449")) {
                install.invoke("", td0)
                return
            }

            // A null or empty result falls through to the second key, and then to the default call
            // after the try.
            val b = KoulingUtils.getValue(td0, "\u0444\u03a6")

            if (!b.isNullOrEmpty()){
                install.invoke("\u0444\u03a6", b)
                return
            }

            val c = KoulingUtils.getValue(td0, "\u03c5\u0444")

            if (!c.isNullOrEmpty()){
                install.invoke("\u03c5\u0444", c)
                return
            }
        } catch (e: Exception) {
            // Any exception from parsing or from install.invoke is replaced by this fixed message,
            // and the original cause is not kept.
            throw Exception("无法解析项目")
        }

        //默认
        install.invoke("", td0)
    }
}
