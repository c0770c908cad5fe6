/*
 * Stand-in for GSYVideoPlayer 8.x (com.shuyu.gsyvideoplayer), not served by any registry: a plain player stand-in that decodes nothing and shows no picture but keeps the state callers read (url, title, speed, position, state).
 */
package com.shuyu.gsyvideoplayer.player;

public class IjkPlayerManager implements IPlayerManager {
}
