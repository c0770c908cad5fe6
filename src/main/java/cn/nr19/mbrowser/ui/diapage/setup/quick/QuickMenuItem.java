/*
 * Serializable holder of seven public boolean flags, each false until it is set.
 */
package cn.nr19.mbrowser.ui.diapage.setup.quick;

import java.io.Serializable;

public class QuickMenuItem implements Serializable {

    public boolean by;
    public boolean res;
    public boolean lm;

    public boolean re;

    public boolean ar;

    public boolean np;

    public boolean read;

}
