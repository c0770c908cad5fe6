package app.ui.span;

/**
 * 界面中链接文字（BrowserLinkSpan）的宿主。链接的点击由 BrowserLinkSpan 自己处理，
 * 宿主无须实现任何方法。
 */
public interface LinkClickListener {
}
