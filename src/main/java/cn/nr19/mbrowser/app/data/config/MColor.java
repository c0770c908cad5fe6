/*
 * Static accessors that resolve the app's named colour resources to colour ints through the
 * application context on every call, so MyApp.ctx must be set before any of them is used.
 */
package cn.nr19.mbrowser.app.data.config;

import cn.nr19.mbrowser.MyApp;
import cn.nr19.mbrowser.R;

/*

   应用颜色配置接口

*/
public class MColor {

    /**
     * Each call does a new resource lookup, and nothing is cached.
     */
    public static int white(){
        return MyApp.ctx.getResources().getColor(R.color.white);
    }

    public static int back(){
        return MyApp.ctx.getResources().getColor(R.color.back);
    }

    /**
     * Reads the dBack colour resource, not back.
     */
    public static int back_block() {
        return MyApp.ctx.getResources().getColor(R.color.dBack);
    }

    // 姓名色
    public static int name(){
        return MyApp.ctx.getResources().getColor(R.color.name);
    }

    // 填写内容颜色
    public static int msg(){
        return MyApp.ctx.getResources().getColor(R.color.msg);
    }

    // 提示字颜色
    public static int text(){
        return MyApp.ctx.getResources().getColor(R.color.text);
    }

    // 选中名色
    public static int selectedName() {
        return MyApp.ctx.getResources().getColor(R.color.selectedName);
    }

    // 选中值色
    public static int selectText() {
        return MyApp.ctx.getResources().getColor(R.color.selectedText);
    }

    // 未选中色
    public static int noselect() {
        return MyApp.ctx.getResources().getColor(R.color.text);
    }
    // 标题色
    public static int title() {
        return MyApp.ctx.getResources().getColor(R.color.title);
    }
    // 错误色
    public static int err() {
        return MyApp.ctx.getResources().getColor(R.color.red);
    }
    // 默认文字
    public static int defaultTextColor() {
        return MyApp.ctx.getResources().getColor(R.color.text);
    }
}
