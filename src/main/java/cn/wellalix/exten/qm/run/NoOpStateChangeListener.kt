/*
 * Does nothing when invoked, for callers that need a listener.
 */
package cn.wellalix.exten.qm.run

class NoOpStateChangeListener: () -> Unit {
    override fun invoke() {
    }
}
