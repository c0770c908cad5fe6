/*
 * Integer constants one to five that label value kinds, from object to list.
 */
package cn.wellalix.utils.e2paresr

/**
 * 值类型
 */
object E2ValueType {

    const val obj = 1;
    const val text = 2;
    const val url = 3;
    const val img = 4;
    const val list = 5;

}
