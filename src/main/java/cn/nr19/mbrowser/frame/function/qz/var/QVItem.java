/*
 * Serializable variable record: type label, sign, and value (JSON or text).
 */
package cn.nr19.mbrowser.frame.function.qz.var;

import java.io.Serializable;

public class QVItem implements Serializable {


    public String type;
    public String sign;
    public String value;

}
