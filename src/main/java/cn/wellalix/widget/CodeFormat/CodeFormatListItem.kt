package cn.wellalix.widget.CodeFormat

import android.text.SpannableString

/**
 * ## 列表显示面板，列表项 (one visible row of CodeFormatListAdapter)
 * sign is the row's path: roots are "1", children append "-index" (e.g. "1-1-0"), so the adapter
 * indents by the number of "-" parts. A node's start row and end row share the same data node.
 */
class CodeFormatListItem {
    var sign: String = ""
    var text: SpannableString? = null
    var isOpen = false
    var isNodeStart = false
    var isNodeEnd = false
    var isSelected = false
    var data: CodeFormatListNode? = null
}
