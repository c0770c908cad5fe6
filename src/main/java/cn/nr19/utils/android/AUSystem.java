package cn.nr19.utils.android;

import android.content.Context;

import cn.m.cn.Fun;

/*
    系统剪贴板
*/
public class AUSystem {

    public static boolean copy(Context ctx, String text){
        return Fun.system_copy(ctx, text);
    }

    // 剪贴板文本，没有时返回 null 或空文本
    public static String getCopyText(Context ctx){
        return Fun.system_getCopyText(ctx);
    }
}
