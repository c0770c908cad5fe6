/*
 * Carries the search keyword that Page.inin copies into its PageInfo.
 */
package cn.nr19.mbrowser.ui.page.core;

public class PageHost {

    public String keyword;//关键字
}
