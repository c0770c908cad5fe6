/*
 * Stand-in for Cling 2.1 (org.fourthline.cling), not served by any registry: a plain UPnP/DLNA stand-in with no network, so searches find no device and every action reports failure.
 * Searches find nothing; actions run on a worker thread and fail.
 */
package org.fourthline.cling.controlpoint;

import org.fourthline.cling.registry.Registry;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ControlPointImpl implements ControlPoint {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private final Registry registry;

    public ControlPointImpl(Registry registry) {
        this.registry = registry;
    }

    @Override
    public Registry getRegistry() {
        return registry;
    }

    @Override
    public void search() {
        search(3);
    }

    @Override
    public void search(int mxSeconds) {
        // no network: no search message goes out and no device answers
    }

    @Override
    public Future execute(ActionCallback callback) {
        callback.setControlPoint(this);
        return EXECUTOR.submit(callback);
    }
}
