/*
 * Shows each picked color on a TextView as its background, chooses one of two resource text colors
 * by the color's lightness, writes the value as an eight-digit hex label, then stores the color in
 * the shared IntRef.
 */
package app.touch

import android.widget.TextView
import cn.wellalix.config.App
import cn.nr19.mbrowser.R
import app.ui.AppUtils2

class ColorTextUpdater(val textView: TextView, val colorRef: kotlin.jvm.internal.Ref.IntRef) : top.defaults.colorpicker.ColorObserver {
    override fun onColor(color: Int, byUser: Boolean, fromDialog: Boolean) {
        textView.setBackgroundColor( color );
        if( AppUtils2.isLightColor( color ) ){
            textView.setTextColor( App.getColor(R.color.name) );
        }else{
            textView.setTextColor( App.getColor(R.color.bai) );
        }
        var colorstr = Integer.toHexString(color);
        while ( colorstr.length < 6 ){
            colorstr = "0$colorstr";
        }
        // Pads short hex with zeros to six digits, then with "f" to eight: 0x12 gives "12", then
        // "000012", then "ff000012".
        while ( colorstr.length < 8 ){
            colorstr = "f${colorstr}";
        }
        textView.text = "#$colorstr";
        colorRef.element = color
    }
}
