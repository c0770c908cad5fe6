/*
 * Shows a translation sheet where the user types text, picks source and target languages, and gets
 * the translated text back. Once the dialog resumes, the view is inflated and its click handlers
 * are wired up. startFanyi signs and sends a GET request on a background thread and stores the
 * parsed JSON in fanyiResult. It then posts a status code to handler, which updates the label and
 * result views. The yi label doubles as a busy flag between the request and the handler.
 */
package cn.wellalix.dialog

import android.os.Handler
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.ui.ids.ViewIds
import app.dlna.ui.BaseSheetDialog
import cn.nr19.u.utils.Fun
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.RadioMiniAction
import cn.nr19.mbrowser.R
import cn.nr19.u.view.list.i.IListItem
import cn.nr19.utils.android.UView
import java.io.Serializable
import java.net.URLEncoder
import java.util.LinkedHashMap
import com.google.gson.Gson
import com.zhy.http.okhttp.request.GetRequest
import com.zhy.http.okhttp.request.RequestCall

class FanyiDialog: BaseSheetDialog() {

    /**
     * Gson fills these fields by matching the response's JSON keys, so the property names must
     * keep their snake_case spelling.
     */
    inner class FanyiClass: Serializable {
        var from:String? = null
        var to:String? = null
        var trans_result:List<Trans>? = null
        var error_code:String? = null
        var error_msg:String? = null
        /**
         * One pair per translated segment, where src is the source text and dst is the
         * translation.
         */
        inner class Trans : Serializable {
            var src:String? = null
            var dst:String? = null
        }
    }

    /**
     * Written on the background thread and read by handler after a status message is posted.
     */
    var fanyiResult:FanyiClass = FanyiClass()

    /**
     * If this is set before the dialog resumes, its text is filled in and translated right away.
     */
    var initialText:String? = null

    /**
     * Each of these is assigned only inside resumeCallback, so startFanyi and handler must not run
     * before it.
     */
    lateinit var root : View

    lateinit var yi:TextView
    lateinit var td:EditText
    lateinit var result:TextView

    var fromLang = "auto"         //网页语言
    var toLang = "zh"             //翻译语言

    /**
     * Each item keeps a display name and, in its url field, the language code that goes into the
     * request.
     */
    var langList:MutableList<IListItem> = mutableListOf()

    init {
        // "auto" comes first and matches the initial fromLang; the service takes no "auto" target,
        // so toLang starts on "zh".
        langList.add(IListItem("自动检测", "auto"))
        langList.add(IListItem("中文","zh"))
        langList.add(IListItem("英文","en"))
        langList.add(IListItem("粤语","yue"))
        langList.add(IListItem("文言文","wyw"))
        langList.add(IListItem("日语","jp"))
        langList.add(IListItem("韩语","kor"))
        langList.add(IListItem("法语","fra"))
        langList.add(IListItem("西班牙语","spa"))
        langList.add(IListItem("泰语","th"))
        langList.add(IListItem("阿拉伯语","ara"))
        langList.add(IListItem("俄语","ru"))
        langList.add(IListItem("葡萄牙语","pt"))
        langList.add(IListItem("德语","de"))
        langList.add(IListItem("意大利语","it"))
        langList.add(IListItem("希腊语","el"))
        langList.add(IListItem("荷兰语","nl"))
        langList.add(IListItem("波兰语","pl"))
        langList.add(IListItem("保加利亚语","bul"))
        langList.add(IListItem("爱沙尼亚语","est"))
        langList.add(IListItem("丹麦语","dan"))
        langList.add(IListItem("芬兰语","fin"))
        langList.add(IListItem("捷克语","cs"))
        langList.add(IListItem("罗马尼亚语","rom"))
        langList.add(IListItem("斯洛文尼亚语","slo"))
        langList.add(IListItem("瑞典语","swe"))
        langList.add(IListItem("匈牙利语","hu"))
        langList.add(IListItem("繁体中文","cht"))
        langList.add(IListItem("越南语","vie"))
    }

