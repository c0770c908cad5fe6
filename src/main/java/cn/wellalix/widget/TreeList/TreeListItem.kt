package cn.wellalix.widget.TreeList

/**
 * 文件树的一项 of TreeFileList: a file or folder with its depth in the tree and, for a folder,
 * whether its children are shown below it.
 */
class TreeListItem {

    var name: String = ""

    var path: String = ""

    /**
     * 0 为文件夹, 1 为文件
     */
    var type = 0

    /**
     * 层级, 0 for the rows of the root folder
     */
    var level = 0

    /**
     * 文件夹是否已展开
     */
    var isOpen = false
}
