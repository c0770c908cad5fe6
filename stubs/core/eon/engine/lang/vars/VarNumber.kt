// Plain stand-in for the Eon script engine, absent from the tree: a whole-number value.
package core.eon.engine.lang.vars

class VarNumber(name: String, var value: Int) : VarValue(name) {
    override fun valueText(): String = value.toString()
}
