/*
 * Shows a dialog for editing a NetItem's request settings and returns the result as a newly built
 * NetItem. The constructor stores the given item and callback, then sets resumeCallback. That
 * callback inflates and binds the content view, wires the row clicks and the complete button, and
 * on the UI thread adds seven rows in a fixed order and fills them from the item. Rows are written
 * and read back by index, so the add order, fill order and read order must stay aligned.
 */
package cn.wellalix.utils.net.netbug

import android.view.View
import android.widget.EditText
import butterknife.BindView
import butterknife.ButterKnife
import cn.wellalix.utils.DiaUtils
import cn.nr19.mbrowser.R
import cn.nr19.utils.android.UView
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView
import app.dlna.ui.BaseSheetDialog
import app.fileselect.InputDialog
import app.ui.toInt
import app.web.constants.EngineNames

/**
 * 网络请求配置编辑对话框
 */
class NetEr: BaseSheetDialog {

    /**
     * Rows are indexed 0 to 6 as mode, url, code, ua, post, cookie and head.
     */
    @BindView(R.id.listView) lateinit var listView: EdListView
    /**
     * When this frame is visible, the complete button also reads the two page-number fields.
     */
    @BindView(R.id.frame_pn) lateinit var framePn : View
    @BindView(R.id.td_pnraise) lateinit var tdPnraise: EditText
    @BindView(R.id.td_pn_start) lateinit var tdPnStart: EditText

    val item: NetItem
    val callback: (NetItem)->Unit
    /**
     * getLayoutRes returns this value, while the net_er view is inflated separately and passed to
     * setContent.
     */
    var layout = R.layout.diapage_b


    constructor(_item: NetItem, callbackListener:(NetItem)->Unit): super() {
        this.item = _item
        this.callback = callbackListener
        // The bound views are lateinit and are only bound inside this callback, so nothing may
        // touch them before the base dialog runs it.
        resumeCallback = {
            val view = View.inflate(ctx, R.layout.net_er, null)
            ButterKnife.bind(this, view)

            view.findViewById<View>(R.id.btnComplete).visibility = View.VISIBLE
            view.findViewById<View>(R.id.btnComplete).setOnClickListener {
                // This local NetItem shadows the field, so the item passed in is never modified.
                val item = NetItem()
                // Matching ignores case, so "OkHttp" gives 1, "Web" gives 2, and "Jsoup" or any
                // other text gives 0.
                item.mode = when (listView.getItem(0).value.toUpperCase()){
                    "OKHTTP" ->{ 1 }
                    "WEB" ->{ 2 }
                    "JSOUP" -> 0
                    else -> 0
                }
                item.url = listView.getItem(1).value
                item.code = listView.getItem(2).value
                item.ua = listView.getItem(3).value
                item.post = listView.getItem(4).value
                item.cookie = listView.getItem(5).value
                item.head = listView.getItem(6).value

                // When the frame is hidden, pn_raise and pn_start keep whatever NetItem() sets
                // them to.
                if (framePn.visibility == View.VISIBLE){
                    item.pn_raise = tdPnraise.text.toString().toInt()
                    item.pn_start = tdPnStart.text.toString().toInt()
                }

                callback.invoke(item)
                dismiss()
            }
            listView.nAdapter?.setOnItemClickListener { adapter, view, position->
                if (position == 0){
                    // The engine picker pops up at the touch's x position and the tapped row's y
                    // position.
                    val x = listView.nDownPositionX
                    val y = UView.getY(view)
                    DiaUtils.redio_mini(EngineNames.listEngines(), x, y) {
                        listView.getItem(position).value = EngineNames.listEngines()[it]
                        listView.refreshItem(position)
                    }
                }else{
                    // Each of rows 1 to 6 gets its own prompt title, and any other position opens
                    // no input dialog.
                    val ts = when (position){
                        1 -> "访问地址"
                        2 -> "编码（若提交和解析不一，逗号隔开）"
                        3 -> "ua"
                        4 -> "post"
                        5 -> "cookie"
                        6 -> "自定义标识头"
                        else -> null
                    }
                    if (ts != null)
                        InputDialog.show(ctx,1, ts, listView.list[position].value){
                            listView.getItem(position).value = it
                            listView.refreshItem(position)
                        }
                }
            }
            setContent(view)
            setName("爬虫配置")
            ctx.runOnUiThread {
                // Until the item's values are filled in below, the mode row shows entry 1 of
                // listEngines().
                listView.addItem(EdListItem("mode","模式", EngineNames.listEngines()[1]))
                listView.addItem(EdListItem("url","URL"))
                listView.addItem(EdListItem("code","编码","","若提交解析编码不一，逗号隔开"))
                listView.addItem(EdListItem("ua","UA","","内置可用 #PC #IOS"))
                listView.addItem(EdListItem("post","POST","","a=1&b=2 或者 @JSON"))
                listView.addItem(EdListItem("cookie","cookie"))
                listView.addItem(EdListItem("head","HEAD","","多条按换行隔开"))


                if (item != null){

                    // This is the reverse of the complete button's mapping, so mode 2 displays
                    // "Web", which reads back as 2.
                    listView.getItem(0).value = when(item.mode) {
                        1 -> "OkHttp"
                        2 -> "Web"
                        else -> "Jsoup"
                    }
                    listView.getItem(1).value = item.url ?: ""
                    listView.getItem(2).value = item.code ?: ""
                    listView.getItem(3).value = item.ua ?: ""
                    listView.getItem(4).value = item.post ?: ""
                    listView.getItem(5).value = item.cookie ?: ""
                    listView.getItem(6).value = item.head ?: ""
                    // A null page value shows as empty text instead of the word "null".
                    tdPnraise.setText((item.pn_raise ?: "").toString())
                    tdPnStart.setText((item.pn_start ?: "").toString())
                }

                // Values were set directly on the rows, so a refresh is needed for them to appear.
                listView.refresh()
            }
        }
    }

    override fun getLayoutRes(): Int {
        return layout
    }

}
