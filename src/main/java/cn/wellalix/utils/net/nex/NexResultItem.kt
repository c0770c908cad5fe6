/*
 * Serializable extraction result tree: each item keeps its rule and extracted word, and node nests
 * child items.
 */
package cn.wellalix.utils.net.nex

import java.io.Serializable

/**
 * 保存提取项
 */
class NexResultItem : Serializable {

    var sign: String? = null        //标识
    var name: String? = null        //标题
    var position = 0                //列表在列表数据中的位置
    var rule: String? = null        //规则
    var word: String? = null        //结果

    var node: MutableList<NexResultItem>? = null //子节点

}
