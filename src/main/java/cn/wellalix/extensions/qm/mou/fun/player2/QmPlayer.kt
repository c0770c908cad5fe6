/*
 * Holds the player module's settings, stored as JSON in the module's attr string.
 */
package cn.wellalix.extensions.qm.mou.`fun`.player2

import java.io.Serializable

class QmPlayer:Serializable {
    var bxt:Boolean = false      //播放器不需要解析
}
