/*
 * Loads txtziplib.txt through FileUtils when constructed, then matches text against its lines,
 * each a key, a space, then a value. search starts from the window that offset and matchLength
 * mark. A hit stores the key and value in item, sets matchLength to the value's length, and
 * searches again from the next line for a longer value, so item ends with the last hit.
 */
package app.search

import app.ui.FileUtils
import app.ui.substringAfter
import app.ui.substringBefore
import cn.wellalix.config.App
import cn.wellalix.config.item.OItem

class ZipLibSearcher(nText: String) {
    val text = nText
    var offset = 0
    var matchLength = 0
    var index = 0
    val source = FileUtils.readText(App.context,"txtziplib.txt")!!
    var builder = StringBuilder()
    var item: OItem? = null

    // Each library line is "<a> <v>"; looks for a line whose value equals the text starting at offset
    fun search():Boolean{
        // The source is searched for a space followed by the current window, so only lines holding
        // that prefix after a space are examined.
        var string = text.substring(offset,offset + matchLength)
        index = source.indexOf(" $string",index)
        while (index != -1){
            var robot = robot@{
                if (index != -1) {
                    var a = source.lastIndexOf("\n",index)
                    var b = source.indexOf("\n",index)
                    // The first line (no newline before it) and a last line without a newline
                    // are tested too. Before a newline the line stops at b - 1, dropping its \r.
                    val lineEnd = if (b == -1) source.length else b - 1
                    if (b == -1) b = source.length
                    run {
                        var newS = source.substring(a + 1,lineEnd)
                        val x = substringBefore(newS," ")
                        if (x != null) {
                            val value = substringAfter(newS," ") ?: ""
                            var comS = text.substring(offset,offset + matchLength)
                            var m = 0
                            // Grows the window one character at a time until it equals the value
                            // or outgrows it. With text "abcd", offset 0, matchLength 1 and the
                            // line "k abc", "a" and "ab" miss and "abc" matches.
                            while (value.length >= comS.length){
                                if (value == comS){
                                    var item = OItem()
                                    item.a = x
                                    this.item = item
                                    item.v = value
                                    matchLength = this.item!!.v.length
                                    index = b
                                    // The nested call's result is ignored; it only moves index and
                                    // may replace item with a later, longer match.
                                    search()
                                    return@robot true
                                }
                                m ++
                                var nl = offset + matchLength + m
                                if (nl <= text.length){
                                    comS = text.substring(offset,nl)
                                }else{
                                    break
                                }
                            }

                        }
                    }
                }
                return@robot false
            }
            if (robot.invoke() == true){
                return true
            }
            // On a miss, the scan resumes one past the last hit so the same occurrence is not
            // tested again.
            index = source.indexOf(" $string",index + 1)
        }

        return false
    }

}
