/*
 * Holds a list of frame detectors, a worker runner and an optional gray-processing stage, and
 * shuts them all down together. The constructor fills the list with four detectors built on the
 * base class's handler. It turns gray processing on only when the configured class can be loaded.
 * release() releases each detector, stops the runner's executor and, only when gray processing is
 * on, stops the gray-processing thread.
 */
package app.camera.detect

import android.os.Handler
import android.os.HandlerThread

import java.util.concurrent.CopyOnWriteArrayList

import app.camera.CameraSettings
import app.camera.TaskRunner
import app.gray.GrayProcess
import app.gray.GrayProcessConfig

/**
 * 检测服务管理器
 * 统一管理各种检测器，如轮廓、聚焦、人脸、光照等检测器
 */
class ServerManager(handler: Handler) : FrameProcessor(handler) {
    
    companion object
    
    // 检测服务列表
    val servers: CopyOnWriteArrayList<FrameProcessor> = CopyOnWriteArrayList()
    
    // 工作线程池
    var workThreadServer = TaskRunner()

    /**
     * Created on first access. It starts its own thread and posts work to that thread's looper.
     */
    val grayProcessHandler: Handler by lazy {
        val handlerThread = HandlerThread("grayProcess")
        handlerThread.start()
        Handler(handlerThread.looper)
    }

    var grayProcess: GrayProcess? = null

    init {
        initServers()

        // loads CameraSettings before the class lookup
        CameraSettings.scale
        var hasGrayProcess = false
        try {
            Class.forName(CameraSettings.grayProcessClassName)
            hasGrayProcess = true
        } catch (e: ClassNotFoundException) {
            // class not present: no gray processing
        }
        if (hasGrayProcess) {
            grayProcess = GrayProcessConfig.defaultGrayProcess
        }
    }

    /**
     * 初始化服务器列表
     */
    fun initServers() {
        // Clearing first means a repeated call replaces the detectors rather than adding a second
        // set.
        servers.clear()
        servers.add(ContourDetector(handlerRef.get()))
        servers.add(FocusDetector(handlerRef.get()))
        servers.add(FaceDetector(handlerRef.get()))
        servers.add(LuminanceDetector(handlerRef.get()))
    }

    override fun release() {
        val iterator = servers.iterator()
        while (iterator.hasNext()) {
            iterator.next().release()
        }
        servers.clear()
        val server = workThreadServer
        val executor = server.executor
        if (executor != null) {
            executor.shutdownNow()
            executor.queue.clear()
            server.executor = null
        }
        // Returning here when gray processing was never enabled keeps release() from touching the
        // lazy handler, so no thread is started just to be quit.
        if (grayProcess == null) {
            return
        }
        grayProcessHandler.removeCallbacksAndMessages(null)
        grayProcessHandler.looper.quit()
    }
}
