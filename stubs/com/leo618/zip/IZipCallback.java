/*
 * Stand-in for the leo618 zip library (com.leo618.zip), not served by any registry: progress of a
 * ZipManager.zip / unzip run, delivered on the main thread.
 */
package com.leo618.zip;

public interface IZipCallback {

    void onStart();

    /** percentDone: 0..100 */
    void onProgress(int percentDone);

    void onFinish(boolean success);
}
