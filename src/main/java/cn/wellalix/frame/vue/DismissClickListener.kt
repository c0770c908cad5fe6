/*
 * Dismisses the wrapped dialog whenever the view it's attached to is clicked.
 */
package cn.wellalix.frame.vue

import android.app.Dialog
import android.view.View

class DismissClickListener(val dialog:Dialog) : View.OnClickListener{
    override fun onClick(view: View?) {
        dialog.dismiss()
    }
}
