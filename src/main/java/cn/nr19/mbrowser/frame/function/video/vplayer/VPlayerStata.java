/*
 * Two player states, parser and stop.
 */
package cn.nr19.mbrowser.frame.function.video.vplayer;

public enum  VPlayerStata {
    parser,
    stop
}
