/*
 * Typed wrappers over MSettings that store each setting under the name of its MSetupNames
 * constant. It also adds helpers for the default search engine and the touch mode.
 */
package cn.nr19.mbrowser.core.data.setup;

import cn.nr19.u.MSettings;

/**
 * 设置数据管理
 */
public class MSetupUtils extends MSettings {


    /**
     * 设置逻辑数值 值为 MSetupNames
     */
    public static void set(MSetupNames key,boolean b) {
        set(key.name(),b);
    }

    /**
     * 设置逻辑数值 值为 MSetupNames
     */
    public static void set(MSetupNames key,int value) {
        set(key.name(),value);
    }

    /**
     * 设置逻辑数值 值为 MSetupNames
     */
    public static void set(MSetupNames key,String value) {
        set(key.name(),value);
    }

    /**
     * 获取数值 值为MSetupNames
     */
    public static int get(MSetupNames key,int defint) {
        // The key is the enum constant's name(), so renaming a constant leaves values stored under
        // the old name unreachable.
        return get(key.name(),defint);
    }

    /**
     * 获取数值 值为MSetupNames
     */
    public static String get(MSetupNames key,String defstr) {
        return get(key.name(),defstr);
    }

    /**
     * 获取数值 值为MSetupNames
     */
    public static boolean get(MSetupNames key,boolean defbol) {
        return get(key.name(),defbol);
    }

    /**
     * Stores the id of the search engine that opens expanded by default.
     */
    public static void setDefaultSearchEngine(int id) {
        set(MSetupNames.defaultSearchEngine,id);
    }

    //得到默认展开的搜索引擎
    public static int getDefaultSearchEngine() {
        // Returns engine id 1 when nothing has been saved.
        return get(MSetupNames.defaultSearchEngine,1);
    }

    /**
     * Touch mode values stored under touchEnableMode. When the setting is unset,
     * getTouchEnableMode returns AUTO (0).
     */
    public static final int touchEnableModeAUTO = 0;
    public static final int touchEnableModeHalf = 1;
    public static final int touchEnableModeEdge = 2;
    public static final int touchEnableModeClose = 3;

    //获取触屏模式
    public static int getTouchEnableMode() {
        return get(MSetupNames.touchEnableMode,touchEnableModeAUTO);
    }

    //触屏模式
    public static void setTouchEnableMode(int value) {
        set(MSetupNames.touchEnableMode,value);
    }
}
