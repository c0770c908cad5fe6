/*
 * Passes each string it receives unchanged to the wrapped listener.
 */
package cn.wellalix.utils

class ForwardString(val listener: (txt: String) -> Unit) : (String) -> Unit {

    override fun invoke(p1: String) {
        listener(p1)
    }
}
