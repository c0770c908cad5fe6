package cn.wellalix.config.type

/**
 * Int codes for navigation functions, held as constants in the interface's companion object. Codes
 * run from 0 to 29 with 6 and 20 unused, and ADBLOCK_SIZE takes 31, leaving 30 free.
 */
interface NavFunType {
    companion object{
        const val neno = 0 //无
        const val 多窗口 = 1
        const val 后退 = 2
        const val 首页 = 3
        const val 菜单 = 4
        const val 阅读设置 = 5
        const val 刷新 = 7
        const val 关闭 = 8
        const val 卡片 = 9
        const val 前进 = 10
        const val 书签 = 11
        const val 历史 = 12
        const val 轻站 = 13
        const val 下载 = 14
        const val 脚本 = 15
        const val 分享 = 16
        const val 退出 = 17
        const val 设置 = 18
        const val 翻译 = 19
        const val 源码 = 21
        const val Mlog = 22
        const val 添加书签 = 23
        const val 网站设置 = 24
        const val 资源记录 = 25
        const val 视频嗅探 = 26
        const val 阅读模式 = 27
        const val 页内查询= 28
        const val 识别口令= 29

        const val ADBLOCK_SIZE = 31
    }
}
