// Plain stand-in for the Eon script engine, absent from the tree: a true/false value.
package core.eon.engine.lang.vars

class VarBool(name: String, var value: Boolean) : VarValue(name) {
    override fun valueText(): String = value.toString()
}
