package cn.wellalix.utils

import androidx.appcompat.app.AppCompatActivity

/**
 * 扩展工具页分享
 */
class ShareCodeDialogAction(private val code: String): (AppCompatActivity) -> Unit {
    /**
     * Shows the stored code in KoulingUtils.showCopyDialog over the received activity.
     */
    override fun invoke(it: AppCompatActivity) {
        KoulingUtils.showCopyDialog(it, code)
    }
}
