// Plain stand-in for the Eon script engine, absent from the tree: a view that edits one script file and
// writes it back with saveFile().
package eon.lang.script.core.editor

interface EonFileHost {
    var filePath: String

    fun saveFile()
}
