/*
 * Handles the bookmark page's toolbar buttons, one action code per instance: 0 flips the stored
 * sort order and reloads the list, 1 toggles the page's sort mode, 2 leaves sort mode.
 */
package cn.wellalix.page.local

import android.view.View
import app.ui.AppUtils2 as Utils

/**
 * 菜单点击事件
 */

class ActionClickListener(private val action: Int, private val lpage: BookmarkLpage): View.OnClickListener {

    override fun onClick(v: View?) {
        when(action){
            //排序方式切换
            0->{
                // With the default 1, an unset preference switches to 0, and any stored value
                // other than 0 also ends up as 0.
                if(Utils.getInt("bookmarkSortMode",1) == 0){
                    Utils.putInt("bookmarkSortMode",1)
                }
                else{
                    Utils.putInt("bookmarkSortMode",0)
                }
                lpage.mBookList.onReload()
            }
            //切换排序模式
            1->{
                lpage.applySortMode(!lpage.sortMode)
            }
            //完成排序，离开排序模式
            2->{
                lpage.applySortMode(false)
            }
            else -> throw NullPointerException()
        }
    }

}
