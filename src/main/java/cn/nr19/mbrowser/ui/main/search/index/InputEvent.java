/*
 * Callback that receives the engine id and text when input is submitted.
 */
package cn.nr19.mbrowser.ui.main.search.index;

/**
 * 输入事件
 */
public interface InputEvent {

    void finish(int id, String value);

}
