/*
 * Stand-in for EasyThread (com.lzh.easythread), not served by any registry: the callback an
 * EasyThread calls around each task, with the task's name. onError replaces onCompleted when the
 * task throws.
 */
package com.lzh.easythread;

public interface Callback {

    void onError(String threadName, Throwable t);

    void onCompleted(String threadName);

    void onStart(String threadName);
}
