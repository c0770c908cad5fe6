/*
 * Holds the UPDATE action string for download UI events.
 */
package cn.nr19.mbrowser.ui.diapage.download;

public interface DownloadUiAction {
    String UPDATE = "UPDATE";
}
