/*
 * Builds and reads share codes: buildShareText turns a type code into a title, shortens the code
 * body through ZipLibSearcher and fills both into a string-resource template, while extractCode
 * finds a marked payload in text and decodes it. showCopyDialog shows a generated code and puts it
 * on the clipboard when the first button is chosen.
 */
package cn.wellalix.utils

import android.content.ClipboardManager
import android.content.Context
import app.search.ZipLibSearcher
import cn.wellalix.config.App
import cn.nr19.mbrowser.R
import app.util.text.decodeText
import app.util.text.isEmptyText

object KoulingUtils {

    fun showCopyDialog( ctx: Context, kl: String){
        //显示口令生成结果对话框
        DiaUtils.text("生成完毕（长度:${kl.length}）",kl,"复制","取消"){
            if(it == 0) {
                //store to clip
                try{
                    val clipboard = ctx
                        .getSystemService(
                            Context.CLIPBOARD_SERVICE) as ClipboardManager
                    clipboard.setText(kl)
                }catch (e:Exception){
                    e.printStackTrace()
                }
                App.toast("已复制到剪辑版")
            }
        }
    }

    fun buildShareText(name:String,type:String,code:String):String{
        // An unknown type gives an empty title rather than failing.
        var title = when(type){
            "\u03a6\u0444" -> "悬浮按钮"
            "\u03c5\u0444" -> "搜索引擎"
            "\u0444\u03a6" -> "轻站"
            "\u03c3\u03c5" -> "卡片版块"
            "\u03c3\u03c3" -> "卡片页面"
            "\u0444\u0444" -> "小虫"
            else -> ""
        }

        //压缩口令内容：能匹配的片段替换为短码，其余字符原样保留
        val searcher = ZipLibSearcher(code)
        searcher.offset = 0
        System.currentTimeMillis()
        // Each pass resets the searcher's per-step fields, then either writes the match's short
        // code and skips its whole matched text, or copies one character unchanged; a matched v
        // must be non-empty or the offset stops advancing. With no matches "abc" is copied in
        // three steps and stays "abc"; empty code skips the loop and gives an empty result.
        while (searcher.offset < searcher.text.length) {
            searcher.item = null
            searcher.matchLength = 0
            searcher.index = 1
            searcher.offset = if (searcher.search()) {
                searcher.builder.append(searcher.item!!.a)
                searcher.offset + searcher.item!!.v.length
            } else {
                searcher.builder.append(searcher.text, searcher.offset, searcher.offset + 1)
                searcher.offset + 1
            }
        }
        searcher.builder.length
        searcher.text.length
        val zipped = searcher.builder.toString()

        // Placeholders are replaced in this order, so a type or name that contains a later
        // placeholder such as NAME would be replaced too.
        return App.context.getString(R.string.KoulingShare)
            .replace("TYPE",type)
            .replace("TYNE",title)
            .replace("NAME",name)
            .replace("CODE",zipped)
    }

    fun extractCode(code:String,type:String):String?{
        return (if(!isEmptyText(code)){
            // The marker search is case-sensitive; the payload starts four characters after the
            // marker and needs the text to reach at least 15 characters from it, e.g. f = 0 needs
            // length 15. Any failed check returns null without calling decodeText.
            val f =  code.indexOf("щ${type}",0,false)
            if(f != -1 && code.length >= f + 15){
                val ff = code.indexOf("\u03a6\u03a6",f + 4,false)
                if(ff != -1){
                    code.substring(f + 4,ff)
                }else null
            }else null
        }else null)?.let{
            decodeText(it)
        }
    }
}
