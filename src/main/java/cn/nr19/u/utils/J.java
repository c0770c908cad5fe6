/*
 * Null-tolerant checks for emptiness, equality, trimming and containment on text, collections,
 * ints and views, where a null argument gives a defined result instead of throwing.
 */
package cn.nr19.u.utils;

import android.view.View;

import java.util.Collection;

/**
 * 空值与相等判断。
 */
public class J {

    // null 或长度为 0
    public static boolean empty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean empty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    // 0 为未设置
    public static boolean empty(int i) {
        return i == 0;
    }

    // 视图中没有该 id 的子视图
    public static boolean empty(View v, int id) {
        return v == null || v.findViewById(id) == null;
    }

    // null、空或只有空白字符
    public static boolean empty2(CharSequence s) {
        // Trims the toString form, so "  \t" counts as empty here while empty(s) reports false for
        // it.
        return s == null || s.toString().trim().length() == 0;
    }

    public static boolean isEm(CharSequence s) {
        return empty(s);
    }

    // 两者都为 null 也算相等
    public static boolean eq(Object a, Object b) {
        // For example eq(null, "") is false, since only a second null matches a first null.
        return a == null ? b == null : a.equals(b);
    }

    // null 为空文本
    public static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    // a 中含有 b，任一为 null 时为 false
    public static boolean contains(String a, String b) {
        return a != null && b != null && a.contains(b);
    }
}
