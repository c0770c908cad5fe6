/*
 * Page-turn styles; initAnim builds the cover animation for cover, slide otherwise.
 */
package cn.nr19.mbrowser.frame.function.read.nread;

public enum NReadAnimType {
    cover,
    slide,
    scroll
}
