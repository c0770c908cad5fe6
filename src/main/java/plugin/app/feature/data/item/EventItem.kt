package plugin.app.feature.data.item

/**
 * 扩展启动文件中的一个事件：name 为事件名，path 为执行的动作（即 start.json 中 events 的 name 与 path）。
 */
class EventItem {
    var name = ""
    var path = ""
}
