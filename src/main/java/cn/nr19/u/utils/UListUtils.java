/*
 * Moves one list element a single place toward the end or the start by removing and reinserting
 * it; false means it already sits last or first.
 */
package cn.nr19.u.utils;

import java.util.List;

public class UListUtils {

    public static <T> boolean toNext(List<T> lists, int current){

        if (current > lists.size() - 2) {//已经是最后一个了
            return false;
        }

        T label = lists.get(current);

        lists.remove(current);
        lists.add(current + 1, label);
        return true;
    }

    public static <T> boolean toPrev(List<T> lists, int current){
        if (current < 1) {//已经是第一个了
            return false;
        }
        T label = lists.get(current);

        lists.remove(current);
        lists.add(current - 1, label);
        return true;
    }
}
