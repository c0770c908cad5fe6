/*
 * Stand-in for DKPlayer 3.2 (com.dueeeke.videoplayer), not served by any registry: a plain player stand-in that decodes nothing and shows no picture but keeps the state callers read (url, headers, speed, position, play and player states).
 * Makes the engine of a VideoView.
 */
package com.dueeeke.videoplayer.player;

import android.content.Context;

public abstract class PlayerFactory<P extends AbstractPlayer> {
    public abstract P createPlayer(Context context);
}
