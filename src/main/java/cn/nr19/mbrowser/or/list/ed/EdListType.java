/*
 * Row type constants mapped to layouts in EdListAdapter's constructor.
 */
package cn.nr19.mbrowser.or.list.ed;

public interface EdListType {
    int div_con1 = 0;
    int div_con1_num = 1;
    int select_switch = 2;
    int con = 3;
    int setup_default = 5;
    int setup_subname1 = 6;
}
