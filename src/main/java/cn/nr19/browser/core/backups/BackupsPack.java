package cn.nr19.browser.core.backups;

/** 备份包 */
public class BackupsPack {

    /*
    备份包有 以下类型的数据
    1.轻站
    2.soueng
    3.nrbugs
    4.bookmark
     */

}
