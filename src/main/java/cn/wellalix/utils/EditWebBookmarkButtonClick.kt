/*
 * Click handler for the catalog button: opens the bookmark folder picker at the top level and
 * passes the chosen folder to the listener.
 */
package cn.wellalix.utils

import android.view.View

object EditWebBookmarkButtonClick:(View, Int, String, (Int, String)->Unit)->Unit{
    override fun invoke(buttonView:View, curCatalogId:Int, curCatalogName:String, modifyListenrer:(newCatalogId:Int, newCatalogName:String)->Unit) {
        RecordUtils.showBookmarkSortDialog(buttonView,0,"",modifyListenrer)
    }
}
