/*
 * Holds the source code, trimmed selector and not-null flag set by its private constructor, plus
 * TEXT and LIST constants; no method here reads them.
 */
package cn.nr19.mbrowser.core.e2script;

import cn.nr19.u.utils.J;

public class E2Parser {


    /**
     * 常量
     */

    public static final int TEXT = 1;
    public static final int LIST = 2;

    /**
     * 私有化构造函数
     */

    private E2Parser(String code, String select,boolean by_list_item_text_null) {
        nCode = code;
        if(!J.empty(select))
            nReg = select.trim();
        notNull = by_list_item_text_null;
    }

    /**
     * 变量
     */

    private String nCode;

    private String nReg;

    private boolean notNull;
}
