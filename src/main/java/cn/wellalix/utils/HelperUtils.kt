/*
 * A single shared object with two no-argument methods; calling either one has no effect.
 */
package cn.wellalix.utils

/**
 * 帮助方法统一管理
 */
object HelperUtils {

    fun showEngineHelp(){
    }
    /**
     * 轻站帮助
     */
    fun showMsoHelp(){
    }

}
