package cn.nr19.mbrowser.core.e2script;

/**
 * e2类型
 */
public interface E2ValueType {
    // 未初始化
    int obj = 1;
    // 是一个单纯的文本类型
    int text = 2;
    // 是一个链接类型
    int url = 3;
    // 是一个图片类型
    int img = 4;

    // 是一条列表数据
    int list = 5;
}
