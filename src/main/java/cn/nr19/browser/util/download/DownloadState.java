/*
 * Integer codes for a download's status, from queued through error.
 */
package cn.nr19.browser.util.download;

public interface DownloadState {
    int queued = 0;
    int runing = 1;
    int complete = 2;
    int canceled = 3;
    int paused = 4;
    int unknown = 5;
    int error = 6;
}
