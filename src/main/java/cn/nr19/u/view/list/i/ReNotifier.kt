package cn.nr19.u.view.list.i

import m.b.k.e

class ReNotifier(val view:YListView): (e)->Unit {
    /**
     * Refreshes every row. Needs nAdapter to be set.
     */
    override fun invoke(it: e) {
        view.nAdapter!!.notifyDataSetChanged()
    }
}
