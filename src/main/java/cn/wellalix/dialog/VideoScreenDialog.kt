/*
 * Builds a list of video entries once the dialog resumes, from the video list, referer and name
 * held in its arguments, and sends each row's buttons to an action. The actions are in-app
 * playback, the floating player, download and DLNA casting, plus a menu for copying, casting or
 * handing the URL to another app. A name wrapped in 《》 is cut down to the text inside the marks.
 * The name, row name and position are joined into a title used by several actions. Each final
 * action closes the dialog first.
 */
package cn.wellalix.dialog

import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.view.View
import app.dlna.ui.FrameDialog
import app.ui.substringAfter
import app.ui.substringBefore
import cn.wellalix.config.App
import cn.wellalix.page.videoplayer.VideoPage
import cn.wellalix.utils.RadioMiniAction
import cn.wellalix.utils.FloatPlayerUtils
import cn.nr19.utils.android.UView
import cn.wellalix.utils.WidgetUtils
import cn.wellalix.widget.listview.ListItem
import cn.wellalix.widget.listview.ListView
import cn.nr19.mbrowser.R
import cn.nr19.mbrowser.view.main.pageview.web.WebUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * 视频投屏对话框
 * 参数：
 *      listObj: 要显示的视频数组
 */
class VideoScreenDialog: FrameDialog() {

    override fun onDestroyView() {
        super.onDestroyView()

    }

    init {
        // The whole list is built here, so "sign", "referer" and "listObj" must already be in the
        // arguments; the !! calls throw if any is missing, while a missing name becomes "".
        resumeCallback = {
            val sign = arguments!!.getString("sign")!!
            val referer = arguments!!.getString("referer")!!
            var list = arguments!!.getSerializable("listObj") as ArrayList<ListItem>
            var name = arguments!!.getString("name")?:""

            // 取书名号《》中的内容作为名称
            if (name.contains("《")){
                // For example "《Movie》 Ep1" gives "Movie》 Ep1" after 《 and then "Movie" before 》;
                // if a helper returns null, the empty string or the original name is used instead.
                name = (name.substringAfter("《") ?: "").substringBefore("》")?:name
            }

            val listView = ListView(ctx)
            listView.setBackgroundColor(App.getColor(R.color.back2))
            listView.setItemLayout(R.layout.item_videoscreen)
            listView.nAdapter?.clickIds = intArrayOf(R.id.btnMore,R.id.btnPlay,R.id.btnDownload,R.id.btnFloat,R.id.btnDlna)
            listView.nAdapter?.onItemChildClickListener = object : BaseQuickAdapter.OnItemChildClickListener {
                override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View, position: Int) {
                    // Rows with no URL ignore every button.
                    var url = listView.getItemUrl(position)?:return

                    val items = listView.list
                    // A position past the end of the list gives a null row name, which the
                    // template below prints as "null".
                    val itemName = if (items.size >= 1 && items.size > position) items[position].name else null
                    // For example name "Movie", row "EP1" and position 2 give "Movie-EP1-2"; the
                    // float, download and DLNA buttons use this title.
                    val title = "$name-$itemName-$position"

                    when(view.id){
                        R.id.btnMore -> {
                            // The pop-up menu is placed at the on-screen position of the tapped
                            // button.
                            var x = UView.getX(view)
                            var y = UView.getY(view)
                            // Indexes follow the menu labels below in order; 2 and 3 both send the
                            // same VIEW intent and let the system pick an app.
                            var listen: (Int) -> Unit = { index ->
                                dismiss()
                                when(index){
                                    0 -> {
                                        val context = ctx
                                        try {
                                            // A copy failure is only logged, and the success toast
                                            // still shows.
                                            val clipboard = context.getSystemService("clipboard") as ClipboardManager
                                            clipboard.text = url
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }
                                        App.toast(App.getStringRes(R.string.tipsCopyComplete))
                                    }
                                    1 -> {
                                        WidgetUtils.dlna("网页视频", url)
                                    }
                                    2,3 -> {
                                        try {
                                            val context = ctx
                                            // URLs shorter than 5 characters do nothing; if no app
                                            // accepts the intent, startActivity throws and the
                                            // no-app toast is shown.
                                            if (url.length >= 5) {
                                                val intent = Intent()
                                                intent.action = "android.intent.action.VIEW"
                                                intent.data = Uri.parse(url)
                                                context.startActivity(intent)
                                            }
                                        } catch (e: Exception) {
                                            App.toast(App.getStringRes(R.string.tips_noapp))
                                        }
                                    }
                                }
                            }

                            // The label order must match the indexes handled in listen.
                            App.runOnCurrentActivity(RadioMiniAction(arrayListOf(
                                "复制连接","电视投屏","第三方下载","第三方播放"
                            ),listen,null,120,x,y))
                        }
                        R.id.btnPlay -> {
                            dismiss()
                            var headers = HashMap<String,String>()
                            headers["referer"] = referer
                            App.runOnBrowserActivity {
                                // Unlike the other buttons, playback uses a fixed page title
                                // rather than the built title.
                                it.addPage(VideoPage.createFromUrl("网页视频",url,false))
                            }

                        }
                        R.id.btnFloat -> {
                            dismiss()
                            var b = HashMap<String,String>()
                            b["Referer"] = referer
                            // The referer is passed to the floating player under the "Referer"
                            // header.
                            FloatPlayerUtils.start(title,url,b)

                        }
                        R.id.btnDownload -> {
                            dismiss()
                            WebUtils.downloadFile(title,url)

                        }
                        R.id.btnDlna -> {
                            dismiss()
                            WidgetUtils.dlna(title, url)
                        }
                    }
                }

            }

            listView.set(list)
            setContent(listView)

        }
    }

}
