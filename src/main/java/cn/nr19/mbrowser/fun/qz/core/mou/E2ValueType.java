/*
 * Integer codes one to five that tag a value as object, text, url, image or list.
 */
package cn.nr19.mbrowser.fun.qz.core.mou;

public interface E2ValueType {
    int obj = 0x01;
    int text = 0x02;
    int url = 0x03;
    int img = 0x04;
    int list = 0x05;

}
