/*
 * Six install modes; ordinal() and values() follow declaration order, so inserting or reordering
 * constants shifts their ordinals.
 */
package cn.wellalix.config.type;

public enum InstallMode {

    /**
     * 替换安装源
     */
    Replace,

    /**
     * 完整安装
     */
    All,

    /**
     * 安装源码中最新的
     */
    Newest,

    /**
     * 提示用户
     */
    TipsUser,

    /**
     * 替换源并放入默认目录中
     */
    ReplaceAndDefaultCatalog,

    /**
     * 保留原有的，另存一份
     */
    Rename,

}
