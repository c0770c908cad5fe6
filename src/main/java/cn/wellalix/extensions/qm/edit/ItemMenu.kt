package cn.wellalix.extensions.qm.edit

/**
 * 变量列表长按菜单所对应的一行：owner 为弹出菜单的长按侦听器（其 listView 即变量列表），
 * position 为被长按的行。CopyValueListener、DeleteItemListener、SaveItemListener 由它取得要处理的项目。
 */
class ItemMenu(val owner: ListViewItemLongClickListener, val position: Int)
