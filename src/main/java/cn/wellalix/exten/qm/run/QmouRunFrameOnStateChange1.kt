package cn.wellalix.exten.qm.run

/**
 * Empty callback; invoking it has no effect.
 */
class QmouRunFrameOnStateChange1: () -> Unit {
    override fun invoke() {
    }
}
