package cn.wellalix.page.web.c;

import org.jetbrains.annotations.Nullable;

/**
 * 元素选择结果回调: position is the selection slot, word the selected element's code (may be null).
 * It has a single method, so a lambda can implement it.
 */
public interface OnElementSelectCallbackListener {
    void select(int position, @Nullable String word);
}
