// Plain stand-in for the Eon script engine, absent from the tree: an ordered list of values.
package core.eon.engine.lang.vars

class VarArray(name: String) : VarValue(name) {
    val values = ArrayList<VarValue>()

    fun first(): VarValue? = values.firstOrNull()

    override fun valueText(): String = values.joinToString(",", "[", "]") { it.valueText() }
}
