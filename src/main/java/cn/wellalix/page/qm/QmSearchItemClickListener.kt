/*
 * Click callback that casts the item at index i to IListItem and reads its t together with
 * QmSearchPage's default index.
 */
package cn.wellalix.page.qm

import android.view.View
import cn.nr19.u.view.list.i.IListItem

import java.util.ArrayList

class QmSearchItemClickListener(page: QmSearchPage,val ls : ArrayList<Any>,val v : View) : Function1<Int,Unit>{


    override fun invoke(i : Int) {
        val im = (ls[i] as IListItem).t
        val index = QmSearchPage.defaultIndex
        throw NullPointerException()
    }

}
