/*
 * Edits a player module through one switch backed by a QmPlayer, and declares four interface
 * groups (sort, info, con and api) whose fields QmvPlayer2 reads by sign at run time. getAttr
 * turns the switch state into JSON. ininAttr restores it and refreshes row 0 so the view matches
 * the model.
 */
package cn.wellalix.extensions.qm.mou.`fun`.player2

import android.content.Context
import cn.wellalix.extensions.qm.edit.QmEditorMouListener
import cn.wellalix.extensions.qm.edit.QmouEditDataItem
import cn.wellalix.extensions.qm.edit.QmouInterfacelItem
import cn.nr19.u.utils.UText
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView
import com.google.gson.Gson

class QmrPlayer2(ctx:Context, event: QmEditorMouListener):QmouEditDataItem(ctx,event){

    /**
     * ininAttr replaces this whole object, so the switch listener always writes to whichever
     * instance is current.
     */
    private var nAttr = QmPlayer()
    private val mAttr = EdListView(ctx)

    init {
        //配置属性
        mAttr.getNAdapter()!!.setNOnSwitchCheckedChangeListener { ison, position ->
            if (position == 0) {
                mAttr.get(position).setValue(UText.to(ison))
                nAttr.bxt = ison
                mAttr.re(position)
            }
        }
        mAttr.add(EdListItem(2, "无需嗅探"))     //0
        nEvent.setAttr(mAttr)

        val sortItem = QmouInterfacelItem().apply {
            name = "选集"
            sign = "sort"
            values.add(EdListItem("sort", "列表分类"))
            values.add(EdListItem("s_name", "分类标题"))
            values.add(EdListItem("list", "列表项目"))
            values.add(EdListItem("name", "列表标题"))
            values.add(EdListItem("url", "列表地址"))
        }

        val infoItem = QmouInterfacelItem().apply {
            name = "页面数据"
            sign = "info"
            values.add(
                    EdListItem("info", "简介")
            )
        }

        val conItem = QmouInterfacelItem().apply {
            name = "嗅探解析（默认）"
            sign = "con"
            values.add(EdListItem("playurl_regex", "真实播放地址匹配正则"))
            values.add(EdListItem("putjs", "解析注入脚本"))
        }

        val apiItem = QmouInterfacelItem().apply {
            name = "接口解析（推荐）"
            sign = "api"
            values.add(
                    EdListItem("videoUrl", "视频地址")
            )
        }

        // The sign values are the keys QmvPlayer2 uses to find these groups, so renaming one
        // breaks the player setup.
        nEvent.setIns(sortItem,infoItem,conItem,apiItem)
    }

    override fun getAttr(): String {
        return Gson().toJson(nAttr)
    }

    override fun ininAttr(attr: String) {
        // When Gson yields null, the default settings are used, so bxt starts false.
        nAttr = Gson().fromJson(attr,QmPlayer::class.java)?: QmPlayer()
        mAttr.get(0).setValue(UText.to(nAttr.bxt))
        mAttr.re(0)
    }
}
