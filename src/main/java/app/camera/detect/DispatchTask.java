/*
 * Queued work for one frame on the indirect path. It runs the dispatcher's gray process over the
 * frame bytes. Then, for each processor whose shouldProcess(false) passes, it hands the
 * work-thread executor a Job that calls onResult(frame, false). All queued jobs share the one
 * frame object. With no gray process set, run throws a null pointer exception and queues nothing.
 */
package app.camera.detect;

import java.util.concurrent.ThreadPoolExecutor;

import app.camera.core.Job;
import app.camera.core.TaskRunner;
import app.camera.core.scan.model.Frame;
import app.camera.image.GrayProcess;
import kotlin.jvm.internal.Intrinsics;

public final class DispatchTask implements Runnable {
    public final ServerManager dispatcher;
    public final Frame frame;

    @Override
    public final void run() {
        GrayProcess grayProcess = this.dispatcher.grayProcess;
        if (grayProcess != null) {
            Frame current = this.frame;
            grayProcess.process(current.data, current.width, current.height);
            for (final FrameProcessor processor : this.dispatcher.servers) {
                if (processor.shouldProcess(false)) {
                    TaskRunner runner = this.dispatcher.workThreadServer;
                    Job job = new Job(1, processor.accepts(false), new Runnable() {
                        @Override
                        public final void run() {
                            processor.onResult(DispatchTask.this.frame, false);
                        }
                    }, this.frame.getTag());
                    ThreadPoolExecutor executor = runner.executor;
                    // With no executor, the job is dropped without notice.
                    if (executor != null) {
                        executor.execute(job);
                    }
                }
            }
            return;
        }
        Intrinsics.throwNpe();
        throw null;
    }

    public DispatchTask(ServerManager serverManager, Frame frame) {
        this.dispatcher = serverManager;
        this.frame = frame;
    }
}
