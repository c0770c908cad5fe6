package cn.wellalix.utils

import androidx.appcompat.app.AppCompatActivity

/**
 * 扩展工具页分享
 */
class ExtendUtilsSharePage1(private val code: String): (AppCompatActivity) -> Unit {
    /**
     * Passes the stored code to KoulingUtils.dia along with the received e.
     */
    override fun invoke(it: AppCompatActivity) {
        KoulingUtils.dia(it, code)
    }
}