    init {
        // The layout lookups, setContent and setName all run here, so the views are rebuilt on
        // each resume rather than once at construction.
        resumeCallback = {

            //创建view
            root = View.inflate(ctx, R.layout.dialog_fanyi,null)

            root.apply {

                findViewById<TextView>(ViewIds.yi).setOnClickListener {
                    Fun.toggleKeyboard(ctx, td, true)
                    startFanyi(this@FanyiDialog)
                }

                //网页语言选择
                findViewById<TextView>(ViewIds.yi1).setOnClickListener { v ->
                    App.runOnCurrentActivity(RadioMiniAction(langList, {
                        (v as TextView).text = this@FanyiDialog.langList[it].name
                        // An item with no code sets fromLang to an empty string.
                        fromLang = this@FanyiDialog.langList[it].url?:""
                    },x=UView.getX(v),y=UView.getY(v)))
                }

                //译文语言选择
                findViewById<TextView>(ViewIds.yi2).text = langList.firstOrNull { it.url == toLang }?.name
                // The target picker uses the same list, so it also offers "auto", which the
                // seeding comment above says the service does not take.
                findViewById<TextView>(ViewIds.yi2).setOnClickListener { v ->
                    App.runOnCurrentActivity(RadioMiniAction(langList, {
                        (v as TextView).text = this@FanyiDialog.langList[it].name
                        toLang = this@FanyiDialog.langList[it].url?:""
                    },x=UView.getX(v),y=UView.getY(v)))
                }
            }

            //获取组件
            yi = root.findViewById(R.id.yi)
            td = root.findViewById(R.id.td)
            result = root.findViewById(R.id.result)

            //设置内容
            setContent(root)

            //显示名称
            setName("翻译")

            if (!UView.isEmpty(initialText)) {
                // Puts the caret after the prefilled text, relying on the isEmpty check above for
                // the non-null assertion.
                td.setText(initialText)
                td.setSelection(initialText!!.length)
                startFanyi(this@FanyiDialog)
            }
        }
    }

    fun startFanyi(dialog:FanyiDialog) {
        if(dialog.yi.text.toString() != "") {
            dialog.yi.text = ""
            dialog.yi.hint = "翻译中..."

            val appid = "YOUR_APP_ID"
            // The salt is a seconds timestamp, and the same string must go into both the signature
            // and the query.
            val salt = (System.currentTimeMillis()/1000).toString()
            val q = dialog.td.text.toString()
            //签名：appid + 原文 + salt + 密钥 的 MD5
            val str1 = appid + q + salt + "YOUR_SECRET_KEY"
            // For example, q "hi" with salt "100" signs appid+"hi"+"100"+key. Only q is
            // URL-encoded, and that happens after signing.
            val sign = Fun.getMD5(str1)

            val url = "https://api.fanyi.baidu.com/api/trans/vip/translate?q=" + URLEncoder.encode(q, "UTF-8") +
                    "&from=" + dialog.fromLang +
                    "&to=" + dialog.toLang +
                    "&appid=" + appid +
                    "&salt=" + salt +
                    "&sign=" + sign

            // Network I/O stays off the UI thread, and results return only through handler
            // messages.
            App.runOnSingleThread2 {

                var html:String? = null
                try {
                    val headers = LinkedHashMap<String, String>()
                    headers["Accept"] = "text/html, application/xhtml+xml, application/xml; q=0.9, */*; q=0.8"
                    headers["User-Agent"] = AppInfo.webviewUa
                    val call = RequestCall(GetRequest(url, null, null, headers, 0))
                    // The connect timeout is 15000 ms, and any exception leaves html null.
                    call.connTimeOut(15000L)
                    html = call.execute().body()!!.string()
                }catch (e:Exception) {}

                // A network failure or a null body posts the failure message, restoring the label.
                if (html == null) dialog.handler.sendEmptyMessage(-2)
                html ?: return@runOnSingleThread2

                try {
                    // Gson returns null for empty input, which is reported as the -2 failure.
                    val resp = Gson().fromJson(html, FanyiClass::class.java) ?: run { dialog.handler.sendEmptyMessage(-2); return@runOnSingleThread2 }
                    dialog.fanyiResult = resp
                    // Codes are 0 for success, -1 when the body carries an error_code, and -2 for
                    // network or parse failure.
                    if(dialog.fanyiResult.error_code != null) {
                        dialog.handler.sendEmptyMessage(-1)
                    }else {
                        dialog.handler.sendEmptyMessage(0)
                    }
                }catch (e:Exception) {
                    e.printStackTrace()
                    dialog.handler.sendEmptyMessage(-2)
                }
            }
        }
    }

    /**
     * This handler is created when the dialog is constructed, so it runs messages on that thread's
     * looper. Every code first restores the label, which clears the busy flag.
     */
    val handler = Handler(Handler.Callback {

        yi.text = App.getStringRes(R.string.fanyi)

        //异常抛出
        if (it.what == -2) {
            App.toast(App.getStringRes(R.string.tips_error))
            return@Callback false
        }

        if(it.what == 0) {
            // Only the first segment's dst is shown.
            result.text = fanyiResult.trans_result!![0].dst
        }else {
            result.text = "${fanyiResult.error_code}:${fanyiResult.error_msg}"
        }

        false
    })


    /**
     * Adds nothing beyond the base behaviour.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
