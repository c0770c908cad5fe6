/*
 * Click handler that dismisses the wrapped dialog whenever the view is clicked.
 */
package cn.wellalix.frame.view

import android.app.Dialog
import android.view.View

class DismissClickListener constructor(private val dialog: Dialog) : View.OnClickListener {

    override fun onClick(view: View) {
        dialog.dismiss()
    }
}
