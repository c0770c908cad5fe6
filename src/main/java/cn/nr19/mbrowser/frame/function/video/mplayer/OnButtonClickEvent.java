/*
 * Callback that receives the MPlayerButton that was pressed on the player.
 */
package cn.nr19.mbrowser.frame.function.video.mplayer;

public interface OnButtonClickEvent {
    public void onclick(MPlayerButton item);
}
