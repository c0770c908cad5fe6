/*
 * Holds two abstract callback types: one receives a speed string, the other receives the current
 * and maximum progress.
 */
package cn.nr19.dkplayer

/**
 * 播放器状态回调的基类：倍速变化、播放进度。
 */
class VmState {
    abstract class OnSpeedChangeListener {
        abstract fun onSpeedChange(speed: String?)
    }

    abstract class ProgressCallbackListener {
        abstract fun getProgress(now: Long, max: Long)
    }
}
