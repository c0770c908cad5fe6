/*
 * Creates a project under view.rootPath, which must end in a separator because file names are
 * appended to it directly. It makes any missing folders, reloads the list from row 0, and then, on
 * the browser activity, refreshes the list and passes the start.json path to the listener.
 */
package cn.wellalix.exten.webextensions.filelist

import app.ui.FileUtils
import cn.wellalix.config.App
import cn.wellalix.exten.webextensions.item.ExtensionsConfigItem
import com.google.gson.Gson
import java.io.File

class CreateProjectAction(
        private val view: ExtensionsFileListView,
        private val sign: String,
        private val listener: (String, ExtensionsFileType) -> Unit
) : () -> Unit {
    override fun invoke() {
        val dir = File(view.rootPath)
        if(!dir.exists()) dir.mkdirs()
        //没有配置文件，进行配置写入
        if(! FileUtils.exists("${view.rootPath}start.json") ){
            val item = ExtensionsConfigItem()
            item.sign = sign
            FileUtils.writeText("${view.rootPath}start.json",Gson().toJson(item))
        }
        //创建资源文件夹
        FileUtils.createDir("${view.rootPath}res")
        //创建页面文件夹
        FileUtils.createDir("${view.rootPath}page")
        //刷新列表
        view.openDir("",0)
        App.runOnBrowserActivity {
            view.listAdapter.notifyDataSetChanged()
            //回调配置文件路径
            listener("${view.rootPath}start.json",ExtensionsFileType.start)
        }
    }
}
