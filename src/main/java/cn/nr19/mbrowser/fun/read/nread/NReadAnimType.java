package cn.nr19.mbrowser.fun.read.nread;

/**
 * Chosen through ReadUtils.getRead1Anim; initAnim builds animations for cover and slide.
 */
public enum NReadAnimType {
    /**覆盖 */
    cover,
    /**滑动*/
    slide,
    /**滚动**/
    scroll;
}
