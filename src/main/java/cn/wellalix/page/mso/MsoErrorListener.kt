/*
 * Subclasses StateRecorder unchanged, giving search requests their own recorder type.
 */
package cn.wellalix.page.mso

import app.net.util.StateRecorder

internal class MsoErrorListener : StateRecorder() {
}
