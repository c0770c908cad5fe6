package cn.wellalix.config.item

/**
 * One entry of an ErrorListener's record: state is -1 for failure, 1 for completion, 0 for a plain
 * log line; time is set when the entry is recorded.
 */
class StateItem {
    var name: String = ""
    var msg: String = ""
    var code: String = ""
    var state: Int = 0
    var time: Long = 0
}
