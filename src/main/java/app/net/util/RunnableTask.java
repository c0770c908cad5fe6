/*
 * Wraps a Kotlin Function0 as a Runnable; run invokes it and drops the return value.
 */
package app.net.util;

import kotlin.jvm.functions.Function0;

public final class RunnableTask implements java.lang.Runnable {
    public final Function0 task;

    public RunnableTask(Function0 function0) {
        this.task = function0;
    }

    @Override
    public final void run() {
        this.task.invoke();
    }
}
