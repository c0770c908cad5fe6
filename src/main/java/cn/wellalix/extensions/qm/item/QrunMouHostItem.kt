package cn.wellalix.extensions.qm.item

/**
 * 轻站模块运行时的宿主（变量 vars + 网络 net）。extensions 这一版的叫法，
 * 与 exten 版的 QrunHostItem 是同一个东西（QmFragment 把它直接交给 QmManager.createView）。
 */
typealias QrunMouHostItem = cn.wellalix.exten.qm.item.QrunHostItem
