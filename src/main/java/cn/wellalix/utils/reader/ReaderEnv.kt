/*
 * A reader-specific StateRecorder that declares no members of its own.
 */
package cn.wellalix.utils.reader

import app.net.util.StateRecorder

class ReaderEnv: StateRecorder() {

}
