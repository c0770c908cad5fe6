/*
 * Serializable account data: the user's ids, the last backup's space id and time, and the files
 * the user has shared.
 */
package cn.nr19.mbrowser.ui.page.user;

import java.io.Serializable;
import java.util.List;

/**
 * 用户信息
 */
public class UserDataItem implements Serializable {
    public int id;
    public int uid;

    /**
     * 已备份的空间id
     */
    public int backups_fid;

    /**
     * 最后备份时间
     */
    public long backups_time;

    /**
     * 用户分享
     */
    public List<ShareDB> share;


    /**
     * One shared file record. SharePayPage parses server JSON arrays of these with Gson and shows
     * name, uname, version and time. It keeps fid as the download id and uses sign and version to
     * work out the install state.
     */
    public class ShareDB implements Serializable {
        /**
         * 数据库id
         */
        public int id;

        /**
         * 用户id
         */
        public int uid;

        /**
         * 文件id
         */
        public int fid;

        /**
         * 名字
         */
        public String name;

        /**
         * 文件类型
         */
        public int type;

        /**
         * 文件标识
         */
        public String sign;

        /**
         * 文件版本
         */
        public int version;

        /**
         * 添加日期
         */
        public long time;

        /**
         * 介绍内容
         */
        public String content;

        /**
         * 用户昵称
         */
        public String uname;

        /**
         * 上传者IP
         */
        public String ip;
    }
}
