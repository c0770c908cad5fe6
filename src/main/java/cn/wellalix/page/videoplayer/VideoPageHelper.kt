/*
 * Subclasses StateRecorder and adds nothing, so it behaves exactly like StateRecorder.
 */
package cn.wellalix.page.videoplayer

import app.net.util.StateRecorder

class VideoPageHelper:StateRecorder(){

}
