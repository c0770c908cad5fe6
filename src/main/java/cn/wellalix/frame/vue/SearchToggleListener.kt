/*
 * Click handler for the VueQmList search bar. Mode 0 flips divSearch between shown and gone and
 * calls searchQm with an empty query, while mode 1 only hides the bar; both modes then call
 * toggleKeyboard on searchInput.
 */
package cn.wellalix.frame.vue

import android.view.View
import android.widget.EditText
import app.ui.AppUtils2

class SearchToggleListener(val mode:Int, val target: VueQmList, val searchInput: EditText): View.OnClickListener {
    override fun onClick(v: View) {
        when(mode){
            0->{
                target.divSearch.visibility = if(target.divSearch.visibility == View.VISIBLE) View.GONE else View.VISIBLE
                target.searchQm("")
                // The flag is true exactly when the bar has just been hidden, which matches mode
                // 1, where it is always true.
                AppUtils2.toggleKeyboard(searchInput.context,searchInput, target.divSearch.visibility == View.GONE)
            }
            1->{
                target.divSearch.visibility = View.GONE;
                AppUtils2.toggleKeyboard(searchInput.context,searchInput, true)
            }
        }
    }
}
