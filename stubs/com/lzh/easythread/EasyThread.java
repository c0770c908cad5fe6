/*
 * Stand-in for EasyThread (com.lzh.easythread), not served by any registry. A real thread pool
 * (java.util.concurrent) built by EasyThread.Builder: single, fixed or scheduled, with a thread
 * name and priority. Each task runs under a name (set with setName just before execute, else the
 * pool's name); its Callback gets onStart, then onCompleted or onError, delivered on the main
 * thread when there is one.
 */
package com.lzh.easythread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The Builder never makes a pool smaller than one thread. While a task runs, its pool thread takes
 * the task's name and gets its own name back afterwards. When no Callback was set, a task's
 * exception is rethrown on the pool thread; when one was set, it goes only to onError.
 */
public final class EasyThread implements Executor {

    private final ExecutorService pool;
    private final String defName;
    private final Callback defCallback;
    private final Executor deliver;
    /** Name given by setName on the calling thread, used by that thread's next execute. */
    private final ThreadLocal<String> nextName = new ThreadLocal<>();

    private EasyThread(ExecutorService pool, String name, Callback callback) {
        this.pool = pool;
        this.defName = name;
        this.defCallback = callback;
        Looper main = Looper.getMainLooper();
        if (main != null) {
            final Handler handler = new Handler(main);
            this.deliver = new Executor() {
                @Override
                public void execute(Runnable r) {
                    handler.post(r);
                }
            };
        } else {
            this.deliver = new Executor() {
                @Override
                public void execute(Runnable r) {
                    r.run();
                }
            };
        }
    }

    /** The pool the tasks run on. */
    public ExecutorService getExecutor() {
        return pool;
    }

    /** Names the next task this thread passes to execute. */
    public EasyThread setName(String name) {
        nextName.set(name);
        return this;
    }

    @Override
    public void execute(final Runnable runnable) {
        String given = nextName.get();
        nextName.remove();
        final String name = given != null ? given : defName;
        final Callback callback = defCallback;
        pool.execute(new Runnable() {
            @Override
            public void run() {
                Thread current = Thread.currentThread();
                String oldName = current.getName();
                final String taskName = name != null ? name : oldName;
                current.setName(taskName);
                try {
                    if (callback != null) {
                        deliver.execute(new Runnable() {
                            @Override
                            public void run() {
                                callback.onStart(taskName);
                            }
                        });
                    }
                    runnable.run();
                    if (callback != null) {
                        deliver.execute(new Runnable() {
                            @Override
                            public void run() {
                                callback.onCompleted(taskName);
                            }
                        });
                    }
                } catch (final Throwable t) {
                    if (callback == null) throw t;
                    deliver.execute(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(taskName, t);
                        }
                    });
                } finally {
                    current.setName(oldName);
                }
            }
        });
    }

    public static class Builder {
        private static final int TYPE_FIXED = 1;
        private static final int TYPE_SINGLE = 2;
        private static final int TYPE_SCHEDULED = 3;

        private final int type;
        private final int size;
        private int priority = Thread.NORM_PRIORITY;
        private String name;
        private Callback callback;

        private Builder(int type, int size) {
            this.type = type;
            this.size = Math.max(1, size);
        }

        public static Builder createSingle() {
            return new Builder(TYPE_SINGLE, 1);
        }

        public static Builder createFixed(int size) {
            return new Builder(TYPE_FIXED, size);
        }

        public static Builder createScheduled(int size) {
            return new Builder(TYPE_SCHEDULED, size);
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        /** Thread priority, kept within Thread.MIN_PRIORITY..MAX_PRIORITY. */
        public Builder setPriority(int priority) {
            this.priority = Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, priority));
            return this;
        }

        public Builder setCallback(Callback callback) {
            this.callback = callback;
            return this;
        }

        public EasyThread build() {
            final int threadPriority = priority;
            final String prefix = name != null ? name : "EasyThread";
            ThreadFactory factory = new ThreadFactory() {
                private final AtomicInteger count = new AtomicInteger();

                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, prefix + "-" + count.incrementAndGet());
                    t.setPriority(threadPriority);
                    return t;
                }
            };
            ExecutorService pool;
            switch (type) {
                case TYPE_SINGLE:
                    pool = Executors.newSingleThreadExecutor(factory);
                    break;
                case TYPE_SCHEDULED:
                    pool = Executors.newScheduledThreadPool(size, factory);
                    break;
                default:
                    pool = Executors.newFixedThreadPool(size, factory);
                    break;
            }
            return new EasyThread(pool, name, callback);
        }
    }
}
