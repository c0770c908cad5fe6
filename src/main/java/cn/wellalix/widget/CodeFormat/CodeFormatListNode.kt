/*
 * A tree node holding display text and optional closing text, a parent link and a mutable child
 * list.
 */
package cn.wellalix.widget.CodeFormat

import android.text.SpannableString

/**
 * ## 列表显示面板，节点结构
 *
 */
class CodeFormatListNode{
    var text:SpannableString? = null
    var endText:SpannableString? = null
    var patent: CodeFormatListNode? = null //父节点
    var leaf:MutableList<CodeFormatListNode>? = null
    var a:String? = null
    var v:Any? = null
}
