/*
 * Callback interface through which list code asks the UI to hide or show parts of its header.
 */
package cn.wellalix.extensions.qm.run.event

interface QmUiEventListener {
    /**
     * 隐藏头部连接线
     */
    fun hideHeadXian(b: Boolean)

    fun hideHead(b: Boolean)
}
