package cn.nr19.u.view_list.list_ed;

/**
 * View type ids. They need not be contiguous, but each must stay unique.
 */
public interface EdListType {
    // 定义分类
    int div_con1 = 0;//分类1
    int div_con1_num = 1;//分类带数量
    int select_switch = 2;//简单的一个开关切换
    int setup_subname1 = 6;//设置副标题分类
    int setup_default = 5;//默认的设置显示
    int setup_default2 = 9;//默认的设置显示
    int con = 3;//内容字体分类
    int div_con1_td = 7;
    int setup_tips = 8;
}
