/*
 * Shows one settings page in a dialog, picked by a short code in the "url" argument. newInstance
 * removes a "dia:setup" prefix and the one character after it, and contentBuilder maps the
 * remaining code to a SetupPage. The page it builds is kept in page so that onDismiss can release
 * it.
 */
package cn.wellalix.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.TextView
import cn.wellalix.config.App
import cn.wellalix.page.local.setup.VueSetupAdblock
import cn.wellalix.page.local.setup.VueSetupAdblockFileRule
import cn.wellalix.page.local.setup.VueSetupPrivacy
import cn.wellalix.page.local.setup.VueSetupScript
import cn.nr19.mbrowser.R
import core.view.dialog.BaseDialog
import core.view.page.local.SetupPage
import core.view.page.local.setup.DefaultSetup
import core.view.page.local.setup.SoSetup
import core.view.page.local.setup.TySetup
import core.view.page.local.setup.UaSetup
import core.view.page.local.setup.UiSetup

class SetupDialogFragment : BaseDialog() {

    private var page: SetupPage? = null
    var closeCallback: (() -> Unit)? = null

    init {
        contentBuilder = {
            val url: String? = arguments?.getString("url")
            if (url == null) {
                val msg = App.getString(R.string.页面丢失)
                val errorView = View.inflate(ctx, R.layout.page_error, null) as TextView
                errorView.text = msg
                setPage(errorView)
            } else {
                // Any code not listed here, including the empty code, falls back to DefaultSetup.
                val setupPage: SetupPage = when (url) {
                    "ys" -> VueSetupPrivacy(ctx)
                    "ui" -> UiSetup(ctx)
                    "ua" -> UaSetup(ctx)
                    "ty" -> TySetup(ctx)
                    "so" -> SoSetup(ctx)
                    "jb" -> VueSetupScript(ctx)
                    "ad" -> VueSetupAdblock(ctx)
                    "adrule" -> VueSetupAdblockFileRule(ctx)
                    else -> DefaultSetup(ctx)
                }
                // Opening another page closes this dialog first and then notifies the caller.
                setupPage.setOnOpenPageListener {
                    this.close()
                    closeCallback?.invoke()
                }
                setupPage.load(true)
                setPage(setupPage)
                page = setupPage
            }
        }
    }

    companion object {
        fun newInstance(url: String): SetupDialogFragment {
            val fragment = SetupDialogFragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            var newUrl = url
            // "dia:setup" is 9 characters, so substring(10) also skips one separator, e.g.
            // "dia:setup/ui" gives "ui". Input with 10 or fewer characters, such as "dia:setup",
            // stores an empty code.
            if (url.startsWith("dia:setup")) {
                newUrl = if (url.length > 10) {
                    url.substring(10)
                } else {
                    bundle.putString("url", "")
                    return fragment
                }
            }
            // A url without the prefix is stored unchanged as the code.
            bundle.putString("url",newUrl)
            return fragment
        }
    }

    override fun layoutRes(): Int {
        return 3
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // page stays null on the error path, so no release happens there.
        page?.release()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
