/*
 * Integer codes marking whether a record is in normal use (1) or in the recycle bin (-1).
 */
package cn.nr19.mbrowser.core.appstate;

/**
 * 数据状态
 */
public class AppStatus {

    public static final int STATUS_NORMAL = 1;  //正常
    public static final int STATUS_RECYCLE = -1; //回收站
}
