package cn.nr19.mbrowser.fun.qz.en;

/**
 * Load state: ing while loading, end when done, fail on error.
 */
public enum QnState {

    //load start
    ing,
    end,
    fail,
}
