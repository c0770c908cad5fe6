/*
 * Every instance registers a WebsiteDialogLoader in init; host starts as an empty string.
 */
package cn.wellalix.dialog

/**
 * 单个网站的设置弹窗：host 为网站域名（打开前设置），创建完成后由 WebsiteDialogLoader 填入设置列表
 */
class WebsiteDialog : DiaPage3() {

    var host: String = ""

    init {
        setOnCreateCompleteEvent(WebsiteDialogLoader(this))
    }
}
