/*
 * Single-method contract through which a page UI exposes its PageInfo.
 */
package cn.nr19.mbrowser.ui.page.core.event;

import cn.nr19.mbrowser.ui.page.core.PageInfo;

public interface OnPageUiEvent {

    PageInfo getPageInfo();

}
