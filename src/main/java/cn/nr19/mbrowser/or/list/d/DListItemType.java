/*
 * Row type constant; DListAdapter adds a colon to the names of div_con1 rows.
 */
package cn.nr19.mbrowser.or.list.d;

public interface DListItemType {
    int div_con1 = 0;
}
