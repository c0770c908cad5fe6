/*
 * Stand-in for Cockroach (com.wanjian.cockroach), a crash catcher not served by any registry.
 * install(handler), once per process: a message posted to the main looper runs Looper.loop()
 * again and again, so an exception thrown by anything the main thread runs is caught, reported to
 * the handler with the main thread, and the main looper keeps going; every other thread's uncaught
 * exception is reported to the handler through the default UncaughtExceptionHandler.
 * Under Robolectric (Build.FINGERPRINT "robolectric") the test drives the main looper itself, and a
 * nested Looper.loop() there would wait for ever, so only the UncaughtExceptionHandler is installed.
 */
package com.wanjian.cockroach;

import android.os.Handler;
import android.os.Looper;

public final class Cockroach {

    public interface ExceptionHandler {
        void handlerException(Thread thread, Throwable throwable);
    }

    private static ExceptionHandler sExceptionHandler;
    private static boolean sInstalled;

    private Cockroach() {
    }

    public static synchronized void install(ExceptionHandler exceptionHandler) {
        if (sInstalled) return;
        sInstalled = true;
        sExceptionHandler = exceptionHandler;

        if (!"robolectric".equals(android.os.Build.FINGERPRINT)) new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        Looper.loop();
                    } catch (Throwable e) {
                        ExceptionHandler handler = sExceptionHandler;
                        if (handler != null) handler.handlerException(Looper.getMainLooper().getThread(), e);
                    }
                }
            }
        });

        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                ExceptionHandler handler = sExceptionHandler;
                if (handler != null) handler.handlerException(t, e);
            }
        });
    }
}
