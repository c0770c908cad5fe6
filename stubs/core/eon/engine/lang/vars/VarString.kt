// Plain stand-in for the Eon script engine, absent from the tree: a text value.
package core.eon.engine.lang.vars

class VarString(name: String, var value: String) : VarValue(name) {
    override fun valueText(): String = value
}
