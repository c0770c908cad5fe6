/*
 * Callback that runs the page's save only when it receives code 0.
 */
package cn.wellalix.page.local

class InstallListener(private val lpage: ScriptErLpage) : (Int) -> Unit {
    override fun invoke(p1: Int) {
        if (p1 == 0) lpage.save2()
    }

}
