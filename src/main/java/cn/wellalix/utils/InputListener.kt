package cn.wellalix.utils

/**
 * 输入对话框的回报：td0、td1 是前两个输入框的内容（没有第二个输入框时 td1 为空文本）。
 * 可直接写成 InputListener{ v, vv -> }，也可包住另一个同型的回调。
 */
class InputListener(val listener: (String, String) -> Unit) : (String, String) -> Unit {
    override fun invoke(td0: String, td1: String) {
        listener.invoke(td0, td1)
    }
}
