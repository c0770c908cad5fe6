/*
 * On Enter, it toggles the keyboard and clears focus, then empties the field. The finally block
 * still empties it if those calls throw. Returning false leaves the key event unconsumed.
 */
package cn.wellalix.frame.vue

import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import app.ui.AppUtils2

class RetrievalKeyListener(private val context: Context, private val editText: EditText):View.OnKeyListener {
    override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
        if(keyCode == KeyEvent.KEYCODE_ENTER) {
            try {
                AppUtils2.toggleKeyboard(context, editText, true)
                editText.clearFocus()
            } finally {
                editText.setText("")
            }
        }


        return false
    }
}
