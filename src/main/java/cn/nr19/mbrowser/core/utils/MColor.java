/*
 * Supplies theme colours from resources, choosing night or day variants according to the
 * enableNightMode setting. Most getters read the setting and the resource on every call, so they
 * follow a mode change at once. The static fields tag_selected, tag_notselect and fbg keep the
 * values from the last inin call, so they show the old mode after a switch until inin runs again.
 * Every lookup goes through App.ctx, which must be ready first.
 */
package cn.nr19.mbrowser.core.utils;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.data.setup.MSetupNames;
import cn.nr19.mbrowser.core.data.setup.MSetupUtils;

public class MColor {

    public static int msg,fbg;

    public static int tag_selected, tag_notselect, tag_selected_backRees;

    /**
     * Fills the cached fields. In night mode the tag colours become night_select and night_name,
     * otherwise day_select and day_name; fbg copies the current card background.
     */
    public static void inin(){
        if (MSetupUtils.get(MSetupNames.enableNightMode,false)) {
            tag_selected = App.ctx.getResources().getColor(R.color.night_select);
            tag_notselect = App.ctx.getResources().getColor(R.color.night_name);
        } else {
            tag_selected = App.ctx.getResources().getColor(R.color.day_select);
            tag_notselect = App.ctx.getResources().getColor(R.color.day_name);
        }

        fbg = fbg();
    }


    // 白色
    public static int white() {
        // Returns the same value as fbg, so in night mode it gives the night card background.
        return fbg();
    }
    // 名称
    public static int name(){
        // Uses the same resources as text().
        if (MSetupUtils.get(MSetupNames.enableNightMode,false)) return App.ctx.getResources().getColor(R.color.night_name);

        return App.ctx.getResources().getColor(R.color.day_name);
    }

    // 类文字
    public static int msg(){
        if (MSetupUtils.get(MSetupNames.enableNightMode,false)) return App.ctx.getResources().getColor(R.color.night_msg);

        return App.ctx.getResources().getColor(R.color.day_msg);
    }
    // 用于背景颜色
    public static int bg(){
        if (MSetupUtils.get(MSetupNames.enableNightMode,false)) return App.ctx.getResources().getColor(R.color.night_bg);

        return App.ctx.getResources().getColor(R.color.day_bg);
    }
    // 用于背景颜色（卡片类）
    public static int fbg(){
        if (MSetupUtils.get(MSetupNames.enableNightMode,false)){
            return App.ctx.getResources().getColor(R.color.night_fbg);
        }
        return App.ctx.getResources().getColor(R.color.day_fbg);
    }
    // 用于背景颜色（卡片类）突出
    public static int fbg2(){
        if (MSetupUtils.get(MSetupNames.enableNightMode,false)) return App.ctx.getResources().getColor(R.color.night_fbg2);

        return App.ctx.getResources().getColor(R.color.day_fbg2);
    }

    // 用于文字
    public static int text(){
        if (MSetupUtils.get(MSetupNames.enableNightMode,false)) return App.ctx.getResources().getColor(R.color.night_name);

        return App.ctx.getResources().getColor(R.color.day_name);
    }

    // 用于文字 - 选择
    public static int selectedName(){
        // A fixed colour with no night variant, as are selected2, selectText and err.
        return App.ctx.getResources().getColor(R.color.selectedName);
    }
    // 选择2
    public static int selected2(){
        return App.ctx.getResources().getColor(R.color.select2);
    }

    // 用于字 - 选择
    public static int selectText(){
        return App.ctx.getResources().getColor(R.color.selectedText);
    }
    /** 标题 **/
    public static int title(){
        // Night mode uses g_while rather than a night_ resource.
        if (MSetupUtils.get(MSetupNames.enableNightMode,false)) return App.ctx.getResources().getColor(R.color.g_while);

        return App.ctx.getResources().getColor(R.color.day_title);
    }
    /** 错误颜色 **/
    public static int err() {
        return App.ctx.getResources().getColor(R.color.red);
    }

    /** 默认文字 **/
    public static int defaultTextColor() {
        if (MSetupUtils.get(MSetupNames.enableNightMode, false)) return App.ctx.getResources().getColor(R.color.night_text);
        return App.ctx.getResources().getColor(R.color.day_text);
    }
}
