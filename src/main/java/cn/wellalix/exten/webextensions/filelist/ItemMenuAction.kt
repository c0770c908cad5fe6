/*
 * Runs one of four menu actions for a list row: new file, new folder, import, or delete. The first
 * three choose a target directory in the same way. An unexpanded directory is marked expanded and
 * loaded below its row first, an expanded directory is used as it is, and a file falls back to
 * substringBefore of its path and "/". The chosen path then goes to the FileItemViewType method
 * for that action.
 */
package cn.wellalix.exten.webextensions.filelist

import app.explorer.list.FileItem
import app.explorer.list.FileItemViewType
import app.ui.substringBefore
import cn.wellalix.config.App
import cn.wellalix.utils.DiaUtils
import cn.wellalix.widget.FileSelector
import cn.nr19.mbrowser.R

class ItemMenuAction (val viewType: FileItemViewType, val item: FileItem, val position: Int): (Int)->Unit{
    override fun invoke(p1: Int) {
        when(p1){
            0 -> {
                //新建文件
                DiaUtils.showSimpleInput(App.getStringRes(R.string.fileName),App.getStringRes(R.string.tips_filename2ext)){ td0, td1 ->
                    if (td0.isEmpty()) return@showSimpleInput
                        // For a file, the part of its path before "/" is used. A null result
                        // becomes empty, so the new entry lands directly in rootPath.
                        var path = when {
                            item.type == ExtensionsFileType.dir && !item.expanded -> {
                                //展开树目录
                                item.expanded = true
                                viewType.loadDir(item.path,position)
                                item.path
                            }
                            item.type == ExtensionsFileType.dir -> item.path
                            else -> substringBefore(item.path, "/")
                        }?:""
                        // A trailing slash is added only to paths longer than one character: page
                        // becomes page/, while an empty root path stays empty.
                        if (path.length > 1 && !path.endsWith("/")) path += "/"
                        viewType.newFile(path, td0)
                }
            }
            1 -> {
                //新建文件夹
                DiaUtils.showSimpleInput(App.getStringRes(R.string.dirName),""){ td0, td1 ->
                    if (td0.isEmpty()) return@showSimpleInput
                    var path = when {
                        item.type == ExtensionsFileType.dir && !item.expanded -> {
                            //展开树目录
                            item.expanded = true
                            viewType.loadDir(item.path,position)
                            item.path
                        }
                        item.type == ExtensionsFileType.dir -> item.path
                        else -> substringBefore(item.path, "/")
                    }?:""
                    if (path.length > 1 && !path.endsWith("/")) path += "/"
                    viewType.newDir(path, td0)

                }
            }
            // The file picker needs an activity context, so it is opened from the browser
            // activity. The target directory is worked out only after a path has been picked.
            2 -> {
                //导入文件或文件夹
                App.runOnBrowserActivity { ctx ->
                    FileSelector.show(ctx, null){ path ->
                        var dirPath = when{
                            item.type == ExtensionsFileType.dir && !item.expanded -> {
                                //展开树目录
                                item.expanded = true
                                viewType.loadDir(item.path,position)
                                item.path
                            }
                            item.type == ExtensionsFileType.dir -> item.path
                            else -> substringBefore(item.path, "/")
                        }?:""
                        if(dirPath.length > 1 && !dirPath.endsWith("/")) dirPath += "/"
                        viewType.importFile(dirPath, path)
                    }
                }
            }
            // Unlike the other actions, deletion asks for no input and passes the row position
            // along with the item.
            3 -> {
                //删除自己
                viewType.delete(item, position)
            }
        }
    }
}
