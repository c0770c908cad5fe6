/*
 * Handles the result of loading the play list, and switches to the UI thread before touching any
 * view. On success it stores the info and the list (as JSON) in page.sql, then shows the list. On
 * failure it opens an error dialog with the log only when no list was stored earlier; otherwise it
 * just shows a toast.
 */
package cn.wellalix.page.videoplayer

import android.text.Html
import cn.wellalix.config.App
import cn.wellalix.config.item.OItems
import cn.wellalix.dialog.ErrorLogDialog
import cn.wellalix.utils.DiaUtils
import com.google.gson.Gson
import org.apache.commons.lang3.StringUtils

class VideoPageInitViewCallback(
    private val page: VideoPage
): (Boolean,String,List<OItems>)->Unit{
    override fun invoke(
        complete: Boolean,
        info: String,
        results: List<OItems>
    ) {
        page.ctx.runOnUiThread {

            if(complete) {
                // Blank info leaves the stored info and the text already shown unchanged.
                if( !StringUtils.isBlank(info))
                {
                    page.sql!!.info = info
                    page.ttInfo.setText(Html.fromHtml(info))
                }
                page.sql!!.playListJson = Gson().toJson(results)
                page.setPlayList(results, true)
            } else {
                if(page.sql!!.playListJson.isEmpty()) {
                    //播放列表为空的时候，显示错误警告
                    DiaUtils.text("加载失败，详细请查看LOG\n\n"+info) {
                        ErrorLogDialog(page.callback.states)
                            .show(page.ctx.supportFragmentManager,null)
                    }
                }else{
                    App.toast("刷新内容失败")
                }
            }
        }
    }

}
