package cn.nr19.mbrowser.app.core.e2script;

/**
 * E2 脚本的所有函数名
 */
public enum E2FunctionNames {

    /**
     * The parser maps token text to these constants with valueOf. A constant's name is therefore
     * its script spelling, and renaming one makes that function throw.
     */
    i,

    c,
    ct,
    cs,

    get,

    json,
    bytt,
    byt,

    //----------   正则表达式
    z,
    zz,
    z2,
    zz2,

    //----------   网址或图片
    a,
    href,
    src,

    //----------   所有内容
    html,
    all,

    //----------   文本内容
    t,
    text,

    //----------   合并文本
    st,

    //----------   匹配种子
    bt,

    //----------   从左剪切
    tz,

    // ----------  从右剪切
    ty,

    tz2,

    ty2,

    th,

    d,
    dn,
    en,

}
