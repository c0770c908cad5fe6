package cn.wellalix.page.web.c;

/**
 * 元素选择结果回调: position is the selection slot (type), word the selected element's code, which
 * the page script may leave null. It has a single method, so a lambda can implement it.
 */
public interface OnElementSelectCallbackListener {
    void select(int position, String word);
}
