/*
 * Names the two player states, parser and stop.
 */
package cn.nr19.mbrowser.view.main.pageview.video.vplayer;

public enum VPlayerStata {
    parser,stop
}
