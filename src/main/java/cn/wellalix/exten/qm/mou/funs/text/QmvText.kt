/*
 * Shows one text value from the parser and lets the user copy it. start sets up the parser's
 * result listener, takes the content rule from the item group and item both keyed "t", then starts
 * parsing against the resolved host. Each result is written to ttText on the current activity.
 * getTitle builds the view, binds ttText and the copy button, and hides the button when the item's
 * attr holds "copyBtn=0".
 */
package cn.wellalix.exten.qm.mou.funs.text

import android.content.Context
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import app.browser.ext.qm.util.QmHostUtils
import app.qm.view.QmBaseView
import app.web.view.nex.NexListener
import app.ui.AppUtils2
import app.ui.substringAfter
import app.ui.substringBefore
import cn.wellalix.config.App
import cn.wellalix.config.item.OItem
import cn.wellalix.config.type.State
import cn.wellalix.utils.e2paresr.VarHelper
import cn.wellalix.utils.net.nex.NexResultItem
import cn.wellalix.utils.net.nex.jx.NexParserItem
import cn.nr19.mbrowser.R
import java.util.ArrayList
import org.apache.commons.lang3.StringUtils

class QmvText(
    context: Context
) : QmBaseView(context) {

    lateinit var ttText: AppCompatTextView

    /**
     * ttText is lateinit and is set only in getTitle, so getTitle must run before a result arrives
     * or the write in onResult throws.
     */
    override fun start(){
        super.start()
        nNex.setResultListener(object : NexListener {
            // Keeps the helper that exists when start runs.
            private val varHelper = nVarHelper

            override fun onStateChange(state: State, msg: String) {
                this@QmvText.setNState(state)
            }

            override fun onResult(item: NexParserItem, time: Long, result: NexResultItem) {
                App.runOnCurrentActivity {
                    ttText.text = result.word
                }
            }

            // Errors are ignored, so the text keeps its last value.
            override fun onError(item: NexParserItem, msg: String) {

            }

            override fun getVarHelper(): VarHelper {
                return varHelper
            }
        })
        // 取出 key 为 t 的项目组
        var list: List<OItem>? = null
        // Only the first group keyed "t" is used. If there is none, the search below runs on an
        // empty list and txt stays null.
        for (items in nItem.ins){
            if(items.a == "t"){
                list = items.s
                break
            }
        }
        if(list == null){
            list = ArrayList()
        }
        var txt:String? = null
        if(!StringUtils.isEmpty("t")){
            for(item in list){
                if(item.a == "t"){
                    txt = item.v
                    break
                }
            }
        }

        //初始化text
        val parserItem = NexParserItem("t",txt)
        nNex.setParserItems(parserItem)
        //开始解析
        nNex.start(QmHostUtils.resolveHostValue(nItem.host,nHost,nVarHelper,nEvent)?:"")
    }

    override fun getTitle(): String {
        removeAllViews()
        View.inflate(this.context,R.layout.qm_v_fun_text,this)
        val ttText = findViewById<AppCompatTextView>(R.id.ttValue)
        val btnCopy = findViewById<View>(R.id.btnCopy)
        this.ttText = ttText
        btnCopy.setOnClickListener {
            AppUtils2.copyToClipboard(context,this.ttText.text.toString())
            App.toast(App.getStringRes(R.string.tipsCopyComplete))
        }
        if(nItem.attr.isNotEmpty()){
            for(str in nItem.attr.split("\n")){
                val name = str.substringBefore("=") ?: ""
                val value = str.substringAfter("=") ?: ""
                when(name){
                    "copyBtn" -> {
                        // Only the exact value "0" hides the button. Any other value, including an
                        // empty one, leaves it visible.
                        btnCopy.visibility = if(value == "0") View.GONE else View.VISIBLE
                    }
                }
            }
        }
        return ""
    }

    companion object{
        const val defaultIndex = 0
    }
}
