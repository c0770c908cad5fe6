package cn.nr19.mbrowser.app.core.event;

/**
 * Two touch states, finger down on and lifted off the screen.
 */
public enum OnTouchType{

    toDown,      // 触摸屏幕事件
    toUp         // 离开触摸屏事件

}
