/*
 * Lets callers put preset text into the search input view.
 */
package cn.nr19.mbrowser.ui.main.search.index;

public interface InputApi {

    /** 设置默认文本**/
    void setDefaultText(String str);

}
