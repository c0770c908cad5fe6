/*
 * Callback that receives the MPlayerButton a player control reports as clicked.
 */
package cn.nr19.mbrowser.view.main.pageview.video.mplayer;

public interface OnButtonClickEvent {
    void onclick(MPlayerButton buttona);
}
