/*
 * Empty page whose companion exposes defaultIndex 0 as a static field.
 */
package cn.wellalix.page.qm

import cn.wellalix.page.Page

class QmSearchPage : Page() {

    companion object{
        @JvmField
        val defaultIndex = 0
    }

}
