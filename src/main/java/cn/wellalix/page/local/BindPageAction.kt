/*
 * Forwards each received string to the bound page's setCode, replacing its shown content.
 */
package cn.wellalix.page.local

class BindPageAction (
    private val lpage:CodeLpage
): (String) -> Unit {

    override fun invoke(it: String) {

        lpage.setCode(it)

    }

}
