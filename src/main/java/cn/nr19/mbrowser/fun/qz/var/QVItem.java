/*
 * Serializable record of one variable's type, sign and value.
 */
package cn.nr19.mbrowser.fun.qz.var;

import java.io.Serializable;

public class QVItem implements Serializable {
    public String type;
    public String sign;
    public String value;
}
