/*
 * Stand-in for GSYVideoPlayer's ExoPlayer manager (tv.danmaku.ijk.media.exo2), not served by any
 * registry: a player manager type for PlayerFactory.setPlayManager.
 */
package tv.danmaku.ijk.media.exo2;

import com.shuyu.gsyvideoplayer.player.IPlayerManager;

public class Exo2PlayerManager implements IPlayerManager {
}
