/*
 * Shows a bookmark page for one catalog inside a dialog, with the page built by the contentBuilder
 * lambda. newInstance stores the catalog id in the fragment arguments, and onCreateView copies it
 * into catalogId before calling the base class. When the page opens another page, the dialog
 * closes first and then calls the caller's closeCallback.
 */
package cn.wellalix.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cn.wellalix.page.local.BookmarkLpage
import core.view.dialog.BaseDialog

class BookmarkDialog : BaseDialog() {

    private var catalogId: Int = 0
    var closeCallback: (()->Unit)? = null

    init {
        contentBuilder = {
            val p = BookmarkLpage(ctx,catalogId)
            p.setDialogMode(true)
            p.setOnOpenPageListener {
                this.close()
                closeCallback?.invoke()
            }
            p.load(true)
            setPage(p)
        }
    }

    companion object {
        fun newInstance(catalogId: Int): BookmarkDialog {

            val fragment = BookmarkDialog()

            val bundle = Bundle()
            // The key "catalogID" must match the one read in onCreateView.
            bundle.putInt("catalogID",catalogId)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun layoutRes(): Int {
        return 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // If the arguments or the key are missing, catalog 0 is used.
        catalogId = arguments?.getInt("catalogID", 0) ?: 0
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
