/*
 * Serializable record pairing a key with a function rule and type.
 */
package cn.nr19.mbrowser.frame.function.bnr.core;

import java.io.Serializable;

public class BfnReplyItem implements Serializable {

    public String key;

    public String fnRule;

    public int fnType;
}
