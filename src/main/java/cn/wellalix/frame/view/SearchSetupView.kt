/*
 * Shows an editable list of search settings and writes every change straight into the shared
 * AppInfo fields. The init block first attaches a click listener for the thread count row and a
 * switch listener for the six on/off rows. It then fills the rows from the current AppInfo values,
 * so the list opens showing the stored settings.
 */
package cn.wellalix.frame.view

import android.content.Context

import cn.wellalix.R
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.utils.DiaUtils
import cn.nr19.u.utils.UText
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView

class SearchSetupView(context: Context):
    EdListView(context)
{

    private val engiineListStyle = arrayOf("固定4列","流式标签")

    init {
        // Only position 0, the thread count row, reacts to a click; taps on other rows do nothing
        // here.
        nAdapter?.setOnItemClickListener { adapter
                                           , view
                                           , position ->
            when( position ){
                0 ->{
                    DiaUtils.input_num( "聚合引擎线程数" , "建议 5-30" ){
                            text , _ ->
                        var i = UText.toInt(text)
                        // Values below 1 are raised to 1, so input "0" or "-3" stores 1, while
                        // "12" stores 12.
                        if( i < 1 ) i = 1
                        AppInfo.msoSearchThreadNumber = i
                        // The new value is stored on the row first and re then refreshes that row,
                        // so the list shows the saved number.
                        setValue( position , i.toString() )
                        re( position )
                    }
                }
            }
        }
        // The ids 1 to 6 follow the order of the six switch rows added below, so reordering rows
        // means reordering these cases too.
        nAdapter?.setNOnSwitchCheckedChangeListener { isChecked, id ->
            when( id ){
                1 -> {
                    AppInfo.clickRecord2Search = isChecked
                }
                2 -> {
                    AppInfo.clickEngine2Search = isChecked
                }
                3 -> {
                    AppInfo.searchShowSystemCopyContent = isChecked
                }
                4 -> {
                    AppInfo.clickNullContentExitSearch = isChecked
                }
                5 -> {
                    AppInfo.closeSearchTips = isChecked
                }
                6 -> {
                    AppInfo.searchBookmarkRecord = isChecked
                }
            }
        }
        App.thread {
            // Row 0 uses type 6 and shows the thread count as text.
            add(
                EdListItem(6,
                    App.getString(R.string.search_msou_thread)
                    , AppInfo.msoSearchThreadNumber.toString() )
            )
            // The six type 2 rows get their boolean as the string "true" or "false".
            add(
                EdListItem(2,
                    App.getString(R.string.search_record2search)
                    , AppInfo.clickRecord2Search.toString() )
            )
            add(
                EdListItem(2,
                    App.getString(R.string.search_engine2search)
                    , AppInfo.clickEngine2Search.toString() )
            )
            add(
                EdListItem(2,
                    App.getString(R.string.search_displayCopyContent)
                    , AppInfo.searchShowSystemCopyContent.toString() )
            )
            add(
                EdListItem(2,
                    App.getString(R.string.search_clickNull2Exit)
                    , AppInfo.clickNullContentExitSearch.toString() )
            )
            add(
                EdListItem(2,
                    App.getString(R.string.search_closeSearchTips)
                    , AppInfo.closeSearchTips.toString() )
            )
            add(
                EdListItem(2,
                    App.getString(R.string.search_searchRecord)
                    , AppInfo.searchBookmarkRecord.toString() )
            )
        }
    }


}
