// Plain stand-in for the Eon script engine, absent from the tree: a named value of a script's variables. Only the
// members the qm3 views call.
package core.eon.engine.lang.vars

abstract class VarValue(@JvmField var name: String) {
    /** the value as script text */
    abstract fun valueText(): String

    override fun toString(): String = name + "=" + valueText()
}
