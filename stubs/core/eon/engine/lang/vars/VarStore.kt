// Plain stand-in for the Eon script engine, absent from the tree: a store of named values (a script object). It
// really stores its values, in insertion order; put replaces a value of the same name.
package core.eon.engine.lang.vars

class VarStore(name: String = "") : VarValue(name) {
    val values = ArrayList<VarValue>()

    fun find(name: String): VarValue? = values.firstOrNull { it.name == name }

    fun put(value: VarValue) {
        val i = values.indexOfFirst { it.name == value.name }
        if (i == -1) values.add(value) else values[i] = value
    }

    fun put(name: String, value: String) = put(VarString(name, value))

    fun putAll(store: VarStore) = store.values.forEach { put(it) }

    override fun valueText(): String = values.joinToString(",", "{", "}")
}
