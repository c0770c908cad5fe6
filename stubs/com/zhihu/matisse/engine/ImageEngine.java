/*
 * Stand-in for Matisse 0.5's ImageEngine (com.zhihu.matisse.engine), not served by any registry:
 * the thumbnail loader a selection names. The stand-in picker hands picking to the system, so
 * nothing is loaded through it.
 */
package com.zhihu.matisse.engine;

public interface ImageEngine {
}
