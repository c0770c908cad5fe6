package cn.nr19.mbrowser.fun.read.nread.anim;

/**
 * This has a single method, so it can be supplied as a lambda.
 */
public interface NReadOnClickListener {
    void showMenu();
}
