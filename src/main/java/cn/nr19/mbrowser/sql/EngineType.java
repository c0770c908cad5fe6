/*
 * Integer constants for engine types, with values from 2 to 5.
 */
package cn.nr19.mbrowser.sql;

public class EngineType {

    /** 网页搜索 */
    public static final int web = 2;
    /** 墨搜引擎 */
    public static final int msou = 3;
    /** 批量搜索 */
    public static final int batchSearch = 4;

    public static final int qn = 5;
}
