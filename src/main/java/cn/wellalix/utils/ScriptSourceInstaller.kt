/*
 * Waits until invoked, then installs the script source and passes the outcome to the listener.
 */
package cn.wellalix.utils

class ScriptSourceInstaller(
    private val value: String,
    private val listener: (bol: Boolean, value: String) -> Unit
) : () -> Unit {
    override fun invoke() {
        ExtendUtils.installScriptSource(value, listener)
    }
}
