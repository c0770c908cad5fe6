/*
 * Handles one item's permission result: if granted, downloads its image under its name; otherwise
 * shows a no-permission toast.
 */
package cn.wellalix.page.local

import cn.wellalix.config.App
import cn.wellalix.utils.DownloadUtils
import cn.wellalix.widget.listview.ListItem

/**
 * 下载函数回调
 */
internal class DownloadCallback(private val item:ListItem): (Boolean)->Unit{
    override fun invoke(granted: Boolean) {
        if(granted) DownloadUtils.download(item.img,item.name)
        else App.toast("无权限")
    }
}
