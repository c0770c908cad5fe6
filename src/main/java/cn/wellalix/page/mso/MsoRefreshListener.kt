/*
 * Answers pull-to-refresh by doing nothing, since onRefresh is empty.
 */
package cn.wellalix.page.mso

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

internal object MsoRefreshListener : SwipeRefreshLayout.OnRefreshListener  {

    override fun onRefresh() {
    }

}
