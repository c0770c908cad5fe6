/*
 * Stand-in for Matisse 0.5's GlideEngine (com.zhihu.matisse.engine.impl), not served by any
 * registry: the default ImageEngine a selection names.
 */
package com.zhihu.matisse.engine.impl;

import com.zhihu.matisse.engine.ImageEngine;

public class GlideEngine implements ImageEngine {
}
