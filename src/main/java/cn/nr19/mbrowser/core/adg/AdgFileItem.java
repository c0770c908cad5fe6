/*
 * Serializable record of one ad-rule group: its id, name, source address, md5, last update time
 * and size.
 */
package cn.nr19.mbrowser.core.adg;

import java.io.Serializable;

// 一个广告规则组对象
public class AdgFileItem implements Serializable {

    public int id;
    // 广告规则组名称
    public String name;

    // 广告规则组源
    public String upurl;
    // 广告规则md5
    public String md5;
    // 上一次更新时间
    public long uptime;
    public int size;
}
