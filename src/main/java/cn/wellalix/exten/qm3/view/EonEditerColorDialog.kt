/*
 * Shows a color picker seeded from the item's current value, stores the picked color as an RGB
 * string on the item and refreshes that row.
 */
package cn.wellalix.exten.qm3.view

import cn.wellalix.utils.AppUtils

import lib.util.color.common.ColorUtils

import androidx.appcompat.app.AppCompatActivity

//点击item选项框事件颜色对话框
class EonEditerColorDialog(val option: EonEditerColorOption) : Function1<AppCompatActivity,Unit> {

    override fun invoke(ctx: AppCompatActivity) {
        var color1 = 0;
        try{
            // An unparsable value leaves the starting color at 0.
            color1 = ColorUtils.parseColor(option.item.value);
        } catch (e:Exception){}
        AppUtils.showColorDialog(ctx, color1,false){
            option.item.value = ColorUtils.int2RgbString(it);
            option.editer.notifyItemChanged(option.position)
        }
    }

}
