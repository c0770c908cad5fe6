package lib.ui.extension.web.filelist

import cn.wellalix.extensions.webextensions.filelist.ExtensionsFileType

/**
 * 扩展文件列表的一行：url 为相对扩展目录的路径（如 "page/a.js"），name 为文件名，
 * type 为文件类型，flag 为目录是否已展开。
 */
class ExtensionsFileItem {
    var url = ""
    var name = ""
    var type = ExtensionsFileType.dir
    var flag = false
}
