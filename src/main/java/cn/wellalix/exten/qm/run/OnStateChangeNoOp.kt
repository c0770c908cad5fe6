/*
 * Supplies a shared do-nothing callback wherever a () -> Unit is required.
 */
package cn.wellalix.exten.qm.run

/***
 *[OnStateChangeNoOp]
 *无任何作用的空回调
 */
object OnStateChangeNoOp:(()->Unit) {
    override fun invoke() {}
}
