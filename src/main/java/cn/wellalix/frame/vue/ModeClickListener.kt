/*
 * Routes one click handler to a VueBookmark action picked by mode. Mode 0 flips the stored
 * bookmarkSortMode between 0 and 1 and reloads the list. Mode 1 flips sort mode, and mode 2 leaves
 * it; any other mode does nothing.
 */
package cn.wellalix.frame.vue

import android.view.View
import app.ui.AppUtils2 as Utils

class ModeClickListener(private val mode: Int,private val target:Any): View.OnClickListener {
    override fun onClick(v: View?) {
        when(mode){
            0->{
                Utils.putInt("bookmarkSortMode",
                    if (0 != Utils.getInt("bookmarkSortMode",1)) {
                        0; } else 1
                )
                (target as VueBookmark).mBookList.reloadBookmarks()
            }
            1-> {
                (target as VueBookmark).toggleSortMode(!target.sortMode)
            }
            2->{
                (target as VueBookmark).toggleSortMode(false)
            }
        }
    }

}
