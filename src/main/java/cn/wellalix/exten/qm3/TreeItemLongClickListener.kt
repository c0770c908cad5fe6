/*
 * Handles taps and long presses on the studio's file tree as a function object. A plain tap on a
 * file opens it in the studio and returns false. A long press shows a menu at the touch point and
 * returns true; the menu offers rename, new file, import, new folder and delete. Each action
 * changes the disk through File or FileUtils, then edits the TreeFileList rows in place so the
 * tree keeps matching the folder. Item type 0 marks a folder. Inside the view folder, new and
 * renamed files get an .ev suffix and imports are filtered to ev.
 */
package cn.wellalix.exten.qm3

import app.ui.FileUtils as FileNameUtils
import app.ui.FileUtils as LocalFiles
import app.ui.StringUtils as StrUtils
import cn.wellalix.config.App
import cn.wellalix.utils.DiaUtils
import cn.wellalix.widget.FileSelector
import cn.wellalix.widget.TreeList.TreeListItem
import cn.nr19.mbrowser.R
import cn.nr19.u.view.list.i.IListItem

import com.blankj.utilcode.util.FileUtils

import java.io.File

import com.blankj.utilcode.util.StringUtils

/**
 * 文件树的点击与长按事件
 */
class TreeItemLongClickListener(private val view: Qm3StudioView) : (Boolean, TreeListItem, Int) -> Boolean{
    override fun invoke(isLongClickable: Boolean, item: TreeListItem, position: Int): Boolean {
        // isViewFolder is true for any relative path whose first four letters are "view", for the
        // folder itself as well as anything under it.
        val path = item.path.substring(view.rootPath.length)
        val isViewFolder = path.startsWith("view")
        // dirPath is where new entries go. A folder uses its own path plus "/", and the root "/"
        // is kept as is. A file uses its parent, so "/p/view/a.ev" gives "/p/view/".
        val dirPath = if(item.type==0){
            if(item.path=="/") item.path else "${item.path}/"
        } else {
            "${StrUtils.leftLast(item.path,"/")}/"
        }
        return if(isLongClickable){
            // "导入文件" is listed twice. Both rows reach the same branch, because the choice is
            // dispatched on the label text and not on its index.
            val ls = arrayListOf<String>("重命名","新建文件","导入文件","新建文件夹","导入文件","删除")
            //长按弹出操作菜单
            val x = view.listFile.downX
            val y = view.listFile.downY
            val items = ArrayList<IListItem>()
            for (s in ls) {
                items.add(IListItem(s))
            }
            DiaUtils.redio_mini(items, 0, {
                when(ls[it]){
                    "删除" -> {
                        DiaUtils.text(App.getString(R.string.tipsDelete), App.getString(R.string.delete) + ": " + item.name, App.getString(R.string.confirm),  {
                            // Only a callback value of 0 deletes. The row is removed from the list
                            // before the path is deleted from disk.
                            if(it == 0){
                                view.listFile.del(position)
                                LocalFiles.delete(item.path)
                            }
                        },App.getString(R.string.cancel))
                    }
                    "重命名" -> {
                        DiaUtils.inputText(App.getString(R.string.rename),App.getString(R.string.name),item.name){ td0, _ ->
                            if(td0.trim().isNotEmpty()){
                                //如果当前是新建view文件夹中的文件 判断是否存在后缀 不存在则填充
                                var newName = if(isViewFolder && FileNameUtils.getSuffix(td0)!="view" && !td0.endsWith(".ev")) td0+".ev" else td0
                                if(newName!=item.name){
                                    val newPath = "${StrUtils.leftLast(item.path,"/")}/$newName"
                                    // If the existence check throws, the path is treated as free.
                                    val exists = try {
                                        File(newPath).exists()
                                    } catch (e: Exception) {
                                        false
                                    }
                                    if (!exists){
                                        var isEditItem = false
                                        //判断正在编辑的目标
                                        if(Qm3StudioView.currentEditor(view)?.filePath==item.path){
                                            isEditItem = true
                                            Qm3StudioView.currentEditor(view)?.filePath = newPath
                                        }
                                        //如果重命名项目存在，为项目赋值
                                        val file = FileUtils.getFileByPath(item.path)
                                        if(file?.exists() == true){
                                            // The tree row below is updated whether or not
                                            // renameTo succeeds, since its result is not checked.
                                            if (!StringUtils.isSpace(newName)&&newName!=file.name){
                                                val newFile = File(file.parent + File.separator + newName)
                                                //判断平级文件是否存在
                                                if (!newFile.exists()){
                                                    file.renameTo(newFile)
                                                }

                                            }

                                        }
                                        item.path = newPath
                                        item.name = newName

                                        // re redraws the row at position with the new name and
                                        // path.
                                        view.listFile.re(position)
                                        App.log("newN",newPath)
                                        if(isEditItem){
                                            view.openFile(newPath)
                                        }
                                    } else {
                                        DiaUtils.showTip(App.getString(R.string.err) + ": " + App.getString( R.string.tipsFileExists ))
                                    }
                                }
                            }
                        }
                    }
                    "新建文件夹" -> {
                        DiaUtils.input(App.getString(R.string.name),App.getString(R.string.name)) { td0 ,_->
                            val newPath = "${dirPath}${td0.trim()}"
                            val exists = try {
                                File(newPath).exists()
                            } catch (e: Exception) {
                                false
                            }
                            if (!exists){
                                //在相同位置寻找文件夹
                                var i = position
                                // mkdirs creates the folder, so the exists check that follows is
                                // true and createNewFile is skipped.
                                File(newPath).also { file-> if (!file.exists()){file.mkdirs()} }
                                //同级插入
                                val newFile = File(newPath)
                                if (!newFile.exists()) newFile.createNewFile()
                                val newItem = TreeListItem()
                                newItem.name = File(newPath).name
                                newItem.type = 0
                                newItem.path = newPath
                                // The new folder is a child of a folder item, or a sibling of a
                                // file item.
                                newItem.level =  if(item.type==0) item.level+1 else item.level
                                //文件夹未展开时 展开它
                                if(item.type==0 && !item.isOpen)
                                    view.listFile.expandItem(position)
                                else {
                                    //查找同级下
                                    //查找同级下的所有文件夹数量区间 判断目标列表文件夹是否在区间内 查找区间内的文件数量 判断是否在文件的范围内
                                    //判断是否逆序 向上移动
                                    if(item.type!=0 && newItem.name.compareTo(item.name)<=0){
                                        i--
                                        while (i>=0){
                                            val item = view.listFile.list[i]!!
                                            if(item.type != 0) { i--; continue }
                                            if(item.level != newItem.level) break
                                            if(newItem.name.compareTo(item.name)>0) break
                                            i--
                                        }
                                        i++
                                    } else {
                                        // This walk moves down past same-level folders whose names
                                        // are ≤ the new name. The new row is inserted at the first
                                        // row that breaks that rule, or at the end of the list.
                                        do {
                                            i++
                                            if (i >= view.listFile.list.size) break
                                            val item = view.listFile.list[i]!!
                                        } while (item.level == newItem.level && item.type == 0 && newItem.name.compareTo(item.name) >= 0)
                                    }
                                    view.listFile.insertItem(i,newItem)
                                }


                            }

                        }
                    }
                    "导入文件" -> {
                        App.withActivity { context ->
                            //导入文件创建文件名称 选填
                            // ev类型文件需要向文件夹添加ev后缀
                            FileSelector.show(context, {
                                // The default name is the last segment of the chosen path, with
                                // any "?" part removed first. For example, "/sdcard/x/a.ev?x=1"
                                // gives "a.ev". If that fails or is empty, the default is "".
                                var pre = try {
                                    var name: String? = it
                                    if (name!!.contains("?"))
                                        name = name.substring(0, name.indexOf("?"))
                                    val end = name.lastIndexOf("/")
                                    if (end != -1)
                                        name = name.substring(end + 1)
                                    name
                                } catch (e: Exception) {
                                    null
                                }
                                if (pre.isNullOrEmpty()) pre = ""
                                DiaUtils.inputText(App.getString(R.string.name), App.getString(R.string.name), pre) { td0, _ ->
                                    //判断文件是否已存在 强制跳过
                                    val inF = td0.trim()
                                    val newPath = "$dirPath$inF"
                                    val exists = try {
                                        File(newPath).exists()
                                    } catch (e: Exception) {
                                        false
                                    }
                                    if (!exists) {
                                        // it is still the path picked in the selector, because the
                                        // inner lambda names its own parameters. The file is
                                        // copied, then createFile adds its row next to item.
                                        FileUtils.copy(it, newPath)
                                        view.listFile.createFile(newPath, position, item)
                                    } else {
                                        DiaUtils.showTip(App.getString(R.string.err) + ": " + App.getString(R.string.tipsFileExists))
                                    }
                                }

                            }, *listOfNotNull(if(isViewFolder) "ev" else null).toTypedArray())
                        }
                    }

                    "新建文件" -> {
                        DiaUtils.input(App.getString(R.string.fileName),App.getString(R.string.fileName)) { td0, _ ->
                            //判断文件是否存在 跳过
                            val editName = td0.trim()
                            // A blank name closes the dialog with no change.
                            if(editName.isEmpty()) return@input
                            // Unlike rename, only a suffix of "ev" counts here, so "page.view"
                            // becomes "page.view.ev".
                            val fileNamek = if(isViewFolder && FileNameUtils.getSuffix(editName) != "ev") "$editName.ev" else editName
                            val newPath = "$dirPath$fileNamek"
                            val exists = try {
                                File(newPath).exists()
                            } catch (e: Exception) {
                                false
                            }
                            if (!exists){
                                val f = FileUtils.getFileByPath(newPath)
                                // Parent folders are created before the empty file. An IOException
                                // is printed, and the tree row is added only if the file exists.
                                if (f!=null && (!f.exists() || f.delete()) && FileUtils.createOrExistsDir(f.parentFile)){
                                    try {
                                        f.createNewFile()
                                    } catch (e:java.io.IOException) {
                                        e.printStackTrace()
                                    }
                                }
                                if (f?.exists() == true) view.listFile.createFile(newPath, position, item)
                            } else {
                                DiaUtils.showTip(App.getString(R.string.err)+": " + App.getString(R.string.tipsFileExists))
                            }

                        }
                    }
                }
            },null,120,x,y)
            true
        } else {
            //文件夹类型点击默认操作为展开折叠
            if(item.type != 0){
                view.openFile(item.path)
            }
            false
        }
    }
}
